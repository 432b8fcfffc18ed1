/*
 * A single shared, stateless encoder that casts the value to String and the context to the f
 * encoder type, and passes both to a static helper on DataEncoderBuilder. A value or context of
 * another type fails the cast with ClassCastException.
 */
package unnamed;

import java.io.IOException;

final class StringEncoder
    implements com.google.firebase.encoders.e
{

    public static com.google.firebase.encoders.e getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void a(Object value, Object context)
        throws IOException
    {
        DataEncoderBuilder.access$6400((String)value, (com.google.firebase.encoders.f)context);
    }

    private static final StringEncoder INSTANCE = new StringEncoder();

    private StringEncoder()
    {
    }

}
