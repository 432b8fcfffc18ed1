package unnamed;

import java.util.Locale;

/**
 * A lookup keyed by locale, element name and base name; each method returns one localized string.
 */
public interface LocalizedNameProvider {
  /**
   * Gets the name of the supplied element in the specified locale.
   */
  String getDisplayName(Locale locale, String namedElement, String baseName);

  /**
   * Gets the description of the supplied element in the specified locale.
   */
  String getDisplayDescription(Locale locale, String namedElement,
                               String baseName);
}
