/*
 * Turns off Java's access checks on the given reflected member so it can be used even if it is
 * private.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;

final class AccessibleEnabler extends Accessibility {
  @Override
  public void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }
}
