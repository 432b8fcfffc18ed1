package unnamed;

import com.philips.dreammapper.models.MessageType;

/**
 * One message of the feed, built from the server's message list: its id, type and texts; for an
 * external-link message the message screen holds the address it opens.
 */
public class FeedItem {

    /**
     * Every field starts null and is filled through the setters after construction.
     */
    private String id;
    private String feedType;
    private String title;
    private String text;
    /**
     * For an external-link message this holds the address to open, not a screen name, so check
     * messageType before using it.
     */
    private String messageScreen;
    private MessageType messageType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMessageScreen() {
        return messageScreen;
    }

    public void setMessageScreen(String messageScreen) {
        this.messageScreen = messageScreen;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }
}
