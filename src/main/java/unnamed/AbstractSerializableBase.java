/*
 * Abstract AbstractPartial subtype that only fixes serialVersionUID and exposes a protected
 * no-argument constructor.
 */
package unnamed;

public abstract class AbstractSerializableBase extends AbstractPartial {

    private static final long serialVersionUID = 276453175381783L;

    protected AbstractSerializableBase() {
        super();

    }

}
