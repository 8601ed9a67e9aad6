/*
 * Extends CameraPreview so that, in FitToParent mode, measuring chooses a preview size and shrinks
 * the view to that size's aspect ratio inside the parent's bounds. The constructor collects the
 * camera's supported preview sizes. onMeasure turns each size to screen orientation and passes it
 * to compareSize, which keeps the running best in the mBest fields. The winner goes into
 * mPreviewSize, which CameraPreview applies when the surface changes.
 */
package com.gartarix.zikr.capture;

import android.app.Activity;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * A camera preview that picks the supported preview size closest in shape to
 * its parent and sizes itself to fit the parent with that shape.
 * </p>
 * 
 */
public class ResizableCameraPreview extends CameraPreview {
	private List<Camera.Size> mSupportedSizes;
	/**
	 * Whether each size is also tried with width and height swapped, for
	 * cameras that report their sizes in the other orientation.
	 */
	private boolean mAddReversedSizes;
	/**
	 * These hold the running best of one onMeasure pass and are reset through mBestSize = null at
	 * its start. Width and height are as shown on screen, and mBestDiff is the gap between that
	 * aspect ratio and the parent's.
	 */
	private Camera.Size mBestSize;
	private int mBestWidth, mBestHeight;
	private float mBestDiff;

	public ResizableCameraPreview(Activity activity, int cameraId,
			LayoutMode mode, boolean addReversedSizes,
			AutoFocusManager focusManager, Camera camera) {
		super(activity, cameraId, mode, focusManager, camera);
		mAddReversedSizes = addReversedSizes;
		Camera.Parameters parameters = camera.getParameters();
		mSupportedSizes = parameters.getSupportedPreviewSizes();
		// Without a list the camera's current size is the only choice
		if (mSupportedSizes == null || mSupportedSizes.isEmpty()) {
			mSupportedSizes = new ArrayList<Camera.Size>();
			if (parameters.getPreviewSize() != null) {
				mSupportedSizes.add(parameters.getPreviewSize());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		// A zero parent side gives no usable ratio and an empty list gives no size, so these cases
		// keep the default measure.
		if (mLayoutMode != LayoutMode.FitToParent || parentWidth == 0
				|| parentHeight == 0 || mSupportedSizes.isEmpty()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// A preview turned by 90 or 270 degrees shows the camera's height
		// across the screen.
		boolean isTurned = mDisplayOrientation == 90
				|| mDisplayOrientation == 270;
		mBestSize = null;
		for (Camera.Size size : mSupportedSizes) {
			int width = isTurned ? size.height : size.width;
			int height = isTurned ? size.width : size.height;
			compareSize(size, width, height, parentWidth, parentHeight);
			if (mAddReversedSizes) {
				// The swapped pair keeps the same Size object, so if it wins the camera is still
				// set to size.width x size.height.
				compareSize(size, height, width, parentWidth, parentHeight);
			}
		}
		mPreviewSize = mBestSize;
		// Example: the best size is 480x640 on screen and the parent is 1080x1920. The scale is
		// min(2.25, 3.0) = 2.25, so the view is 1080x1440; it keeps the 3:4 shape and fills the
		// width.
		float scale = Math.min(parentWidth * 1f / mBestWidth, parentHeight
				* 1f / mBestHeight);
		setMeasuredDimension((int) (mBestWidth * scale),
				(int) (mBestHeight * scale));
	}

	/**
	 * Keeps the size whose shape on screen (width x height) is closest to the
	 * parent's; of sizes as close as that, the larger.
	 */
	private void compareSize(Camera.Size size, int width, int height,
			int parentWidth, int parentHeight) {
		float diff = Math.abs(width * 1f / height - parentWidth * 1f
				/ parentHeight);
		// The 0.01 band treats nearly equal ratios as ties. Example: with the parent at 0.5625,
		// 720x1280 (0.5625) is kept first; 1080x1920 (0.5625) is not 0.01 closer, but it is as
		// close and larger, so it replaces the first.
		if (mBestSize == null
				|| diff < mBestDiff - 0.01f
				|| (diff <= mBestDiff + 0.01f && width * height > mBestWidth
						* mBestHeight)) {
			mBestSize = size;
			mBestWidth = width;
			mBestHeight = height;
			mBestDiff = diff;
		}
	}

}
