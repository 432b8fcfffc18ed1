/*
 * Fetches seven-day patient sleep summaries through a Volley request queue, turns each JSON
 * response into a SleepDataSet, and keeps the weeks in a static list that every instance shares,
 * with the newest week at index 0. A CURRENT_DATA fetch resets that list and must come before any
 * PREVIOUS_DATA fetch, because the PREVIOUS_DATA end date is derived from the oldest cached week.
 * loadedCount marks how far the caller has paged: handleResponse moves it one week older and
 * loadNextWeek moves it one week newer, and cached weeks are reused instead of fetched again. A
 * 401 triggers one re-login through the LoginCallback methods, followed by the same fetch.
 */
package unnamed;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.communication.BaseRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.DateTimeUtils;
import com.philips.dreammapper.utils.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

//Loads patient summaries from the server and keeps the loaded weeks in a cache
public class CacheCleaner extends BaseRequest implements LoginCallback {
  /**
   * Cached weeks in load order: index 0 is the current week and each later index is one week
   * older. It stays null until the first CURRENT_DATA response arrives.
   */
  private static List<SleepDataSet> summaries;

  private static SleepDataSet currentSummary;
  private static SleepDataSet previousSummary;
  /**
   * Number of weeks the caller has paged into. It can be lower than summaries.size() after
   * loadNextWeek, and one higher after a PREVIOUS_DATA response with no entries.
   */
  private static int loadedCount;

  private SummaryListener listener;
  /**
   * Set after a successful re-login, so a second 401 is reported as a failure instead of starting
   * another login.
   */
  private boolean reauthRetried;
  /**
   * Set by fetch and read later by getUrl and handleResponse, so a second fetch on the same
   * instance replaces the range that the first one's response is handled with.
   */
  private DataRange rangeType;

  /**
   * Returns 0 when isEqual, 1 when isBefore, and -1 otherwise, so entry order after sorting
   * follows those two checks.
   */
  private static final Comparator<EntryList> dateComparator =
      new Comparator<EntryList>() {
        // Returning 1 when f0 is earlier places earlier entries after later ones, so sorted lists
        // run newest first and their last element is the oldest entry.
        public int compare(EntryList f0, EntryList f1) {

          if (f0.getDateTime().isEqual(f1.getDateTime())) {
            return 0;
          } else if (f0.getDateTime().isBefore(f1.getDateTime())) {
            return 1;
          }
          return -1;
        }
      };

  /**
   * Method to clear the current summary
   */
  public static void clearCurrent() {
    currentSummary = null;
  }

  public static SleepDataSet getCurrentSummary() {
    return currentSummary;
  }

  public static boolean hasNextSummaries() {
    // True when the cache holds weeks older than the one last shown, for example 3 cached weeks
    // with loadedCount 1 after paging back with loadNextWeek.
    return summaries != null && summaries.size() > loadedCount;
  }

  public static boolean isSingleSummary() {
    return summaries != null && loadedCount == 1;
  }

  /**
   * Method to return true if the latest entry of the last loaded summary is not after the last
   * update time
   *
   * @return true or false (summary)
   */
  public static boolean hasValidLatest() {
    if (summaries != null && summaries.size() > 0) {
      // The last cached week is the oldest, and because entries are sorted newest first, its last
      // entry is the oldest one loaded; that entry is compared with lastUpdateTime, which
      // fillSummary sets to the therapy start date.
      List<EntryList> entries = summaries.get(summaries.size() - 1).getEntries();
      // Only applies once every cached week has been paged in; an oldest week without entries
      // gives false.
      if (!(entries.isEmpty()) && summaries.size() <= loadedCount) {
        return summaries.get(summaries.size() - 1).getEntries().get(entries.size() - 1)
            .getDateTime().getMillis()
            <= AppUtils.lastUpdateTime;
      }
    }
    return false;
  }

  /**
   * Method to log in again with the stored user credentials
   */
  private void reauthentication() {
    RespironicsUser user = new UserRepository().getCurrentUser();
    // Without a stored email and password, no login is attempted and userRequestHandler is called
    // instead.
    if (user == null || TextUtils.isEmpty(user.useremail) || TextUtils.isEmpty(user.password)) {
      userRequestHandler();
    } else {
      // This object is the callback, so a successful login re-runs the fetch and a failed one
      // reports the status.
      new LoginManager().login(user.useremail, user.password.toCharArray(), this);
    }
  }

  /**
   * Requests the patient summary for the given range from the server
   *
   * @param listener the listener that receives the result
   * @param rangeType the range type
   */
  public void fetch(SummaryListener listener, DataRange rangeType) {
    this.rangeType = rangeType;
    this.listener = listener;
    // Each call builds a new request from the current rangeType, so the URL reflects the cache as
    // it stands at the moment of the call.
    final JsonRequest jsonRequest= new JsonRequest(
        getMethodType(),
        getUrl(),
        getRequestObject(),
        getResponseListener(),
        getErrorListener());
    RequestQueue.getInstance().addRequest(jsonRequest);
  }

  @Override
  public com.android.volley.Response.ErrorListener getErrorListener() {
    return error -> {
      // Volley's network-level and parse errors skip the status handling and are reported below as
      // 408.
      if (!(error instanceof TimeoutError
          || error instanceof NoConnectionError
          || error instanceof ServerError
          || error instanceof NetworkError
          || error instanceof ParseError)) {
        final com.android.volley.NetworkResponse response = error.networkResponse;
        // Without a response there is no status to act on, and the listener is not called.
        if (response == null) {
          Logger.logError("SM-Detail", "Error Unknown", new Exception[0]);
          return;
        }
        // A 410 is passed straight to the listener and ends processing.
        if (response.statusCode == 410) {
          if (this.listener != null) {
            this.listener.onFailure(HttpURLConnection.HTTP_GONE);
          }
          return;
        } else if (response.statusCode != 412) {
          Logger.logError("SM-Detail", "Http returned an error other than 401 or 412 - "
              + "this should not happen ", new Exception[0]);
        }
        // A 412 whose JSON body carries errorCode 2 is treated as having no patient data, and the
        // listener receives an empty SleepDataSet as a success; any other 412 body falls through
        // to the generic failure path.
        if (error.networkResponse.statusCode == HttpURLConnection.HTTP_PRECON_FAILED) {
          final ErrorResponse errorResponse
              = new com.google.gson.Gson().fromJson(new String(error.networkResponse.data), ErrorResponse.class);
          if (errorResponse != null) {
            if (errorResponse.errorCode == 2) {
              Logger.logDebug("SM-Server", "Patient Summary Response: 412, with an error code of"
                  + " 2 - assuming no patient data");
              if (this.listener != null) {
                this.listener.onSummaryLoaded(new SleepDataSet());
              }
              return;
            }
          }
        }
        // The first 401 on this instance starts a re-login. A later 401, or any other status, goes
        // to the listener, and a status equal to AppConfig.seedA logs the user out first.
        if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && !reauthRetried) {
          reauthentication();
        } else {
          if (error.networkResponse.statusCode == AppConfig.seedA) {
            triggerLogout();
          }
          if (this.listener != null) {
            this.listener.onFailure(error.networkResponse.statusCode);
          }
        }
      } else {
        // network level failures are reported as a client timeout
        if (this.listener != null) {
          this.listener.onFailure(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
        }
      }
    };
  }

  @Override
  public com.android.volley.Response.Listener<JSONObject> getResponseListener() {
    return this::handleResponse;
  }

  @Override
  public int getMethodType() {
    // 0 is Volley's code for a GET request; getRequestObject supplies no body.
    return 0;
  }

  @Override
  public String getUrl() {
    StringBuilder builder = new StringBuilder(PcmRequest.PULL.getUrl());
    // In debug builds the base pull URL is used without any range parameters.
    if (!AppConfig.isDebug) {
      if (rangeType == DataRange.CURRENT_DATA) {
        // An empty endDate combined with numberOfDays=7 requests the latest seven days.
        builder.append("&endDate=&numberOfDays=7&details=true");
      } else if (rangeType == DataRange.PREVIOUS_DATA) {
        final String endDate;
        // Requires summaries to be set by an earlier CURRENT_DATA response. The requested week
        // ends relative to the last entry of the oldest cached week, and with an empty cache or an
        // oldest week without entries no parameters are added.
        if (!summaries.isEmpty()) {
          //noinspection ConstantConditions
          List<EntryList> entries = summaries.get(summaries.size() - 1).getEntries();
          if (!(entries.isEmpty())) {
            EntryList entry
                = summaries.get(summaries.size() - 1).getEntries().get(entries.size() - 1);
            // For example, if the oldest cached entry is dated the 10th, endDate is the 9th, so
            // the requested week ends just before the cached data.
            endDate = AppUtils.formatDate(
                AppUtils.compactDateFormat, entry.getDateTime().minusDays(1));
          } else {
            endDate = null;
          }
          if (endDate != null) {
            builder.append("&endDate=" + endDate + "&numberOfDays=7&details=true");
          }
        }
      }
    }
    return builder.toString();
  }

  @Override
  public JSONObject getRequestObject() {
    return null;
  }

  /**
   * Handle pull api response.
   *
   * @param summaryResponse the summary response
   */
  @Override
  public void handleResponse(final JSONObject summaryResponse) {
    SleepDataSet dataSet = new SleepDataSet();
    if (rangeType == DataRange.CURRENT_DATA) {
      //Reset the summary cache and store the current data summary
      Logger.logDebug("SM-Server", "Pulling Patient Summary");
      // A CURRENT_DATA response discards every cached week, so paging starts over with loadedCount
      // at 1.
      summaries = new ArrayList<>();
      loadedCount = 0;

      final UserRepository userRepository = new UserRepository();

      RespironicsUser user = userRepository.getCurrentUser();
      // With no current user, the summary stays empty but is still cached as week 0.
      if (user != null) {

        if (user.getConnectionType() != null) {
          dataSet.setConnected(true);
        }

        fillSummary(dataSet, summaryResponse);

        Collections.sort(dataSet.getEntries(), dateComparator);

        userRepository.saveUser(user);
      }
      currentSummary = dataSet;
      summaries.add(currentSummary);
      loadedCount++;
    } else if (rangeType == DataRange.PREVIOUS_DATA) {
      dataSet = new SleepDataSet();
      Logger.logDebug("SM-Server", "Show Previous 7 days Patient Summary");
      UserRepository userRepository = new UserRepository();
      if (userRepository.getCurrentUser() != null && summaries != null) {
        // When every cached week is already shown, the response is parsed as a new, older week.
        if (summaries.size() == loadedCount) {
          fillSummary(dataSet, summaryResponse);
          Collections.sort(dataSet.getEntries(), dateComparator);
        } else if ((summaries.size() > loadedCount) && (summaries.size() != loadedCount)) {
          dataSet.setEntries(summaries.get(loadedCount).getEntries());
          dataSet.setMostRecentImport(summaries.get(loadedCount).getMostRecentImport());
        }

        // Only a freshly parsed week with entries is appended, since a reused week is already in
        // the list. For example, size 2 and loadedCount 2 with seven parsed entries become size 3
        // and loadedCount 3.
        if (!(summaries.isEmpty()) && summaries.size() == loadedCount) {
          if (!(dataSet.getEntries().isEmpty())) {
            previousSummary = dataSet;
            summaries.add(previousSummary);
          }
        }
        // The count advances even when nothing was appended, so an empty week leaves loadedCount
        // one above summaries.size().
        loadedCount++;
      }
    }
    // The listener receives the data set for either range, and an empty one for any other range.
    if (this.listener != null) {
      this.listener.onSummaryLoaded(dataSet);
    }
  }

  @Override
  public void onLoginSuccess(RespironicsUser respironicsUser) {
    // Set before refetching, so a repeated 401 on the retried request is not retried again.
    reauthRetried = true;
    fetch(listener, this.rangeType);
  }

  @Override
  public void onLoginFailure(int statusCode) {
    if (this.listener != null) {
      this.listener.onFailure(statusCode);
    }
    // Runs after the listener, so the failure status is delivered before the fallback handling.
    userRequestHandler();
  }

  private void fillSummary(SleepDataSet dataSet, JSONObject summaryResponse) {
    PatientSummaryReport report =
        new com.google.gson.Gson().fromJson(summaryResponse.toString(), PatientSummaryReport.class);

    Logger.logJson("SM-Server", "Patient Summary response",
         summaryResponse.toString());

    // Long.parseLong throws NumberFormatException if mostRecentImport is not a plain integer
    // string.
    dataSet.setMostRecentImport(Long.parseLong(report.mostRecentImport.value));

    long updatedTime =  DateTimeUtils.parseDateTimeMillis(report.therapyDataStartDate.value,
        AppUtils.compactDateFormat);

    long createdTime = DateTimeUtils.parseDateTimeMillis(report.registrationDate.value,
        AppUtils.compactDateFormat);

    dataSet.setTherapyStartDate(updatedTime);
    dataSet.setRegistrationDate(createdTime);

    // These static values are overwritten by every parsed response; hasValidLatest reads
    // lastUpdateTime.
    AppUtils.lastUpdateTime = updatedTime;
    AppUtils.lastCheckTime = createdTime;

    List<EntryList> entryList = new ArrayList<>();
    List<SummaryMetric> list;

    for (PatientSummaryReport.PatientSummaryEntry summary : report.patientSummary) {
      EntryList entry = new EntryList();
      // An entry without a date keeps EntryList's default timestamp.
      if (summary.date != null) {
        entry.setTimestamp(DateTimeUtils.convertDateTimeToMillis(summary.date.value,
            AppUtils.compactDateFormat));
      }

      list = new ArrayList<>();

      for (PatientSummaryReport.PatientSummaryEntry.SummaryCategory category : summary.categories) {
        SummaryMetric metric = new SummaryMetric();
        metric.setDetailsTitle(category.detailsTitle);
        metric.setTitle(category.title);
        metric.setUnit(category.units);
        metric.setValue(category.value);
        List<SummaryItem> summaryItems = new ArrayList<>();

        // Each category becomes one SummaryMetric and each of its details becomes one SummaryItem,
        // in server order.
        for (PatientSummaryReport.PatientSummaryEntry.SummaryCategory.CategoryDetail detail
            : category.details) {
          SummaryItem item = new SummaryItem();
          item.setLabel(detail.label);
          item.setValueAndUnits(detail.valueAndUnits);
          summaryItems.add(item);
        }
        metric.setItems(summaryItems);
        list.add(metric);
      }
      entry.setEntries(list);
      entryList.add(entry);
    }
    for (EntryList newEntry : entryList) {
      org.joda.time.DateTime differenceTime = new org.joda.time.DateTime(updatedTime);
      // Entries that are before the therapy start are marked with flag false but are
      // still added.
      if (newEntry.getDateTime().isBefore(differenceTime)) {
        Logger.logDebug("SM-Server", "Summary was before creation date");
        newEntry.setFlag(false);
      }
      // Entries are appended to the data set's own list, which handleResponse then sorts newest
      // first.
      dataSet.getEntries().add(newEntry);
    }
  }

  /**
   * Method is used to get the next 7 days data
   */
  public SleepDataSet loadNextWeek() {
    Logger.logDebug("SM-Server", "Show Next 7 days Patient Summary");

    RespironicsUser user = new UserRepository().getCurrentUser();
    SleepDataSet dataSet = new SleepDataSet();
    // With no current user, loadedCount is left unchanged and an empty data set is returned.
    if (user != null) {
      // Moves one week newer. For example, loadedCount 3 with 3 cached weeks becomes 2 and returns
      // summaries[1]; loadedCount 4 with 3 cached weeks, after an empty older week, becomes 3 and
      // returns summaries[2].
      if (loadedCount > 1) {
        loadedCount = Math.min(loadedCount - 1, summaries.size());

        dataSet.setEntries(summaries.get(loadedCount - 1).getEntries());
        dataSet.setMostRecentImport(summaries.get(loadedCount - 1).getMostRecentImport());
      } else {
        // At the current week nothing newer exists, so an empty data set is returned and the count
        // stays at 1.
        loadedCount = 1;
      }
    }
    return dataSet;
  }
}
