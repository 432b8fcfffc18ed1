package com.philips.dreammapper.rasp;

import com.philips.dreammapper.link.LinkException;
import com.philips.dreammapper.link.StreamLink;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.ByteUtils;
import com.philips.dreammapper.utils.DrudgeryException;
import com.philips.dreammapper.utils.Logger;

import unnamed.DataType;
import unnamed.LogCapabilities;
import unnamed.PacketsInfo;

/**
 * Client for using RASP protocol for a given link. Provides basic RASP
 * functionality.
 */
public class RaspClient extends RaspChannel {

	/**
	 * The same timeout is applied to every command this client sends.
	 */
	private long timeoutMillis;

	/**
	 * Constructs RASP client and uses 7 seconds as default timeout.
	 * 
	 * @param link
	 *            Link to be used by this client to send/receive frames.
	 */
	public RaspClient(StreamLink link) {
		this(link, 7000);
	}

	/**
	 * Creates new instance with specified link and timeout.
	 * 
	 * @param link
	 *            Link to be used by this client to send/receive frames.
	 * @param timeoutMillis
	 *            Timeout in the milliseconds that this client will wait for
	 *            incoming response.
	 */
	private RaspClient(StreamLink link, long timeoutMillis) {
		super(link);
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * Set current time for your device.
	 * 
	 * @param time
	 *            time value expressed as number of seconds since 1/1/1970 UTC
	 */
	public synchronized void setTime(long time) throws LinkException, RASP_Exception {

		// The time is passed as long but sent as a 4 byte integer
		try {
			// Narrowing to int keeps only the low 32 bits, so times past the signed 32-bit range
			// wrap around.
			executeCommand(new RaspRequest(RaspCommand.SET_TIME.getCode(), ByteUtils.intToBytes((int) time)));
		} catch (DrudgeryException e) {
			throw new RASP_Exception(e.getMessage());
		}
	}

	/**
	 * Disables airplane mode on the device.
	 */
	public synchronized void disableAirplaneMode() throws LinkException, RASP_Exception, InterruptedException {
		executeWithRetry(new RaspRequest(RaspCommand.DISABLE_AIRPLANE_MODE.getCode(),
				AppUtils.intToBytes((1))));
	}

	/**
	 * Get data type.
	 * 
	 * @return New instance of DataType.
	 */
	public synchronized DataType getDataType() throws LinkException, RASP_Exception {

		RaspMessage reply = executeCommand(new RaspRequest(RaspCommand.GET_DATA_TYPE.getCode()));

		// Extract DataType
		try {
			// Byte 0 is the type; the rest become parameters. An empty payload gives a negative
			// array size and a runtime exception.
			byte[] dataTypeParameters = new byte[reply.payload.length - 1];

			ByteUtils.copyBytes(reply.payload, 1, dataTypeParameters, 0, dataTypeParameters.length);
			return new DataType(reply.payload[0], dataTypeParameters);
		} catch (DrudgeryException e) {
			throw new RASP_Exception(e.getMessage());
		}
	}

	/**
	 * Get device type.
	 * 
	 * @return The device type of device being connected to.
	 */
	public synchronized byte getDeviceType() throws LinkException, RASP_Exception {

		RaspMessage reply = executeCommand(new RaspRequest(RaspCommand.GET_DEVICE_TYPE.getCode()));

		// Extract and return device type
		return reply.payload[0];
	}

	/**
	 * Gets list of RASP supported by connected to device interfaces.
	 */
	public synchronized short[] getInterfaces() throws LinkException, RASP_Exception {

		RaspMessage reply = executeCommand(new RaspRequest(RaspCommand.GET_INTERFACES.getCode()));

		// Translate payload into interfaces list
		try {
			// Two bytes per interface; an odd trailing byte is ignored. For example, 5 bytes give
			// 2 interfaces.
			short[] interfaces = new short[reply.payload.length / 2];
			for (int i = 0; i < interfaces.length; i++) {
				interfaces[i] = ByteUtils.readShort(reply.payload, i * 2);
			}
			return interfaces;
		}

		catch (DrudgeryException e) {
			throw new RASP_Exception(e.getMessage());
		}
	}

	/**
	 * Gets model number of a device.
	 * 
	 * @return Model number as string.
	 */
	public synchronized String getModelNumber() throws LinkException, RASP_Exception {

		RaspMessage reply = executeCommand(new RaspRequest(RaspCommand.GET_MODEL_NUMBER.getCode()));

		// The payload is 0 terminated array of bytes.
		try {
			return ByteUtils.readCString(reply.payload, 0);
		} catch (DrudgeryException e) {
			throw new RASP_Exception(e.getMessage());
		}
	}

	/**
	 * Gets serial number of a device.
	 * 
	 * @return Serial number as string.
	 */
	public synchronized String getSerialNumber() throws LinkException, RASP_Exception {
		RaspMessage reply = executeCommand(new RaspRequest(RaspCommand.GET_SERIAL_NUMBER.getCode()));

		// The payload is 0 terminated array of bytes.
		try {
			return ByteUtils.readCString(reply.payload, 0);
		} catch (DrudgeryException e) {
			throw new RASP_Exception(e.getMessage());
		}
	}

	/**
	 * Gets the Session ID of the most recent Data Session.
	 * 
	 * @return unsigned Int
	 */
	public synchronized long getSessionId() throws LinkException, RASP_Exception {
		RaspMessage reply = executeCommand(new RaspRequest(RaspCommand.GET_SESSION_ID.getCode()));

		try {
			// Read as unsigned into a long, so values above 2^31 stay positive.
			return ByteUtils.readUInt32(reply.payload, 0);
		} catch (DrudgeryException e) {
			throw new RASP_Exception(e.getMessage());
		}
	}

	/**
	 * Gets software version of a device.
	 * 
	 * @return Version as string.
	 */
	public synchronized String getSoftwareVersion() throws LinkException, RASP_Exception {

		RaspMessage reply = executeCommand(new RaspRequest(RaspCommand.GET_SOFTWARE_VERSION.getCode()));

		// The payload is 0 terminated array of bytes.
		try {
			return ByteUtils.readCString(reply.payload, 0);
		} catch (DrudgeryException e) {
			throw new RASP_Exception(e.getMessage());
		}
	}

	/**
	 * Get current time on your device.
	 * 
	 * @return current time value expressed as number of seconds since
	 *         1/1/1970 UTC
	 */
	public synchronized long getTime() throws LinkException, RASP_Exception {
		long time;

		RaspMessage reply = executeCommand(new RaspRequest(RaspCommand.GET_TIME.getCode()));

		// The first 4 bytes of the payload hold the time value

		try {
			// Read as a signed int and widened, so device times past 2038 come back negative.
			time = ByteUtils.readInt(reply.payload, 0);
		} catch (DrudgeryException e) {
			throw new RASP_Exception(e.getMessage());
		}

		return time;
	}

	/**
	 * Checks whether the device is on airplane mode, retrying every 2 seconds
	 * while the device is busy.
	 *
	 * @return true if we are on airplane mode false otherwise
	 * @throws InterruptedException
	 */
	public synchronized boolean isAirplaneMode() throws LinkException, RASP_Exception, InterruptedException {
		Logger.logDebug("SM-Detail", "Called isDeviceOnAirplaneMode()");
		RaspMessage reply = executeWithRetry(new RaspRequest(RaspCommand.CHECK_AIRPLANE_MODE.getCode()));
		try {
			// An empty payload is caught and treated as "not in airplane mode".
			return reply.payload[0] == 1;
		} catch (Exception e) {
			Logger.logDebug("SM-Detail", "Exception in isDeviceOnAirplaneMode()" + e.getMessage());
			return false;
		}
	}

	/**
	 * Resets the CPAP.
	 *
	 * @throws RASP_Exception
	 * @throws LinkException
	 *
	 * @throws InterruptedException
	 */
	public synchronized void resetCpap() throws LinkException, RASP_Exception, InterruptedException {
		Logger.logDebug("SM-Detail", "Called resetCPAP()");
		executeWithRetry(new RaspRequest(RaspCommand.RESET_CPAP.getCode()));
	}

	/**
	 * wiFiGetConfigurationResults
	 *
	 * @throws InterruptedException
	 */
	public synchronized byte[] getConfigurationResults() throws LinkException, RASP_Exception, InterruptedException {
		Logger.logDebug("SM-Detail", "Called wiFiGetConfigurationResults()");
		RaspMessage reply = executeWithRetry(new RaspRequest(RaspCommand.GET_CONFIGURATION_RESULTS.getCode()));
		return reply.payload;

	}

	/**
	 * wiFiGetCurrentConfiguration
	 *
	 * @throws InterruptedException
	 */
	public synchronized byte[] getCurrentConfiguration() throws LinkException, RASP_Exception, InterruptedException {
		Logger.logDebug("SM-Detail", "Called wiFiGetCurrentConfiguration()");
		RaspMessage reply = executeWithRetry(new RaspRequest(RaspCommand.GET_CURRENT_CONFIGURATION.getCode()));
		return reply.payload;

	}

	/**
	 * wiFiGetNetworkCount
	 *
	 * @throws InterruptedException
	 */
	public synchronized byte[] getNetworkCount() throws LinkException, RASP_Exception, InterruptedException {
		Logger.logDebug("SM-Detail", "Called wiFiGetNetworkCount()");
		RaspMessage reply = executeWithRetry(new RaspRequest(RaspCommand.GET_NETWORK_COUNT.getCode()));
		return reply.payload;

	}

	/**
	 * wiFiInitiateNetworkScan
	 *
	 * @return isScanAccepted
	 *
	 * @throws InterruptedException
	 */
	public synchronized boolean initiateNetworkScan() throws LinkException, RASP_Exception, InterruptedException {
		Logger.logDebug("SM-Detail", "Called wiFiInitiateNetworkScan()");
		RaspResponse reply = executeWithRetry(new RaspRequest(RaspCommand.INITIATE_NETWORK_SCAN.getCode()));
		// executeWithRetry already throws on a non-zero reply, so a returned reply always means
		// true.
		return reply.getReplyCode() == 0;

	}

	/**
	 * wiFiInstalled
	 *
	 * @throws InterruptedException
	 */
	public synchronized boolean isWifiInstalled() throws LinkException, RASP_Exception, InterruptedException {
		Logger.logDebug("SM-Detail", "Called wiFiInstalled()");
		RaspMessage reply = executeWithRetry(new RaspRequest(RaspCommand.WIFI_INSTALLED.getCode()));

		try {
			return reply.payload[0] == 1;
		} catch (Exception e) {
			Logger.logDebug("SM-Detail", "Exception in wiFiInstalled()" + e.getMessage());
			return false;
		}

	}

	/**
	 * wiFiTestConnection
	 *
	 * @throws InterruptedException
	 */
	public synchronized boolean testWifiConnection() throws LinkException, RASP_Exception, InterruptedException {
		Logger.logDebug("SM-Detail", "Called wiFiTestConnection()");
		RaspResponse reply = executeWithRetry(new RaspRequest(RaspCommand.TEST_WIFI_CONNECTION.getCode()));
		return reply.getReplyCode() == 0;

	}

	/**
	 * wiFiTestConnectionResult
	 * 
	 * @throws InterruptedException
	 */
	public synchronized byte[] getTestWifiConnectionResult() throws LinkException, RASP_Exception, InterruptedException {
		Logger.logDebug("SM-Detail", "Called wiFiTestConnectionResult()");
		RaspMessage reply;
		// Up to 60 attempts about 2 seconds apart, roughly 2 minutes. Code 1 resets the count, so
		// a device that stays on code 1 is polled forever.
		int times = 60;
		while (true) {
			times--;
			try {
				reply = executeCommand(new RaspRequest(RaspCommand.TEST_WIFI_CONNECTION_RESULT.getCode()));
				return reply.payload;
			} catch (RASP_Exception rasp) {
				if (rasp.code == 1) {
					Logger.logDebug("SM-Detail", "CPAP is Menu_Enable will wait for 2 sec and call again");
					Thread.sleep(2000);
					times = 60;
				} else if (rasp.code == 15) {
					Logger.logDebug("SM-Detail", "CPAP is busy will wait for 2 sec and call again");
					Thread.sleep(2000);
				} else {
					// Any other code ends polling with the same message and code.
					throw new RASP_Exception(rasp.getMessage(), rasp.code);
				}
			}
			if (times <= 0) {
				// null means the attempts ran out while the device kept answering busy.
				return null;
			}
		}

	}

	/**
	 * Executes the message, retrying every 2 seconds while the device answers
	 * with code 1 or 15.
	 * 
	 */
	private RaspResponse executeWithRetry(RaspMessage message) throws LinkException, RASP_Exception, InterruptedException {
		// Retries with no limit while the device returns 1 or 15, so a device that stays busy
		// blocks the caller until interrupted.
		while (true) {
			try {
				return executeWithTimeout(message, timeoutMillis);
			} catch (RASP_Exception e) {
				if (e.code != 1 && e.code != 15) {
					throw new RASP_Exception(e.getMessage(), e.code);
				}
				Thread.sleep(2000);
			}
		}
	}

	/**
	 * wiFiInitiateConfiguration
	 * 
	 * @throws InterruptedException
	 */
	
	public synchronized boolean initiateWifiConfiguration(byte[] input) throws LinkException, RASP_Exception,
			InterruptedException {
		Logger.logDebug("SM-Detail", "Called wiFiInitiateConfiguration()");
		RaspResponse reply = executeWithRetry(new RaspRequest(RaspCommand.INITIATE_WIFI_CONFIGURATION.getCode(), input));
		return reply.getReplyCode() == 0;
	}

	/**
	 * Gets the log capabilities of the device for the given maximum data
	 * transmission size and number of packets.
	 * 
	 * @return log capabilities of the device
	 */
	public synchronized LogCapabilities getLogCapabilities(int maxDataTransmissionSize, int maxPackets) throws LinkException,
			RASP_Exception {
		LogCapabilities logCapabilities = null;
		// Two 32-bit fields: the maximum transmission size at offset 0 and the maximum packet
		// count at offset 4.
		byte[] input = new byte[8];
		try {
			ByteUtils.writeInt32(maxDataTransmissionSize, input, 0);
			ByteUtils.writeInt32(maxPackets, input, 4);
		} catch (DrudgeryException e) {
			throw new RASP_Exception(e.getMessage());
		}

		RaspMessage reply = executeCommand(new RaspRequest(RaspCommand.GET_LOG_CAPABILITIES.getCode(), input));

		logCapabilities = new LogCapabilities(reply.payload);

		return logCapabilities;
	}

	/**
	 * Attempts to execute given command during timeout milliseconds. In case of
	 * failure it throws exception with detailed description of the error.
	 * 
	 * @param message
	 *            The request to be sent
	 * @param timeoutMillis
	 *            Timeout during which data has to be executed.
	 * @return Response on the request
	 * @throws RASP_Exception
	 *             Is thrown by the method if some errors occur while execution
	 *             of the command (like timeout is reached but we didn't process
	 *             the input data etc)
	 */
	private RaspResponse executeWithTimeout(RaspMessage message, long timeoutMillis) throws LinkException,
			RASP_Exception {
		// A send failure propagates as LinkException and is never retried here.
		sendPacket(message, timeoutMillis);

		// Waiting for the response.
		RaspResponse response = new RaspResponse();
		receive(response, timeoutMillis);

		// Check if we got correct response for the message
		if (response.command != message.command) {
			throw new RASP_Exception("Response's ID doesn't match Request's!");
		}

		// Every non-zero reply code becomes a RASP_Exception carrying that code, which is what the
		// retry loops inspect.
		if (response.getReplyCode() != 0)
		// Non-zero reply code means error. Throw exception.
		{
			Logger.logDebug("SM-Detail",
					"RASP response code text: " + response.getReplyText() + " RASP response code: "
							+ response.getReplyCode());
			throw new RASP_Exception(response.getReplyText(), response.getReplyCode());
		}
		return response;
	}

	/**
	 * Executes given command during timeout milliseconds. In case of failure it
	 * throws exception with detailed description of the error.
	 * 
	 * @param message
	 *            The request to be sent
	 * @return Response on the request
	 * 
	 * @throws RASP_Exception
	 *             Is thrown by the method if some errors occur while execution
	 *             of the command (like timeout is reached but we didn't process
	 *             the input data etc)
	 */
	private RaspResponse executeCommand(RaspMessage message) throws LinkException, RASP_Exception {
		return executeWithTimeout(message, timeoutMillis);
	}

	/**
	 * Sends the message over the link. The timeout is not used here.
	 */
	private void sendPacket(RaspMessage messageToSend, long timeoutMillis) throws LinkException, RASP_Exception {
		// The timeout parameter is ignored; only receive is bounded by it.
		super.send(messageToSend);
	}

	/**
	 * Sets parameter
	 * 
	 * @throws LinkException
	 * @throws RASP_Exception
	 */
	public synchronized byte[] setParameter(byte[] parameters) throws LinkException, RASP_Exception {
		RaspMessage reply = executeCommand(new RaspRequest(RaspCommand.SET_PARAMETER.getCode(), parameters));

		return reply.payload;
	}

	/**
	 * Packets info.
	 * 
	 * @throws LinkException
	 * @throws RASP_Exception
	 */
	public synchronized PacketsInfo getPackets(byte selectedEcmnChannel, byte[] sessionIds) throws LinkException,
			RASP_Exception {
		byte[] packetsParams = null;

		// With no session ids, the parameters are only the channel byte; otherwise the ids follow
		// it starting at offset 1.
		if (sessionIds == null) {
			packetsParams = new byte[1];
			packetsParams[0] = selectedEcmnChannel;
		} else {
			packetsParams = new byte[sessionIds.length + 1];
			packetsParams[0] = selectedEcmnChannel;
			try {
				ByteUtils.copyAllBytes(sessionIds, packetsParams, 1);
			} catch (DrudgeryException e) {
				throw new RASP_Exception(e.getMessage());
			}
		}

		RaspMessage reply = executeCommand(new RaspRequest(RaspCommand.PACKETS_INFO.getCode(), packetsParams));

		PacketsInfo packetsInfo = new PacketsInfo(reply.payload);
		Logger.logDebug("SM-Pullog",
				"Packet Id: " + packetsInfo.getPacketId() + " \t NumBytes :" + packetsInfo.getNumBytes() + " \t Num blocks : "
						+ packetsInfo.getNumBlocks());
		// A zero byte count returns null even when blocks are reported, and no pull is made.
		if (packetsInfo.getNumBytes() == 0) {
			return null;
		}

        /*
         * Based on No. of blocks available iterate through loop and pull in
         * subsequent blocks Indices start at 0 based and hence for n blocks the
         * indices and parameters are 0... n-1 such that the max value of block
         * index is always less than block count by one. So the first block can
         * be obtained by specifying a blockIdx of 0, the second by 1, etc.
         */
		for (int i = 0; i < packetsInfo.getNumBlocks(); i++) {
			byte[] pullParam = new byte[4];
			try {
				// The block index is written into a 4-byte buffer; blocks are pulled one by one in
				// ascending order and appended in that order.
				ByteUtils.writeInt(i, pullParam);
			} catch (DrudgeryException e) {
				throw new RASP_Exception(e.getMessage());
			}
			reply = executeCommand(new RaspRequest(RaspCommand.PULL_PACKETS.getCode(), pullParam));
			packetsInfo.addBlock(reply.payload);
		}
		return packetsInfo;
	}

	/**
	 * Acknowledge packet.
	 * 
	 * @throws LinkException
	 * @throws RASP_Exception
	 */
	public synchronized byte[] acknowledgePacket() throws LinkException, RASP_Exception {
		RaspMessage reply = executeCommand(new RaspRequest(RaspCommand.ACKNOWLEDGE_PACKET.getCode()));

		return reply.payload;
	}
	public synchronized byte[] getNetworkDetails(int networkIndex) throws LinkException, RASP_Exception, InterruptedException {
        // The index is encoded with AppUtils.intToBytes, the same encoding used for the
        // airplane-mode flag.
        byte[] index = AppUtils.intToBytes(networkIndex);
        RaspMessage reply = executeWithRetry(new RaspRequest(RaspCommand.GET_NETWORK_DETAILS.getCode(), index));
        return reply.payload;
    }
}
