/*
 * Gson model for a response holding a "Messages" array. Each entry's fields are bound to
 * capitalised JSON keys through SerializedName.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessagesResponse {

    @SerializedName("Messages")
    public List<Message> messages;

    public class Message {
        @SerializedName("Id")
        public String id;

        @SerializedName("Text")
        public String text;

        @SerializedName("Title")
        public String title;

        @SerializedName("FeedType")
        public String feedType;

        @SerializedName("MessageScreen")
        public String messageScreen;

        @SerializedName("MessageKey")
        public String messageKey;

        @SerializedName("MessageType")
        public String messageType;
    }
}
