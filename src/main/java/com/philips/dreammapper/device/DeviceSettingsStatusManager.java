/*
 * Reports the outcome of device settings to the server and returns whether the server accepted
 * them all. getDeviceSettingsStatus saves the settings list and builds the request body from it
 * and the stored user's current device. It then waits synchronously on a Volley RequestFuture for
 * the reply, parses it with Gson and scans it for a failing result code. The settings field is
 * shared, so getDeviceSettingsStatus must set it before getRequestObject runs.
 */
package com.philips.dreammapper.device;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Base64Codec;
import unnamed.UserRepository;

public class DeviceSettingsStatusManager {

    private ArrayList<DeviceSetting> settings;

    public boolean getDeviceSettingsStatus(ArrayList<DeviceSetting> settings){

        this.settings = settings;

        // The future serves as both the success and the error listener, so future.get() blocks
        // this thread until either arrives; a Volley error surfaces as an ExecutionException.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonRequest jsonObjRequest = new JsonRequest(getMethodType(), getUrl(), getRequestObject(), future, future);
        RequestQueue.getInstance().addRequest(jsonObjRequest);
        try {
            JSONObject response = future.get();

            Logger.logJson("SM-Server", "Device Settings Status response", response.toString());

            try {
                DeviceSettingsStatusJsonResponse deviceSettingsJsonResponse = new Gson().fromJson(response.toString(), DeviceSettingsStatusJsonResponse.class);

                boolean sentSettingsSuccessfully = true;

                // Any result with code "1" makes the whole call return false; for codes
                // "0","1","0" the loop stops at the second entry. An empty list returns true, and
                // StringUtils.equals tolerates a null code.
                for (DeviceSettingsStatusJsonResponse.SettingResult result : deviceSettingsJsonResponse.results){
                    if(org.apache.commons.lang3.StringUtils.equals("1", result.resultCode)){
                        sentSettingsSuccessfully = false;
                        break;
                    }
                }
                return sentSettingsSuccessfully;
            } catch (JsonSyntaxException e) {
                return false;
            }

        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return false;
        } catch (ExecutionException e) {
            // Any failed request is reported as false, whatever its status.
            return false;
        }
    }


    /**
     * Returns null when no user is stored or when Gson's output fails to parse as JSON.
     */
    public JSONObject getRequestObject() {

        JSONObject deviceSettingsJSON = null;

        UserRepository userRepository = new UserRepository();
        RespironicsUser currentUser = userRepository.getUser();
        if (currentUser != null) {

            DeviceSettingsStatusJsonRequest deviceSettingsStatusJsonRequest = new DeviceSettingsStatusJsonRequest();
            // Device details come only from the stored user's primary device, and the format
            // version bytes are sent Base64-encoded inside a Base64 object.
            deviceSettingsStatusJsonRequest.dataFormat = currentUser.mDeviceConfigState.mCurrentDevice.dataFormat;

            PcmBase64Json formatVersion = new PcmBase64Json();
            formatVersion.base64 = new String(Base64Codec.encode(currentUser.mDeviceConfigState.mCurrentDevice.dataFormatVersions));
            deviceSettingsStatusJsonRequest.dataFormatVersions = formatVersion;

            deviceSettingsStatusJsonRequest.firmwareVersion = currentUser.mDeviceConfigState.mCurrentDevice.softwareVersion;
            deviceSettingsStatusJsonRequest.modelNumber = currentUser.mDeviceConfigState.mCurrentDevice.embeddedModelNumber;
            deviceSettingsStatusJsonRequest.serialNumber = currentUser.mDeviceConfigState.mCurrentDevice.embeddedSerialNumber;

            List<DeviceSettingsStatusJsonRequest.DeviceSettingsStatusPacket> packets = new ArrayList<>();

            for (DeviceSetting setting : settings){
                // Result bytes take precedence over the failed flag, and settings with neither are
                // left out; one setting with a result, one failed and one pending give two
                // packets.
                if(setting.getResult() != null) {
                    DeviceSettingsStatusJsonRequest.DeviceSettingsStatusPacket packet = deviceSettingsStatusJsonRequest.new DeviceSettingsStatusPacket();

                    PcmBase64Json data = new PcmBase64Json();
                    data.base64 = new String(Base64Codec.encode(setting.getResult()));
                    packet.data = data;
                    packet.id = setting.getId();
                    packet.uploaded = true;
                    packets.add(packet);
                } else if(setting.isFailed()){
                    DeviceSettingsStatusJsonRequest.DeviceSettingsStatusPacket packet = deviceSettingsStatusJsonRequest.new DeviceSettingsStatusPacket();

                    PcmBase64Json data = new PcmBase64Json();
                    // A failed setting still sends a Data object, holding an empty Base64 string.
                    data.base64 = "";
                    packet.data = data;
                    packet.id = setting.getId();
                    packet.uploaded = false;
                    packets.add(packet);
                }
            }

            deviceSettingsStatusJsonRequest.packets = packets;

            Gson jsonSerializer = new Gson();

            // Checking first avoids serializing the request a second time when logging is off.
            if (Logger.isLoggingEnabled()) {
                Logger.logDebug("SM-Server", "Pushing Device Settings Status" + jsonSerializer.toJson(deviceSettingsStatusJsonRequest));
            }

            try {
                // Gson's output is converted to an org.json object because JsonRequest takes a
                // JSONObject body.
                deviceSettingsJSON = new JSONObject(jsonSerializer.toJson(deviceSettingsStatusJsonRequest));
            } catch (JSONException e) {
                // an unparsable request yields null
            }
        }
        return deviceSettingsJSON;
    }

    public String getUrl() {
        return PcmRequest.DEVICE_SETTINGS_STATUS.getUrl();
    }

    public int getMethodType() {
        return Request.Method.POST;
    }
}
