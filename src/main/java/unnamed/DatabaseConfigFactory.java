/*
 * Builds a fresh db4o embedded configuration each time it is called. The file is stored through an
 * encrypted storage wrapped in a cache. Retrieved objects load one level deep, and the user,
 * device and configuration-state models cascade both updates and activation. Two user fields are
 * indexed for queries.
 */
package unnamed;

import com.db4o.Db4oEmbedded;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.io.CachingStorage;
import com.philips.dreammapper.models.DeviceConfigurationState;
import com.philips.dreammapper.models.RespironicsDevice;
import com.philips.dreammapper.models.RespironicsUser;

/**
 * Factory to instantiate a Db4O configuration.
 *
 */
public class DatabaseConfigFactory {

    /**
     * Instantiates a new configuration and returns it.
     *
     * @return an embedded configuration
     */
    public EmbeddedConfiguration createConfiguration() {
        EmbeddedConfiguration configuration = Db4oEmbedded.newConfiguration();

        String databasePassword = "DATABASE_PASSWORD_PLACEHOLDER";
        EncryptedStorage objectStorage = new EncryptedStorage(databasePassword);
        // The cache wraps the encrypted storage, so cached blocks sit above the encryption layer
        // and the file receives only what the encrypted storage writes.
        CachingStorage storage = new CachingStorage(objectStorage);
        configuration.file().storage(storage);

        // Depth 1 loads only an object's direct fields; the cascadeOnActivate settings below make
        // the three model classes load their referenced objects too.
        configuration.common().activationDepth(1);
        // With cascade on update, storing a user also stores changes made to the objects it
        // references, not just the user itself.
        configuration.common().objectClass(RespironicsUser.class).cascadeOnUpdate(true);
        configuration.common().objectClass(RespironicsDevice.class).cascadeOnUpdate(true);
        configuration.common().objectClass(DeviceConfigurationState.class).cascadeOnUpdate(true);
        configuration.common().objectClass(RespironicsUser.class).cascadeOnActivate(true);
        configuration.common().objectClass(RespironicsDevice.class).cascadeOnActivate(true);
        configuration.common().objectClass(DeviceConfigurationState.class).cascadeOnActivate(true);
        // The field names are given as strings, so they must match the fields declared in
        // RespironicsUser exactly.
        configuration.common().objectClass(RespironicsUser.class).objectField("loggedIn").indexed(true);
        configuration.common().objectClass(RespironicsUser.class).objectField("useremail").indexed(true);
        return configuration;
    }
}
