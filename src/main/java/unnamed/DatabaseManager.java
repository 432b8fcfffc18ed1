/*
 * Opens one embedded db4o object container the first time it is needed. The container lives in a
 * static field, so every DatabaseManager instance uses it. The container uses the configuration
 * from DatabaseConfigFactory and the path from DatabaseDriver. Store and delete commit straight
 * after each change and log failures instead of throwing.
 */
package unnamed;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.config.EmbeddedConfiguration;
import com.philips.dreammapper.utils.Logger;

public class DatabaseManager {

    /**
     * Static, so every instance works on the same open file.
     */
    private static ObjectContainer sharedContainer;
    private static EmbeddedConfiguration sharedConfig;

    private EmbeddedConfiguration createConfiguration() {
        sharedConfig = new DatabaseConfigFactory().createConfiguration();
        return sharedConfig;
    }

    private ObjectContainer openContainer() {
        // The container and its configuration are created only on the first call; later calls
        // reuse both.
        if (sharedContainer == null)
            sharedContainer = Db4oEmbedded.openFile(createConfiguration(), DatabaseDriver.getInstance().getDatabasePath());
        return sharedContainer;
    }

    public void setActivationDepth(int depth) {
        // the open container keeps its own copy of the configuration, so the depth is set there
        openContainer().ext().configure().activationDepth(depth);
    }

    public ObjectContainer getContainer() {
        return openContainer();
    }

    public <T> void delete(StoredObject<T> object) {
        try {
            ObjectContainer container = openContainer();
            container.delete(object);
            container.commit();
        } catch (Exception ex) {
            Logger.logError("SM-Detail", DatabaseManager.class.getName(), ex);
        }
    }

    public <T> void store(StoredObject<T> object) {
        try {
            ObjectContainer container = openContainer();
            container.store(object);
            container.commit();
        } catch (Exception ex) {
            Logger.logError("SM-Detail", DatabaseManager.class.getName(), ex);
        }
    }
}
