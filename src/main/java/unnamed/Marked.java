/*
 * Marker interface; it adds no members to those Keyed declares.
 */
package unnamed;

public interface Marked extends Keyed {

}
