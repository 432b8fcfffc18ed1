/*
 * Creates one shared accessibility strategy when the class loads and returns it from getInstance.
 * The strategy depends on whether the Java major version is below 9.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;

public abstract class Accessibility {
    private static final Accessibility instance = VersionHelper.getMajorJavaVersion() < 9
            ? new AccessibleEnabler()
            : new ModernAccessibility();

    public static Accessibility getInstance() {
        return instance;
    }

    public abstract void makeAccessible(AccessibleObject object);
}
