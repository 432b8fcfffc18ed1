/*
 * Holds the three values DeviceRegistrationRequest writes into its JSON body: application name,
 * registration code, and whether to subscribe (true) or unsubscribe (false).
 */
package com.philips.dreammapper.pushnotification;

import unnamed.Request;

public class RegistrationInfo extends Request {

	private String registrationCode;
	/**
	 * Defaults to false, so an info object never passed to setSubscribe asks for unregistration.
	 */
	private boolean subscribe;
	private String applicationName;
	/**
	 * @return the registrationCode
	 */
	public String getRegistrationCode() {
		return registrationCode;
	}

	/**
	 * @return whether to subscribe
	 */
	public boolean isSubscribe() {
		return subscribe;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setRegistrationCode(String registrationCode) {
		this.registrationCode = registrationCode;
	}

	public void setSubscribe(boolean subscribe) {
		this.subscribe = subscribe;
	}

}
