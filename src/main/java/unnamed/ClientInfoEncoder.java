/*
 * Writes a ClientInfo into the encoder context passed to a(): clientType as its enum constant's
 * name and androidClientInfo as an object value. Each goes under its key only when non-null, so an
 * unset property is left out rather than written as null.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

public final class ClientInfoEncoder implements com.google.firebase.encoders.c<ClientInfo> {

    @Override
    public void a(@Nullable Object object, @NonNull Object objectEncoderContext)
            throws EncodingException, IOException {
        ClientInfo clientInfo = (ClientInfo) object;
        com.google.firebase.encoders.d objectEncoderContext1 = (com.google.firebase.encoders.d) objectEncoderContext;
        if (clientInfo.getClientType() != null) {
            objectEncoderContext1.a("clientType", clientInfo.getClientType().name());
        }
        if (clientInfo.getAndroidClientInfo() != null) {
            objectEncoderContext1.a("androidClientInfo", clientInfo.getAndroidClientInfo());
        }
    }
}
