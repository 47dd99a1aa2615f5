package com.ge.s24.util.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
 * Camera part of the barcode scanner: owns the back camera, a preview surface and a viewfinder
 * that marks the framing rect. While the preview runs, each frame is handed once to
 * onPreviewFrame; the subclass decodes it and either stops the scanner or arms the next frame
 * with camera.setOneShotPreviewCallback(this).
 */
public abstract class AbstractBarcodeScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = "BarcodeScannerView";
    private static final long AUTO_FOCUS_INTERVAL_MS = 1000;

    private Camera mCamera;
    private int mCameraId = -1;
    private SurfaceView mPreview;
    private ViewFinderView mViewFinder;
    private boolean mSurfaceReady;
    private boolean mPreviewing;
    private boolean mFlash;
    private boolean mAutoFocus = true;

    private final Runnable doAutoFocus = new Runnable() {
        @Override
        public void run() {
            if (mCamera != null && mPreviewing && mAutoFocus) {
                try {
                    mCamera.autoFocus(autoFocusCallback);
                } catch (RuntimeException e) {
                    // focus failed: try again with the next interval
                    scheduleAutoFocus();
                }
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            scheduleAutoFocus();
        }
    };

    public AbstractBarcodeScannerView(Context context) {
        super(context);
        init();
    }

    public AbstractBarcodeScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        mPreview = new SurfaceView(getContext());
        mPreview.getHolder().addCallback(this);
        addView(mPreview);
        mViewFinder = new ViewFinderView(getContext());
        addView(mViewFinder);
    }

    /**
     * Opens the back camera (or the first one) and starts the preview as soon as the surface
     * exists.
     */
    public void startScanner() {
        if (mCamera != null) {
            return;
        }
        mCamera = openCamera();
        if (mCamera != null && mSurfaceReady) {
            startPreview();
        }
    }

    public void stopScanner() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void setFlash(boolean flag) {
        mFlash = flag;
        if (mCamera != null) {
            applyFlash();
        }
    }

    public boolean getFlash() {
        return mFlash;
    }

    public void setAutoFocus(boolean state) {
        mAutoFocus = state;
        if (mCamera != null && mPreviewing) {
            removeCallbacks(doAutoFocus);
            if (mAutoFocus) {
                applyFocusMode();
            } else {
                mCamera.cancelAutoFocus();
            }
        }
    }

    /**
     * The framing rect of the viewfinder, scaled from view coordinates to a preview frame of the
     * given size. Null while the view has no size yet.
     */
    public Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
        Rect framingRect = mViewFinder.getFramingRect();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (framingRect == null || viewWidth == 0 || viewHeight == 0) {
            return null;
        }
        Rect rect = new Rect();
        rect.left = framingRect.left * previewWidth / viewWidth;
        rect.right = framingRect.right * previewWidth / viewWidth;
        rect.top = framingRect.top * previewHeight / viewHeight;
        rect.bottom = framingRect.bottom * previewHeight / viewHeight;
        return rect;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null && holder.getSurface() != null) {
            stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            stopPreview();
        }
    }

    private Camera openCamera() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        mCameraId = count > 0 ? 0 : -1;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCameraId = i;
                break;
            }
        }
        if (mCameraId < 0) {
            return null;
        }
        try {
            return Camera.open(mCameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "camera could not be opened", e);
            return null;
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.setDisplayOrientation(getDisplayOrientation());
            applyFlash();
            mCamera.startPreview();
            mPreviewing = true;
            mCamera.setOneShotPreviewCallback(this);
            if (mAutoFocus) {
                applyFocusMode();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera preview could not be started", e);
        }
    }

    private void stopPreview() {
        removeCallbacks(doAutoFocus);
        mPreviewing = false;
        try {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.cancelAutoFocus();
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // preview was not running
        }
    }

    private void applyFlash() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = mFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Continuous focus where the camera has it, otherwise an auto focus run every second.
     */
    private void applyFocusMode() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        } else if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(parameters);
            post(doAutoFocus);
        }
    }

    private void scheduleAutoFocus() {
        postDelayed(doAutoFocus, AUTO_FOCUS_INTERVAL_MS);
    }

    /**
     * Rotation that makes the back camera's image upright for the current screen rotation.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees;
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Darkens everything outside the centred framing rect and draws a frame around it.
     */
    private static class ViewFinderView extends View {
        private final Paint maskPaint = new Paint();
        private final Paint borderPaint = new Paint();
        private Rect framingRect;

        ViewFinderView(Context context) {
            super(context);
            maskPaint.setColor(Color.argb(0x60, 0, 0, 0));
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        Rect getFramingRect() {
            return framingRect;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            int width = w * 3 / 4;
            int height = Math.min(h * 3 / 4, width * 3 / 4);
            int left = (w - width) / 2;
            int top = (h - height) / 2;
            framingRect = new Rect(left, top, left + width, top + height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (framingRect == null) {
                return;
            }
            int width = getWidth();
            int height = getHeight();
            canvas.drawRect(0, 0, width, framingRect.top, maskPaint);
            canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom, maskPaint);
            canvas.drawRect(framingRect.right, framingRect.top, width, framingRect.bottom, maskPaint);
            canvas.drawRect(0, framingRect.bottom, width, height, maskPaint);
            canvas.drawRect(framingRect, borderPaint);
        }
    }
}
