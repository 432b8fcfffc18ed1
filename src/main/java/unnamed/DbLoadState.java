package unnamed;

/**
 * DB Load state to track the loading of the database
 */
public class DbLoadState implements StoredObject<Object> {

    public enum Status {
        /**
         * The string value is the same as the constant name.
         */
        DbLoaded("DbLoaded");

        public String value;

        Status(String value) {
            this.value = value;
        }
    }

    public String type;
}
