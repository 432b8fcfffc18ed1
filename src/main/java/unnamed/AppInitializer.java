package unnamed;

import android.content.Context;

/**
 * Starts the libraries the screens use. The others (request queue, object store) open on first
 * use, so only analytics needs starting here.
 */
public class AppInitializer {

    /**
     * Created when the class loads, so getInstance needs no locking and always returns the same
     * object.
     */
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    /**
     * Safe to call on every create and start: tracking starts once per process.
     */
    public void initialize(Context context) {
        TrackingManager.getInstance().init(context);
    }
}
