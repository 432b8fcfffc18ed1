/*
 * Lists the RASP command identifiers that RaspClient sends. Each constant holds a 16-bit code that
 * getCode returns for building a RaspRequest. The 0xED group is sent through the busy-retry path,
 * except TEST_WIFI_CONNECTION_RESULT, which has its own loop.
 */
package com.philips.dreammapper.rasp;

public enum RaspCommand {
	GET_INTERFACES(0x0000), GET_DEVICE_TYPE(0x0001), GET_SOFTWARE_VERSION(0x0D03),

	SET_TIME(0x2000), GET_TIME(0x2001),

	GET_SERIAL_NUMBER(0x2B01), GET_MODEL_NUMBER(0x2C01),

	GET_LOG_CAPABILITIES(0x9800), GET_DATA_TYPE(0x9801), GET_PARAMETER(0x9900), SET_PARAMETER(0x9901),
	PACKETS_INFO(0x9A01), PULL_PACKETS(0x9A02), ACKNOWLEDGE_PACKET(0x9A03),
	GET_SESSION_ID(0x9A09),

    // Airplane plug extension
    WIFI_INSTALLED(0xED01),
    CHECK_AIRPLANE_MODE(0xED02),
    DISABLE_AIRPLANE_MODE(0xED03),
    INITIATE_NETWORK_SCAN(0xED04),
    GET_NETWORK_COUNT(0xED05),
    GET_NETWORK_DETAILS(0xED06),
    INITIATE_WIFI_CONFIGURATION(0xED07),
    GET_CONFIGURATION_RESULTS(0xED08),
    GET_CURRENT_CONFIGURATION(0xED09),
	TEST_WIFI_CONNECTION(0xED0B),//RASP_CommandInitiateNetworkTest
	TEST_WIFI_CONNECTION_RESULT(0xED0C), //RASP_CommandGetNetworkTestResult
    RESET_CPAP(0xED0E);//RASP_CommandResetCPAP


	/**
	 * Fixed per constant by the constructor and never changed afterwards.
	 */
	private int code;

	RaspCommand(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
