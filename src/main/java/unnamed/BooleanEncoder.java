/*
 * Singleton ValueEncoder that casts the value to Boolean and the context to ValueEncoderContext,
 * then delegates to ValueEncoders.encodeBoolean.
 */
package unnamed;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

final class BooleanEncoder implements ValueEncoder {

    private static final BooleanEncoder INSTANCE = new BooleanEncoder();

    private BooleanEncoder() {
    }

    public static ValueEncoder getInstance() {
        return INSTANCE;
    }

    @Override
    public void encode(Object value, Object inputEncoderContext) throws IOException {
        ValueEncoders.encodeBoolean((Boolean) value, (ValueEncoderContext) inputEncoderContext);
    }

}
