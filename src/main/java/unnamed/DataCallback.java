/*
 * Callback receiving a list of feed items or an integer error code.
 */
package unnamed;

import java.util.List;

public interface DataCallback {

    void onDataReceived(List<FeedItem> feedItemList);
    void onError(int call);
}
