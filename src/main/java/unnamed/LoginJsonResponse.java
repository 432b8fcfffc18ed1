/*
 * Gson binding for a login reply: SerializedName maps the JSON keys LoginSuccessful, SessionKey
 * and SessionKeyId onto public fields, and toString prints all three.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class LoginJsonResponse {

	@SerializedName("LoginSuccessful")
	public boolean successful;

	@SerializedName("SessionKey")
	public String sessionKey;

	@SerializedName("SessionKeyId")
	public String sessionKeyId;

	@Override
	public String toString() {
		return "LoginJsonResponse [successful=" + successful + ", sessionKey=" + sessionKey + ", sessionKeyId=" + sessionKeyId + "]";
	}

}
