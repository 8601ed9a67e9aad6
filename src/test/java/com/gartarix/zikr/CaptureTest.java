/*
 * Drives the picture flow end to end on Robolectric: a camera or gallery picture reaches the
 * preview screen, its description goes on to the upload screen, the upload service sends it, and
 * the sharing service posts it and saves it. JpegCamera replaces the camera's takePicture so that
 * a capture yields a real JPEG. openCamera fakes the preview surface that the screen waits for.
 * The upload screen's controller is kept in a field so the test can run its lifecycle to the end,
 * and so the @After method can unregister it from EventBus. Results are read back from the server
 * through call and UploadTest.served.
 */
package com.gartarix.zikr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.gartarix.zikr.capture.CameraCaptureActivity;
import com.gartarix.zikr.capture.CameraPreview;
import com.gartarix.zikr.capture.ImagePreviewActivity;
import com.gartarix.zikr.capture.SharingService;
import com.gartarix.zikr.capture.UploadCapturedImageActivity;
import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.service.UploadService;
import com.gartarix.zikr.social.TwitterShare;
import com.gartarix.zikr.util.Constant;
import com.gartarix.zikr.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import twitter4j.auth.AccessToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Capture (camera or gallery) -> preview -> upload screen -> upload -> sharing -> home. */
public class CaptureTest extends AppTest {

	/** The device's camera, which hands the picture callback a real 640 x 480 JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Only the JPEG callback is ever called, and at once, with a 640 x 480 image and a null
		 * camera; the shutter and raw callbacks are ignored. The first test checks that width on
		 * the preview screen.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(jpeg(640, 480), null);
		}
	}

	/** Hears what the sharing service's Twitter share ends in. */
	public static class TwitterEvents {
		/**
		 * Holds the responceType of the latest event, or stays null while none has been posted
		 * since registration.
		 */
		public Integer last;

		/**
		 * EventBus finds this method by its onEvent name and parameter type, so it is called only
		 * while an instance is registered on the default bus.
		 */
		public void onEvent(TwitterShare.TwitterShareResponseEvent event) {
			last = event.responceType;
		}
	}

	/**
	 * Encodes an all-black RGB image of the given size as JPEG bytes with ImageIO, so each caller
	 * gets a picture whose width and height are known.
	 */
	static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
		} catch (java.io.IOException e) {
			// Writing to a byte array stream is not expected to fail, so an IOException fails the
			// test instead of being declared.
			throw new AssertionError(e);
		}
		return out.toByteArray();
	}

	private ActivityController<UploadCapturedImageActivity> uploadScreen;

	@After
	public void signOutOfFacebookAndCloseUploadScreen() {
		Session.setTestUser(null, null);
		// Only the first test sets this field; a new test instance starts with null, so the other
		// tests skip the unregister.
		if (uploadScreen != null)
			EventBus.getDefault().unregister(uploadScreen.get()); // as its onPause does
	}

	/** Waits for the camera screen's preview other than the old one and makes its surface ready. */
	private CameraPreview openCamera(CameraCaptureActivity screen, View old) {
		RelativeLayout container = screen.findViewById(R.id.cameraPreviewContainer);
		// The wait requires a child other than old because a camera switch puts a new preview into
		// the container's first slot.
		waitFor(() -> container.getChildAt(0) instanceof CameraPreview && container.getChildAt(0) != old);
		CameraPreview preview = (CameraPreview) container.getChildAt(0);
		// Robolectric never creates a surface, so every callback the preview registered on the
		// fake holder is told by hand that the surface exists and is 480 x 640.
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 480, 640);
		}
		return preview;
	}

	/**
	 * Registers a camera with ShadowCamera with the given facing and a 90 degree orientation. Ids
	 * 0 and 1 give the gallery test one back camera and one front camera.
	 */
	private void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(id, info);
	}

	private ImagePreviewActivity preview(Intent intent) {
		ImagePreviewActivity screen = start(ImagePreviewActivity.class, intent);
		ImageView image = screen.findViewById(R.id.imgCaptured);
		// The picture loads asynchronously, so the wait ends either on the image or on the screen
		// finishing, which is what a too-small picture causes.
		waitFor(() -> image.getDrawable() != null || screen.isFinishing());
		return screen;
	}

	@Test
	@Config(shadows = JpegCamera.class)
	public void captureToPreviewToUploadSharesAndGoesHome() throws Exception {
		int ann = register("Ann", "Lee", "ann@example.com", "secret1");
		signIn(ann, "ann@example.com");
		// The saved Twitter token makes the sharing service attempt a Twitter post, whose outcome
		// TwitterEvents catches later.
		new PreferenceUtil(app).saveAccessToken(new AccessToken("token", "secret"));
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraCaptureActivity camera = start(CameraCaptureActivity.class);
		// Once openCamera has delivered the surface callbacks, the preview must report its surface
		// as ready.
		assertTrue(openCamera(camera, null).isSurfaceReady);

		// The capture button goes through JpegCamera, so the preview intent carries the 640 x 480
		// picture.
		camera.findViewById(R.id.imageCamera).performClick();
		Intent toPreview = nextStarted();
		assertEquals(ImagePreviewActivity.class.getName(), toPreview.getComponent().getClassName());
		ImagePreviewActivity preview = preview(toPreview);
		assertEquals(640, ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imgCaptured)).getDrawable()).getBitmap().getWidth());
		((EditText) preview.findViewById(R.id.edtDescription)).setText("Sunset at the pier");
		// The 18 characters of the description leave the counter at 82.
		assertEquals("82", ((TextView) preview.findViewById(R.id.textCharCount)).getText().toString());
		preview.findViewById(R.id.imageNext).performClick();

		Intent toUpload = nextStarted();
		assertEquals("Sunset at the pier", toUpload.getStringExtra("Description"));
		// The screen is built through a controller instead of start, so its lifecycle can later be
		// run through to destroy.
		uploadScreen = Robolectric.buildActivity(UploadCapturedImageActivity.class, toUpload).setup();
		UploadCapturedImageActivity upload = uploadScreen.get();
		// With a Facebook test user the Facebook toggle can sign in, so both toggles end up
		// selected.
		Session.setTestUser(Map.of("id", "501", "first_name", "Ann"), null);
		upload.findViewById(R.id.imagefacebook).performClick();
		upload.findViewById(R.id.imageTwitter).performClick();
		waitFor(() -> upload.findViewById(R.id.imagefacebook).isSelected() && upload.findViewById(R.id.imageTwitter).isSelected());
		shadowOf(upload).clickMenuItem(R.id.action_upload_done);
		// The upload menu item only starts UploadService; running the service here with that
		// intent performs the upload.
		UploadTest.run(UploadService.class, shadowOf(app).getNextStartedService());

		waitForToast("Uploaded Successfully");
		Intent home = nextStarted();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(upload.isFinishing());
		// The temporary photo file is gone once the upload has succeeded.
		assertFalse(new File(app.getFilesDir(), Constant.TEMP_PHOTO_FILE_NAME).exists());
		// The next started service is the sharing one, and its image URL is the server path that
		// the upload stored.
		Intent share = shadowOf(app).getNextStartedService();
		String path = share.getStringExtra(SharingService.IMAGE_URL);
		String posted = call(R.string.GetUserImageList, ann, ann, 1, 1);
		assertTrue(posted, posted.contains("\"Descript\":\"Sunset at the pier\"") && posted.contains("\"IsPublic\":true")
				&& posted.contains("\"ImagePath\":\"" + path + "\""));
		byte[] served = UploadTest.served(path);
		// The served picture must be at least 100 bytes and begin with 0xFF 0xD8, the JPEG
		// start-of-image marker.
		assertTrue(served.length > 100 && (served[0] & 0xff) == 0xff && (served[1] & 0xff) == 0xd8);
		assertTrue(share.getBooleanExtra(SharingService.FACEBOOK_ENABLE, false) && share.getBooleanExtra(SharingService.TWITTER_ENABLE, false));
		uploadScreen.pause().stop().destroy(); // the finished screen no longer hears events
		// TwitterEvents is registered only around the sharing run, so it hears only this share's
		// Twitter outcome.
		TwitterEvents twitter = new TwitterEvents();
		EventBus.getDefault().register(twitter);
		UploadTest.run(SharingService.class, share);
		System.gc(); // the picture's load goes on after a collection
		EventBus.getDefault().unregister(twitter);
		// With the saved token, the Twitter share ends in the error response.
		assertEquals(Integer.valueOf(TwitterShare.TwitterShareResponseEvent.RESPONSE_ERROR), twitter.last);
		File saved = new File(Environment.getExternalStorageDirectory(), "Zickr");
		// The sharing run saves the picture into the Zickr folder on external storage, and exactly
		// one file must appear there.
		waitFor(() -> saved.list() != null && saved.list().length == 1);
	}

	@Test
	public void galleryPickToPreviewRefusesSmallPictureAndCameraSwitches() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// Camera opening runs as an AsyncTask, so collecting its runnables keeps it pending until
		// they are run below.
		List<Runnable> opening = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(opening::add); // the camera opens only when let go
		CameraCaptureActivity camera = start(CameraCaptureActivity.class);
		camera.findViewById(R.id.imageFrontCamera).performClick(); // a tap before the camera has opened
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Running the held tasks opens the back camera. The tap made before the camera opened must
		// leave openCamera able to find that first preview.
		opening.forEach(Runnable::run);
		CameraPreview back = openCamera(camera, null);
		// Switching to the front camera replaces the preview, so openCamera waits for a preview
		// other than back.
		camera.findViewById(R.id.imageFrontCamera).performClick();
		openCamera(camera, back);
		// The flash toggle is hidden for the front camera.
		assertEquals(View.INVISIBLE, camera.findViewById(R.id.imageFlashONOff).getVisibility());

		// The 600 x 400 picture is accepted and the 200 x 200 one is refused as too small. Each
		// pick goes through the gallery button and a faked activity result.
		String[] sizes = { "600x400", "200x200" };
		for (String size : sizes) {
			File picked = new File(app.getCacheDir(), size + ".jpg");
			Files.write(picked.toPath(), jpeg(Integer.parseInt(size.split("x")[0]), Integer.parseInt(size.split("x")[1])));
			camera.findViewById(R.id.imageGallerySelect).performClick();
			Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			// The picked file comes back as a file Uri in the result's data.
			shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			Intent toPreview = nextStarted();
			// A gallery pick reaches the preview with ISURI set.
			assertTrue(toPreview.getBooleanExtra(ImagePreviewActivity.ISURI, false));
			ImagePreviewActivity preview = preview(toPreview);
			if (size.equals("600x400")) {
				assertEquals(600, ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imgCaptured)).getDrawable()).getBitmap().getWidth());
				// The accepted picture is copied byte for byte into the temporary photo file.
				assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(app.getFilesDir(), Constant.TEMP_PHOTO_FILE_NAME).toPath())));
			} else {
				// The too-small picture closes the preview with a toast instead of being shown.
				assertTrue(preview.isFinishing());
				assertEquals("Picture is too small to set. Please select another one.", ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void secondShareBeforeFirstPictureHasLoadedStillSavesTheFirst() throws Exception {
		int sam = register("Sam", "Lee", "sam@example.com", "secret1");
		// upload returns the server's JSON, and the regex keeps only the ImagePath value.
		String path = upload(sam, "Pier", true, "", 400, 400).replaceAll("(?s).*\"ImagePath\":\"([^\"]*)\".*", "$1");
		SharingService sharing = Robolectric.buildService(SharingService.class).create().get();
		// onHandleIntent is invoked through reflection so that both intents are handled back to
		// back on the test thread.
		java.lang.reflect.Method handle = SharingService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		// Only this first share asks for the picture to be saved to storage.
		handle.invoke(sharing, new Intent().putExtra(SharingService.IMAGE_URL, path).putExtra(SharingService.SAVE_TO_STORAGE, true));
		handle.invoke(sharing, new Intent().putExtra(SharingService.IMAGE_URL, path)); // nothing to save for this one
		File saved = new File(Environment.getExternalStorageDirectory(), "Zickr");
		// The first picture's save must still finish even though the second share came before its
		// load did, so exactly one file appears.
		waitFor(() -> saved.list() != null && saved.list().length == 1);
	}
}
