/*
 * Drives the torch of the first camera that reports a flash unit. The constructor picks that
 * camera and registers a torch callback; turning the torch on or off only asks the system, and the
 * `on` field and the listener change only when the callback reports the new state. So changes made
 * by other apps or the system tile reach the listener in the same way as the app's own.
 */
package com.zalvabex.ilock.lockios.utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * The torch of the first camera with a flash unit. The listener hears every change of the torch,
 * whoever made it.
 */
public class FlashlightProvider {

    public interface FlashlightListener {
        void onFlashChange(boolean enable);
    }

    private final CameraManager cameraManager;
    /**
     * Stays null when no camera has a flash or listing the cameras failed; setTorch then does
     * nothing and the callback ignores every event.
     */
    private String cameraId;
    private boolean on;

    public FlashlightProvider(Context context, FlashlightListener listener) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // The first id in the system's order that has a flash wins; later cameras with flashes
            // are never used.
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flash = cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException ignored) {
        }
        // A null handler delivers callbacks on the looper of the thread that builds this object,
        // so that thread needs a looper.
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String id, boolean enabled) {
                // With cameraId null, id.equals(null) is false, so no camera's events reach the
                // listener.
                if (id.equals(cameraId)) {
                    on = enabled;
                    listener.onFlashChange(enabled);
                }
            }

            @Override
            public void onTorchModeUnavailable(String id) {
                // The torch goes off when the camera becomes unavailable; false is reported only
                // if it was on, so the listener does not hear repeated offs.
                if (id.equals(cameraId) && on) {
                    on = false;
                    listener.onFlashChange(false);
                }
            }
        }, null);
    }

    /**
     * The state from the last callback, not from the last request; right after turnFlashlightOn it
     * may still read false.
     */
    public boolean isOn() {
        return on;
    }

    public void turnFlashlightOn() {
        setTorch(true);
    }

    public void turnFlashlightOff() {
        setTorch(false);
    }

    private void setTorch(boolean enable) {
        if (cameraId == null) {
            return;
        }
        // A busy camera or an unknown id makes the request fail silently; no callback follows, so
        // `on` and the listener keep the old state.
        try {
            cameraManager.setTorchMode(cameraId, enable);
        } catch (CameraAccessException | IllegalArgumentException ignored) {
        }
    }
}
