/*
 * Tests of the upload screen and of the background upload services, run against the stub backend.
 * The screen is opened with an intent, reads the picture from the fixed temp photo file, and on
 * its done menu starts UploadService with a map of form fields. The test then runs that service's
 * onHandleIntent on the test thread. ImageUploadService is also run directly with hand-built
 * extras; its progress is watched through EventBus events and notification 1. Results are checked
 * by reading the user's newest picture back from the server and comparing the bytes.
 */
package com.gartarix.zikr;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.Switch;

import com.gartarix.zikr.capture.SharingService;
import com.gartarix.zikr.capture.UploadCapturedImageActivity;
import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.image.DialogImageLongMenuOption;
import com.gartarix.zikr.image.ImageDetailActivity;
import com.gartarix.zikr.service.ImageUploadService;
import com.gartarix.zikr.service.ImageUploadService.UploadServiceResponse;
import com.gartarix.zikr.service.UploadService;
import com.gartarix.zikr.util.Constant;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upload screen's rules and joins, and the background upload. */
public class UploadTest extends AppTest {

	/** Upload screens of this test: they stay registered on the shared EventBus unless paused. */
	private final List<Object> screens = new ArrayList<>();

	/**
	 * Unregistering after each test keeps finished screens from handling events posted while later
	 * tests run.
	 */
	@After
	public void pauseScreens() {
		for (Object screen : screens)
			EventBus.getDefault().unregister(screen);
	}

	/**
	 * Every screen opened here is recorded so that pauseScreens can unregister it.
	 */
	private UploadCapturedImageActivity open(Intent intent) {
		UploadCapturedImageActivity screen = start(UploadCapturedImageActivity.class, intent);
		screens.add(screen);
		return screen;
	}

	/** Runs an IntentService's work for the intent on this thread, as its worker thread would. */
	static void run(Class<? extends android.app.IntentService> service, Intent intent) throws Exception {
		// getDeclaredMethod finds only methods declared on that class itself, so the service must
		// declare onHandleIntent; setAccessible is needed because the method is protected.
		Method handle = service.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(Robolectric.buildService(service, intent).create().get(), intent);
	}

	/**
	 * Reads the whole body at the address, so picture bytes can be compared with what was
	 * uploaded.
	 */
	static byte[] served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Each event of the background upload with the notification shown when it was posted. */
	public static class UploadEvents {
		/**
		 * One "type text" entry per event, where the text is the notification's content text at
		 * the moment the event arrived.
		 */
		final List<String> seen = new ArrayList<>();
		final List<UploadServiceResponse> events = new ArrayList<>();
		/**
		 * Must be set before the object is registered, since onEvent reads notification 1 from it.
		 */
		NotificationManager manager;

		/**
		 * The default handler method name of this EventBus, called for each posted
		 * UploadServiceResponse.
		 */
		public void onEvent(UploadServiceResponse event) {
			events.add(event);
			Notification n = shadowOf(manager).getNotification(1);
			seen.add(event.resonse_type + " " + shadowOf(n).getContentText());
		}
	}

	/** The address of the user's newest picture. */
	private String newest(int user) throws Exception {
		// The regex keeps only the first ImagePath value, and (?s) lets it cross line breaks; if
		// the reply has no ImagePath, replaceAll finds no match and the whole reply comes back.
		return call(R.string.GetUserImageList, user, user, 1, 1).replaceAll("(?s).*?\"ImagePath\":\"([^\"]*)\".*", "$1");
	}

	private File photo(byte[] jpeg) throws Exception {
		// The fixed temp file that the upload screen picks up as the picture to send.
		File file = new File(app.getFilesDir(), Constant.TEMP_PHOTO_FILE_NAME);
		Files.write(file.toPath(), jpeg);
		return file;
	}

	@Test
	public void friendsPageAndSelectedOnlySharesWithCheckedFriendsOnly() throws Exception {
		int ann = register("Ann", "Lee", "ann@example.com", "secret1");
		int[] friend = new int[31];
		for (int i = 0; i < friend.length; i++) {
			// Names run FA0 to FA9, FB0 and so on up to FD0 for friend 30, so they sort in the
			// same order as their indexes.
			friend[i] = register("F" + (char) ('A' + i / 10) + i % 10, "Friend", "f" + i + "@example.com", "secret1");
			befriend(ann, friend[i]);
		}
		signIn(ann, "ann@example.com");
		photo(CaptureTest.jpeg(400, 400));
		UploadCapturedImageActivity upload = open(new Intent(app, UploadCapturedImageActivity.class).putExtra("Description", "Two friends"));
		ListView list = upload.findViewById(R.id.listFriendList);
		waitFor(() -> list.getAdapter().getCount() == 31); // a page of 30 and the pending row
		// Scrolling near the end loads the second page; the wait below ends once row 30 holds a
		// friend and the count is still 31, which is all 31 friends.
		list.setSelection(29);
		waitFor(() -> list.getAdapter().getItem(30) != null && list.getAdapter().getCount() == 31);

		Switch selectedOnly = upload.findViewById(R.id.switchViewSelectedFriendsOnly);
		selectedOnly.performClick();
		// The switch starts checked, so this first click turns it off.
		assertFalse(selectedOnly.isChecked());
		assertEquals(upload.getString(R.string.selectd_friends_only), ShadowToast.getTextOfLatestToast());
		// The last visible row is friend 30, who was loaded with the second page.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.checkFirstName).performClick(); // friend 30, page 2
		list.setSelection(0);
		// Lets the list lay out its rows again after jumping back to the top.
		idle(50);
		list.getChildAt(0).findViewById(R.id.checkFirstName).performClick();
		list.getChildAt(1).findViewById(R.id.checkFirstName).performClick();
		// A second click unchecks friend 1, so only friends 0 and 30 should be sent.
		list.getChildAt(1).findViewById(R.id.checkFirstName).performClick(); // unchecked again
		selectedOnly.performClick();
		assertTrue(selectedOnly.isChecked());

		shadowOf(upload).clickMenuItem(R.id.action_upload_done);
		Intent request = shadowOf(app).getNextStartedService();
		Map<?, ?> fields = (Map<?, ?>) request.getSerializableExtra(UploadService.UploadServiseIntentArgTags.PARAMS_MAP);
		assertEquals("false", fields.get("IsPublic"));
		// The two friend ids joined by a percent-encoded pipe.
		assertEquals(friend[0] + "%7C" + friend[30], fields.get("Friendids"));
		// The space is form-encoded as a plus.
		assertEquals("Two+friends", fields.get("Desc"));
		run(UploadService.class, request);
		waitForToast("Uploaded Successfully");
		// The picture id is the number in the path's final "<id>.jpg".
		int id = Integer.parseInt(newest(ann).replaceAll(".*/(\\d+)\\.jpg", "$1"));
		// Friends 0 and 30 can see the picture's description; friend 1, who was unchecked, cannot.
		for (int i : new int[] { 0, 1, 30 })
			assertEquals(i != 1, call(R.string.GetImageDetailByID, friend[i], id).contains("\"Descript\":\"Two friends\""));
	}

	@Test
	public void storedSharingSettingsShowOnTogglesWhenScreenOpens() throws Exception {
		int ann = register("Dee", "Lee", "dee@example.com", "secret1");
		signIn(ann, "dee@example.com");
		// Stores the sharing settings on the server before the screen opens, so the toggles can
		// only come from the server's reply.
		served(app.getString(R.string.UpdatePrivacySetting, ann, 2, false, 1) + "&FacebookShare=true");
		UploadCapturedImageActivity upload = open(new Intent(app, UploadCapturedImageActivity.class));
		waitFor(() -> upload.findViewById(R.id.imagefacebook).isSelected());
		assertFalse(upload.findViewById(R.id.imageTwitter).isSelected());
	}

	@Test
	public void doneWithoutPictureFileSaysUploadFailed() throws Exception {
		int eve = register("Eve", "Lee", "eve@example.com", "secret1");
		signIn(eve, "eve@example.com");
		// The static field keeps its value across tests in the same JVM, so it is set directly
		// through reflection.
		Field lastIdentity = UploadService.class.getDeclaredField("identity_int");
		lastIdentity.setAccessible(true);
		lastIdentity.set(null, 0); // as in a freshly started app, before any upload
		UploadCapturedImageActivity upload = open(new Intent(app, UploadCapturedImageActivity.class).putExtra("Description", "No file"));
		shadowOf(upload).clickMenuItem(R.id.action_upload_done);
		run(UploadService.class, shadowOf(app).getNextStartedService());
		// No photo file was written, so the service reports failure.
		waitForToast("Uploading failed.try again.");
	}

	/** A one-pixel PNG: 69 bytes, under the hundred that the upload services split into chunks. */
	private static byte[] png() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Encodes a black 1×1 RGB image as PNG in memory.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void pictureFileUnderHundredBytesIsUploadedWhole() throws Exception {
		int ida = register("Ida", "Lee", "ida@example.com", "secret1");
		signIn(ida, "ida@example.com");
		byte[] tiny = png();
		photo(tiny);
		UploadCapturedImageActivity upload = open(new Intent(app, UploadCapturedImageActivity.class).putExtra("Description", "Tiny"));
		shadowOf(upload).clickMenuItem(R.id.action_upload_done);
		run(UploadService.class, shadowOf(app).getNextStartedService());
		waitForToast("Uploaded Successfully");
		// Byte equality shows that the small file was sent in full.
		assertArrayEquals(tiny, served(newest(ida)));
	}

	@Test
	public void backgroundUploadSendsSmallFileAndTextAsGivenAndTapsClearTop() throws Exception {
		int joe = register("Joe", "Lee", "joe@example.com", "secret1");
		signIn(joe, "joe@example.com");
		byte[] tiny = png();
		HashMap<String, String> map = new HashMap<>();
		map.put("UserID", "" + joe);
		// Passed unencoded with non-ASCII letters and an apostrophe; the last assertion checks
		// that the server stored it unchanged.
		map.put("Desc", "Zoë's café");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first run uses a path that does not exist and the second uses the real file; both
		// must leave a tap on notification 1 that opens MainActivity with CLEAR_TOP.
		for (String path : new String[] { new File(app.getFilesDir(), "missing.jpeg").getPath(), photo(tiny).getPath() }) {
			run(ImageUploadService.class, new Intent(app, ImageUploadService.class)
					.putExtra(ImageUploadService.UploadServiseIntentArgTags.PARAMS_MAP, map)
					.putExtra(ImageUploadService.UploadServiseIntentArgTags.FILE_TAG_ARRAY, new String[] { "ImageData" })
					.putExtra(ImageUploadService.UploadServiseIntentArgTags.FILE_PATH_ARRAY, new String[] { path })
					.putExtra(ImageUploadService.UploadServiseIntentArgTags.UPLOAD_URL_RESOURCE_ID, R.string.UploadImage));
			// The first intent saved in the notification's PendingIntent.
			Intent tap = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntents()[0];
			assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
			// The path is the failure message, so it shows which of the two runs broke.
			assertTrue(path, (tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
		assertArrayEquals(tiny, served(newest(joe)));
		assertTrue(call(R.string.GetUserImageList, joe, joe, 1, 1).contains("\"Descript\":\"Zoë's café\""));
	}

	@Test
	public void reShareFromOwnersMenuPostsThePictureAgain() throws Exception {
		int ann = register("Bea", "Lee", "bea@example.com", "secret1");
		signIn(ann, "bea@example.com");
		// The upload reply is reduced to the number after "ID":.
		int id = Integer.parseInt(upload(ann, "First post", true, "", 500, 500).replaceAll("(?s).*\"ID\":(\\d+).*", "$1"));
		ImageDetailActivity detail = start(ImageDetailActivity.class,
				new Intent(app, ImageDetailActivity.class).putExtra(ImageDetailActivity.IMAGE_ID, id));
		// The long click is repeated until the menu dialog tagged "reportImage" is committed;
		// executePendingTransactions is true when it ran pending fragment work.
		waitFor(() -> {
			detail.findViewById(R.id.imageView).performLongClick();
			return detail.getSupportFragmentManager().executePendingTransactions()
					|| detail.getSupportFragmentManager().findFragmentByTag("reportImage") != null;
		});
		DialogFragment menu = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("reportImage");
		assertTrue(menu instanceof DialogImageLongMenuOption);
		menu.getDialog().findViewById(R.id.btnReShare).performClick();

		Intent reShare = nextStarted();
		assertTrue(reShare.getBooleanExtra("IsReShare", false));
		assertEquals(id, reShare.getIntExtra("ImageID", 0));
		UploadCapturedImageActivity upload = open(reShare);
		// The re-share screen copies the existing picture into the temp file, so the test waits
		// until the file has the original's length.
		byte[] original = served(newest(ann));
		File file = new File(app.getFilesDir(), Constant.TEMP_PHOTO_FILE_NAME);
		waitFor(() -> file.length() == original.length);
		shadowOf(upload).clickMenuItem(R.id.action_upload_done);
		run(UploadService.class, shadowOf(app).getNextStartedService());
		waitForToast("Uploaded Successfully");
		String again = newest(ann);
		// The re-shared picture gets a new id but the same bytes.
		assertFalse(again.endsWith("/" + id + ".jpg"));
		assertArrayEquals(original, served(again));
	}

	@Test
	public void backgroundUploadNotifiesProgressThenSharesAndServesPicture() throws Exception {
		int ann = register("Cal", "Lee", "cal@example.com", "secret1");
		signIn(ann, "cal@example.com");
		byte[] jpeg = CaptureTest.jpeg(800, 600);
		File file = photo(jpeg);
		HashMap<String, String> map = new HashMap<>();
		for (String[] f : new String[][] { { "UserID", "" + ann }, { "Caption", "" }, { "Desc", "In+the+background" },
				{ "Magazineid", "0" }, { "IsPublic", "true" }, { "Friendids", "" }, { "Groupids", "0" } })
			map.put(f[0], f[1]);
		// Registered before the runs, so the failure event of the first run is captured as well.
		UploadEvents events = new UploadEvents();
		events.manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		EventBus.getDefault().register(events);
		for (String path : new String[] { new File(app.getFilesDir(), "missing.jpeg").getPath(), file.getPath() }) {
			run(ImageUploadService.class, new Intent(app, ImageUploadService.class)
					.putExtra(ImageUploadService.UploadServiseIntentArgTags.PARAMS_MAP, map)
					.putExtra(ImageUploadService.UploadServiseIntentArgTags.FILE_TAG_ARRAY, new String[] { "ImageData" })
					.putExtra(ImageUploadService.UploadServiseIntentArgTags.FILE_PATH_ARRAY, new String[] { path })
					.putExtra(ImageUploadService.UploadServiseIntentArgTags.UPLOAD_URL_RESOURCE_ID, R.string.UploadImage)
					.putExtra(ImageUploadService.UploadServiseIntentArgTags.IDENTITY_INT, 7)
					.putExtra(SharingService.FACEBOOK_ENABLE, true).putExtra(SharingService.DESCRIPTION, "In the background"));
			// After the first run, with the missing file, exactly one event has been seen, and it
			// is a failure.
			if (events.seen.size() == 1) {
				assertEquals("-1 Uploaing failed...", events.seen.get(0));
				assertEquals(7, events.events.get(0).identity_int);
				Notification failed = shadowOf(events.manager).getNotification(1);
				Intent[] again = shadowOf(failed.contentIntent).getSavedIntents();
				// The last saved intent of the failure notification reopens the upload screen for
				// a retry.
				assertEquals(UploadCapturedImageActivity.class.getName(), again[again.length - 1].getComponent().getClassName());
				shadowOf(open(again[again.length - 1])).clickMenuItem(R.id.action_upload_done); // the retry keeps the description
				Map<?, ?> retry = (Map<?, ?>) shadowOf(app).getNextStartedService().getSerializableExtra(UploadService.UploadServiseIntentArgTags.PARAMS_MAP);
				assertEquals("In+the+background", retry.get("Desc"));
			}
		}
		EventBus.getDefault().unregister(events);

		List<String> seen = events.seen;
		// Index 0 holds the failure, so the successful run starts at index 1.
		assertEquals("101 Uploading started...", seen.get(1));
		assertTrue(seen.toString(), seen.contains("102 Uploading in progress...50% completed."));
		// The 104 event comes before the final 103 event.
		assertEquals("104 Upload compleded. processing...", seen.get(seen.size() - 2));
		assertEquals("103 Upload Completed", seen.get(seen.size() - 1));
		// events and seen grow together, so the same index gives the final event.
		UploadServiceResponse done = events.events.get(seen.size() - 1);
		assertEquals(7, done.identity_int);
		String path = newest(ann);
		assertTrue(done.responseString.contains("\"ImagePath\":\"" + path + "\""));
		Notification n = shadowOf(events.manager).getNotification(1);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// After a successful upload the service starts SharingService with the new path and the
		// share extras it was given.
		Intent share = shadowOf(app).getNextStartedService();
		assertEquals(path, share.getStringExtra(SharingService.IMAGE_URL));
		assertEquals("In the background", share.getStringExtra(SharingService.DESCRIPTION));
		assertTrue(share.getBooleanExtra(SharingService.FACEBOOK_ENABLE, false));
		assertArrayEquals(jpeg, served(path));
		// The temp file is deleted once the upload succeeds.
		assertFalse(file.exists());
		// Desc was sent form-encoded, with pluses, and the server stores it with spaces.
		assertTrue(call(R.string.GetUserImageList, ann, ann, 1, 1).contains("\"Descript\":\"In the background\""));
	}
}
