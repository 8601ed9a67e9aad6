/*
 * Runs share requests one at a time on a background worker: each Intent's extras choose whether to
 * save a picture to external storage, post it to Facebook with a caption, or send its URL to
 * Twitter. For saving or Facebook, the picture is fetched with Universal Image Loader, and the
 * load listener then writes the JPEG and starts the Facebook upload. Twitter results come back as
 * EventBus events handled in onEvent. The bus registration made in onCreate lasts until onDestroy.
 */
package com.gartarix.zikr.capture;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.gartarix.zikr.social.TwitterShare;
import com.gartarix.zikr.util.Constant;
import com.gartarix.zikr.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharingService extends IntentService {

	/**
	 * Intent extra keys that callers set; a missing boolean flag reads as false.
	 */
	public final static String FACEBOOK_ENABLE = "isFacebookEnable";
	public final static String TWITTER_ENABLE = "isTwitterEnable";
	public final static String TUMBLR_ENABLE = "isTumblrEnable";
	public final static String SAVE_TO_STORAGE = "isExternalStorageEnable";
	public final static String IMAGE_URL = "image_url";
	public final static String DESCRIPTION = "desc";

	private boolean isTwitterShare;
	private boolean isFacebookShare;
	private boolean isExternalStorageEnable;
	private boolean isTumblrShare;
	private String image_url;
	private String desc;
	private PreferenceUtil preferenceUtil;
	public Bitmap bitmap;
	private ImageView imageTarget;
	DisplayImageOptions imageOptions;

	public SharingService() {
		super("SharingService");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// onCreate runs on the main thread, so the Handler built here binds load callbacks to the
		// main looper rather than to the worker thread.
		imageOptions = setDislpayImageOption();
		preferenceUtil = new PreferenceUtil(getApplicationContext());
		// Without this registration, the Twitter result events never reach onEvent.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		isFacebookShare = intent.getBooleanExtra(FACEBOOK_ENABLE, false);
		isTwitterShare = intent.getBooleanExtra(TWITTER_ENABLE, false);
		isTumblrShare = intent.getBooleanExtra(TUMBLR_ENABLE, false);
		isExternalStorageEnable = intent.getBooleanExtra(SAVE_TO_STORAGE, false);

		image_url = intent.getStringExtra(IMAGE_URL);
		desc = intent.getStringExtra(DESCRIPTION);

		// Facebook uploads the decoded bitmap, so the image is loaded when either saving or
		// posting is asked for; both then happen in the load listener.
		if (isFacebookShare || isExternalStorageEnable) {
			downImageToExternalStorage();
		}

		// Twitter gets only the image URL, not the loaded bitmap, and runs on the worker thread.
		if (isTwitterShare)
			shareWithTwitter();

	}

	private void downImageToExternalStorage() {
		// loadImage holds its own stand-in view only weakly and drops the load once that view is
		// collected, so the picture loads into a view that this service and the listener hold.
		imageTarget = new ImageView(getApplicationContext());
		ImageLoader.getInstance().displayImage(image_url, imageTarget, imageOptions,
				new ImageLoadingListener() {
					// The next request may set the service's fields before this picture has
					// loaded, so the listener keeps this request's own flags and text, and holds
					// its view.
					final boolean isSaveRequested = isExternalStorageEnable, isFacebookRequested = isFacebookShare;
					final String description = desc;
					final ImageView target = imageTarget;

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view,
							Bitmap loadedImage) {

						// postOnWall uploads whatever this field holds.
						bitmap = loadedImage;

						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// Quality 100 is the highest JPEG setting, so the saved file keeps the
						// most detail.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byte[] imageByte = stream.toByteArray();
						File myDir = new File(Environment
								.getExternalStorageDirectory() + "/Zickr");
						if (!myDir.exists()) {
							myDir.mkdirs();
						}

						// create image file
						try {
							if (isSaveRequested) {
								// createTempFile picks a unique name such as Zickr123.jpg, so
								// successive saves never overwrite each other.
								File file = File.createTempFile("Zickr", ".jpg",
										myDir);
								FileOutputStream fileOutputStream = new FileOutputStream(
										file);
								fileOutputStream.write(imageByte);
								fileOutputStream.close();
							}
							
						} catch (IOException e) {
							e.printStackTrace();
						}

						
						postOnWall(isFacebookRequested, description);
					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {
					}
				});

	}

	/**
	 * NONE keeps the picture at its full size instead of scaling it to the view, and ARGB_8888
	 * keeps full colour depth.
	 */
	public DisplayImageOptions setDislpayImageOption() {
		return new DisplayImageOptions.Builder()

		.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.ARGB_8888)

				.handler(new Handler()).build();

	}

	private void postOnWall(boolean isFacebookShare, String desc) {

		if (isFacebookShare) {

			// Uses whatever Facebook session is currently active.
			Request request = Request.newUploadPhotoRequest(
					Session.getActiveSession(), bitmap,
					uploadPhotoRequestCallback);

			// Adds the description as the photo's caption to the upload's own parameters.
			Bundle param = request.getParameters();

			param.putString("message", desc);

			request.setParameters(param);

			// Returns at once; the outcome only reaches uploadPhotoRequestCallback, which logs it.
			request.executeAsync();
		}
	}

	Request.Callback uploadPhotoRequestCallback = new Request.Callback() {

		@Override
		public void onCompleted(Response response) {
			Constant.Printf(response.toString());

		}
	};

	private void shareWithTwitter() {
		new TwitterShare(getApplicationContext()).updateStatusAndWait(image_url);
	}

	public void onEvent(TwitterShare.TwitterShareResponseEvent event) {
		// Removing the sticky event stops it from being delivered again when the next instance
		// registers.
		EventBus.getDefault().removeStickyEvent(event);

		// Each result type is only logged; no retry or user notice follows.
		switch (event.responceType) {
			case TwitterShare.TwitterShareResponseEvent.RESPONSE_AUTH_FAIL:
				Constant.Printf("RESPONSE_AUTH_FAIL");
				break;
			case TwitterShare.TwitterShareResponseEvent.RESPONSE_ERROR:
				Constant.Printf("RESPONSE_ERROR");
				break;
			case TwitterShare.TwitterShareResponseEvent.RESPONSE_SUCCESS:
				Constant.Printf("RESPONSE_SUCCESS");
				break;
			case TwitterShare.TwitterShareResponseEvent.RESPONSE_DUPLICATE:
				Constant.Printf("RESPONSE_DUPLICATE");
				break;

			default:
				break;
		}
	}
}
