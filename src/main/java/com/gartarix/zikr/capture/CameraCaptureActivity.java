/*
 * Shows a live camera preview with buttons to take a picture, pick a gallery image, toggle flash
 * and switch cameras. onResume creates a fresh AutoFocusManager, registers it for accelerometer
 * events and opens the current camera on a background task; the opened camera becomes a
 * ResizableCameraPreview in the container. onPause undoes all of this and discards the preview. An
 * orientation listener turns the device angle into a camera rotation for the preview. Camera
 * switching and opening share the canSwitchCamera flag, and the background open checks isResumed
 * so that a camera opened after a pause is released.
 */
package com.gartarix.zikr.capture;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartarix.zikr.R;
import com.gartarix.zikr.util.BaseActivity;

/**
 * <p>
 * This class would be used for showing custom camera screen.
 * </p>
 * 
 */
public class CameraCaptureActivity extends BaseActivity {
	private ResizableCameraPreview mPreview;
	private ImageView imageCamera;
	private ImageView imageGallery;
	private ImageView imgFrontCamera;
	private ImageView imageFlashOnOff;
	private RelativeLayout mRelativeContainer;
	private RelativeLayout.LayoutParams previewLayoutParams;
	private SensorManager sensorManager;
	private AutoFocusManager focusManager;
	/**
	 * Index of the camera on screen; onCreate sets it to a back-facing camera, and the switch
	 * button advances it.
	 */
	int mCurrentCamera;
	int mNumberOfCameras;
	private boolean isFlash, isFrontcamera;
	private OrientationEventListener onOrientationChangeListeners;
	boolean canSwitchCamera = true;
	int mDefaultCameraId;
	private View pb_loading_camera;
	/**
	 * Volatile because doInBackground reads it on a worker thread while lifecycle callbacks write
	 * it on the main thread.
	 */
	private volatile boolean isResumed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_camera_resizeable);
		initControls();
		setListeners();

		mNumberOfCameras = Camera.getNumberOfCameras();
		// Find the ID of the rear-facing ("default") camera
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < mNumberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				// There is no break, so with several back cameras the highest index wins; with
				// none, mCurrentCamera stays 0.
				mCurrentCamera = i;
			}
		}

		onOrientationChangeListeners = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN) {
					return;
				}
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(mCurrentCamera, info);
				// Rounds to the nearest multiple of 90: 130 gives 175/90*90 = 90, and 350 gives
				// 395/90*90 = 360, which the % 360 below treats as 0.
				orientation = (orientation + 45) / 90 * 90;
				int rotation = 0;
				// The back camera adds the device angle and the front camera subtracts it; with
				// sensor orientation 270 and device angle 90, back gives 0 and front gives
				// (270-90+360)%360 = 180.
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					rotation = (info.orientation + orientation) % 360;
				} else { // front-facing camera
					rotation = (info.orientation - orientation + 360) % 360;
				}
				if (mPreview != null) {
					mPreview.setRoatationOrientation(rotation);
				}
			}
		};

	}

	private void setListeners() {
		imageCamera.setOnClickListener(onClickListeners);
		imageGallery.setOnClickListener(onClickListeners);
		imgFrontCamera.setOnClickListener(onClickListeners);
		imageFlashOnOff.setOnClickListener(onClickListeners);

	}

	private View.OnClickListener onClickListeners = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageCamera:
				// The in-progress flag is set before capture so a second tap is ignored, and
				// autofocus is paused so a motion refocus does not fire during the shot.
				if (mPreview != null && mPreview.isSurfaceReady
						&& !mPreview.isPictureTakingProcessOngoing) {
					focusManager.pauseAutoFocus();
					mPreview.isPictureTakingProcessOngoing = true;
					mPreview.capturePicturePreview();
				}
				break;
			case R.id.imageGallerySelect:
				Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				photoPickerIntent.setType("image/*");
				photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
				// Request code 1 matches the case handled in onActivityResult.
				startActivityForResult(photoPickerIntent, 1);
				break;
			case R.id.imageFlashONOff:
				isFlash = isFlash ? false : true;
				imageFlashOnOff
						.setImageResource(isFlash ? R.drawable.btn_camera_flash_highlighted
								: R.drawable.btn_camera_flash_default);
				if (mPreview != null) {
					mPreview.setFlash(isFlash);
				}
				break;
			case R.id.imageFrontCamera:
				// The flag blocks a switch until onPostExecute sets it back. This keeps a second
				// camera from being opened, and a missing preview from being stopped, while any
				// camera open is still under way.
				if (canSwitchCamera) {
					canSwitchCamera = false;
					isFrontcamera = !isFrontcamera;
					imgFrontCamera
							.setImageResource(isFrontcamera ? R.drawable.btn_camera_flipcamera_highlighted
									: R.drawable.btn_camera_flipcamera_default);
					// Cycles through camera indices; with two cameras this goes 0, 1, 0.
					mCurrentCamera = (mCurrentCamera + 1) % mNumberOfCameras;
					mPreview.stop();
					mRelativeContainer.removeView(mPreview);
					// The front camera turns flash off in both the flag and the icon, so the new
					// preview's onPostExecute will not re-enable it.
					if (isFrontcamera && isFlash) {
						isFlash = isFlash ? false : true;
						imageFlashOnOff
								.setImageResource(!isFlash ? R.drawable.btn_camera_flash_default
										: R.drawable.btn_camera_flash_highlighted);
					}
					imageFlashOnOff
							.setVisibility(isFrontcamera ? View.INVISIBLE
									: View.VISIBLE);
					createCameraPreview(mCurrentCamera);
				}
				break;
			default:
				break;
			}
		}

	};

	private void initControls() {
		mRelativeContainer = (RelativeLayout) findViewById(R.id.cameraPreviewContainer);
		imageGallery = (ImageView) findViewById(R.id.imageGallerySelect);
		imageCamera = (ImageView) findViewById(R.id.imageCamera);
		imgFrontCamera = (ImageView) findViewById(R.id.imageFrontCamera);
		imageFlashOnOff = (ImageView) findViewById(R.id.imageFlashONOff);
		previewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		previewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		pb_loading_camera = findViewById(R.id.pb_loading_camera);
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
		onOrientationChangeListeners.disable();
		sensorManager.unregisterListener(focusManager);
		if (mPreview != null) {
			mPreview.stop();
			mRelativeContainer.removeView(mPreview);
			mPreview = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		setImmersiveModeEnableForAllTime();
		onOrientationChangeListeners.enable();
		// A new manager on each resume starts with fresh retry and focus flags and no camera until
		// the preview hands it one.
		focusManager = new AutoFocusManager();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(focusManager,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		createCameraPreview(mCurrentCamera);
	}

	private void createCameraPreview(final int cameraID) {
		new AsyncTask<Void, Void, Camera>() {
			Camera camera;

			@Override
			protected void onPreExecute() {
				pb_loading_camera.setVisibility(View.VISIBLE);
				// This also blocks switching during the open started by onResume, not just during
				// button switches.
				canSwitchCamera = false;
			}

			@Override
			protected Camera doInBackground(Void... params) {
				// Camera.open can block, which is why it runs on the worker thread.
				camera = Camera.open(cameraID);
				// The activity may have been paused while the camera was opening
				if (!isResumed) {
					camera.release();
					camera = null;
				}
				return camera;
			}

			@Override
			protected void onPostExecute(Camera result) {
				// Null means the activity paused during the open; the spinner is still hidden and
				// switching is re-enabled.
				if (result != null) {
					mPreview = new ResizableCameraPreview(
							CameraCaptureActivity.this, cameraID,
							CameraPreview.LayoutMode.FitToParent, false, focusManager, result);

					// Index 0 draws the preview beneath the buttons already in the container.
					mRelativeContainer.addView(mPreview, 0, previewLayoutParams);
					// Reapplies the user's flash choice to the newly built preview.
					if (mPreview != null && isFlash)
						mPreview.setFlash(isFlash);
				}
				pb_loading_camera.setVisibility(View.GONE);
				canSwitchCamera = true;
			};
		}.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The picked URI goes as a string to ImagePreviewActivity with ISURI set, which
				// then copies the content into its temp file.
				if (data.getData() != null) {
					Uri selectedImageUri = data.getData();
					Intent intent = new Intent(CameraCaptureActivity.this,
							ImagePreviewActivity.class);
					intent.putExtra(ImagePreviewActivity.ISURI, true);
					intent.putExtra(ImagePreviewActivity.URI,
							selectedImageUri.toString());
					startActivity(intent);
				}
				break;
			}
		}
	}

}
