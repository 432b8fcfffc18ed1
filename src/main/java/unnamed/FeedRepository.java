/*
 * Fetches the message feed from the server, turns each entry into a FeedItem and keeps the result
 * in a static list that all instances share. setListener registers the callback and sends the
 * request. The response handler fills the list and notifies the callback, and the error handler
 * maps failures to codes. On a first 401 the class logs in again through LoginManager, acts as
 * that login's callback, and resends the request once if the login succeeds.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.gson.Gson;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.communication.BaseRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.models.MessageType;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedRepository extends BaseRequest implements LoginCallback {

    /**
     * Each successful response replaces this list for every instance. It is null before the first
     * response and after clearMessages, so getMessages can return null.
     */
    private static List<FeedItem> sMessages;
    private DataCallback listener;
    /**
     * This is set only after a re-login succeeds, so a second 401 on the same instance goes to the
     * listener instead of starting another login.
     */
    private boolean reauthRetried;

    public static List<FeedItem> getMessages() {
        return sMessages;
    }

    /**
     * Logs in with the current user's stored email and password, with this object as the callback.
     * If there is no current user, it goes straight to userRequestHandler.
     */
    private void reauthentication() {
        UserRepository repository = new UserRepository();
        RespironicsUser user = repository.getCurrentUser();
        if (user != null) {
            new LoginManager().login(user.useremail, user.password.toCharArray(), this);
        } else {
            userRequestHandler();
        }
    }

    /**
     * The request is built and queued on every call. onLoginSuccess calls this again to resend the
     * request after a re-login.
     */
    public void setListener(DataCallback listener) {
        this.listener = listener;
        JsonRequest jsonRequest = new JsonRequest(getMethodType(), getUrl(), getRequestObject(), getResponseListener(), getErrorListener());
        RequestQueue.getInstance().addRequest(jsonRequest);
    }

    @Override
    public JSONObject getRequestObject() {
        return null;
    }

    @Override
    public int getMethodType() {
        return 0;
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return error -> {
            // Connection-level failures, including a body that cannot be parsed, all reach the
            // listener as 408.
            if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof ServerError ||
                    error instanceof NetworkError || error instanceof ParseError) {
                if (listener != null) {
                    listener.onError(408);
                }
            } else {
                boolean isAuthFailure = error instanceof AuthFailureError;
                NetworkResponse response = error.networkResponse;
                // With no response there is no status to report, so the error is only logged and
                // the listener gets no callback.
                if (response == null) {
                    Logger.logError("SM-Detail", "Error Unknown");
                    return;
                }
                if (response.statusCode == 410) {
                    if (listener != null) {
                        listener.onError(410);
                    }
                } else {
                    if (response.statusCode != 412) {
                        Logger.logError("SM-Detail", "Http returned an error other than 401 or 412 - this should not happen ");
                    }
                    // The first 401 starts a re-login instead of reporting an error. The listener
                    // hears nothing until the resent request finishes or the login fails.
                    if (error.networkResponse.statusCode == 401 && !reauthRetried) {
                        reauthentication();
                    } else {
                        // A status equal to AppConfig.seedA also calls triggerLogout, and the
                        // listener still receives the code afterwards.
                        if (error.networkResponse.statusCode == AppConfig.seedA) {
                            triggerLogout();
                        }
                        if (listener != null) {
                            listener.onError(error.networkResponse.statusCode);
                        }
                    }
                }
            }
        };
    }

    @Override
    public Response.Listener<JSONObject> getResponseListener() {
        return FeedRepository.this::handleResponse;
    }

    @Override
    public String getUrl() {
        return PcmRequest.GET_MESSAGES.getUrl();
    }

    @Override
    public void handleResponse(JSONObject response) {
        Logger.logJson("SM-Server", "Messages response", response.toString());
        MessagesResponse messagesResponse = new Gson().fromJson(response.toString(), MessagesResponse.class);
        List<FeedItem> items = new ArrayList<>();

        if (messagesResponse != null && messagesResponse.messages != null) {
            for (MessagesResponse.Message message : messagesResponse.messages) {
                FeedItem item = new FeedItem();
                MessageType key = MessageType.getMessageById(message.messageKey);
                // When the message key matches no MessageType, the screen id is tried as the key
                // instead.
                if (key == null) {
                    key = MessageType.getMessageById(message.messageScreen);
                }
                item.setId(message.id);
                item.setFeedType(message.feedType);
                item.setTitle(message.title);
                // This overrides the lookup result. A key starting with EXTERNAL, RESEARCHOPTIN or
                // GDPRMESSAGE, with text present and a messageType equal to "100" ignoring case,
                // becomes EXTERNALMESSAGE and keeps its screen id. The same key with messageType
                // "200" is not overridden.
                if (message.messageKey != null && (message.messageKey.startsWith("EXTERNAL") || message.messageKey.startsWith("RESEARCHOPTIN") || message.messageKey.startsWith("GDPRMESSAGE")) && message.text != null && Integer.toString(100).equalsIgnoreCase(message.messageType)) {
                    key = MessageType.EXTERNALMESSAGE;
                    item.setMessageScreen(message.messageScreen);
                }

                // Items whose type is still null are dropped, so three messages with one
                // unresolvable type give a two-item list.
                if (key != null) {
                    item.setText(message.text);
                    item.setMessageType(key);
                    items.add(item);
                }
            }
        }
        sMessages = items;
        if (listener != null) {
            listener.onDataReceived(items);
        }
    }

    /**
     * The retry is marked as used before resending, so the repeated request cannot start another
     * login on a 401.
     */
    @Override
    public void onLoginSuccess(RespironicsUser respironicsUser) {
        reauthRetried = true;
        setListener(listener);
    }

    /**
     * The login's own error code goes to the feed listener, and then control passes to
     * userRequestHandler.
     */
    @Override
    public void onLoginFailure(int errorCode) {
        if (listener != null) {
            listener.onError(errorCode);
        }
        userRequestHandler();
    }

    public static void clearMessages() {
        sMessages = null;
    }

    /**
     * Drops the message with this id from the stored feed.
     */
    public static void removeMessage(String messageId) {
        if (sMessages != null) {
            sMessages.removeIf(item -> item.getId() != null && item.getId().equals(messageId));
        }
    }

    /**
     * Removes every stored item whose text contains the substring and keeps items with null text.
     * For example, with texts ["a x", "x b", "c"] and "x", the first removal shifts "x b" to index
     * 0, which is caught again, leaving ["c"].
     */
    public static void removeMessagesContaining(String message) {
        List<FeedItem> removableItems = new ArrayList<>();
        if (sMessages != null) {

            for (int i = 0; i < sMessages.size(); i++) {
                if (sMessages.get(i).getText() != null && sMessages.get(i).getText().contains(message)) {
                    sMessages.remove(i);
                    // stay on this index, the next item has moved into it
                    i--;
                }
            }

        }
    }
}
