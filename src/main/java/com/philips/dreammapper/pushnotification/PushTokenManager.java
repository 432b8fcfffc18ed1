/*
 * Fetches the Firebase instance ID token asynchronously and registers it with the server through
 * DeviceRegistrationRequest, keeping the latest non-empty token in a static field. Constructing an
 * instance starts the fetch. unregisterDevice and getToken read the static token, which stays null
 * until a fetch has succeeded.
 */
package com.philips.dreammapper.pushnotification;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.philips.dreammapper.utils.Logger;

public class PushTokenManager {
	private static final String						TAG = "h";
	/**
	 * Shared by all instances and static callers, and written only from the completion callback.
	 */
	private static String							token;

	public PushTokenManager() {
		fetchToken();
	}

	private void fetchToken() {
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						// A failed task is only logged, and no retry is made.
						if (!task.isSuccessful()) {
							Logger.logDebug(TAG, "getInstanceId failed==>" + task.getException());
							return;
						}

						// Get new Instance ID token
						String tokenString = "";
						if(task.getResult() != null){
							tokenString = task.getResult().getToken();
							Logger.logDebug(TAG, "getInstanceId : token ==>"+ tokenString);
							// A null or empty token is neither stored nor registered.
							if (!TextUtils.isEmpty(tokenString)) {
							   PushTokenManager.token = tokenString;
							    registerDevice(tokenString);
							}
						}
					}
				});
	}

	public static void unregisterDevice() {
		RegistrationInfo info = new RegistrationInfo();
		info.setApplicationName("firebase:DreamMapperFirebase");
		info.setSubscribe(false);
		// If no fetch has succeeded yet, token is null, and the request body carries the text null
		// as the code.
		info.setRegistrationCode(token);
		DeviceRegistrationRequest request = new DeviceRegistrationRequest();
		// With a null listener, the outcome never reaches the caller.
		request.startRegistration(info, null);
		Logger.logDebug("SM-Detail", "Unregister device from push notification");
	}

	private void registerDevice(String registrationKey) {
		RegistrationInfo info = new RegistrationInfo();
		info.setApplicationName("firebase:DreamMapperFirebase");
		info.setSubscribe(true);
		info.setRegistrationCode(registrationKey);
		DeviceRegistrationRequest request = new DeviceRegistrationRequest();
		request.startRegistration(info, null);
		Logger.logDebug("SM-Detail", "Register device for push notification in PCMSS");
	}

	public static String getToken(){
		return token;
	}
}
