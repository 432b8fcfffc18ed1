/*
 * Formats and parses timestamps for display, choosing a format by the string form of
 * AppUtils.locale. The Swiss and Austrian locales (de_CH, it_CH, de_AT, fr_CH) get fixed day-first
 * Joda patterns passed to AppUtils.formatDate. Japanese, and in formatDate Korean, use java.text
 * LONG dates, sometimes cut by formatDateWithoutYear. Every other locale falls back to a
 * month-first Joda pattern or a MEDIUM DateFormat. The two parsing helpers return 0 instead of a
 * time when the input is empty or names a local time that does not exist in the zone.
 */
package com.philips.dreammapper.utils;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.philips.dreammapper.R;

import java.text.DateFormat;
import java.util.Date;

import org.joda.time.IllegalInstantException;

import unnamed.EntryList;

public class DateTimeUtils {

    /**
     * Day and month with no year, used only by the Swiss and Austrian branch of formatDate.
     */
    private static final DateTimeFormatter dayMonthFormat = DateTimeFormat.forPattern("dd MMMM");

    /**
     * Same pattern as fullDateFormatAlt. It is used by the Swiss and Austrian branches of
     * formatLastUpdated and formatDateRange.
     */
    private static final DateTimeFormatter fullDateFormat = DateTimeFormat.forPattern("dd MMMM YYYY");

    private static final DateTimeFormatter monthDayYearFormat = DateTimeFormat.forPattern("MMMM d, YYYY");

    /**
     * Month-first default, used by formatDate and formatDateRange for locales that have no case of
     * their own.
     */
    private static final DateTimeFormatter monthDayFormat = DateTimeFormat.forPattern("MMMM d");

    private static final DateTimeFormatter fullDateFormatAlt = DateTimeFormat.forPattern("dd MMMM YYYY");

    /**
     * Used only by the cs_CZ branch of formatDateRange: the day, a dot, then the month name.
     */
    private static final DateTimeFormatter dayMonthNameFormat = DateTimeFormat.forPattern("d. MMMM");

    private static final DateTimeFormatter updatedTimeFormat = DateTimeFormat.forPattern("HH:mm");

    /**
     * Builds "<date> <last-updated label> <time>" from a timestamp in epoch milliseconds. Only the
     * date part depends on the locale. Swiss and Austrian locales use fullDateFormat in the
     * default zone, ja_JP uses a LONG DateFormat and every other locale a MEDIUM one. The label
     * comes from resources and the time from formatUpdatedTime.
     */
    public static String formatLastUpdated(Long pcmTimeInMillis, Context context) {
        String formattedDate = "";
        String language = AppUtils.locale.toString();
        String updatedAt;
        switch (language) {
            case "de_CH":
            case "it_CH":
            case "de_AT":
            case "fr_CH":
                // Moving the instant to the default zone before formatting makes the printed day
                // follow the device's zone.
                org.joda.time.DateTime dateTime = new org.joda.time.DateTime(pcmTimeInMillis)
                        .withZone(org.joda.time.DateTimeZone.getDefault());
                formattedDate = AppUtils.formatDate(fullDateFormat, dateTime);
                updatedAt = context.getResources()
                        .getString(R.string.SCREEN_SLEEP_LAST_UPDATED_AT);
                formattedDate =
                        formattedDate + " " + updatedAt + " " + formatUpdatedTime(pcmTimeInMillis, context);
                break;
            case "ja_JP":
                formattedDate = formatDateWithStyle(DateFormat.LONG, pcmTimeInMillis);
                updatedAt = context.getResources().getString(R.string.SCREEN_SLEEP_LAST_UPDATED_AT);
                formattedDate =
                        formattedDate + " " + updatedAt + " " + formatUpdatedTime(pcmTimeInMillis, context);
                break;
            default:
                formattedDate = formatDateWithStyle(DateFormat.MEDIUM, pcmTimeInMillis);
                updatedAt = context.getResources().getString(R.string.SCREEN_SLEEP_LAST_UPDATED_AT);
                formattedDate =
                        formattedDate + " " + updatedAt + " " + formatUpdatedTime(pcmTimeInMillis, context);
                break;
        }
        return formattedDate;
    }

    /**
     * Returns only the time of day, formatted by Android's DateUtils for this context.
     */
    private static String formatUpdatedTime(Long pcmTimeInMillis, Context context) {
        DateUtils dateUtils = new DateUtils();
        String formattedTime = dateUtils.formatDateTime(context, pcmTimeInMillis, DateUtils.FORMAT_SHOW_TIME);
        return formattedTime;
    }

    /**
     * Parses the text with the given formatter into epoch milliseconds. It returns 0 when the text
     * is null or empty. It also returns 0, after logging, when Joda throws IllegalInstantException
     * for a local time skipped by a daylight-saving change. Other parse exceptions are not caught
     * here and reach the caller. Since 0 is also a valid instant, the result alone does not show
     * whether parsing failed.
     */
    public static long parseDateTimeMillis(String date, DateTimeFormatter formatter) {
        long parsedDate = 0;

        if (!TextUtils.isEmpty(date)) {
            try {
                parsedDate = formatter.parseMillis(date);
            } catch (IllegalInstantException ex) {
                Logger.logError("SM-Detail", "parsePCMDateTimeInMillis", ex);
            }
        }

        return parsedDate;
    }

    /**
     * Formats a day without its year: day-first for Swiss and Austrian locales, the cut LONG form
     * for ko_KR and ja_JP, and month-first for all others.
     */
    public static String formatDate(org.joda.time.DateTime localDate) {
        String language = AppUtils.locale.toString();
        String formattedDate;
        switch (language) {
            case "de_CH":
            case "it_CH":
            case "de_AT":
            case "fr_CH":
                formattedDate = AppUtils.formatDate(dayMonthFormat, localDate);
                break;
            case "ko_KR":
            case "ja_JP":
                formattedDate = formatDateWithoutYear(localDate.getMillis());
                break;
            default:
                formattedDate = AppUtils.formatDate(monthDayFormat, localDate);
                break;
        }
        return formattedDate;
    }

    /**
     * Formats "<first> - <last>" from two entries. The ja_JP case takes each entry's getDateTime()
     * milliseconds and cuts them with formatDateWithoutYear, while the other cases format
     * getTimestamp(). Both entries must be non-null.
     */
    public static String formatDateRange(EntryList minEntry,
                                         EntryList maxEntry) {
        String language = AppUtils.locale.toString();
        String formattedRangeDate;
        switch (language) {
            case "de_CH":
            case "it_CH":
            case "de_AT":
            case "fr_CH":
                formattedRangeDate = AppUtils.formatDate(fullDateFormat, minEntry.getTimestamp()) +
                        " - " + AppUtils.formatDate(fullDateFormat, maxEntry.getTimestamp());
                break;
            case "cs_CZ":
                formattedRangeDate = AppUtils.formatDate(dayMonthNameFormat, minEntry.getTimestamp()) +
                        " - " + AppUtils.formatDate(dayMonthNameFormat, maxEntry.getTimestamp());
                break;
            case "ja_JP":
                formattedRangeDate = formatDateWithoutYear(minEntry.getDateTime().getMillis()) +
                        " - " + formatDateWithoutYear(maxEntry.getDateTime().getMillis());
                break;
            default:
                formattedRangeDate = AppUtils.formatDate(monthDayFormat, minEntry.getTimestamp())
                        + " - " + AppUtils.formatDate(monthDayFormat, maxEntry.getTimestamp());
                break;
        }
        return formattedRangeDate;
    }

    /**
     * Formats AppUtils.lastCheckTime as a date: LONG for ja_JP, the day-first full pattern for
     * Swiss and Austrian locales, and MEDIUM otherwise.
     */
    public static String formatCurrentDate() {
        String language = AppUtils.locale.toString();
        String formattedCurrDate;
        switch (language) {
            case "ja_JP":
                formattedCurrDate = DateFormat.getDateInstance(DateFormat.LONG,
                        AppUtils.locale).format(AppUtils.lastCheckTime);
                break;
            case "de_CH":
            case "it_CH":
            case "de_AT":
            case "fr_CH":
                formattedCurrDate = AppUtils.formatDate(fullDateFormatAlt, AppUtils.lastCheckTime);
                break;
            default:
                formattedCurrDate = DateFormat.getDateInstance(
                        DateFormat.MEDIUM, AppUtils.locale).format(AppUtils.lastCheckTime);
                break;
        }
        return formattedCurrDate;
    }

    /**
     * Formats the timestamp as a LONG date in AppUtils.locale and drops its first five characters.
     * When the text begins with a four-digit year and one following character, exactly those are
     * removed; for any other layout it simply cuts five characters. The guard returns an empty
     * string when the text has five characters or fewer, which also keeps substring(5) from
     * throwing on shorter text.
     */
    private static String formatDateWithoutYear(long timeStamp) {
        Date date = new Date(timeStamp);
        String formattedDate = DateFormat.getDateInstance(DateFormat.LONG, AppUtils.locale).format(date);

        if (TextUtils.isEmpty(formattedDate) || formattedDate.length() <= 5)
            return "";

        return formattedDate.substring(5);
    }

    private static String formatDateWithStyle(int dateFormatStyle, Long timeMillis) {
        Date date = new Date(timeMillis);
        int dateStyle = dateFormatStyle;
        return DateFormat.getDateInstance(dateStyle, AppUtils.locale).format(date);
    }

    /**
     * Works like parseDateTimeMillis but keeps only the calendar day. The parsed DateTime is moved
     * to the first instant of its day in its own zone before its milliseconds are taken, so 10:30
     * and 23:59 on the same day give equal results. It returns 0 for empty input or on
     * IllegalInstantException.
     */
    public static long convertDateTimeToMillis(String dateTime, DateTimeFormatter formatter) {
        long timeInMillis = 0;

        if (!TextUtils.isEmpty(dateTime)) {
            try {
                timeInMillis = formatter.parseDateTime(dateTime).withTimeAtStartOfDay().getMillis();
            } catch (IllegalInstantException ex) {
                Logger.logError("SM-Detail", "convertPCMDateTimeInMillis", ex);
            }
        }

        return timeInMillis;
    }

}
