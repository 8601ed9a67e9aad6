/*
 * Loads a captured or gallery-picked photo from a fixed temp file in app storage, shows it scaled
 * to the screen, and collects a short description before the upload screen. On create, a
 * BitmapWorkerTask copies the picked URI's content into the temp file when ISURI is set. It then
 * decodes the file with a power-of-two sample size, applies EXIF rotation and rejects images under
 * 300 pixels on a side. Next re-encodes the shown image as JPEG into the same file and starts
 * UploadCapturedImageActivity; unless that happened, onDestroy deletes the file. The bitmap field
 * is shared by the decode, rotate and save steps and is recycled on destroy.
 */
package com.gartarix.zikr.capture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartarix.zikr.R;
import com.gartarix.zikr.util.BaseActivity;
import com.gartarix.zikr.util.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * This class used for preview the captured image and add a description before
 * uploading it
 * 
 */
public class ImagePreviewActivity extends BaseActivity {
	/**
	 * The counter shows 100 minus the text length, so 30 typed characters show 70.
	 */
	private int textRemainingCount = 100;
	private ImageView imgCaptured;
	public static final String ISURI = "isURI";
	public static final String URI = "uri";
	private String path;
	/**
	 * Screen size in pixels, passed as the requested size when decoding.
	 */
	private int deviceHeight, deviceWidht;
	private ImageView imageNext;
	private EditText edtDesciption;
	/**
	 * Replaced in turn by the decode, by each rotation and by the redraw of the view before
	 * saving.
	 */
	private Bitmap bitmap;
	private boolean isURI;
	private String uri;
	private TextView textCounView;
	/**
	 * Set when Next is tapped so onDestroy keeps the temp file for the upload screen.
	 */
	private boolean isUploadingPending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_image);
		initControls();
	}

	public int getDisplayHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public int getDisplayWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	private void initControls() {
		imgCaptured = (ImageView) findViewById(R.id.imgCaptured);
		imageNext = (ImageView) findViewById(R.id.imageNext);
		imageNext.setOnClickListener(onClickListenre);
		edtDesciption = (EditText) findViewById(R.id.edtDescription);
		textCounView = (TextView) findViewById(R.id.textCharCount);
		edtDesciption.addTextChangedListener(textWatcher);
		getIntentExtras();
		setDescriptionPedding();
	}

	private View.OnClickListener onClickListenre = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageNext:
				// Set before saving, and the save runs synchronously here, so the file is written
				// before the upload screen starts.
				isUploadingPending = true;
				saveFinalFileToUpload();
				Intent i = new Intent(ImagePreviewActivity.this,
						UploadCapturedImageActivity.class);
				i.putExtra("Description", edtDesciption
						.getText().toString());
				startActivity(i);
				break;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			edtDesciption.requestFocus();
			edtDesciption.bringToFront();
			int tempCount = edtDesciption.getText().length();
			textRemainingCount = 100 - tempCount;
			textCounView.setText(Integer.toString(textRemainingCount));
			textCounView.setTextColor(getResources().getColor(
					R.color.reviewGreen));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.showSoftInput(edtDesciption, 0);
		}
	};

	public void setDescriptionPedding() {
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		// Height is the action bar plus the status bar when the theme defines actionBarSize;
		// otherwise it stays 0.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
			actionBarHeight += getStatusBarHeight();
		}
		// From KitKat on, the field gets a top margin of the status bar height and a height of
		// that sum plus 10 px; older versions use a fixed 60 px.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, getStatusBarHeight(), 0, 0);
			edtDesciption.setLayoutParams(lp);
			edtDesciption.setPadding(0, 0, 0, 5);
			edtDesciption.setHeight(actionBarHeight + 10);
		} else {
			edtDesciption.setPadding(0, 0, 0, 5);
			edtDesciption.setHeight(60);
		}
	}

	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		// getIdentifier returns 0 when the resource is absent, which leaves the height at 0.
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// path is set in onCreate through getIntentExtras.
		if (!isUploadingPending) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	private void getIntentExtras() {
		// Camera and gallery images share this file; openFileOutput in saveOutputImage writes to
		// the same files directory under the same name.
		path = getFilesDir().getPath() + "/" + Constant.TEMP_PHOTO_FILE_NAME;
		deviceHeight = getDisplayHeight();
		deviceWidht = getDisplayWidth();
		isURI = getIntent().getBooleanExtra(ISURI, false);
		if (isURI) {
			uri = getIntent().getStringExtra(URI);
		}
		new BitmapWorkerTask(imgCaptured, isURI).execute(path);

	}

	public void copy(File src, File dst) throws IOException {
		@SuppressWarnings("resource")
		InputStream in = new FileInputStream(src);
		@SuppressWarnings("resource")
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		// A read of 0 or less, including -1 at end of stream, ends the copy.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * To Save image from the view
	 * 
	 * @param v
	 *            ImageView
	 * @return Bitmap form the view
	 */
	private Bitmap loadBitmapFromView(ImageView v) {
		Drawable d = v.getDrawable();
		// Sized from the drawable's intrinsic width and height, not from the view's size on
		// screen.
		Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),
				d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		d.draw(canvas);
		return bitmap;
	}

	/**
	 * Save the final file after editing into the file
	 */
	private void saveFinalFileToUpload() {
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(new File(
					path));
			bitmap = loadBitmapFromView(imgCaptured);
			// Quality 75 out of 100, and it overwrites the temp file the image was loaded from.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
			fileOutputStream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * This method is used for rotating the image
	 * 
	 * @param path
	 *            path of the file
	 */
	public void correctRotation(String path) {
		try {
			ExifInterface exifInterface;
			exifInterface = new ExifInterface(path);
			String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
			// A missing tag gives null, and parseInt then throws NumberFormatException, which is
			// caught below; orientations other than the three rotations leave the image as
			// decoded.
			switch (Integer.parseInt(orientation)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotateImage(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotateImage(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotateImage(270);
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// No usable orientation tag; keep the image as decoded
		}
	}

	private void rotateImage(int i) {
		Matrix matrix = new Matrix();
		matrix.postRotate(i);
		// Builds a new rotated bitmap with filtering; 90 and 270 swap the width and height.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * This method is used for creating custom scale down bitmap depend on the
	 * view
	 * 
	 * @param filePath
	 *            path of the file
	 * @param newHeight
	 *            new height required
	 * @param newWidth
	 *            new width require
	 * @return new bitmap
	 */
	private Bitmap getResizedBitmap(String filePath, int newHeight, int newWidth) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSizeForAllCase(options,
				newWidth, newHeight);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(filePath, options);
		// Rotation follows decoding, so the sample size was computed from the unrotated
		// dimensions.
		correctRotation(filePath);
		return bitmap;
	}

	/**
	 * This method used for scale down image with required height and with
	 */
	public int calculateInSampleSizeForAllCase(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int iH = options.outHeight;
		final int iW = options.outWidth;
		int inSampleSize = 1;
		// Worked case: req 1920 h by 1080 w, image 4000 h by 3000 w gives ratios 1.78 and 1.33.
		// That is outside 0.1, and 0.48 < 0.36 is false, so the width loop runs: 1500 > 1080
		// doubles to 2, and 750 stops it.
		float deviceRatio = reqHeight * 1f / (reqWidth * 1f);

		float imgRatio = iH * 1f / (iW * 1f);
		// 10 % is Allowed only to show
		if (imgRatio > deviceRatio + .1f || imgRatio < deviceRatio - .1f) {
			if (reqHeight * 1f / iH < reqWidth * 1f / iW) {
				final int halfHeight = iH / 2;
				while ((halfHeight / inSampleSize) > reqHeight) {
					inSampleSize *= 2;
				}
			} else {
				final int halfWidth = iW / 2;
				while ((halfWidth / inSampleSize) > reqWidth) {
					inSampleSize *= 2;
				}
			}
		} else {
			// When the shapes are similar, doubling stops as soon as either half would no longer
			// exceed its requested size.
			final int halfHeight = iH / 2;
			final int halfWidth = iW / 2;
			// Calculate the largest inSampleSize value that is a power of 2
			// and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * This method used for saving selected image from URI into the file
	 * 
	 * @param selectedImageUri
	 *            URI of image which will be selected in the gallery chooser
	 */
	private void saveOutputImage(Uri selectedImageUri) {
		InputStream inputStream;
		try {
			inputStream = getContentResolver()
					.openInputStream(selectedImageUri);
			FileOutputStream fileOutputStream = openFileOutput(
					Constant.TEMP_PHOTO_FILE_NAME, Context.MODE_PRIVATE);
			copyStream(inputStream, fileOutputStream);
			fileOutputStream.close();
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Without the temp file the worker decodes nothing and says the image is invalid,
			// rather than showing an earlier picture as this pick.
			deleteFile(Constant.TEMP_PHOTO_FILE_NAME);
		} catch (IOException e) {
			e.printStackTrace();
			deleteFile(Constant.TEMP_PHOTO_FILE_NAME);
		}
	}

	public void copyStream(InputStream input, OutputStream output)
			throws IOException {
		// Copies in 8 KB chunks until read returns -1.
		byte[] buffer = new byte[8192];
		while (true) {
			int bytesRead = input.read(buffer);
			if (bytesRead == -1) {
				break;
			}
			output.write(buffer, 0, bytesRead);
		}
	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Weak so the pending task does not keep the ImageView reachable on its own.
		 */
		private WeakReference<ImageView> imageViewReference;
		private boolean isURi;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Loading...");
		}

		public BitmapWorkerTask(ImageView image, boolean isURI) {
			isURi = isURI;
			imageViewReference = new WeakReference<ImageView>(image);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs on the worker thread, so the copy and the decode both happen before
			// onPostExecute and both sources decode the same path.
			if (isURi) {
				saveOutputImage(Uri.parse(uri));
			}
			return getResizedBitmap(params[0], deviceHeight, deviceWidht);

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			dismissProgressDialog();
			// The reference is always set by the constructor, so a null result is the case that
			// leads to the invalid-image toast.
			if (imageViewReference != null && result != null)

			{
				// Checked on the sampled size, so a 4000 by 3000 photo sampled by 2 gives 2000 by
				// 1500 and passes. finish does not return from here, so the image is still set
				// while the activity closes.
				if (result.getHeight() < 300 || result.getWidth() < 300) {
					showToast("Picture is too small to set. Please select another one.");
					finish();
				}
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(result);
				}
			} else {
				showToast("Invalid Image.");
				finish();
			}
		}

	}
}
