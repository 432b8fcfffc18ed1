/*
 * Stand-in for the app's REST server, for tests and the start command: one patient account, its
 * sign-in and the data the endpoints answer from. Later endpoints add their fields here.
 */
package standin;

public class Account {

    public final String email;
    public String password;

    /** The therapy devices INFO reports; null answers an empty device. */
    public Device primary;
    public Device secondary;

    /** The mask GET_MASK reports and UPDATE_MASK stores; null when the patient has none. */
    public Mask mask;

    public Account(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
