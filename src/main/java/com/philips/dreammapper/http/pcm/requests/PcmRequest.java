/*
 * Lists the server calls, each pairing a relative REST path with a mock location, and resolves the
 * URL a call should use. getUrl picks between the two. In a debug build against a non-remote
 * environment it returns the mock location. Otherwise it returns the REST base URL followed by the
 * path.
 */
package com.philips.dreammapper.http.pcm.requests;

import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.ServerUrls;

import unnamed.CommandType;

/**
 * The getUrl override below is how these constants satisfy CommandType.
 */
public enum PcmRequest implements CommandType {
    /**
     * Mock locations are computed once, when the enum class initializes, while the REST base URL
     * is read again on every getUrl call.
     */
    LOGIN( 		    "V002/User/Login?format=json", 	            ServerUrls.getJsonTestDataUrl("login/happy.json")),
    PULL( 			"V003/Usage/PatientSummary?format=json",    ServerUrls.getJsonTestDataUrl("patientsummary/happy.json")),
    PUSH( 			"V002/Usage/Data?format=json", 	            ServerUrls.getJsonTestDataUrl("device/push/happy.json")),
    DEVICE_SETTINGS("V002/Device/Settings?format=json",	        ServerUrls.getJsonTestDataUrl("device/settings/happy.json")),
    DEVICE_SETTINGS_STATUS("V002/Device/SettingsStatus?format=json",ServerUrls.getJsonTestDataUrl("device/ack/happy.json")),
    /**
     * Has no mock location, so in debug mode with a non-remote environment getUrl returns this
     * empty string instead of any server URL.
     */
    UPDATE_DEVICE_SERIAL_NUMBER("V003/Device/Equipment?format=json", ""),
    INFO("V003/Device/PatientDevices?format=json",              ServerUrls.getJsonTestDataUrl("device/info/happy.json")),
    GET_LINKED_INFO("V002/Integration/Patient?format=json",     ""),
    GET_MESSAGES("V002/Messaging/Messages?format=json",         ServerUrls.getJsonTestDataUrl("coaching/notifications/get/happy.json")),
    DEL_MESSAGE("V002/Messaging/Message?format=json",           ServerUrls.getJsonTestDataUrl("coaching/notifications/ack/happy.json")),
    GET_MASK("V002/Coach/MyMask?format=json",                   ServerUrls.getJsonTestDataUrl("coaching/mymask/get/happy.json")),
    UPDATE_MASK("V002/Coach/NewMyMask?format=json",             ServerUrls.getJsonTestDataUrl("coaching/mymask/update/happy.json")),
    /**
     * GET_ and SET_CONTACT_PREFERENCES share one path, so the URL alone cannot tell them apart;
     * the same holds for the two PatientCountry and the two PatientConsent entries.
     */
    GET_CONTACT_PREFERENCES("V002/User/ContactPreferences?format=json", ServerUrls.getJsonTestDataUrl("contactpreferences/get/happy.json")),
    SET_CONTACT_PREFERENCES("V002/User/ContactPreferences?format=json", ServerUrls.getJsonTestDataUrl("contactpreferences/set/happy.json")),
    REGISTRATION_ID_IN_PCMSS("V002/User/PushNotifications?format=json",ServerUrls.getJsonTestDataUrl("gcmregistration/request/happy.json")),
    SET_PATIENT_COUNTRY("V002/User/PatientCountry?format=json", "" ),
    GET_COUNTRIES("V002/Integration/Countries?format=json", ""),
    GET_PATIENT_COUNTRY("V002/User/PatientCountry?format=json", ""),
    SET_LANGUAGE("V002/User/Language?format=json", ""),
    SET_BLUETOOTH_CONSENT("V002/User/PatientConsent?format=json", ""),
    GET_PATIENT_CONSENT("V002/User/PatientConsent?format=json", ""),
    GET_DEVICE_INFO_WITH_SESSION("V002/Device/DeviceInfo?format=json", ""),
    PASSWORD_EXPIRY_URL("V002/User/PasswordExpiration?format=json", "");

    /**
     * Relative path with its query string, appended directly after
     * ServerUrls.getRestServicesUrl().
     */
    String path;
    /**
     * Returned in place of the server URL in debug, non-remote mode; empty for entries that have
     * none.
     */
    String mockResponse;

    PcmRequest(String path, String mockResponse) {
        this.path = path;
        this.mockResponse = mockResponse;
    }

    @Override
    public String getUrl() {
        // Both conditions are needed, so a debug build pointed at a remote environment still
        // reaches the real server. For example, LOGIN in debug local mode yields
        // getJsonTestDataUrl("login/happy.json"); in any other mode it yields the REST base
        // followed by "V002/User/Login?format=json".
        if(AppConfig.isDebug && !AppConfig.environment.isRemote()) {
            return mockResponse;
        }
        return ServerUrls.getRestServicesUrl() + path;
    }
}
