/*
 * Process-wide singleton holding a set of LibraryVersion entries, created lazily with
 * double-checked locking.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ListenerRegistry {
    /**
     * volatile lets the unlocked first read in getInstance see a fully built instance.
     */
    private static volatile ListenerRegistry instance = null;
    private final Set<LibraryVersion> listeners = new HashSet<>();

    ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        ListenerRegistry result = instance;
        if (result == null) {
            synchronized (ListenerRegistry.class) {
                result = instance;
                if (result == null) {
                    instance = result = new ListenerRegistry();
                }
            }
        }
        return result;
    }

    Set<LibraryVersion> getListeners() {
        synchronized (listeners) {
            // Returns a read-only view rather than a copy, so later changes to the set show
            // through it; the lock covers only the creation of the view.
            return Collections.unmodifiableSet(listeners);
        }
    }
}
