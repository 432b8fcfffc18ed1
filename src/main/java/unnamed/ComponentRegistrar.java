/*
 * Creates a LibraryVersion from name and version and passes it, with its class, to a static
 * factory.
 */
package unnamed;

public class ComponentRegistrar {
    public static com.google.firebase.components.d<?> getComponent(String name, String version) {
        return com.google.firebase.components.d.a(LibraryVersion.create(name, version), LibraryVersion.class);
    }
}
