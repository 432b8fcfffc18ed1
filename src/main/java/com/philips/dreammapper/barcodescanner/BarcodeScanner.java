/*
 * Scans one barcode through the back camera and finishes with its text, or with cancelled when no
 * camera opens. The camera (opened in onResume) and the preview surface (reported through the
 * SurfaceHolder callbacks) can become ready in either order. The preview therefore starts only
 * once both exist: camera non-null and surfaceReady true. Each preview frame goes to
 * onPreviewFrame, whose first successful decode releases the camera and ends the activity. onPause
 * also releases the camera, so the activity never holds it in the background.
 */
package com.philips.dreammapper.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.philips.dreammapper.utils.Logger;

import java.io.IOException;
import java.util.Collections;

/**
 * The app's barcode scanner: shows the back camera's preview, decodes its frames with ZXing and
 * returns the text of the first code it reads as the extra "result". Without a camera it returns
 * cancelled.
 */
public class BarcodeScanner extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "SM-Detail";

    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceView preview;
    private Camera camera;
    private boolean surfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TRY_HARDER hint is set once because the same reader decodes every frame; its
        // per-frame state is cleared by the reset in onPreviewFrame.
        reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Logger.logError(TAG, "Camera could not be opened", e);
        }
        // camera is null here when Camera.open threw, or when it returned null because the device
        // has no back-facing camera. Both cases end the activity as cancelled.
        if (camera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The callback is set on every resume because releaseCamera cleared it and dropped the old
        // camera, so each resume works with a freshly opened one.
        camera.setPreviewCallback(this);
        // When the surface survived the pause, surfaceCreated does not fire again, so the preview
        // must start here. Otherwise surfaceCreated starts it once the surface arrives.
        if (surfaceReady) {
            startPreview(preview.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // The camera is freed in every pause so other apps can open it; onResume reopens it.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            // After a size or format change the preview is stopped and restarted on the same
            // holder.
            camera.stopPreview();
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Decodes the frame's luminance (the Y plane of the NV21 preview); a frame without a code is
     * passed over and the next one tried.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // An NV21 frame holds width*height luminance bytes followed by half as many chroma bytes;
        // for example, 640x480 gives 307200 of 460800 bytes. Only that first plane is handed to
        // ZXing.
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Releasing first stops further frames from arriving. It also sets camera to null, so
            // the release in the onPause that follows finish does nothing.
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (NotFoundException e) {
            // no code in this frame: the camera's next frame is tried
        } finally {
            reader.reset();
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Logger.logError(TAG, "Camera preview could not be started", e);
        }
    }

    /**
     * The null check lets both the decode path and onPause call this, in either order, without
     * releasing twice.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
