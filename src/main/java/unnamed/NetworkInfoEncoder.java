/*
 * ObjectEncoder that writes a NetworkInfo's mobile subtype and network type as their enum names.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class NetworkInfoEncoder implements ObjectEncoder<NetworkInfo> {

    @Override
    public void encode(@Nullable Object inputNetworkInfo, @NonNull Object inputEncoderContext) throws EncodingException, IOException {
        NetworkInfo networkInfo = (NetworkInfo) inputNetworkInfo;
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) inputEncoderContext;
        // Null values are left out instead of being written, so the output has zero, one or two
        // entries; for example, a null subtype with a set network type writes only "networkType".
        if (networkInfo.getMobileSubtype() != null) {
            encoderContext.add("mobileSubtype", networkInfo.getMobileSubtype().name());
        }
        if (networkInfo.getNetworkType() != null) {
            encoderContext.add("networkType", networkInfo.getNetworkType().name());
        }
    }

}
