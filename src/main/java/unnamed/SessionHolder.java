/*
 * Wraps the Session passed at construction and hands it back through getSession.
 */
package unnamed;

public class SessionHolder {
    private Session session;

    public SessionHolder(byte[] token, Session session, byte userType) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }
}
