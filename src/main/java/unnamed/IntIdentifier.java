package unnamed;

/**
 * Identifiable built from an int id passed to the constructor.
 */
public class IntIdentifier implements Identifiable {
    public IntIdentifier(int id) {
    }
}
