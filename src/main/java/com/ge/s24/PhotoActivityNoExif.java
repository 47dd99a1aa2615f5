/*
 * Runs a full-screen landscape camera that takes one photo into the file passed as EXTRA_FILE,
 * shows it for review, and writes it as a JPEG. onCreate reads the extras and builds the view; if
 * the file already exists it opens straight into review mode, otherwise onResume opens a camera
 * and the inner CameraPreview picks sizes and starts the preview. A confirm press starts
 * autofocus, onAutoFocus takes the picture, and onPictureTaken mirrors, scales and rotates the
 * bitmap before switching to review mode. A second confirm draws the tag and timestamp,
 * compresses, adds EXIF data, optionally encrypts, and finishes with RESULT_OK if the file exists.
 * The cameraMode flag, the camera field and the static currentCameraInfo are shared by these
 * steps.
 */
package com.ge.s24;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SoundEffectConstants;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.mc.framework.I18N;
import com.mc.framework.McApplication;
import com.mc.framework.activity.McActivity;
import com.mc.framework.file.FileHelper;
import com.mc.framework.util.ExceptionHandler;
import com.mc.framework.util.ImageUtil;
import com.mc.framework.util.PermissionRequester;
import com.mc.framework.widgets.ZoomableImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This Activity is a customized photo view.
 */
public class PhotoActivityNoExif extends McActivity implements Camera.AutoFocusCallback, Camera.PictureCallback,
        Camera.ShutterCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    public final static String EXTRA_FILE = "EXTRA_FILE";
    public final static String EXTRA_ENCRYPTED = "EXTRA_ENCRYPTED";
    public final static String EXTRA_JPEG_QUALITY = "EXTRA_JPEG_QUALITY";
    public final static String EXTRA_PHOTO_LONG_SIDE = "EXTRA_PHOTO_LONG_SIDE";
    public final static String EXTRA_PHOTO_SHORT_SIDE = "EXTRA_PHOTO_SHORT_SIDE";
    public final static String EXTRA_PHOTO_TAG = "EXTRA_PHOTO_TAG";
    public final static String EXTRA_SCENE_MODE = "EXTRA_SCENE_MODE";
    public final static String EXTRA_PHOTO_TIMESTAMP_TAG = "EXTRA_PHOTO_TIMESTAMP_TAG";
    public final static String EXTRA_PHOTO_SCALE_TO_SIZE = "EXTRA_PHOTO_SCALE_TO_SIZE";
    public final static String EXTRA_FLASH_MODE = "EXTRA_FLASH_MODE";

    /**
     * Request code for the settings screen opened when permission is denied; onActivityResult
     * finishes the activity when it returns.
     */
    private final static int REQUEST_SETTINGS = 1;
    private final static int RESULT_REQUEST_PERMISSION = 2;


    /**
     * Feeds the last device orientation in degrees into the rotation field, which getRotation uses
     * to turn the captured photo upright. It is enabled in onResume and disabled in onPause.
     */
    protected OrientationEventListener orientationEventListener;
    /**
     * Info of the camera last chosen by findCamera; onPictureTaken and getCameraDisplayOrientation
     * read its facing and sensor orientation. It is static, so it is shared by all instances of
     * this activity.
     */
    private static Camera.CameraInfo currentCameraInfo;
    protected File paramFile;
    protected String paramTag = "";
    protected int paramJpegQuality = 70, paramLongSide = 1200, paramShortSide = 1200;
    protected boolean paramEncrypted;
    protected boolean paramTimestampTag;
    protected boolean paramScalePhotoToSize;
    protected String paramSceneMode;
    protected String paramFlashMode;
    protected CameraPreview preview;
    protected Camera camera;
    protected ImageView image;
    /**
     * True while the live preview is shown, false while a photo is under review; it decides what
     * the confirm and cancel buttons do.
     */
    protected boolean cameraMode = true;
    protected RelativeLayout layout;
    protected LinearLayout buttonLayout;
    protected ImageButton confirmButton, cancelButton, rotateButton;
    /**
     * takePicture blocks a second shot while autofocus or capture is in progress; loadedFile marks
     * a photo read from an existing file, which hides the rotate button.
     */
    protected boolean takePicture, loadedFile;
    protected Bitmap photo;
    protected Date photoTimestamp;
    protected int originalOrientation, rotation;
    /**
     * Time in milliseconds of the last autofocus request, used by onConfirm to force a capture
     * after 5000 ms if the autofocus callback has not come.
     */
    protected long autofocusCallTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Landscape is requested before super.onCreate so the activity is set up in landscape from
        // the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        requestPermissions();
        // The starting orientation is kept so that cancelling from camera mode can hand back a
        // portrait orientation to the caller.
        originalOrientation = getResources().getConfiguration().orientation;
        // requestWindowFeature must run before any content is set, so it comes before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Intent Extras
        paramFile = (File) getIntent().getSerializableExtra(EXTRA_FILE);
        if (paramFile == null) {
            throw new IllegalArgumentException("Please set the Extra: EXTRA_FILE to the File in which the Photo should be stored.");
        }
        paramEncrypted = getIntent().getBooleanExtra(EXTRA_ENCRYPTED, false);
        paramJpegQuality = getIntent().getIntExtra(EXTRA_JPEG_QUALITY, paramJpegQuality);
        paramLongSide = getIntent().getIntExtra(EXTRA_PHOTO_LONG_SIDE, paramLongSide);
        paramShortSide = getIntent().getIntExtra(EXTRA_PHOTO_SHORT_SIDE, paramLongSide); //Will be param Long side if not defined to keep photos square
        paramTag = getIntent().getStringExtra(EXTRA_PHOTO_TAG);
        paramSceneMode = getIntent().getStringExtra(EXTRA_SCENE_MODE);
        paramTimestampTag = getIntent().getBooleanExtra(EXTRA_PHOTO_TIMESTAMP_TAG, false);
        paramScalePhotoToSize = getIntent().getBooleanExtra(EXTRA_PHOTO_SCALE_TO_SIZE, false);
        // When no flash mode is given, auto flash is used; recreatePreview applies it only if the
        // camera supports it.
        paramFlashMode = getIntent().getStringExtra(EXTRA_FLASH_MODE) != null ? getIntent().getStringExtra(EXTRA_FLASH_MODE) : Camera.Parameters.FLASH_MODE_AUTO;
        // The view must exist before the existing-file branch below, because disableCameraMode
        // adds and removes views on the layout.
        setContentView(createView());

        // An existing file is shown for review instead of starting the camera; it is decoded
        // through ImageUtil when encrypted, or directly otherwise, and a file that does not decode
        // to a bitmap aborts with an exception.
        if (paramFile.exists()) {
            if (paramEncrypted) photo = ImageUtil.decodeEncryptedImage(paramFile);
            else photo = BitmapFactory.decodeFile(paramFile.getAbsolutePath());
            if (photo == null) throw new IllegalArgumentException("The given File: EXTRA_FILE does exist but is not an image.");
            loadedFile = true;
            disableCameraMode();
        }

        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                rotation = orientation;
            }
        };
    }

    /**
     * Builds a RelativeLayout holding the camera preview and a vertical column of three square
     * buttons on the right edge. The photo view is created here but only added to the layout by
     * disableCameraMode.
     */
    protected View createView() {
        layout = new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);

        preview = new CameraPreview(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        preview.setLayoutParams(params);
        layout.addView(preview);

        image = new ZoomableImageView(this); //Zoomable view for the taken photo
        image.setLayoutParams(params);


        float scale = getResources().getDisplayMetrics().density;
        int buttonSize;

        //Scales button size to 10% of display Width
        buttonSize = (int) (getResources().getDisplayMetrics().widthPixels * scale * 0.1 / scale + 0.5f);

        buttonLayout = new LinearLayout(this);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(buttonSize, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonLayout.setLayoutParams(rp);
        layout.addView(buttonLayout);

        confirmButton = new ImageButton(this);
        confirmButton.setImageResource(android.R.drawable.ic_menu_camera);
        confirmButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
        confirmButton.setOnClickListener(onConfirm);
        buttonLayout.addView(confirmButton);

        cancelButton = new ImageButton(this);
        cancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        cancelButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
        cancelButton.setOnClickListener(onCancel);
        buttonLayout.addView(cancelButton);

        rotateButton = new ImageButton(this);
        rotateButton.setImageResource(android.R.drawable.ic_menu_rotate);
        rotateButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
        // The rotate button starts hidden and is only shown by disableCameraMode for a freshly
        // taken photo.
        rotateButton.setVisibility(View.GONE);
        rotateButton.setOnClickListener(onRotate);
        buttonLayout.addView(rotateButton);
        return layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened on each resume because onPause releases it.
        enablePreview();
        orientationEventListener.enable();
    }

    private void requestPermissions() {
        PermissionRequester permissions = new PermissionRequester(this, RESULT_REQUEST_PERMISSION);
        permissions.addRequest(CAMERA);
        // Write storage permission is requested only below API level 23.
        if(Build.VERSION.SDK_INT < 23) permissions.addRequest(WRITE_EXTERNAL_STORAGE);
        permissions.sendRequest();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RESULT_REQUEST_PERMISSION) {
            // On grant the preview is started here, since onResume may already have run without
            // camera access; on denial a settings prompt is shown with REQUEST_SETTINGS.
            if (PermissionRequester.isGranted(grantResults)) {
                enablePreview();
            } else PermissionRequester.showPermissionDenied(this, I18N.get(I18N.I18nKey.photo_permission_description), REQUEST_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTINGS) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the first camera whose facing equals quest and stores its info in currentCameraInfo
     * before the open attempt. Returns null if no camera faces that way or if opening throws a
     * RuntimeException, for instance when the camera is in use.
     */
    private static Camera findCamera(int quest) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int num = Camera.getNumberOfCameras();
        for (int i = 0; i < num; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == quest) {
                try {
                    currentCameraInfo = cameraInfo;
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    Log.e("PhotoActivity", "RuntimeException when opening camera!", e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Opens a camera only in camera mode and only if none is held, trying the back camera first
     * and then the front one, and hands it to the preview, which may be null if both failed.
     */
    protected void enablePreview() {
        if (cameraMode && camera == null) {
            camera = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
            if (camera == null) {
                camera = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
            if (preview == null) createView();
            preview.setCamera(camera);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        disablePreview();
        orientationEventListener.disable();
    }

    protected void disablePreview() {
        if (camera != null) {
            // The preview is detached before release so it no longer calls into a released camera.
            preview.setCamera(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK whenever the target file exists, whether it was loaded at start
        // or saved here.
        if (paramFile.exists()) setResult(RESULT_OK);
        else setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Rotates the reviewed photo by 90 degrees clockwise and swaps it in, recycling the old
     * bitmap. The result is copied to a mutable ARGB_8888 bitmap so writePhotoTag and
     * writeTimestamp can later draw on it with a Canvas.
     */
    protected OnClickListener onRotate = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Matrix m = new Matrix();
            m.postRotate(90);
            System.gc();
            Bitmap temp = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
            photo.recycle();
            photo = temp.copy(Bitmap.Config.ARGB_8888, true);
            temp.recycle();
            System.gc();
            image.setImageBitmap(photo);
        }
    };

    protected OnClickListener onCancel = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // In camera mode cancel ends the activity with RESULT_CANCELED, restoring portrait if
            // the activity began in portrait.
            if (cameraMode) {
                setResult(RESULT_CANCELED);
                if (originalOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                finish();
            } else {
                // In review mode cancel deletes the file on disk, even one that was loaded at
                // start, frees the bitmap and returns to the live preview.
                if (paramFile.exists()) paramFile.delete();
                loadedFile = false;
                photo.recycle();
                enableCameraMode();
            }
        }
    };

    protected OnClickListener onConfirm = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cameraMode) {
                // The first press only starts autofocus; the picture is taken from onAutoFocus. If
                // no camera is open, takePicture is still set and a later press calls onAutoFocus
                // with a null camera, which does nothing.
                if (!takePicture) {
                    takePicture = true;
                    if (camera != null) {
                        camera.autoFocus(PhotoActivityNoExif.this);
                        autofocusCallTime = System.currentTimeMillis();
                    }
                } else if (autofocusCallTime + 5000 < System.currentTimeMillis()) { //prevent autofocus getting stuck.
                    onAutoFocus(true, camera);
                }
            } else {
                // A file that already exists, such as one loaded at start, is returned as is
                // without saving again.
                if (!paramFile.exists()) {
                    savePhoto();
                }
                // The result depends on whether the file exists after saving, so a failed save,
                // which deletes the file, reports RESULT_CANCELED.
                setResult(paramFile.exists() ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        }
    };

    /**
     * Switches back to the live preview: resets the capture flag and icons, hides the rotate
     * button, swaps the photo view for the preview and reopens the camera.
     */
    protected void enableCameraMode() {
        cameraMode = true;
        takePicture = false;
        confirmButton.setImageResource(android.R.drawable.ic_menu_camera);
        cancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        rotateButton.setVisibility(View.GONE);

        layout.addView(preview);
        layout.removeView(image);
        // Keeps the buttons above the view that was just added.
        layout.bringChildToFront(buttonLayout);

        enablePreview(); //needed since onResume and onPause are only called when starting/closing an activity, not when switching tabs.
    }

    /**
     * Switches to review mode: the icons become save and delete, the rotate button shows only for
     * a photo taken here, the camera is released and the photo view replaces the preview.
     */
    protected void disableCameraMode() {
        cameraMode = false;
        takePicture = false;
        confirmButton.setImageResource(android.R.drawable.ic_menu_save);
        cancelButton.setImageResource(android.R.drawable.ic_menu_delete);
        if (!loadedFile) rotateButton.setVisibility(View.VISIBLE);

        disablePreview(); //needed since onResume and onPause are only called when starting/closing an activity, not when switching tabs.

        layout.addView(image);
        layout.removeView(preview);
        layout.bringChildToFront(buttonLayout);
        image.setImageBitmap(photo);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (takePicture && camera != null) {
            System.gc();
            try {
                // Only the JPEG callback is passed, so onPictureTaken gets the compressed image;
                // onShutter is not registered here.
                camera.takePicture(null, null, null, this);
            } catch (final RuntimeException e) {
                try {
                    disablePreview();
                } catch (final RuntimeException e1) {
                    camera.release();
                    this.camera = null;
                }
                enablePreview();
                try {
                    this.camera.takePicture(null, null, null, this);
                    Log.w(getClass().getName(), "This Picture could only be taken on second try");
                } catch (final RuntimeException e2) {
                    ExceptionHandler.writeErrorFile(new RuntimeException("Handled Error while second try of taking a picture.", e2));
                    finish();
                }
            }
        }
    }

    @Override
    public void onShutter() {
        preview.playSoundEffect(SoundEffectConstants.CLICK);
    }

    @Override
    public void onPictureTaken(byte[] jpeg, Camera camera) {
        // The capture time is kept so writeTimestamp stamps when the photo was taken rather than
        // when it was saved.
        photoTimestamp = new Date();
        Bitmap candidatePhoto = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (candidatePhoto != null) {
            Matrix matrix = new Matrix();
            // Front camera images are flipped horizontally with preScale so that the mirror is
            // applied before scaling and rotation.
            if(currentCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                matrix.preScale(-1.0f, 1.0f);
            }
            if (paramScalePhotoToSize) {
                /*
                This is more of an educated guess, than actual code, since the exact resolution of the savedPhoto cannot be predicted.
                Therefore mind that the resulting resolution of the photo might differ from the settings details.
                 */
                float scale = ((float) paramLongSide) / Math.max(candidatePhoto.getWidth(), candidatePhoto.getHeight());
                matrix.postScale(scale, scale);
            }
            matrix.postRotate(getRotation());
            // createBitmap may return the source bitmap itself when the matrix changes nothing, so
            // the source is recycled only when a new bitmap was made.
            Bitmap temp = Bitmap.createBitmap(candidatePhoto, 0, 0, candidatePhoto.getWidth(), candidatePhoto.getHeight(), matrix, true);
            if(candidatePhoto != temp) {
                candidatePhoto.recycle();
            }
            // Copied to a mutable ARGB_8888 bitmap so the tag and timestamp can be drawn on it
            // with a Canvas before saving.
            photo = temp.copy(Bitmap.Config.ARGB_8888, true);
            temp.recycle();

            disableCameraMode();
        }
    }

    /**
     * Adds the display rotation in degrees to the last listener orientation and rounds to the
     * nearest multiple of 90. For example, display rotation 1 gives 90, and with orientation 80
     * this gives (80 + 90 + 45) / 90 = 2, so 180. An unknown orientation of -1 with rotation 0
     * gives 44 / 90 = 0.
     */
    protected int getRotation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90; //since rotation is 0, 1, 2, 3 and we want it to be: 0, 90, 180, 270
        rotation = ((this.rotation + rotation + 45) / 90) * 90;
        return rotation % 360;
    }

    /**
     * Draws the tag and timestamp into the bitmap, compresses it to the file at paramJpegQuality,
     * then adds EXIF data and finally encrypts in place. EXIF has to be written while the file is
     * still a plain JPEG, so encryption comes last. On IOException the partial file is deleted.
     */
    protected void savePhoto() {
        try {
            System.gc();
            paramFile.getParentFile().mkdirs();

            writePhotoTag();
            writeTimestamp();

            FileOutputStream fos = new FileOutputStream(paramFile);
            photo.compress(Bitmap.CompressFormat.JPEG, paramJpegQuality, fos);
            fos.flush();
            fos.close();
            System.gc();

            writeExifData();

            if (paramEncrypted) {
                FileHelper.encrypt(paramFile, paramFile);
            }
        } catch (IOException e) {
            Log.e("PhotoActivity", "Could not save file", e);
            if (paramFile.exists()) paramFile.delete();
        }
    }

    /**
     * Stamps the save time, the device maker and the model onto the saved JPEG. The model is
     * suffixed with the login user; if getting the user throws, the model alone is written.
     */
    protected void writeExifData() throws IOException {
        ExifInterface exif = new ExifInterface(paramFile.getAbsolutePath());
        String myFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        String date = sdf.format(new Date());
        exif.setAttribute(ExifInterface.TAG_DATETIME, date);
        exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
        try {
            exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL + " - " + McApplication.getLoginUser());
        } catch (Exception ignore) {
            exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
        }
        exif.saveAttributes();
    }

    protected void writePhotoTag() {
        // Draws the tag in white 20 px text with a black shadow, 10 px from the bottom left
        // corner; a null or empty tag draws nothing.
        if (paramTag != null && !"".equals(paramTag)) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(20);
            paint.setShadowLayer(2, 1, 1, 0xFF000000);
            Canvas c = new Canvas(photo);
            c.drawText(paramTag, 10, c.getHeight() - 10, paint);
        }
    }

    protected void writeTimestamp() {
        if (paramTimestampTag) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(20);
            paint.setShadowLayer(2, 1, 1, 0xFF000000);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Canvas c = new Canvas(photo);
            if (photoTimestamp == null) { //photoTimestamp may already have been set when taking the picture
                photoTimestamp = new Date();
            }
            // The timestamp starts a fixed 200 px from the right edge and 10 px above the bottom.
            c.drawText(formatter.format(photoTimestamp), c.getWidth() - 200, c.getHeight() - 10, paint);
        }
    }

    /**
     * A simple wrapper around a Camera and a SurfaceView that renders a centered preview of the Camera
     * to the surface. We need to center the SurfaceView because not all devices have cameras that
     * support preview sizes at the same aspect ratio as the device's display.
     */
    private class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
        /**
         * mPreviewSize and mPictureSize are picked once by calculateSizes and kept, and width and
         * height hold the size last measured in onMeasure.
         */
        private SurfaceView mSurfaceView;
        private SurfaceHolder mHolder;
        private Camera.Size mPreviewSize;
        private Camera.Size mPictureSize;
        private boolean mPreviewRunning;
        private Camera mCamera;
        private int width;
        private int height;

        CameraPreview(Context context) {
            super(context);
            mSurfaceView = new SurfaceView(context);
            addView(mSurfaceView);

            mHolder = mSurfaceView.getHolder();
            // Push-buffer type is set for the camera preview surface, which older Android versions
            // need.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            mHolder.addCallback(this);
        }

        /**
         * The preview is rebuilt right away only once the view has been measured; before that,
         * surfaceChanged starts it.
         */
        public void setCamera(Camera camera) {
            mCamera = camera;
            if (mCamera != null && width > 0) {
                recreatePreview();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // We purposely disregard child measurements because act as a
            // wrapper to a SurfaceView that centers the camera preview instead
            // of stretching it.
            width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);

        }

        /**
         * Picks a picture size close to paramLongSide by paramShortSide, then a preview size with
         * that aspect ratio at the view height. If the ratios differ in the third decimal, the
         * picture size is chosen again to match the preview ratio so the preview shows what is
         * captured. Sizes are computed only while mPictureSize is null.
         */
        private void calculateSizes() {
            if (mCamera != null) {
                if (mPictureSize == null) {
                    mPictureSize = getOptimalSize(mCamera.getParameters().getSupportedPictureSizes(), paramLongSide, paramShortSide, paramScalePhotoToSize);
                    float pictureAspectRatio = ((float) mPictureSize.width) / mPictureSize.height;
                    mPreviewSize = getOptimalSize(mCamera.getParameters().getSupportedPreviewSizes(), (int) (height * pictureAspectRatio), height, false);
                    float previewAspectRatio = ((float) mPreviewSize.width) / mPreviewSize.height;

                    if (Math.round(pictureAspectRatio * 1000) != Math.round(previewAspectRatio * 1000)) {
                        mPictureSize = getOptimalSize(mCamera.getParameters().getSupportedPictureSizes(), (int) (paramShortSide * previewAspectRatio), paramShortSide, paramScalePhotoToSize);
                    }
                    updatePreviewViewDimensions();
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (changed) {
                updatePreviewViewDimensions();
            }
        }

        /**
         * Lays out the SurfaceView centered and letterboxed inside this view, using the preview
         * aspect ratio when known. For a 1920x1080 view and a 640x480 preview, 1920*480 >
         * 1080*640, so the child is 640*1080/480 = 1440 wide and placed from 240 to 1680.
         */
        private void updatePreviewViewDimensions() {
            if (getChildCount() > 0) {
                final View child = getChildAt(0);

                //Defaults: the measured dimensions of this view
                int width = this.width;
                int height = this.height;

                //Set dimensions of previewSize if set
                if (null != mPreviewSize) {
                    width = mPreviewSize.width;
                    height = mPreviewSize.height;
                }

                // Center the child SurfaceView within the parent.
                if (this.width * height > this.height * width) {
                    final int scaledChildWidth = (width * this.height / height);
                    child.layout((this.width - scaledChildWidth) / 2, 0, (this.width + scaledChildWidth) / 2, this.height);
                } else {
                    final int scaledChildHeight = (height * this.width / width);
                    child.layout(0, (this.height - scaledChildHeight) / 2, this.width, (this.height + scaledChildHeight) / 2);
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                if (mCamera != null) {
                    mCamera.setPreviewDisplay(mHolder);
                }
            } catch (IOException e) {
                Log.e("PhotoActivity", "IOException caused by setPreviewDisplay()", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The preview is stopped when the surface goes away so the camera does not draw to a
            // destroyed surface.
            if (mCamera != null) {
                mCamera.stopPreview();
            }
        }

        /**
         * Tries to find the most fitting size by the given parameters
         *
         * @param sizes      List of sizes available to the camera
         * @param w          target width
         * @param h          target height
         * @param skipSmalls Determines if sizes smaller than w and/or h should be penalized.
         * @return Camera.Size
         */
        private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h, boolean skipSmalls) {
            // Sizes whose ratio differs from w/h by more than 0.1 are skipped in the first pass,
            // and the rest are ranked by the sum of width and height differences. With skipSmalls,
            // a size smaller than the target in either side has its difference multiplied by 10.
            // Example: target 1600x1200, 1280x960 scores 560 and 2048x1536 scores 784; with
            // skipSmalls the first becomes 5600, so 2048x1536 wins.
            final double ASPECT_TOLERANCE = 0.1;
            double targetRatio = (double) w / h;
            if (sizes == null) return null;

            Camera.Size optimalSize = null;
            double minSizeDiff = Double.MAX_VALUE;

            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                int sizeDiff = Math.abs(size.height - h) + Math.abs(size.width - w);
                if (skipSmalls && (size.height < h || size.width < w)) sizeDiff *= 10;
                if (sizeDiff < minSizeDiff) {
                    optimalSize = size;
                    minSizeDiff = sizeDiff;
                }
            }

            // Cannot find the one match the aspect ratio, ignore the requirement
            if (optimalSize == null) {
                minSizeDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    int sizeDiff = Math.abs(size.height - h) + Math.abs(size.width - w);
                    if (skipSmalls && (size.height < h || size.width < w)) sizeDiff *= 10;
                    if (sizeDiff < minSizeDiff) {
                        optimalSize = size;
                        minSizeDiff = sizeDiff;
                    }
                }
            }
            return optimalSize;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            recreatePreview();
        }

        /**
         * Stops a running preview, computes the sizes, then applies preview size, picture size,
         * JPEG quality, orientation, focus, flash, antibanding and scene mode before restarting.
         * Nothing is applied until both sizes are known.
         */
        private void recreatePreview() {
            if (mPreviewRunning && mCamera != null) {
                mCamera.stopPreview();
            }
            // Now that the size is known, set up the camera parameters and begin
            // the preview.
            calculateSizes();

            if (mCamera != null && mPreviewSize != null && mPictureSize != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                parameters.setPictureSize(mPictureSize.width, mPictureSize.height);
                parameters.setJpegQuality(paramJpegQuality);

                int mCameraID = getCameraDisplayOrientation(camera);
                camera.setDisplayOrientation(mCameraID);
                // The same degrees rotate the on-screen preview and are set as the JPEG rotation
                // parameter.
                parameters.setRotation(mCameraID);

                List<String> modes = parameters.getSupportedFocusModes();
                // Focus mode preference is continuous picture, then auto, then infinity; if none
                // is supported, the current mode is kept.
                if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                } else if (modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                }

                if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(paramFlashMode)) {
                    parameters.setFlashMode(paramFlashMode);
                }

                if (parameters.getSupportedAntibanding() != null && parameters.getSupportedAntibanding().contains(Camera.Parameters.ANTIBANDING_AUTO)) {
                    parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                }

                if (paramSceneMode != null && parameters.getSupportedSceneModes() != null && parameters.getSupportedSceneModes().contains(paramSceneMode)) {
                    parameters.setSceneMode(paramSceneMode);
                }

                // Asks for a new layout so updatePreviewViewDimensions can recenter the surface
                // for the new preview size.
                requestLayout();

                mCamera.setParameters(parameters);
                mCamera.startPreview();

                // Set preview display after the preview was started.
                try {
                    mCamera.setPreviewDisplay(mHolder);
                } catch (IOException e) {
                    Log.e("PhotoActivity", "IOException caused by setPreviewDisplay()", e);
                }
                mPreviewRunning = true;
            }
        }

        /**
         * Converts the display rotation to degrees and combines it with the sensor orientation of
         * currentCameraInfo. Back camera with orientation 90 at display 90 gives (90 - 90 + 360) %
         * 360 = 0. A front camera with orientation 270 at display 0 gives 270, then (360 - 270) %
         * 360 = 90 to undo the mirror.
         */
        public int getCameraDisplayOrientation(Camera mCamera) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            int result;
            if (currentCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (currentCameraInfo.orientation + degrees) % 360;
                result = (360 - result) % 360; // compensate the mirror
            } else { // back-facing
                result = (currentCameraInfo.orientation - degrees + 360) % 360;
            }
            return result;
        }

    }
}
