/*
 * Outcome callbacks for DeviceRegistrationRequest; failures carry a status or the code it
 * substitutes.
 */
package com.philips.dreammapper.pushnotification;

public interface RegistrationListener {
	public void onRegistrationSuccess();

	public void onRegistrationFailure(int response);

}
