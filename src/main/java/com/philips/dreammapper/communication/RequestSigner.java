/*
 * Produces the signing headers for server requests. sign computes HMAC-SHA256 of the UTF-8 data,
 * keyed with the UTF-8 bytes of the key, and returns it as Base64. buildAuthHeaders looks up the
 * current user; with no user it returns an empty map, so the request goes out unsigned. Otherwise
 * it signs the URL's path, plus its query when present, followed by a UTC time stamp with the
 * session key.
 */
package com.philips.dreammapper.communication;

import com.philips.dreammapper.http.pcm.requests.EncodingException;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.Logger;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import unnamed.UserRepository;

/**
 * Signs a request (its path, query and time stamp) with the session key: HMAC-SHA256 in Base64.
 */
public class RequestSigner {

    public static String sign(String key, String data) throws EncodingException {
        // A null key is reported as EncodingException, as are key bytes that SecretKeySpec rejects
        // with IllegalArgumentException, so callers handle only one failure type.
        if (key == null) {
            throw new EncodingException();
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new EncodingException();
        }
    }

    /**
     * The headers that sign a request to the server for the signed-in user: the session key id and
     * the signed path, query and time stamp, the time stamp and the language.
     */
    public static Map<String, String> buildAuthHeaders(String url) {

        Map<String, String> headers = new HashMap<>();
        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getCurrentUser();

        if (user != null) {
            String authKey = null;
            // The same time stamp string is both signed and sent in the TimeStamp header, so the
            // receiver can rebuild the signed text.
            String timeStamp = AppUtils.TIMESTAMP_FORMAT.print(new DateTime(DateTimeZone.UTC));

            // A URL that URI.create cannot parse throws IllegalArgumentException from here, and so
            // from the JsonRequest constructor.
            URI requestedUrl = URI.create(url);
            String queryPart = requestedUrl.getRawQuery();
            if (queryPart != null && queryPart.length() !=0) {
                queryPart = "?" + queryPart;
            }
            else {
                queryPart = "";
            }
            StringBuilder toEncode = new StringBuilder(requestedUrl.getPath());
            toEncode.append(queryPart).append(timeStamp);
            try {
                String encodedStr = RequestSigner.sign(user.sessionKey, toEncode.toString());
                authKey = user.sessionKeyId + ":" + encodedStr;
            }
            catch (EncodingException e) {
                Logger.logError("SM-Server", "Could not encode url " + toEncode.toString(), e);
            }

            // When signing failed, authKey is still null and the header is put with that null
            // value.
            headers.put("Authorization", authKey);
            headers.put("TimeStamp", timeStamp);
            headers.put("Language", AppUtils.getLocaleLanguageTag());
        }

        return headers;
    }
}
