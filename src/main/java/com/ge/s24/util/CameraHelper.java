package com.ge.s24.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

/**
 * Safe Camera initialization helper.
 */
public class CameraHelper {

    /**
     * Tag used for every log line in this class, including those from CameraResult.
     */
    private static final String TAG = "CameraHelper";
    /**
     * Not read anywhere in this class.
     */
    private static final int MIN_MULTI_CAMERA_API = 21; // Lollipop (API 21+)

    /**
     * Result container for camera opening operation.
     */
    public static class CameraResult {
        /**
         * Null when built without an opened camera; release() checks for that, but the query
         * methods below use cameraInfo without a check.
         */
        public final Camera camera;
        public final Camera.CameraInfo cameraInfo;
        public final int cameraId;

        CameraResult(Camera camera, Camera.CameraInfo cameraInfo, int cameraId) {
            this.camera = camera;
            this.cameraInfo = cameraInfo;
            this.cameraId = cameraId;
        }

        /**
         * Safely release the camera resource.
         * Handles null camera and exceptions.
         */
        public void release() {
            // Stopping the preview first keeps release() usable whether or not a preview was ever
            // started; any RuntimeException from either call is logged and swallowed, so calling
            // release() twice only produces an error log line.
            if (camera != null) {
                try {
                    camera.stopPreview();
                    camera.release();
                    Log.d(TAG, "Camera " + cameraId + " released");
                } catch (RuntimeException e) {
                    Log.e(TAG, "Error releasing camera " + cameraId, e);
                }
            }
        }

        public boolean isFrontFacing() {
            return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        public boolean isBackFacing() {
            return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        public int getOrientation() {
            return cameraInfo.orientation;
        }

        @Override
        public String toString() {
            // Any facing other than front, including an unknown value, is printed as BACK.
            return "CameraResult{" +
                    "cameraId=" + cameraId +
                    ", facing=" + (isFrontFacing() ? "FRONT" : "BACK") +
                    ", orientation=" + getOrientation() +
                    '}';
        }
    }

    /**
     * Safely find and open a camera.
     * 
     * Requires:
     * - Context (for permission check and PackageManager)
     * - Desired facing: Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT
     * 
     * Returns:
     * - CameraResult with opened camera and metadata
     * - null if no suitable camera found or permission denied
     * 
     * @param context Activity or Application context
     * @param desiredFacing Camera.CameraInfo.CAMERA_FACING_FRONT or CAMERA_FACING_BACK
     * @return CameraResult or null if camera unavailable
     */
    public static CameraResult findCamera(Context context, int desiredFacing) {
        // Returns null rather than throwing for every failure case, so callers must check for null
        // before using the result.
        if (context == null) {
            Log.e(TAG, "Context is null");
            return null;
        }

        // Step 1: Verify permissions (critical for Android 6+)
        if (!hasCameraPermission(context)) {
            Log.e(TAG, "Camera permission not granted");
            return null;
        }

        // Step 2: Verify hardware feature
        if (!hasCameraFeature(context)) {
            Log.e(TAG, "Device has no camera feature");
            return null;
        }

        // Step 3: Try to find exact camera match
        CameraResult result = findCameraByFacing(desiredFacing);

        // Step 4: Fallback to first available camera if exact match fails
        if (result == null) {
            // The fallback may return a camera facing the other way, so callers that care must
            // check isFrontFacing() or isBackFacing() on the result.
            Log.w(TAG, "Camera with facing " + desiredFacing +
                    " not found, using fallback");
            // Opens any camera whose info can be read, in id order; a camera of the desired facing
            // that failed to open above is tried again here.
            result = openFirstAvailableCamera();
        }

        return result;
    }

    /**
     * Find camera by facing position and open it safely.
     * 
     * Uses Camera.getNumberOfCameras() and Camera.getCameraInfo()
     * to enumerate available cameras.
     * 
     * Wraps all RuntimeException from hardware access.
     */
    private static CameraResult findCameraByFacing(int desiredFacing) {
        int cameraCount = getCameraCountSafely();
        if (cameraCount == 0) {
            Log.e(TAG, "No cameras found on device");
            return null;
        }

        Log.d(TAG, "Found " + cameraCount + " cameras, searching for facing: " +
                desiredFacing);

        // Returns the first matching camera that opens; a matching camera that is locked or fails
        // to open is skipped and the search continues with the next id.
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo info = getCameraInfoSafely(i);
            if (info == null) {
                continue; // Skip camera if info unavailable
            }

            if (info.facing == desiredFacing) {
                Camera camera = openCameraSafely(i);
                if (camera != null) {
                    Log.d(TAG, "Successfully opened camera " + i);
                    return new CameraResult(camera, info, i);
                }
            }
        }

        return null;
    }

    /**
     * Fallback: Open the first available camera.
     * 
     * Used when desired facing (front/back) is not available
     * but some camera is present.
     */
    private static CameraResult openFirstAvailableCamera() {
        // The camera count is queried again, so a count error here simply yields no fallback
        // camera.
        int cameraCount = getCameraCountSafely();
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo info = getCameraInfoSafely(i);
            if (info != null) {
                Camera camera = openCameraSafely(i);
                if (camera != null) {
                    Log.d(TAG, "Opened fallback camera " + i);
                    return new CameraResult(camera, info, i);
                }
            }
        }

        Log.e(TAG, "No cameras could be opened");
        return null;
    }

    /**
     * Opens camera 0 and reports it as the back camera.
     */
    private static CameraResult openLegacyCamera() {
        // Id 0 is assumed to exist and its facing is set to back without being queried;
        // orientation stays at the CameraInfo default.
        Camera camera = openCameraSafely(0);
        if (camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            return new CameraResult(camera, info, 0);
        }
        return null;
    }

    /**
     * Get camera count with exception handling.
     * 
     * Returns 0 if Camera.getNumberOfCameras() throws a RuntimeException.
     */
    private static int getCameraCountSafely() {
        try {
            return Camera.getNumberOfCameras();
        } catch (RuntimeException e) {
            Log.e(TAG, "Error getting camera count", e);
            // Zero makes every caller behave as if the device had no cameras.
            return 0;
        }
    }

    /**
     * Get camera info with exception handling.
     * 
     * @param cameraId Camera ID to query
     * @return CameraInfo or null if unavailable
     */
    private static Camera.CameraInfo getCameraInfoSafely(int cameraId) {
        // A fresh CameraInfo for each call, so a failed query never returns values left over from
        // another camera.
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
            return info;
        } catch (RuntimeException e) {
            Log.e(TAG, "Error getting camera info for camera " + cameraId, e);
            return null;
        }
    }

    /**
     * Open camera with exception handling.
     * 
     * Camera.open() can throw RuntimeException if
     * camera is locked or unavailable.
     * 
     * Returns null rather than throwing, allowing graceful fallback.
     */
    private static Camera openCameraSafely(int cameraId) {
        try {
            // The caller owns the returned Camera and must release it, normally through
            // CameraResult.release().
            Camera camera = Camera.open(cameraId);
            if (camera == null) {
                Log.e(TAG, "Camera.open() returned null for camera " + cameraId);
                return null;
            }
            return camera;
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to open camera " + cameraId + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Check if camera permission is granted.
     * 
     * For API 23+ (Marshmallow), runtime permissions needed.
     * For API < 23, permissions granted at install time.
     */
    private static boolean hasCameraPermission(Context context) {
        // Below API 23 the permission is treated as granted, because checkSelfPermission does not
        // exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = context.checkSelfPermission(Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                Log.w(TAG, "Camera permission not granted");
            }
            return granted;
        }
        return true; // Older Android versions grant at install time
    }

    /**
     * Check if device has camera hardware feature.
     */
    private static boolean hasCameraFeature(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Log.e(TAG, "PackageManager is null");
            return false;
        }

        // FEATURE_CAMERA reports only a back-facing camera; a device with only a front camera
        // makes findCamera return null before any enumeration.
        boolean hasFeature = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (!hasFeature) {
            Log.w(TAG, "Device has no camera feature");
        }
        return hasFeature;
    }

    /**
     * Get all available camera IDs.
     * 
     * Useful for displaying camera selection or iteration.
     * 
     * @return Array of available camera IDs (0, 1, 2, ...)
     */
    public static int[] getAvailableCameraIds() {
        int count = getCameraCountSafely();
        // With a count of 0 the result is an empty array, not null.
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = i;
        }
        return ids;
    }

    /**
     * Check if a specific camera facing exists on device.
     * 
     * @param facing Camera.CameraInfo.CAMERA_FACING_FRONT or CAMERA_FACING_BACK
     * @return true if camera available with that facing
     */
    public static boolean isCameraAvailable(int facing) {
        int count = getCameraCountSafely();
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = getCameraInfoSafely(i);
            if (info != null && info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get camera orientation for rotation calculations.
     * 
     * Values: 0, 90, 180, 270 degrees; 0 if the info is unavailable.
     */
    public static int getCameraOrientation(int cameraId) {
        Camera.CameraInfo info = getCameraInfoSafely(cameraId);
        // An unreadable camera reports 0, the same value a camera mounted at 0 degrees reports, so
        // the two cases cannot be told apart.
        return info != null ? info.orientation : 0;
    }
}
