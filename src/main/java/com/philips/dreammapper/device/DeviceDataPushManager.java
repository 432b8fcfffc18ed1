/*
 * Uploads the active device's queued raw payloads to the push endpoint, one POST per payload, and
 * removes the ones the server accepted. Each payload is Base64-encoded and wrapped with the
 * current device's firmware version, model and serial number. It is then serialized with Gson and
 * queued through RequestQueue. The calling thread blocks on a RequestFuture until that response or
 * error arrives, then moves to the next payload. The user is saved only when the queue changed.
 */
package com.philips.dreammapper.device;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Base64Codec;
import com.google.gson.Gson;
import unnamed.UserRepository;

public class DeviceDataPushManager {

    public boolean pushDeviceData() {
        boolean pushedAtLeastOnePayload = false;

        Logger.logDebug("SM-Server", "Pushing Device Data");

        UserRepository repository = new UserRepository();
        RespironicsUser user = repository.getUser();
        if (user != null) {
            List<byte[]> pushedPayloads = new ArrayList<>();
            // A live reference to the stored list; accepted payloads are removed only after the
            // loop, since removing them during iteration would throw
            // ConcurrentModificationException.
            List<byte[]> pushPayloads = user.mActiveDevice.toPush;
            for (byte[] payload : pushPayloads) {
                DeviceDataJsonRequest deviceDataJsonRequest = new DeviceDataJsonRequest();
                deviceDataJsonRequest.firmwareVersion = user.mActiveDevice.mCurrentDevice.softwareVersion;
                deviceDataJsonRequest.modelNumber = user.mActiveDevice.mCurrentDevice.embeddedModelNumber;
                deviceDataJsonRequest.serialNumber = user.mActiveDevice.mCurrentDevice.embeddedSerialNumber;
                PcmBase64Json pcmBase64Json = new PcmBase64Json();
                pcmBase64Json.base64 =  new String(Base64Codec.encode(payload));
                deviceDataJsonRequest.data = pcmBase64Json;

                Gson serializer = new Gson();
                String jsonData = serializer.toJson(deviceDataJsonRequest);

                try {
                    // The Gson output is reparsed into an org.json JSONObject because that is what
                    // JsonRequest takes as its body.
                    JSONObject jsonRequestObject = new JSONObject(jsonData);
                    RequestFuture<JSONObject> future = RequestFuture.newFuture();
                    // The future is both the success and the error listener, so get() either
                    // returns the body or throws ExecutionException wrapping the request error.
                    JsonRequest request = new JsonRequest(getMethodType(), getUrl(), jsonRequestObject, future, future);
                    RequestQueue.getInstance().addRequest(request);

                    // Future Request and Response
                    try {
                        JSONObject response = future.get();
                        Logger.logJson("SM-Server", "Device Data response", response.toString());
                        pushedAtLeastOnePayload = true;
                        pushedPayloads.add(payload);
                    } catch (InterruptedException e) {
                        Logger.logJson("SM-Server", "Device Data response", "Unable to sync data due to InterruptedException exception");
                        Thread.currentThread().interrupt();
                    } catch (ExecutionException e) {
                        // A failed payload stays in toPush and is tried again on the next call.
                        Logger.logJson("SM-Server", "Device Data response", "Unable to sync data due to ExecutionException exception");
                    }
                } catch (JSONException e) {
                    Logger.logJson("SM-Server", "Device Data response", "JSONException");
                }
            }

            if (pushedAtLeastOnePayload) {
                // removeAll compares byte arrays by reference, so only the exact arrays sent are
                // dropped. With three queued and the second failing, the second remains and true
                // is returned.
                user.mActiveDevice.toPush.removeAll(pushedPayloads);
                repository.saveUser(user);
            }
            else if (AppUtils.isFirstEntryEmpty(user.mActiveDevice.toPush)) {
                user.mActiveDevice.toPush.clear();
                repository.saveUser(user);
            }
        }

        return pushedAtLeastOnePayload;
    }

    private int getMethodType() {
        return Request.Method.POST;
    }

    private String getUrl() {
        return PcmRequest.PUSH.getUrl();
    }
}
