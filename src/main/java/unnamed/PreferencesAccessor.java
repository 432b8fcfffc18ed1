/*
 * Abstraction over SharedPreferences for reading, editing and committing changes.
 */
package unnamed;

import android.content.SharedPreferences;

public interface PreferencesAccessor {

    SharedPreferences get();
    SharedPreferences.Editor edit();
    boolean commit(SharedPreferences.Editor editor);

}
