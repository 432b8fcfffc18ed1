package unnamed;

public class LoginJsonResponse {

	@JsonField("LoginSuccessful")
	public boolean successful;

	@JsonField("SessionKey")
	public String sessionKey;

	@JsonField("SessionKeyId")
	public String sessionKeyId;

	@Override
	public String toString() {
		return "LoginJsonResponse [successful=" + successful + ", sessionKey=" + sessionKey + ", sessionKeyId=" + sessionKeyId + "]";
	}

}
