/*
 * Runs a one-button dialog that opens the system content picker for images, decodes the chosen one
 * at reduced size and hands it on over the default EventBus before closing. The button's listener
 * starts the picker with SELECT_IMAGE as request code. onActivityResult checks that code, decodes
 * the picture through decodeBitmap and stores it in the bitmap field, which the sendImage runnable
 * reads when it posts the event. A picture that cannot be decoded leaves the dialog open with a
 * toast.
 */
package com.gartarix.zikr.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.gartarix.zikr.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick a picture from the gallery. The decoded picture goes to
 * AccountSettingFragment as EventAsyncSelectImage.
 */
public class DialogChooseImage extends DialogFragment {

	/**
	 * Request code matched in onActivityResult; results that come back with any other code are
	 * ignored.
	 */
	private static final int SELECT_IMAGE = 1;
	/** Longest side of the decoded picture, in pixels. */
	private static final int MAX_SIZE = 512;

	private Button btnGallery;
	/**
	 * Written in onActivityResult and read by sendImage a looper turn later, so it must already
	 * hold the decoded picture when sendImage runs.
	 */
	private Bitmap bitmap;

	/**
	 * Subscribers receive the same Bitmap reference that the dialog decoded; no copy is made here.
	 */
	public static class EventAsyncSelectImage {
		public Bitmap bitmap;

		public EventAsyncSelectImage(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_choose_image, container, false);
		// Removes the dialog's title bar; requestWindowFeature has to run before the window's
		// content is shown.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		btnGallery = (Button) view.findViewById(R.id.btnGallery);
		btnGallery.setOnClickListener(onClickListener);
		return view;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoPickerIntent.setType("image/*");
			// EXTRA_LOCAL_ONLY asks the picker to offer only content that is already on the
			// device.
			photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			startActivityForResult(photoPickerIntent, SELECT_IMAGE);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker gives RESULT_CANCELED or no data, and then the dialog stays open as
		// it is.
		if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null
				&& data.getData() != null) {
			bitmap = decodeBitmap(data.getData());
			if (bitmap == null) {
				Toast.makeText(getActivity(), "Unable to load the picture", Toast.LENGTH_SHORT).show();
				return;
			}
			// The result arrives before the screen resumes, and AccountSettingFragment listens
			// only while resumed, so the event is posted once the resume is done.
			new Handler().post(sendImage);
		}
	}

	private Runnable sendImage = new Runnable() {
		@Override
		public void run() {
			EventBus.getDefault().post(new EventAsyncSelectImage(bitmap));
			// Unlike plain dismiss, dismissAllowingStateLoss does not throw when the activity's
			// state has already been saved.
			dismissAllowingStateLoss();
		}
	};

	/**
	 * Reads the picture's size first, then decodes it scaled down by a power of two so that its
	 * longest side is at most MAX_SIZE. Returns null if it can't be read.
	 */
	private Bitmap decodeBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into outWidth and outHeight; no pixels are
			// allocated and decodeStream returns null here.
			options.inJustDecodeBounds = true;
			// A URI that cannot be opened throws FileNotFoundException, which is an IOException,
			// so decodeBitmap returns null.
			InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			options.inSampleSize = 1;
			// Example: a 3000x2000 picture gives 3000, then 1500, then 750, then 375, which is at
			// most 512, so inSampleSize ends at 8 and the result is about 375x250. If the bounds
			// pass fails, outWidth and outHeight are -1 and the loop does not run.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			// The first pass used up the stream, so a second stream is opened for the real decode.
			inputStream = getActivity().getContentResolver().openInputStream(uri);
			// Null when the data can't be decoded as a picture; onActivityResult then shows a
			// toast.
			Bitmap result = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
