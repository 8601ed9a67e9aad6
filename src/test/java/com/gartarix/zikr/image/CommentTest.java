/*
 * Drives a picture's comment list, opened from ImageDetailActivity, and checks that the detail's
 * comment count follows changes. Activities are built with ActivityController, so the detail can
 * be paused behind the comments and resumed afterwards, as the app's back stack would. Comments
 * are read by building each row through the adapter. The first test covers paging in of older
 * comments and posting a new one. The second covers who may delete a comment and opening the
 * writer's profile. It also opens the detail through the notification action, which opens the
 * comments by itself.
 */
package com.gartarix.zikr.image;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartarix.zikr.AppTest;
import com.gartarix.zikr.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The comments of a picture, opened from its detail screen, whose count follows them. */
public class CommentTest extends AppTest {

	/**
	 * Static counter so every registered user gets a distinct email, across both tests as well.
	 */
	private static int n;
	/**
	 * The comment screen's controller, set by comments and used by back to pause it.
	 */
	private ActivityController<ImageCommentActivity> open;

	private int user(String first) throws Exception {
		return register(first, "Ray", first + ++n + "@example.com", "secret1");
	}

	/** The detail screen; with the action a comment notification gives it, it opens the comments itself. */
	private ActivityController<ImageDetailActivity> detail(int viewer, int picture, String action) {
		signIn(viewer, "viewer@example.com");
		ActivityController<ImageDetailActivity> c = Robolectric.buildActivity(ImageDetailActivity.class,
				new Intent(app, ImageDetailActivity.class).setAction(action).putExtra(ImageDetailActivity.IMAGE_ID, picture)).setup();
		waitFor(() -> c.get().arrayList != null);
		return c;
	}

	/** Taps the count on the detail screen unless it opened the comments itself; the detail goes behind them. */
	private ImageCommentActivity comments(ActivityController<ImageDetailActivity> detail) {
		if (detail.get().getIntent().getAction() == null)
			detail.get().findViewById(R.id.imageCommmentNumber).performClick();
		Intent i = nextStarted();
		assertEquals(ImageCommentActivity.class.getName(), i.getComponent().getClassName());
		detail.pause();
		open = Robolectric.buildActivity(ImageCommentActivity.class, i).setup();
		ImageCommentActivity a = open.get();
		waitFor(() -> a.adapter.getCount() > 0);
		return a;
	}

	/** Once the server has answered, Back from the comments to the detail screen; returns its comment count. */
	private String back(ActivityController<ImageDetailActivity> detail) {
		waitFor(() -> EventBus.getDefault().getStickyEvent(ImageCommentActivity.EventAsyncComment.class) != null);
		open.get().onBackPressed();
		open.pause();
		detail.resume();
		return ((TextView) detail.get().findViewById(R.id.imageCommmentNumber)).getText().toString();
	}

	/**
	 * Builds a fresh row with no view to reuse, so positions that are off screen can be read too.
	 */
	private static View row(ImageCommentActivity a, int position) {
		ListView l = a.findViewById(R.id.listComment);
		return l.getAdapter().getView(position, null, l);
	}

	private static String texts(ImageCommentActivity a) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.adapter.getCount(); i++)
			b.append(((TextView) row(a, i).findViewById(R.id.notificationMessage)).getText()).append(' ');
		return b.toString().trim();
	}

	/**
	 * One character per row: x where the delete icon is visible, - where it is not.
	 */
	private static String deletable(ImageCommentActivity a) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.adapter.getCount(); i++)
			b.append(row(a, i).findViewById(R.id.imgCommentDelete).getVisibility() == View.VISIBLE ? 'x' : '-');
		return b.toString();
	}

	@Test
	public void commentsPageInAndPostedOneCountsOnDetail() throws Exception {
		int ann = user("Ann"), bob = user("Bob"), cid = user("Cid");
		int pic = Integer.parseInt(upload(ann, "Sunset", true, "", 40, 30).replaceAll("(?s).*\"ID\":(\\d+).*", "$1"));
		// Even numbers come from ann and odd ones from cid, giving 12 comments, c1 to c12.
		for (int i = 1; i <= 12; i++)
			call(R.string.AddComment, i % 2 == 0 ? ann : cid, pic, "c" + i);
		ActivityController<ImageDetailActivity> d = detail(bob, pic, null);
		assertEquals("12", ((TextView) d.get().findViewById(R.id.imageCommmentNumber)).getText().toString());
		ImageCommentActivity a = comments(d);
		ListView list = a.findViewById(R.id.listComment);
		// The first page holds the 10 newest comments, newest first.
		assertEquals("c12 c11 c10 c9 c8 c7 c6 c5 c4 c3", texts(a));
		// Selecting the last loaded row fetches the remaining two, bringing both the adapter and
		// the list to 12.
		list.setSelection(9);
		waitFor(() -> a.adapter.getCount() == 12 && list.getAdapter().getCount() == 12);
		assertTrue(texts(a).endsWith("c4 c3 c2 c1"));

		EditText field = a.findViewById(R.id.edtCommentPost);
		// The send button is enabled only while the field has text.
		assertFalse(a.findViewById(R.id.btnComment).isEnabled());
		field.setText("Warm light & calm sea");
		assertTrue(a.findViewById(R.id.btnComment).isEnabled());
		a.findViewById(R.id.btnComment).performClick();
		waitFor(() -> a.adapter.getCount() == 13);
		// The posted comment is added at the top under the viewer's name, the field is cleared,
		// and the detail count becomes 13.
		assertEquals("Warm light & calm sea", a.adapter.getItem(0).Descipt);
		assertEquals("Bob Ray", ((TextView) row(a, 0).findViewById(R.id.textname)).getText().toString());
		assertEquals("", field.getText().toString());
		assertEquals("13", back(d));
	}

	@Test
	public void onlyWriterOrPictureOwnerDeletesAndCountFollows() throws Exception {
		int ann = user("Ann"), bob = user("Bob"), cid = user("Cid");
		int pic = Integer.parseInt(upload(ann, "Sunset", true, "", 40, 30).replaceAll("(?s).*\"ID\":(\\d+).*", "$1"));
		call(R.string.AddComment, cid, pic, "by-cid");
		call(R.string.AddComment, bob, pic, "by-bob");
		call(R.string.AddComment, ann, pic, "by-ann");
		ActivityController<ImageDetailActivity> d = detail(bob, pic, null);
		ImageCommentActivity a = comments(d);
		// The list reads newest first: by-ann, by-bob, by-cid. As bob, only his own comment in the
		// middle can be deleted.
		assertEquals("-x-", deletable(a));
		row(a, 2).findViewById(R.id.imageUser).performClick();
		assertEquals(cid, nextStarted().getIntExtra("profileId", 0));
		// Deleting bob's comment leaves two, and the detail count follows to 2.
		row(a, 1).findViewById(R.id.imgCommentDelete).performClick();
		assertEquals("by-ann by-cid", texts(a));
		assertEquals("2", back(d));
		// The first detail is paused before the owner's detail is built.
		d.pause();

		ActivityController<ImageDetailActivity> owner = detail(ann, pic, "action_redirect_to_comment");
		ImageCommentActivity o = comments(owner);
		assertEquals("by-ann by-cid", texts(o));
		// The picture's owner may delete every comment. Deleting by-cid leaves a count of 1.
		assertEquals("xx", deletable(o));
		row(o, 1).findViewById(R.id.imgCommentDelete).performClick();
		assertEquals("1", back(owner));
	}
}
