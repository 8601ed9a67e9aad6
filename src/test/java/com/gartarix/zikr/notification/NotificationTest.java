/*
 * Checks the notification list behind the main screen's drawer: paging, answers to friend
 * requests, and where taps and name links lead. Each test registers fresh users and creates
 * notifications with call, upload or befriend. Then open shows the list and waits for the expected
 * row count. row maps an adapter position to a visible child, so off-screen rows must be scrolled
 * into view first.
 */
package com.gartarix.zikr.notification;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartarix.zikr.AppTest;
import com.gartarix.zikr.R;
import com.gartarix.zikr.home.ProfileActivity;
import com.gartarix.zikr.image.ImageDetailActivity;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The notification list of MainActivity's drawer. */
public class NotificationTest extends AppTest {

	/**
	 * Numbers the registered addresses n1, n2 and on; it is static so they stay unique across test
	 * methods, since JUnit makes a new instance for each test.
	 */
	private static int emails;
	/**
	 * Set by open; the refresh test searches it, so open must run first.
	 */
	private View fragmentView;

	/** Signs the user in, starts the main screen and opens its "Notification" drawer item. */
	private ListView open(int me, int rows) {
		fragmentView = drawerItem(me, 1, NotificationListActivity.class);
		ListView list = fragmentView.findViewById(R.id.listMessageConverstion);
		// The count includes the pending row shown while more pages may follow; also waiting for a
		// laid-out child keeps row from finding nothing.
		waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() > 0);
		idle(50);
		return list;
	}

	private int user(String first, String last) throws Exception {
		return register(first, last, "n" + ++emails + "@example.com", "secret1");
	}

	private static View row(ListView list, int position) {
		// getChildAt counts visible children only, hence the shift; for an off-screen row it gives
		// null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(ListView list, int position) {
		// Non-breaking spaces become plain ones, so assertions can use ordinary text.
		return ((TextView) row(list, position).findViewById(R.id.notificationListMessage)).getText().toString().replace('\u00a0', ' ').trim();
	}

	private void click(ListView list, int position, int button) {
		row(list, position).findViewById(button).performClick();
	}

	@Test
	public void listPagesByThirtyAndRefreshStartsAgainAtPageOne() throws Exception {
		int me = user("Ann", "Lee");
		// 31 requests, one over a page of 30; No31 shows first.
		for (int i = 1; i <= 31; i++)
			call(R.string.SendFriendRequest, user("Bob", "No" + i), me);
		ListView list = open(me, 31); // 30 rows and the pending row
		assertEquals("Bob No31 wants to be your friend", text(list, 0));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.linearRequest).getVisibility());
		// Scrolls half a screen at a time until position 30 shows; the pending row there loads
		// page two, which holds only No1.
		for (int k = 0; k < 40 && list.getLastVisiblePosition() < 30; k++) {
			list.scrollListBy(list.getHeight() / 2);
			idle(50);
		}
		waitFor(() -> list.getLastVisiblePosition() == 30 && text(list, 30).equals("Bob No1 wants to be your friend"));
		assertEquals(31, list.getAdapter().getCount()); // no pending row after a short page

		call(R.string.SendFriendRequest, user("Cy", "New"), me);
		SwipeRefreshLayout pull = fragmentView.findViewById(R.id.ptr);
		pull.setRefreshing(true);
		// Runs SwipeRefreshLayout's private listener through reflection, as a finished pull would;
		// calling setRefreshing(true) first lets the wait below see the refresh end.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh(); // as the end of a pull calls it
		list.setSelection(0);
		waitFor(() -> !pull.isRefreshing());
		idle(50);
		assertEquals("Cy New wants to be your friend", text(list, 0));
		// There are 32 requests now: page one holds Cy New and No31 to No3, plus the pending row.
		assertEquals(31, list.getAdapter().getCount()); // page 1 again, more to come
	}

	@Test
	public void friendRequestRowsAcceptAndReject() throws Exception {
		int me = user("Ann", "Lee");
		int bob = user("Bob", "Ray"), cid = user("Cid", "Moe"), dan = user("Dan", "Fox");
		// Sent Bob, Cid, Dan, so newest first gives Dan at 0, Cid at 1 and Bob at 2.
		for (int from : new int[] { bob, cid, dan })
			call(R.string.SendFriendRequest, from, me);
		ListView list = open(me, 3);
		// Dan's request goes away on the server (he blocks Ann): accepting his row fails and changes nothing.
		call(R.string.BlockUnblockUser, dan, me, true);
		click(list, 0, R.id.btn_notif_frnd_accept);
		// A fixed idle, not waitFor, since nothing on screen should change.
		idle(300);
		assertEquals("Dan Fox wants to be your friend", text(list, 0));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.linearRequest).getVisibility());

		click(list, 1, R.id.btn_notif_frnd_reject);
		waitFor(() -> list.getAdapter().getCount() == 2);
		idle(50);
		assertTrue(call(R.string.AcceptFriendRequest, me, cid).contains("\"Status\":0")); // request gone
		// Bob's row moved up into Cid's place; its accept must answer Bob.
		click(list, 1, R.id.btn_notif_frnd_accept);
		waitFor(() -> text(list, 1).equals("Bob Ray is now your friend"));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.linearRequest).getVisibility());
		String friends = call(R.string.GetUserFriends, me, 1, 10);
		// The trailing comma stops id 1 from matching inside 12.
		assertTrue(friends.contains("\"ID\":" + bob + ","));
		assertFalse(friends.contains("\"ID\":" + cid + ","));
	}

	@Test
	public void eachAnswerChangesTheRowThatWasTapped() throws Exception {
		int me = user("Ann", "Lee");
		call(R.string.SendFriendRequest, user("Bob", "Ray"), me);
		call(R.string.SendFriendRequest, user("Cid", "Moe"), me);
		ListView list = open(me, 2);
		click(list, 0, R.id.btn_notif_frnd_accept); // Cid's, and Bob's before Cid's answer came
		click(list, 1, R.id.btn_notif_frnd_reject);
		// One row is left, Cid's friend notice: each reply changed the row it was tapped on,
		// whatever sits at that position later.
		waitFor(() -> list.getAdapter().getCount() == 1 && text(list, 0).equals("Cid Moe is now your friend"));
	}

	@Test
	public void tapsAndNameLinksOpenPictureProfileAndMembers() throws Exception {
		int me = user("Ann", "Lee");
		int cid = user("Cid", "Moe"), dan = user("Dan", "Fox"), eve = user("Eve", "Ng");
		upload(me, "mine", true, "", 8, 8); // picture 1
		befriend(cid, me);
		upload(cid, "his", true, "", 8, 8); // picture 2: Ann, his friend, is told
		// Three comments on picture 1: the notice names the latest commenter and counts the other
		// two.
		for (int who : new int[] { cid, dan, eve })
			call(R.string.AddComment, who, 1, "nice");
		ListView list = open(me, 3);
		assertEquals("Eve Ng and 2 others commented on your picture", text(list, 0));
		assertEquals("Cid Moe posted a new picture", text(list, 1));
		assertEquals("Cid Moe is now your friend", text(list, 2));

		// The comment row opens picture 1 at its comments, the picture row opens picture 2 with no
		// action, and the friend row opens Cid's profile.
		Intent i = tap(list, 0);
		assertEquals(ImageDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("action_redirect_to_comment", i.getAction());
		assertEquals(1, i.getIntExtra("ImageID", 0));
		i = tap(list, 1);
		assertEquals(ImageDetailActivity.class.getName(), i.getComponent().getClassName());
		assertNull(i.getAction());
		assertEquals(2, i.getIntExtra("ImageID", 0));
		i = tap(list, 2);
		assertEquals(ProfileActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(cid, i.getIntExtra("profileId", 0));

		TextView message = row(list, 0).findViewById(R.id.notificationListMessage);
		Spanned spanned = (Spanned) message.getText();
		// Eve's name opens her profile; the others link opens the members screen with Dan's and
		// Cid's ids joined by a bar.
		ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		links[0].onClick(message);
		i = nextStarted();
		assertEquals(ProfileActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(eve, i.getIntExtra("profileId", 0));
		links[1].onClick(message);
		i = nextStarted();
		assertEquals(OtherMemberActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(dan + "|" + cid, i.getStringExtra(OtherMemberActivity.OTHER_IDS));
		OtherMemberActivity others = start(OtherMemberActivity.class, i);
		ListView members = others.findViewById(R.id.listMessageConverstion);
		waitFor(() -> members.getAdapter().getCount() == 2);
		up(others);
	}

	private Intent tap(ListView list, int position) {
		// Clicks the row at its adapter position, then returns the intent that click started.
		list.performItemClick(row(list, position), position, 0);
		return nextStarted();
	}
}
