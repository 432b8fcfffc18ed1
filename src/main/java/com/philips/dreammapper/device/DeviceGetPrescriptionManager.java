/*
 * Fetches device settings packets from the server for the device held in the user's
 * mDeviceConfigState and returns them as DeviceSetting objects. getRequestObject describes that
 * device, with its data format versions Base64-encoded. getDevicePrescription POSTs this to the
 * settings endpoint and blocks the calling thread on a RequestFuture. The Base64 data of each
 * returned packet is decoded into raw bytes. Every failure path, from a missing user to a request
 * error or a malformed body, returns null.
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

public class DeviceGetPrescriptionManager {

    /**
     * Returns null when there is no stored user or the serialized settings cannot be reparsed, and
     * getDevicePrescription passes that null on as the request body.
     */
    private JSONObject getRequestObject() {

        JSONObject jsonObject;
        JSONObject jsonRequestObject = null;

        UserRepository repository = new UserRepository();
        RespironicsUser user = repository.getUser();
        if (user != null) {

            DeviceSettingsJsonRequest getDeviceSettings = new DeviceSettingsJsonRequest();
            getDeviceSettings.dataFormat = user.mDeviceConfigState.mCurrentDevice.dataFormat;
            getDeviceSettings.raspProductId = user.mDeviceConfigState.mCurrentDevice.RaspProductID;
            getDeviceSettings.modelNumber = user.mDeviceConfigState.mCurrentDevice.embeddedModelNumber;
            getDeviceSettings.serialNumber = user.mDeviceConfigState.mCurrentDevice.embeddedSerialNumber;
            PcmBase64Json pcmBase64Json = new PcmBase64Json();
            // The raw dataFormatVersions bytes travel as Base64 text inside a PcmBase64Json
            // wrapper.
            pcmBase64Json.base64 =  new String(Base64Codec.encode(user.mDeviceConfigState.mCurrentDevice.dataFormatVersions));
            getDeviceSettings.dataFormatVersions = pcmBase64Json;

            Gson serializer = new Gson();
            String jsonData = serializer.toJson(getDeviceSettings);

            if (Logger.isLoggingEnabled())
                Logger.logDebug("SM-Server", "Pulling Device Settings: " + jsonData);
            // If reparsing fails, the exception is swallowed without logging and jsonRequestObject
            // stays null.
            try {
                jsonObject = new JSONObject(jsonData);
                jsonRequestObject = jsonObject;
            } catch (JSONException exception) {
            }
        }
        return jsonRequestObject;
    }

    private String getUrl() {
        return PcmRequest.DEVICE_SETTINGS.getUrl();
    }

    public List<DeviceSetting> getDevicePrescription() {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The future is passed as both listeners, so get() below either returns the body or throws
        // ExecutionException.
        JsonRequest request = new JsonRequest(Request.Method.POST, getUrl(), getRequestObject(), future, future);
        RequestQueue.getInstance().addRequest(request);

        try {
            JSONObject responseObject = future.get();
            UserRepository repository = new UserRepository();
            // The user is read again after the response and is saved, with no changes made in this
            // method, once the packets are converted.
            RespironicsUser user = repository.getUser();
            List<DeviceSetting> deviceSettings = new ArrayList<>();
            
            if (user != null) {
                Logger.logJson("SM-Server", "Device Settings response", responseObject.toString());
                try {
                    Gson gson = new Gson();
                    DeviceSettingsJsonResponse getDeviceSettingsResponse = gson.fromJson(responseObject.toString(), DeviceSettingsJsonResponse.class);
                    // A response without a packets array is treated as malformed and yields null.
                    if (getDeviceSettingsResponse == null || getDeviceSettingsResponse.packets == null) {
                        return null;
                    }
                    // Packets keep the server's order; each becomes one DeviceSetting with its id,
                    // retrieve flag and decoded bytes.
                    for (DeviceSettingsJsonResponse.DeviceSettingsPacket packet : getDeviceSettingsResponse.packets) {
                        DeviceSetting setting = new DeviceSetting();
                        setting.setId(packet.id);
                        setting.setGet(packet.retrieve);
                        setting.setPacket(Base64Codec.decode(packet.data.base64));
                        deviceSettings.add(setting);
                    }
                    repository.saveUser(user);
                    // An empty packets array gives an empty list, which callers can tell apart
                    // from the null returned on failure.
                    return deviceSettings;
                } catch (JsonSyntaxException exception) {
                }
            }
            // Reached when no user is stored or the body fails Gson parsing.
            return null;

        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            return null;
        }
    }
}
