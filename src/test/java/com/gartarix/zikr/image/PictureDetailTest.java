/*
 * Drives ImageDetailActivity for a signed-in viewer. It covers sending one review, the owner's
 * per-kind review counts and reviewer lists, and the report dialog opened by a long press. It also
 * covers the owner's long-press menu: set as profile picture, save to storage, re-share and
 * delete. Pictures and comments are made through the helpers, and results are checked in views,
 * toasts, started intents and the server's replies. closedBeforeReply holds back AsyncTask work so
 * a dialog can be closed before its request finishes. Two checks use this to show that the report
 * and the delete still take effect.
 */
package com.gartarix.zikr.image;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.gartarix.zikr.AppTest;
import com.gartarix.zikr.R;
import com.gartarix.zikr.capture.UploadCapturedImageActivity;
import com.gartarix.zikr.home.ProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture detail with its reviews, the report dialog and the owner's menu. */
public class PictureDetailTest extends AppTest {

	/**
	 * Static counter that keeps registered emails distinct across tests.
	 */
	private static int n;

	private int user(String first) throws Exception {
		return register(first, "Lee", first + ++n + "@example.com", "secret1");
	}

	private int picture(int owner, String desc) throws Exception {
		// Uploads a public 40x30 picture and takes the digits after "ID": from the reply as its
		// id.
		return Integer.parseInt(upload(owner, desc, true, "", 40, 30).replaceAll("(?s).*\"ID\":(\\d+).*", "$1"));
	}

	/** The detail screen as the lobby opens it, for the signed-in viewer, with the picture loaded. */
	private ImageDetailActivity detail(int viewer, int picture) {
		signIn(viewer, "viewer@example.com");
		ImageDetailActivity a = start(ImageDetailActivity.class,
				new Intent(app, ImageDetailActivity.class).putExtra(ImageDetailActivity.IMAGE_ID, picture));
		waitFor(() -> a.arrayList != null);
		return a;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Red, yellow and green selection states joined as text. For example, "falsefalsetrue" means
	 * only green is selected.
	 */
	private static String selected(android.app.Activity a) {
		return "" + a.findViewById(R.id.imgZickrRedResponse).isSelected() + a.findViewById(R.id.imgZickrYellowResponse).isSelected()
				+ a.findViewById(R.id.imgZickrGreenResponse).isSelected();
	}

	/** The names on the list of reviewers opened with the intent, once its one page has come. */
	private String reviewerNames(Intent list, ListView[] shown) {
		ShowGivenReviewActivity s = start(ShowGivenReviewActivity.class, list);
		ListView l = shown[0] = s.findViewById(R.id.listMessageConverstion);
		waitFor(() -> l.getAdapter().getCount() == s.adapter.getCount() && s.adapter.getCount() > 0);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.adapter.getCount(); i++)
			b.append(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.txt_review_username)).getText()).append(';');
		up(s);
		return b.toString();
	}

	@Test
	public void viewerSendsReviewAndOwnerListsReviewersByKind() throws Exception {
		int ann = user("Ann"), bob = user("Bob"), cid = user("Cid");
		int pic = picture(ann, "Sunset");
		call(R.string.AddComment, cid, pic, "Nice");
		ImageDetailActivity b = detail(bob, pic);
		// Owner name, description, comment count (the one comment by cid) and review count (none
		// yet).
		assertEquals("Ann Lee|Sunset|1|0", text(b, R.id.txtImageHolderName) + "|" + text(b, R.id.txtImageDesciption) + "|"
				+ text(b, R.id.imageCommmentNumber) + "|" + text(b, R.id.imageReview));
		assertEquals(View.VISIBLE, b.findViewById(R.id.linearCheckResponse).getVisibility());
		b.findViewById(R.id.imgZickrGreenResponse).performClick();
		waitForToast("Zickr sent");
		// After sending green, only green stays selected and the review count becomes 1.
		assertEquals("falsefalsetrue", selected(b));
		assertEquals("1", text(b, R.id.imageReview));
		// Clears the recorded toasts, so the next wait needs a new "Zickr sent".
		ShadowToast.reset();
		detail(cid, pic).findViewById(R.id.imgZickrRedResponse).performClick();
		waitForToast("Zickr sent");

		ImageDetailActivity a = detail(ann, pic);
		// The owner sees one red (cid), no yellow and one green (bob), 2 in all.
		assertEquals("1/0/1 2", text(a, R.id.txtRedCount) + "/" + text(a, R.id.txtYellowCount) + "/"
				+ text(a, R.id.txtGreenCount) + " " + text(a, R.id.imageReview));
		a.findViewById(R.id.txtGreenCount).performClick();
		Intent green = nextStarted();
		// The green count opens the reviewer list with REVIEW_ID 3; the whole review area opens it
		// with 0.
		assertEquals(3, green.getIntExtra(ShowGivenReviewActivity.REVIEW_ID, -1));
		ListView[] l = new ListView[1];
		assertEquals("Bob Lee;", reviewerNames(green, l));
		a.findViewById(R.id.relativeReview).performClick();
		Intent all = nextStarted();
		assertEquals(0, all.getIntExtra(ShowGivenReviewActivity.REVIEW_ID, -1));
		// All reviewers, newest first. Tapping row 1, bob, opens his profile.
		assertEquals("Cid Lee;Bob Lee;", reviewerNames(all, l));
		l[0].performItemClick(l[0].getAdapter().getView(1, null, l[0]), 1, 0);
		Intent profile = nextStarted();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(bob, profile.getIntExtra("profileId", 0));
		up(a);
	}

	@Test
	public void reviewIsSentOnceAndNeverOnOwnPicture() throws Exception {
		int ann = user("Ann"), bob = user("Bob");
		int pic = picture(ann, "Sunset");
		ImageDetailActivity b = detail(bob, pic);
		// Before any review, all three buttons show as selected.
		assertEquals("truetruetrue", selected(b));
		b.findViewById(R.id.imgZickrYellowResponse).performClick();
		waitForToast("Zickr sent");
		// A second review is refused with a toast and leaves the yellow choice as it was.
		b.findViewById(R.id.imgZickrRedResponse).performClick();
		assertEquals("Zickr already sent", ShadowToast.getTextOfLatestToast());
		assertEquals("falsetruefalse", selected(b));

		// A freshly opened detail keeps the sent review, so the refusal does not depend on the
		// first screen's state.
		ImageDetailActivity again = detail(bob, pic);
		assertEquals("falsetruefalse", selected(again));
		again.findViewById(R.id.imgZickrGreenResponse).performClick();
		assertEquals("Zickr already sent", ShadowToast.getTextOfLatestToast());

		// The owner gets the counts, not the buttons; a kind nobody chose opens no list.
		ImageDetailActivity a = detail(ann, pic);
		assertEquals(View.GONE, a.findViewById(R.id.linearCheckResponse).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearResponseCount).getVisibility());
		// Clears earlier intents, so a null below means this click started nothing.
		shadowOf(app).clearNextStartedActivities();
		a.findViewById(R.id.txtRedCount).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		// Nobody else gets the list of reviewers.
		b.findViewById(R.id.relativeReview).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void reportNeedsCategoryAndOtherNeedsTextAndIsSentOnce() throws Exception {
		int ann = user("Ann"), bob = user("Bob");
		int pic = picture(ann, "Sunset"), pic2 = picture(ann, "Beach");
		ImageDetailActivity b = detail(bob, pic);
		DialogReportImage r = reportDialog(b);
		// Nothing is sent (no reply, no toast) without a category, nor for "Other" without a text.
		r.getView().findViewById(R.id.btnReportAbuse).performClick();
		// Child 4 is "Other", which shows the text field. The first send, with no category, and
		// the second, with empty text, must both do nothing.
		r.radioGroup.getChildAt(4).performClick();
		assertEquals("Other", ((TextView) r.radioGroup.getChildAt(4)).getText());
		assertEquals(View.VISIBLE, r.editText.getVisibility());
		r.getView().findViewById(R.id.btnReportAbuse).performClick();
		idle(300);
		assertNull(ShadowToast.getTextOfLatestToast());
		r.editText.setText("Taken from my page & cropped");
		r.getView().findViewById(R.id.btnReportAbuse).performClick();
		waitForToast("Reported");
		idle(50);
		// After a report the dialog's fragment is gone. Another long press, even on a newly opened
		// detail, only says "Already reported", and the server flags it.
		assertNull(b.getSupportFragmentManager().findFragmentByTag("reportImage"));
		b.findViewById(R.id.imageView).performLongClick();
		assertEquals("Already reported", ShadowToast.getTextOfLatestToast());
		assertTrue(call(R.string.GetImageDetailByID, bob, pic).contains("\"IsAlreadyReported\":true"));
		ShadowToast.reset();
		detail(bob, pic).findViewById(R.id.imageView).performLongClick();
		assertEquals("Already reported", ShadowToast.getTextOfLatestToast());

		// Leaving "Other" for another category hides the text and sends without it.
		DialogReportImage r2 = reportDialog(detail(bob, pic2));
		// Choosing another category after "Other" hides the field, and the report is sent.
		r2.radioGroup.getChildAt(4).performClick();
		r2.radioGroup.getChildAt(3).performClick();
		assertEquals(View.GONE, r2.editText.getVisibility());
		r2.getView().findViewById(R.id.btnReportAbuse).performClick();
		waitForToast("Reported");

		// A report whose dialog was closed before the reply still counts, with no toast to show.
		ShadowToast.reset();
		// A third user reports the first picture through a dialog that is closed before the reply.
		// The report must still set isAlreadyAbused, with no toast.
		ImageDetailActivity c = detail(user("Cid"), pic);
		DialogReportImage r3 = reportDialog(c);
		closedBeforeReply(r3, () -> {
			r3.radioGroup.getChildAt(0).performClick();
			r3.getView().findViewById(R.id.btnReportAbuse).performClick();
		});
		waitFor(() -> c.imageOption.isAlreadyAbused);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Taps in the dialog, closes it as Back does before the server's reply is read, then lets the reply come. */
	private void closedBeforeReply(DialogFragment dialog, Runnable taps) {
		// AsyncTask work is queued here instead of run, so the dialog can be cancelled first. The
		// normal executor is restored before the queued tasks run, so any work they start runs at
		// once.
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		taps.run();
		dialog.getDialog().cancel();
		idle(20);
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
	}

	private DialogReportImage reportDialog(ImageDetailActivity a) {
		View image = a.findViewById(R.id.imageView);
		// A real down and up with the long-press timeout between them. This must open the report
		// dialog and not the tap's full-screen picture.
		long down = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle(ViewConfiguration.getLongPressTimeout() + 50); // the finger is held, then lifted
		image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		idle(20);
		assertNull(shadowOf(app).getNextStartedActivity()); // no full-screen picture over the dialog
		DialogReportImage r = (DialogReportImage) a.getSupportFragmentManager().findFragmentByTag("reportImage");
		// Waits until the dialog has laid out its five categories.
		waitFor(() -> r.radioGroup.getChildCount() == 5);
		return r;
	}

	private DialogImageLongMenuOption menu(ImageDetailActivity a) {
		// For the owner, the long press opens the menu under the same "reportImage" tag.
		a.findViewById(R.id.imageView).performLongClick();
		idle(20);
		return (DialogImageLongMenuOption) a.getSupportFragmentManager().findFragmentByTag("reportImage");
	}

	@Test
	public void ownerMenuSetsProfilePictureSavesReSharesAndDeletes() throws Exception {
		int ann = user("Ann");
		int pic = picture(ann, "Sunset");
		ImageDetailActivity a = detail(ann, pic);
		String path = a.arrayList.get(0).ImagePath;
		menu(a).getView().findViewById(R.id.btnSetAsProiflePic).performClick();
		waitForToast("Profile picture set.");
		// Setting the profile picture makes the owner's PhotoPath equal this picture's ImagePath.
		assertTrue(call(R.string.GetUserProfile, ann, ann).contains("\"PhotoPath\":\"" + path + "\""));

		// Saving waits for mounted storage, then writes the served file and has it scanned.
		DialogImageLongMenuOption m = menu(a);
		// With storage removed, Save does nothing and the menu stays open; once it is mounted,
		// Save proceeds.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		m.getView().findViewById(R.id.btnSaveImageonDisk).performClick();
		idle(200);
		assertTrue(m.isResumed());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m.getView().findViewById(R.id.btnSaveImageonDisk).performClick();
		waitForToast("Picture Download.");
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Zickr").listFiles();
		// Exactly one file is written, byte for byte equal to the served picture, and the first
		// broadcast asks the media scanner to scan it.
		assertEquals(1, saved.length);
		try (InputStream in = new URL(path).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved[0].toPath()));
		}
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());

		// Re-share starts the upload screen with IsReShare, the picture id and its URL.
		menu(a).getView().findViewById(R.id.btnReShare).performClick();
		Intent reShare = nextStarted();
		assertEquals(UploadCapturedImageActivity.class.getName(), reShare.getComponent().getClassName());
		assertTrue(reShare.getBooleanExtra("IsReShare", false));
		assertEquals(pic, reShare.getIntExtra("ImageID", 0));
		assertEquals(path, reShare.getStringExtra(DialogImageLongMenuOption.IMAGE_URL));

		menu(a).getView().findViewById(R.id.btnDeletePicture).performClick();
		idle(20);
		// Delete asks for confirmation through a separate dialog fragment tagged
		// "generalAlertDialog".
		Dialog confirm = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("generalAlertDialog")).getDialog();
		((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("Picture deleted.");
		assertTrue(a.isFinishing());
		ShadowToast.reset();
		// Opening the deleted picture again finishes the screen with "Image no longer exists".
		assertTrue(detail(ann, pic).isFinishing());
		assertEquals("Image no longer exists", ShadowToast.getTextOfLatestToast());

		// The menu closed before the delete's reply comes: the picture is still deleted.
		EventBus.getDefault().removeStickyEvent(DialogImageLongMenuOption.EventAsyncImageDelete.class);
		ImageDetailActivity a2 = detail(ann, picture(ann, "Beach"));
		DialogImageLongMenuOption m2 = menu(a2);
		closedBeforeReply(m2, () -> {
			m2.getView().findViewById(R.id.btnDeletePicture).performClick();
			idle(20);
			Dialog confirm2 = ((DialogFragment) a2.getSupportFragmentManager().findFragmentByTag("generalAlertDialog")).getDialog();
			((android.app.AlertDialog) confirm2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(20);
		});
		waitFor(() -> EventBus.getDefault().getStickyEvent(DialogImageLongMenuOption.EventAsyncImageDelete.class) != null);
		// The server reports the second picture as deleted, although its menu closed before the
		// reply.
		assertTrue(call(R.string.GetImageDetailByID, ann, a2.arrayList.get(0).ID).contains("\"IsDeleted\":true"));
	}
}
