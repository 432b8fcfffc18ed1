/*
 * ContextStore that keeps its value in a plain field, ignoring the Context passed to getValue and
 * setValue. The no-argument constructor passes a null value source up to ContextStore.
 */
package unnamed;

import android.content.Context;

public class ValueHolder<T> extends ContextStore<T> {

    private T value;

    public ValueHolder() {
        this(null);
    }


    @Override
    protected T getValue(Context context) {
        return value;
    }

    @Override
    protected void setValue(Context context, T value) {
        this.value = value;
    }

    public ValueHolder(ContextValueSource<T> valueSource) {
        super(valueSource);
    }
}
