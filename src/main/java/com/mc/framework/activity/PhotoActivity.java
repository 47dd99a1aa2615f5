/*
 * Runs a full-screen photo screen that takes a picture with the legacy Camera API, or shows an
 * image file that already exists, then lets the user review it and save it as JPEG to the file
 * given in the intent. onCreate reads the extras and builds the view. onResume opens a camera
 * through enablePreview and passes it to CameraPreview, which picks the sizes and starts the
 * preview. A confirm click starts autofocus, then onAutoFocus, takePicture and onPictureTaken turn
 * the shot into the photo bitmap and switch to review mode, where confirm calls savePhoto. The
 * cameraMode and takePicture flags, the photo bitmap and the static currentCameraInfo are shared
 * across these steps.
 */
package com.mc.framework.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.mc.framework.I18N;
import com.mc.framework.McApplication;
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
 * Implements the camera callbacks itself, so it passes this to autoFocus and takePicture.
 */
public class PhotoActivity extends McActivity implements AutoFocusCallback, PictureCallback, ShutterCallback, ActivityCompat.OnRequestPermissionsResultCallback
{
	/**
	 * Intent extra keys. EXTRA_FILE is required; every other extra falls back to the field default
	 * below when it is absent.
	 */
	public static final String EXTRA_FILE="EXTRA_FILE";
	public static final String EXTRA_ENCRYPTED="EXTRA_ENCRYPTED";
	public static final String EXTRA_JPEG_QUALITY="EXTRA_JPEG_QUALITY";
	public static final String EXTRA_PHOTO_SCALE_TO_SIZE="EXTRA_PHOTO_SCALE_TO_SIZE";
	public static final String EXTRA_PHOTO_LONG_SIDE="EXTRA_PHOTO_LONG_SIDE";
	public static final String EXTRA_PHOTO_SHORT_SIDE="EXTRA_PHOTO_SHORT_SIDE";
	public static final String EXTRA_PHOTO_TAG="EXTRA_PHOTO_TAG";
	public static final String EXTRA_PHOTO_TIMESTAMP_TAG="EXTRA_PHOTO_TIMESTAMP_TAG";
	public static final String EXTRA_FLASH_MODE="EXTRA_FLASH_MODE";
	public static final String EXTRA_SCENE_MODE="EXTRA_SCENE_MODE";
	
	/**
	 * Request code matched in onRequestPermissionsResult; REQUEST_SETTINGS is passed to
	 * showPermissionDenied, and onActivityResult finishes the activity when it sees that code.
	 */
	private static final int RESULT_REQUEST_PERMISSION = 2;
	private static final int REQUEST_SETTINGS = 0x01;
	
	protected RelativeLayout layout;
	protected CameraPreview preview;
	protected ImageView image;
	protected LinearLayout buttonLayout;
	protected ImageButton confirmButton;
	protected ImageButton cancelButton;
	protected ImageButton rotateButton;

	protected OrientationEventListener orientationEventListener;
	/**
	 * Last degree value from the OrientationEventListener, read by getRotation. The listener
	 * reports -1 when the orientation is unknown, and getRotation turns that into 0.
	 */
	protected int rotation;
	/**
	 * Configuration orientation read in onCreate; onCancel uses it to request portrait again
	 * before finishing.
	 */
	protected int originalOrientation;

	protected Camera camera;
	/**
	 * True while the live preview is shown and false while a photo is reviewed; the confirm and
	 * cancel handlers branch on it.
	 */
	protected boolean cameraMode;

	protected File paramFile;
	protected boolean paramEncrypted;
	/**
	 * Defaults that apply when the matching extras are missing.
	 */
	protected int paramJpegQuality=70;
	protected int paramLongSide=1200;
	protected int paramShortSide=1200;
	protected String paramTag="";
	protected String paramFlashMode;
	protected String paramSceneMode;
	protected boolean paramTimestampTag;
	protected boolean paramScalePhotoToSize;

	/**
	 * Bitmap under review. Captured and rotated photos are kept as a mutable ARGB_8888 copy so
	 * that writePhotoTag and writeTimestamp can draw on them through a Canvas.
	 */
	protected Bitmap photo;
	/**
	 * Set when the photo came from an existing file; disableCameraMode then keeps the rotate
	 * button hidden.
	 */
	protected boolean loadedFile;
	/**
	 * Set by the first confirm click so that onAutoFocus only shoots while a capture is pending;
	 * enableCameraMode and disableCameraMode reset it.
	 */
	protected boolean takePicture;
	/**
	 * Time of the autoFocus call; once 5000 ms have passed, a further confirm click calls
	 * onAutoFocus directly.
	 */
	protected long autofocusCallTime;

	/**
	 * Capture time set in onPictureTaken; writeTimestamp falls back to the current time when it is
	 * null, as it is for a loaded file.
	 */
	protected Date photoTimestamp;

	public PhotoActivity() 
	{
		super();
		this.cameraMode=true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Orientation is fixed to landscape before the window is created.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);

		// The grant result arrives in onRequestPermissionsResult, which opens the preview.
		requestPermissions();

		originalOrientation=this.getResources().getConfiguration().orientation;
		// requestWindowFeature must run before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		paramFile=(File)getIntent().getSerializableExtra(EXTRA_FILE);
		if (paramFile==null)
			throw new IllegalArgumentException("Please set the Extra: EXTRA_FILE to the File in which the Photo should be stored.");
		paramEncrypted=getIntent().getBooleanExtra(EXTRA_ENCRYPTED, false);
		paramJpegQuality=getIntent().getIntExtra(EXTRA_JPEG_QUALITY,paramJpegQuality);
		paramLongSide=getIntent().getIntExtra(EXTRA_PHOTO_LONG_SIDE, paramLongSide);
		paramShortSide=getIntent().getIntExtra(EXTRA_PHOTO_SHORT_SIDE, paramShortSide);
		// Becomes null when the extra is absent; writePhotoTag checks for null and empty.
		paramTag=getIntent().getStringExtra(EXTRA_PHOTO_TAG);
		paramSceneMode=getIntent().getStringExtra(EXTRA_SCENE_MODE);
		paramTimestampTag=getIntent().getBooleanExtra(EXTRA_PHOTO_TIMESTAMP_TAG, false);
		paramScalePhotoToSize=getIntent().getBooleanExtra(EXTRA_PHOTO_SCALE_TO_SIZE, false);
		// Defaults to "auto"; recreatePreview applies it only when the camera lists it as
		// supported.
		paramFlashMode=getIntent().getStringExtra(EXTRA_FLASH_MODE)!=null? getIntent().getStringExtra(EXTRA_FLASH_MODE) : "auto";
		
		// The view must exist before the file branch below, because disableCameraMode swaps
		// children and changes button icons.
		this.setContentView(createView());
		
		// An existing file starts in review mode with cameraMode false, so enablePreview in
		// onResume opens no camera.
		if (paramFile.exists())
		{
			if (paramEncrypted)
				photo=ImageUtil.decodeEncryptedImage(paramFile);
			else 
				photo=BitmapFactory.decodeFile(paramFile.getAbsolutePath());
			if (photo==null)
				throw new IllegalArgumentException("The given File: EXTRA_FILE does exist but is not an image.");
			this.loadedFile=true;
			disableCameraMode();
		}
		// Enabled in onResume and disabled in onPause.
		orientationEventListener=new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				rotation=orientation;
			}
		};	
	}

	/**
	 * Builds a RelativeLayout with the preview filling it and a vertical column of square buttons
	 * on the right. The image view gets the same centered params but is only added later by
	 * disableCameraMode.
	 */
	protected View createView()
	{
		layout= new RelativeLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);

		preview=new CameraPreview(this);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		preview.setLayoutParams(params);
		layout.addView(preview);

		image= new ZoomableImageView(this);
		image.setLayoutParams(params);

		float scale = getResources().getDisplayMetrics().density;
		// The density factors cancel out, so each button side is 10% of the screen width in
		// pixels, rounded; a 1920 px wide screen gives (int)(192 + 0.5) = 192.
		int buttonWidth=(int)(getResources().getDisplayMetrics().widthPixels*scale*0.1/scale + 0.5f);

		buttonLayout=new LinearLayout(this);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams buttonLayoutParams=new RelativeLayout.LayoutParams(buttonWidth,LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);	
		buttonLayout.setLayoutParams(buttonLayoutParams);
		layout.addView(buttonLayout);

		confirmButton=new ImageButton(this);
		confirmButton.setImageResource(android.R.drawable.ic_menu_camera);
		confirmButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonWidth,buttonWidth));
		confirmButton.setOnClickListener(onConfirm);
		buttonLayout.addView(confirmButton);

		cancelButton=new ImageButton(this);
		cancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		cancelButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonWidth,buttonWidth));
		cancelButton.setOnClickListener(onCancel);
		buttonLayout.addView(cancelButton);

		rotateButton=new ImageButton(this);
		rotateButton.setImageResource(android.R.drawable.ic_menu_rotate);
		rotateButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonWidth,buttonWidth));
		// Hidden until a freshly captured photo is reviewed.
		rotateButton.setVisibility(View.GONE);
		rotateButton.setOnClickListener(onRotate);
		buttonLayout.addView(rotateButton);

		return layout;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Paired with disablePreview in onPause, which releases the camera each time the activity
		// leaves the foreground.
		enablePreview();
		orientationEventListener.enable();
	}
	@Override
	protected void onPause()
	{
		super.onPause();

		disablePreview();	
		orientationEventListener.disable();
	}
	
	
	
	/**
	 * Asks for camera and external storage permissions under RESULT_REQUEST_PERMISSION.
	 */
	private void requestPermissions(){
		PermissionRequester requester = new PermissionRequester(this, RESULT_REQUEST_PERMISSION);
		requester.addRequest(Manifest.permission.CAMERA);
		requester.addRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		requester.sendRequest();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == RESULT_REQUEST_PERMISSION) {
			// Open the preview once every permission is granted; otherwise explain the denial and
			// offer the settings screen.
			if (PermissionRequester.isGranted(grantResults)) {
				enablePreview();
			}else{
				PermissionRequester.showPermissionDenied(this, I18N.get(I18N.I18nKey.photo_permission_description), REQUEST_SETTINGS);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Coming back from the settings screen always ends the activity, whatever the result.
		if (requestCode == REQUEST_SETTINGS){
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * CameraInfo of the camera last chosen by findCamera. onPictureTaken and
	 * getCameraDisplayOrientation read its facing and sensor orientation.
	 */
	private static Camera.CameraInfo currentCameraInfo;

	
	/**
	 * Scans the camera ids and opens the first one with the requested facing. It stops after that
	 * first match even if opening throws, and returns null in that case or when no camera matches.
	 * currentCameraInfo is set before the open attempt.
	 */
	private static Camera findCamera(int cameraFacing){
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameras = Camera.getNumberOfCameras();
		for (int i=0; i < cameras; i++){
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == cameraFacing) {
				try {
					currentCameraInfo = cameraInfo;
					return Camera.open(i);
				} catch(RuntimeException exc){
					Log.e("PhotoActivity", "RuntimeException when opening camera!", exc);
				}
				break;
			}
		}
		return null;
	}
	

	
	/**
	 * Does nothing in review mode or when a camera is already open. It prefers the back camera,
	 * falls back to the front one, and passes the result, possibly null, to the preview.
	 */
	protected void enablePreview()
	{
		if (cameraMode) 
		{
			if (camera!=null)
				return;
			camera=findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
			if (camera == null) {
				camera=findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
			}
			preview.setCamera(camera);
		}
	}
	/**
	 * Detaches the camera from the preview before stopping and releasing it. Nulling the field
	 * lets enablePreview open a camera again.
	 */
	protected void disablePreview()
	{
		if (camera!=null)
		{
			preview.setCamera(null);
			camera.stopPreview();
			camera.release();
			camera=null;
		}
	}
	/**
	 * Reports RESULT_OK only when the target file exists, for example after a save or when it was
	 * loaded at start.
	 */
	@Override
	public void onBackPressed() {
		if (paramFile.exists())
			setResult(RESULT_OK);
		else 
			setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Plays the click sound through the preview view.
	 */
	@Override
	public void onShutter() 
	{
		preview.playSoundEffect(SoundEffectConstants.CLICK);
	}
	
	/**
	 * Order matters. The tag and timestamp are drawn into the bitmap before compression so they
	 * end up in the JPEG. EXIF is written after the stream is closed because ExifInterface reads
	 * and rewrites the saved file. Encryption comes last, in place. On IOException the file is
	 * deleted, so onConfirm sees no file and returns RESULT_CANCELED.
	 */
	protected void savePhoto()
	{
		try 
		{
			System.gc();
			// Creates missing parent directories so FileOutputStream can create the file.
			paramFile.getParentFile().mkdirs();
			writePhotoTag();
			writeTimestamp();

			FileOutputStream outputStream=new FileOutputStream(paramFile);
			photo.compress(CompressFormat.JPEG, paramJpegQuality, outputStream);
			outputStream.flush();
			outputStream.close();
			System.gc();
			
			writeExifData();
			if (paramEncrypted)
				FileHelper.encrypt(paramFile, paramFile);
		} 
		catch (IOException e) 
		{
			Log.e("PhotoActivity","Could not save file",e);
			paramFile.delete();
		}
	}
	
	/**
	 * Stores the save time, not photoTimestamp, as DATETIME. The model field gets the login user
	 * appended, and on any exception it falls back to the plain model name.
	 */
	protected void writeExifData() throws IOException {
		ExifInterface exif = new ExifInterface(paramFile.getAbsolutePath());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		exif.setAttribute(ExifInterface.TAG_DATETIME, sdf.format(new Date()));
		exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
		try {
			exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL + " - " + McApplication.getLoginUser());
		} catch (Exception exc){
			exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
		}
		exif.saveAttributes();
	}

	/**
	 * Draws the tag in white 20 px text with a black shadow, 10 px from the left edge and with its
	 * baseline 10 px above the bottom. Skipped for a null or empty tag.
	 */
	protected void writePhotoTag()
	{
		if (paramTag != null && !"".equals(paramTag))
		{
			Paint paint=new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize (20);
			paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		
			Canvas canvas=new Canvas(photo);
			canvas.drawText(paramTag, 10, canvas.getHeight()-10, paint);
		}
	}
	/**
	 * Draws the date in the format yyyy-MM-dd HH:mm:ss, starting 200 px left of the right edge and
	 * on the same baseline as the tag.
	 */
	protected void writeTimestamp()
	{
		if (paramTimestampTag)
		{
			Paint paint=new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize (20);
			paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
			
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			
			Canvas canvas=new Canvas(photo);
			if (photoTimestamp==null)
				photoTimestamp=new Date();
			canvas.drawText(sdf.format(photoTimestamp), canvas.getWidth()-200, canvas.getHeight()-10, paint);
		}
	}

	
	/**
	 * Rotates the photo 90 degrees clockwise. The rotated bitmap is copied to a mutable ARGB_8888
	 * bitmap so that later tag drawing works. The old bitmap and the temporary one are recycled to
	 * keep only one full-size copy.
	 */
	protected OnClickListener onRotate=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Matrix m=new Matrix();
			m.postRotate(90);
			System.gc();
			Bitmap tmp=Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m,true);
			photo.recycle();
			photo=tmp.copy(Bitmap.Config.ARGB_8888, true);
			tmp.recycle();
			System.gc();
			
			image.setImageBitmap(photo);
		}
	};


	/**
	 * In camera mode it leaves with RESULT_CANCELED and requests portrait again if the screen
	 * started in portrait. In review mode it deletes the saved or loaded file, drops the bitmap
	 * and goes back to the live camera.
	 */
	protected OnClickListener onCancel=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (cameraMode)
			{
				setResult(RESULT_CANCELED);
				if (originalOrientation == Configuration.ORIENTATION_PORTRAIT)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				finish();
			}
			else
			{
				if (paramFile.exists())
					paramFile.delete();
				loadedFile=false; // If a file is loaded it is gone / the old photo is lost
				photo.recycle();
				enableCameraMode();
			}
		}
	};

	/**
	 * In camera mode the first click only starts autofocus; the shot is taken in onAutoFocus.
	 * Later clicks are ignored until 5 s have passed, and then they call onAutoFocus directly in
	 * case the camera never answered. In review mode it saves only if the file does not exist yet,
	 * so a loaded file is returned unchanged with RESULT_OK.
	 */
	protected OnClickListener onConfirm=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (cameraMode) // takePicture
			{
				if (!takePicture) // first take
				{
					takePicture=true;
					if (camera!=null)
					{
						camera.autoFocus(PhotoActivity.this);
						autofocusCallTime=System.currentTimeMillis();
					}
				}
				else if (autofocusCallTime+5000<System.currentTimeMillis()) // the second un-handled click to break an un-called callback
				{
					PhotoActivity.this.onAutoFocus(true, camera);
				}
			}
			else // saveImage + return
			{
				// After a first click has saved the file, a second click skips savePhoto.
				if (!paramFile.exists()) // Protect against double clicks => exception when multiple calls are made! 
					savePhoto();
				setResult(paramFile.exists() ? RESULT_OK : RESULT_CANCELED);
				finish();
			}
		}
	};

	/**
	 * Adds the preview before removing the image. The newly added preview becomes the last child
	 * and would cover the buttons, so the button column is brought to the front again.
	 */
	protected void enableCameraMode()
	{
		cameraMode=true;
		takePicture=false;
		confirmButton.setImageResource(android.R.drawable.ic_menu_camera);
		cancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		rotateButton.setVisibility(View.GONE);

		layout.addView(preview);
		layout.removeView(image);
		layout.bringChildToFront(buttonLayout);

		enablePreview();
	}

	/**
	 * Releases the camera before replacing the preview with the image. The rotate button is
	 * offered only for photos that were not loaded from the file.
	 */
	protected void disableCameraMode()
	{
		cameraMode=false;
		takePicture=false;
		confirmButton.setImageResource(android.R.drawable.ic_menu_save);
		cancelButton.setImageResource(android.R.drawable.ic_menu_delete);
		if (!loadedFile) // if a file is loaded we do not want to rotate again!
			rotateButton.setVisibility(View.VISIBLE);

		disablePreview();
		layout.addView(image);
		layout.removeView(preview);
		layout.bringChildToFront(buttonLayout);

		image.setImageBitmap(photo);
	}
	
	/**
	 * Ignores the success flag and shoots whenever a capture is pending and a camera was passed
	 * in.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	    if (takePicture && camera != null) {
	        takePicture(camera);
	    }
	}
	
	/**
	 * Takes the picture with only the JPEG callback. On a RuntimeException it reopens the camera
	 * through disablePreview and enablePreview and tries once more, releasing the camera directly
	 * if disablePreview itself throws. A second failure is written through ExceptionHandler and
	 * the activity finishes.
	 */
	private void takePicture(Camera camera){
		System.gc();
		try {
			camera.takePicture(null, null, null, this);
		}catch (RuntimeException exc) {
			try {
				disablePreview();
			} catch (RuntimeException ex) {
				camera.release();
				this.camera=null;
			}
			enablePreview();
			try{
				this.camera.takePicture(null, null, null, this);
				Log.w(getClass().getName(), "This Picture could only be taken on second try");
			} catch (RuntimeException exc2){
				ExceptionHandler.writeErrorFile(new RuntimeException("Handled Error while second try of taking a picture.", exc2));
				finish();
			}
		}
	}
	/**
	 * Decodes the JPEG and builds one matrix: a horizontal mirror for the front camera, an
	 * optional scale, then the device rotation. Example: a 3264x2448 shot with paramLongSide 1200
	 * scales by 1200/3264 ≈ 0.368 to about 1200x900, and is then rotated.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) 
	{
		photoTimestamp=new Date();
		Bitmap picture=BitmapFactory.decodeByteArray(data, 0, data.length);
		
		Matrix matrix = new Matrix();
		if (currentCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// preScale puts the mirror before the scale and rotation added with postScale and
			// postRotate.
			matrix.preScale(-1, 1);
		}
		
		if (paramScalePhotoToSize)
		{
			float factor=((float)paramLongSide)/Math.max(picture.getWidth(), picture.getHeight());
			matrix.postScale(factor, factor);
		}
		matrix.postRotate(getRotation());
		Bitmap tmp = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
		// createBitmap can hand back the source itself when the matrix changes nothing, so the
		// source is recycled only when it is a different bitmap.
		if (picture != tmp)
			picture.recycle();
		photo = tmp.copy(Bitmap.Config.ARGB_8888, true);
		tmp.recycle();

		disableCameraMode();
	}

	/**
	 * Adds the display rotation in degrees to the sensor angle and rounds to the nearest multiple
	 * of 90 by adding 45 before integer division. Example: 100 + 0 gives 145/90*90 = 90, and 350
	 * gives 395/90*90 = 360, which is 0 after % 360.
	 */
	protected int getRotation()
	{
		int displayRotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
		return ((rotation+displayRotation+45)/90*90)%360;
	}
	
	/**
	 * ViewGroup that wraps a single SurfaceView. It picks the picture and preview sizes, applies
	 * the camera parameters and centers the surface so the preview keeps its aspect ratio. The
	 * sizes are computed once, since calculateSizes only runs while mPictureSize is null.
	 */
	private class CameraPreview extends ViewGroup implements SurfaceHolder.Callback
	{	
		private SurfaceView mSurfaceView;
		private SurfaceHolder mHolder;
		private Size mPreviewSize;
		private Size mPictureSize;
		private Camera mCamera;
		private boolean mPreviewRunning;
		
		/**
		 * Last measured size from onMeasure. setCamera starts the preview only after a
		 * measurement, that is, when width > 0.
		 */
		private int height;
		private int width;

		CameraPreview(Context context) 
		{
			super(context);

			mSurfaceView=new SurfaceView(context);
			addView(mSurfaceView);

			// Install a SurfaceHolder.Callback so we get notified when
			// the underlying surface is created and destroyed.
			mHolder=mSurfaceView.getHolder();
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mHolder.addCallback(this);
		}

		/**
		 * Stores the camera, possibly null, and starts the preview at once when the view has
		 * already been measured; otherwise surfaceChanged starts it later.
		 */
		public void setCamera(Camera camera) 
		{
			this.mCamera=camera;
			if (this.mCamera!=null && width>0)
				recreatePreview();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
		{
			// We purposely disregard child measurements because act as a
			// wrapper to a SurfaceView that centers the camera preview instead
			// of stretching it.
			final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			this.width = width;
			this.height = height;
			setMeasuredDimension(width, height);
		}
		
		/**
		 * First picks a picture size near paramLongSide x paramShortSide. It then picks a preview
		 * size with that ratio sized to the view height. If the two ratios differ at three
		 * decimals, it picks the picture size again to match the preview ratio. Example: picRatio
		 * 1.333 against previewRatio 1.778 gives 1333 against 1778, so the picture size is chosen
		 * again near (int)(1200 * 1.778) x 1200 = 2133x1200.
		 */
		private void calculateSizes(){
			if (mCamera!=null && mPictureSize==null)
			{ 
				//Calc Picture ratio by selecting optimal picture
				mPictureSize = getOptimalSize(mCamera.getParameters().getSupportedPictureSizes(),paramLongSide, paramShortSide, paramScalePhotoToSize);
				float picRatio = ((float)mPictureSize.width) / mPictureSize.height;
				//Calc Screen ratio by selecting optimal preview size
				mPreviewSize = getOptimalSize(mCamera.getParameters().getSupportedPreviewSizes(),(int)(picRatio * this.height), this.height, false);
				float previewRatio = ((float)mPreviewSize.width) / mPreviewSize.height;
				if(Math.round(picRatio * 1000) != Math.round(previewRatio * 1000)){
					mPictureSize = getOptimalSize(mCamera.getParameters().getSupportedPictureSizes(), (int) (paramShortSide * previewRatio), paramShortSide, paramScalePhotoToSize);
				}
				updatePreviewViewDimensions();
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) 
		{
			// Re-centers the surface only when the bounds change.
			if (changed) 
				updatePreviewViewDimensions();
		}
		
		/**
		 * Fits the preview aspect ratio inside the view and centers it, leaving bars on two sides.
		 * Example: a 1920x1080 view with a 1440x1080 preview has 1920*1080 > 1080*1440, so the
		 * child is 1440 wide and is laid out from x 240 to 1680.
		 */
		private void updatePreviewViewDimensions(){
			if (getChildCount() > 0) 
			{
				final View child = getChildAt(0);

				final int previewViewWidth = width;
				final int previewViewHeight = height;

				// Center the child SurfaceView within the parent.
				int previewWidth=width;
				int previewHeight=height;
				if (mPreviewSize!=null)
				{
					previewWidth=mPreviewSize.width;
					previewHeight=mPreviewSize.height;
				}
				
				if (previewViewWidth * previewHeight > previewViewHeight * previewWidth) 
				{
					final int scaledChildWidth = previewWidth * previewViewHeight / previewHeight;
					child.layout((previewViewWidth - scaledChildWidth) / 2, 0,(previewViewWidth + scaledChildWidth) / 2, previewViewHeight);
				} else 
				{
					final int scaledChildHeight = previewHeight * previewViewWidth / previewWidth;
					child.layout(0, (previewViewHeight - scaledChildHeight) / 2,previewViewWidth, (previewViewHeight + scaledChildHeight) / 2);
				}
			}
		}

		
		/**
		 * Attaches the surface to the camera once it exists.
		 */
		public void surfaceCreated(SurfaceHolder holder) 
		{
			// The Surface has been created, tell the camera where to draw.
			try {
				if (mCamera!=null)
				{
					mCamera.setPreviewDisplay(mHolder);
				}
			} catch (IOException exception) {
				Log.e("PhotoActivity","IOException caused by setPreviewDisplay()", exception);
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) 
		{
			// Surface will be destroyed when we return, so stop the preview.
			if (mCamera!=null)
				mCamera.stopPreview();
		}


		/**
		 * Makes two passes. The first only considers sizes whose ratio is within 0.1 of w/h and
		 * scores each by the sum of the width and height differences. When resize_limit is set, a
		 * size smaller than the target in either dimension has its score multiplied by 10, so
		 * larger sizes that can be scaled down are preferred. If no size passes the ratio filter,
		 * the second pass ignores ratio. Example: target 1200x900 with resize_limit gives 1280x960
		 * a score of 140, and 1024x768 a score of 308*10 = 3080.
		 */
		private Size getOptimalSize(List<Size> sizes, int w, int h, boolean resize_limit) {
			final double ASPECT_TOLERANCE = 0.1;
			double targetRatio = (double) w / h;
			if (sizes == null) return null;

			Size optimalSize = null;
			double minDiff = Double.MAX_VALUE;

			int targetHeight = h;

			// Try to find an size match aspect ratio and size
			for (Size size : sizes) {
				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
				int diff = Math.abs(size.height - targetHeight) + Math.abs(size.width - w);
				if (resize_limit && (size.height < targetHeight || size.width < w)) {
					diff *= 10;
				}
				if (diff < minDiff) {
					optimalSize = size;
					minDiff = diff;
				}
			}

			// Cannot find the one match the aspect ratio, ignore the requirement
			if (optimalSize == null) {
				minDiff = Double.MAX_VALUE;
				for (Size size : sizes) {
					int diff = Math.abs(size.height - targetHeight) + Math.abs(size.width - w);
					if (resize_limit && (size.height < targetHeight || size.width < w)) {
						diff *= 10;
					}
					if (diff < minDiff) {
						optimalSize = size;
						minDiff = diff;
					}
				}
			}
			return optimalSize;
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
		{
			// Now that the size is known, set up the camera parameters and begin the preview.
			recreatePreview();
		}
		
		/**
		 * Stops a running preview, computes the sizes and, only when a camera and both sizes are
		 * known, applies the parameters and starts the preview again. Focus mode preference is
		 * continuous picture, then auto, then infinity. Flash, antibanding and scene mode are set
		 * only when the camera lists them. requestLayout lets onLayout re-center the surface for
		 * the chosen preview size.
		 */
		private void recreatePreview(){

			if (mPreviewRunning && mCamera!=null)
			{
				mCamera.stopPreview();
			}
			
			calculateSizes();

			if (mCamera!=null && mPreviewSize!=null && mPictureSize!=null)
			{
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
				parameters.setPictureSize(mPictureSize.width, mPictureSize.height);
				parameters.setJpegQuality(paramJpegQuality);

				// The same angle turns the on-screen preview and is stored as the JPEG rotation.
				int degree = getCameraDisplayOrientation(camera);
				camera.setDisplayOrientation(degree);
				parameters.setRotation(degree);
				
				List<String> focusModes = parameters.getSupportedFocusModes();
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)){
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
				}
				if (parameters.getSupportedFlashModes()!=null && parameters.getSupportedFlashModes().contains(PhotoActivity.this.paramFlashMode))
				{
					parameters.setFlashMode(PhotoActivity.this.paramFlashMode);
				}
				if (parameters.getSupportedAntibanding()!=null && parameters.getSupportedAntibanding().contains(Camera.Parameters.ANTIBANDING_AUTO))
				{
					parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
				}
				if (PhotoActivity.this.paramSceneMode!=null && parameters.getSupportedSceneModes()!=null && parameters.getSupportedSceneModes().contains(PhotoActivity.this.paramSceneMode))
				{
					parameters.setSceneMode(PhotoActivity.this.paramSceneMode);
				}
				requestLayout();
				mCamera.setParameters(parameters);
				mCamera.startPreview();
				try {
					mCamera.setPreviewDisplay(mHolder);
				} catch (IOException exception) {
					Log.e("PhotoActivity","IOException caused by setPreviewDisplay()", exception);
				}
				mPreviewRunning=true;
			}
		}
		
		
		/**
		 * Maps the display rotation to degrees and combines it with the sensor orientation. For
		 * the front camera the sum is negated to undo the mirroring. Example: a back camera at 90
		 * on a display rotated 90 gives (90 - 90 + 360) % 360 = 0, and a front camera at 270 with
		 * no display rotation gives (360 - 270) % 360 = 90.
		 */
		public int getCameraDisplayOrientation(Camera camera)
		{
			int rotation = PhotoActivity.this.getWindowManager().getDefaultDisplay().getRotation();
			int degrees = 0;
			switch (rotation) {
				case Surface.ROTATION_0: degrees = 0; break;
				case Surface.ROTATION_90: degrees = 90; break;
				case Surface.ROTATION_180: degrees = 180; break;
				case Surface.ROTATION_270: degrees = 270; break;
			}
			int result = 0;
			if (currentCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (currentCameraInfo.orientation + degrees) % 360;
				result = (360 - result) % 360;  // compensate the mirror
			} else {  // back-facing
				result = (currentCameraInfo.orientation - degrees + 360) % 360;
			}
			return result;
		}
	}

}
