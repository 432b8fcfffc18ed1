/*
 * Collects sessions, each wrapped with its own bytes and type, into one block that carries its own
 * type byte and optional raw data.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DataBlock {
    List<SessionHolder> items;
    byte[] data;
    byte type;

    public DataBlock(byte type) {
        this.items = new ArrayList<>();
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public List<SessionHolder> getItems() {
        return items;
    }

    public byte getType() {
        return type;
    }

    /**
     * Counts sessions, not bytes of data.
     */
    public long getSize() {
        return items != null ? items.size() : 0;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * The type argument is stored on the item and may differ from the block's own type.
     */
    public void addItem(byte[] data, Session metadata, byte type) {
        SessionHolder sessionHolder = new SessionHolder(data, metadata, type);
        if (items == null)
            items = new ArrayList<>();
        items.add(sessionHolder);
    }

    /**
     * The key of the newest session in this block, from which the next pull of its log starts.
     */
    public byte[] getLastKey() {
        // Reads the last added item, so items must not be empty; an empty list throws
        // IndexOutOfBoundsException.
        return items.get(items.size() - 1).getSession().getKey();
    }

}
