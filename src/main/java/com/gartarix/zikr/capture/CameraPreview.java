/*
 * Binds an already opened Camera to this SurfaceView. The surface callbacks attach the preview,
 * restart it with the chosen size and start autofocus. The JPEG from takePicture is written to the
 * temp photo file in the app's files directory, and then ImagePreviewActivity is started. The
 * constructor works out the on-screen turn from the camera's mounting angle and the display
 * rotation. isSurfaceReady and isPictureTakingProcessOngoing are public flags shared with the
 * owner: the owner sets the second before capturePicturePreview, and pictureFailed clears it.
 */
package com.gartarix.zikr.capture;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gartarix.zikr.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * <p>
 * Shows the preview of a camera that the activity has opened, takes the
 * picture into the temp photo file and opens ImagePreviewActivity with it.
 * </p>
 * 
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * FitToParent is the only mode; ResizableCameraPreview sizes itself only in this mode.
	 */
	public static enum LayoutMode {
		FitToParent
	}

	protected Activity mActivity;
	/**
	 * Owned by this view once it is passed in: stop releases it and sets the field to null, and
	 * the callbacks check for that null.
	 */
	protected Camera mCamera;
	protected int mCameraId;
	protected LayoutMode mLayoutMode;
	/** The preview size to set on the camera, or null to keep its own. */
	protected Camera.Size mPreviewSize;
	/** Degrees the preview is turned clockwise on screen: 0, 90, 180 or 270. */
	protected int mDisplayOrientation;
	/**
	 * Started each time surfaceChanged starts the preview, resumed after a failed picture and
	 * stopped in stop.
	 */
	private AutoFocusManager mFocusManager;
	/** Rotation of the picture taken, see setRoatationOrientation. */
	private int mRotation;
	/**
	 * Set only after surfaceChanged has started a preview; cleared when the surface is destroyed
	 * or stop runs.
	 */
	public boolean isSurfaceReady;
	/**
	 * While this is set, surfaceChanged leaves the camera alone, so a resize doesn't restart the
	 * preview in the middle of a capture.
	 */
	public boolean isPictureTakingProcessOngoing;

	public CameraPreview(Activity activity, int cameraId, LayoutMode mode,
			AutoFocusManager focusManager, Camera camera) {
		super(activity);
		mActivity = activity;
		mCameraId = cameraId;
		mLayoutMode = mode;
		mFocusManager = focusManager;
		mCamera = camera;
		getHolder().addCallback(this);

		Camera.CameraInfo info = new Camera.CameraInfo();
		try {
			Camera.getCameraInfo(cameraId, info);
		} catch (RuntimeException e) {
			// No information for this id: keep the defaults (back-facing, 0
			// degrees)
		}
		// The preview turns against the screen's rotation, and a front camera
		// is mirrored.
		int degrees = mActivity.getWindowManager().getDefaultDisplay()
				.getRotation() * 90;
		// Example: a back camera mounted at 90 with the screen turned once (rotation 1, 90
		// degrees) gives (90 - 90 + 360) % 360 = 0. A front camera at 270 with rotation 0 gives
		// (360 - 270) % 360 = 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			mDisplayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			mDisplayOrientation = (info.orientation - degrees + 360) % 360;
		}
		// This changes only how the preview is drawn; the saved picture's rotation comes from
		// mRotation through setRotation.
		mCamera.setDisplayOrientation(mDisplayOrientation);
		// Until the orientation listener reports, the device is taken as held
		// upright.
		mRotation = info.orientation;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null) {
			return;
		}
		try {
			// This only connects the preview to the surface; the preview itself starts in
			// surfaceChanged, which always follows surfaceCreated.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (mCamera == null || isPictureTakingProcessOngoing) {
			return;
		}
		// The preview is stopped before its size is set, because the camera can't change its
		// preview size while the preview runs.
		mCamera.stopPreview();
		// Only a subclass assigns mPreviewSize; while it is null the camera keeps its current
		// preview size.
		if (mPreviewSize != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
			mCamera.setParameters(parameters);
		}
		mCamera.startPreview();
		isSurfaceReady = true;
		mFocusManager.startAutoFocus(mCamera);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaceReady = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/**
	 * Rotation that the picture gets, from the device's orientation: (camera
	 * orientation + device orientation) % 360 for a back camera.
	 */
	public void setRoatationOrientation(int rotation) {
		mRotation = rotation;
	}

	/**
	 * Switches the flash on or off when the camera has one
	 */
	public void setFlash(boolean isFlash) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		String mode = isFlash ? Camera.Parameters.FLASH_MODE_ON
				: Camera.Parameters.FLASH_MODE_OFF;
		List<String> modes = parameters.getSupportedFlashModes();
		// getSupportedFlashModes returns null for a camera without a flash, and then nothing is
		// changed.
		if (modes != null && modes.contains(mode)) {
			parameters.setFlashMode(mode);
			mCamera.setParameters(parameters);
		}
	}

	/**
	 * Takes the picture. The caller has set isPictureTakingProcessOngoing,
	 * which stays set once the picture is handed on.
	 */
	public void capturePicturePreview() {
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			// setRotation affects only the JPEG, which is rotated or tagged in EXIF; the live
			// preview is not changed.
			parameters.setRotation(mRotation);
			mCamera.setParameters(parameters);
			// The result arrives later in pictureCallback. takePicture stops the preview, and
			// pictureFailed restarts it if something goes wrong.
			mCamera.takePicture(null, null, pictureCallback);
		} catch (RuntimeException e) {
			e.printStackTrace();
			pictureFailed();
		}
	}

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data == null) {
				pictureFailed();
				return;
			}
			try {
				// Opening the stream this way truncates the file, so each picture replaces the one
				// before it.
				FileOutputStream fileOutputStream = new FileOutputStream(
						new File(mActivity.getFilesDir(),
								Constant.TEMP_PHOTO_FILE_NAME));
				fileOutputStream.write(data);
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				pictureFailed();
				return;
			}
			// No URI: ImagePreviewActivity reads the temp photo file
			Intent intent = new Intent(mActivity, ImagePreviewActivity.class);
			intent.putExtra(ImagePreviewActivity.ISURI, false);
			mActivity.startActivity(intent);
		}
	};

	/**
	 * Lets the user try again: the preview and the refocusing go on
	 */
	private void pictureFailed() {
		// Clearing the flag lets surfaceChanged manage the preview again.
		isPictureTakingProcessOngoing = false;
		if (mCamera != null) {
			try {
				mCamera.startPreview();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		mFocusManager.resumeAutoFocus();
	}

	/**
	 * Stops the preview and releases the camera
	 */
	public void stop() {
		isSurfaceReady = false;
		if (mCamera != null) {
			mFocusManager.stopAutoFocus();
			mCamera.stopPreview();
			mCamera.release();
			// With the field null, surfaceCreated, surfaceChanged, surfaceDestroyed and setFlash
			// all return early once the camera is released.
			mCamera = null;
		}
	}

}
