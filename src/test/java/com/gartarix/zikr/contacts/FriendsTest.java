/*
 * Tests the Friends drawer page against the stub server. Users are registered through the
 * Registration call, each with its own generated e-mail address, and friendships and requests are
 * set up with server calls. The tests then drive the friend list, whose second page loads on
 * scroll, and the search list, where each row shows buttons that match its relation to the user.
 * Rows are found through their adapter positions, and results are checked both on screen and
 * through server replies.
 */
package com.gartarix.zikr.contacts;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.gartarix.zikr.AppTest;
import com.gartarix.zikr.R;
import com.gartarix.zikr.home.ProfileActivity;
import com.gartarix.zikr.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The "Friends" drawer item with its friend list and its search. */
public class FriendsTest extends AppTest {

	private static int emails;
	private View contacts;

	@After
	public void signOutOfFacebook() {
		// Clears the Facebook test user so that later tests do not see Facebook friends.
		Session.setTestUser(null, null);
	}

	private int user(String first, String last, String facebookId) throws Exception {
		// The password goes in the POST body; the remaining values fill the Registration address.
		String reply = post("Pwd=secret1", R.string.Registration, first, last, "", "", "f" + ++emails + "@example.com", 1,
				facebookId, "", "Android", "");
		return Integer.parseInt(reply.replaceAll("(?s).*\"ID\":(\\d+).*", "$1"));
	}

	/** Signs the user in, starts the main screen and opens its "Friends" drawer item. */
	private ListView open(int me, int list) {
		contacts = drawerItem(me, 2, ContactsFragment.class);
		return contacts.findViewById(list);
	}

	private static View row(ListView list, int position) {
		// Turns an adapter position into a child index; gives null for a row that is not laid out.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String name(ListView list, int position, int id) {
		View row = row(list, position);
		// Gives "" for a row that is not laid out, so a waitFor keeps polling instead of failing.
		return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean shows(ListView list, int position, int id) {
		// The row must be laid out, since its view is used directly.
		return row(list, position).findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void friendListPagesAndUnfriendsTheCheckedOnes() throws Exception {
		int me = user("Ann", "Lee", "");
		int[] friends = new int[13];
		for (int i = 0; i < 13; i++)
			befriend(friends[i] = user("Bob", "No" + (char) ('a' + i), ""), me);
		ListView list = open(me, R.id.listUserFriends);
		waitFor(() -> list.getAdapter().getCount() == 13 && list.getChildCount() > 0); // 12 and the pending row
		assertEquals("Bob Noa", name(list, 0, R.id.textFirstName));
		// Scrolls half a screen at a time, at most 40 times, until row 12 is shown, which loads
		// the second page.
		for (int k = 0; k < 40 && list.getLastVisiblePosition() < 12; k++) {
			list.scrollListBy(list.getHeight() / 2);
			idle(50);
		}
		waitFor(() -> list.getLastVisiblePosition() == 12 && name(list, 12, R.id.textFirstName).equals("Bob Nom"));
		list.setSelection(0);
		idle(50);

		View unfriend = contacts.findViewById(R.id.btnUnFriend);
		row(list, 2).findViewById(R.id.checkFirstName).performClick();
		assertEquals(View.VISIBLE, unfriend.getVisibility());
		// Unchecking the only checked row hides the unfriend button again.
		row(list, 2).findViewById(R.id.checkFirstName).performClick(); // changed her mind
		assertEquals(View.GONE, unfriend.getVisibility());
		row(list, 0).findViewById(R.id.checkFirstName).performClick();
		row(list, 1).findViewById(R.id.checkFirstName).performClick();
		unfriend.performClick();
		// With the first two friends gone, Bob Noc moves to the top.
		waitFor(() -> list.getAdapter().getCount() == 11 && name(list, 0, R.id.textFirstName).equals("Bob Noc"));
		assertEquals(View.GONE, unfriend.getVisibility());
		String left = call(R.string.GetUserFriends, me, 1, 20);
		// The trailing comma stops an id from also matching a longer id that starts with it, such
		// as 1 inside 12.
		assertFalse(left.contains("\"ID\":" + friends[0] + ","));
		assertFalse(left.contains("\"ID\":" + friends[1] + ","));
		assertTrue(left.contains("\"ID\":" + friends[2] + ","));

		// Tapping the first row, now friend 2, opens that friend's profile.
		list.performItemClick(row(list, 0), 0, 0);
		Intent profile = nextStarted();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(friends[2], profile.getIntExtra("profileId", 0));
	}

	@Test
	public void searchByEmailAndNameWithTheFriendActions() throws Exception {
		int me = user("Ann", "Lee", "");
		int zoe = user("Zoe", "Ray", ""), yan = user("Yan", "Ray", ""), xia = user("Xia", "Ray", "");
		int wes = user("Wes", "Ray", ""), vic = user("Vic", "Ray", "");
		befriend(zoe, me);
		call(R.string.SendFriendRequest, me, yan);
		call(R.string.SendFriendRequest, xia, me);
		call(R.string.SendFriendRequest, vic, me);
		befriend(wes, zoe);
		ListView list = open(me, R.id.listUserFriends);
		contacts.findViewById(R.id.btnSearch).performClick();
		idle(50);
		ListView found = contacts.findViewById(R.id.listSearchFriends);
		// People you may know: Wes, a friend of a friend, then the pending requests.
		waitFor(() -> found.getAdapter().getCount() == 4 && name(found, 0, R.id.txtFirstNameandLast).equals("Wes Ray"));
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.textViewSuggestedFriends).getVisibility());

		EditText box = contacts.findViewById(R.id.edtSearchView);
		// Xia is third from last to register, before Wes and Vic, so her address is f(emails - 2).
		box.setText("f" + (emails - 2) + "@example.com"); // Xia's e-mail, pasted
		box.onEditorAction(EditorInfo.IME_ACTION_GO);
		waitFor(() -> found.getAdapter().getCount() == 1 && name(found, 0, R.id.txtFirstNameandLast).equals("Xia Ray"));
		assertEquals(View.GONE, contacts.findViewById(R.id.textViewSuggestedFriends).getVisibility());

		box.setText("nobody");
		box.onEditorAction(EditorInfo.IME_ACTION_GO);
		waitFor(() -> contacts.findViewById(R.id.textViewNoItems).getVisibility() == View.VISIBLE);

		box.setText("ray");
		box.onEditorAction(EditorInfo.IME_ACTION_GO);
		// "ray" matches all five Rays, in the order Vic, Wes, Xia, Yan, Zoe.
		waitFor(() -> found.getAdapter().getCount() == 5 && found.getVisibility() == View.VISIBLE
				&& name(found, 0, R.id.txtFirstNameandLast).equals("Vic Ray"));
		// Vic and Xia asked Ann, Wes is a stranger, Ann asked Yan, Zoe is her friend.
		assertTrue(shows(found, 0, R.id.linearHorizo));
		assertTrue(shows(found, 1, R.id.btnAddFriend));
		assertTrue(shows(found, 3, R.id.btnRequestSent));
		assertTrue(shows(found, 4, R.id.btnUnfriend));
		act(found, 0, R.id.btnAcceptFriend, "Request accepted successfully.", R.id.btnUnfriend);
		act(found, 1, R.id.btnAddFriend, "Request sent", R.id.btnRequestSent);
		act(found, 2, R.id.btnRejectFriend, "Request rejected successfully.", R.id.btnAddFriend);
		act(found, 4, R.id.btnUnfriend, "Unfriend successfully.", R.id.btnAddFriend);
		// After Zoe blocks Ann, Ann's friend request to her fails and the add button stays.
		call(R.string.BlockUnblockUser, zoe, me, true);
		act(found, 4, R.id.btnAddFriend, "Request failure.Try again.", R.id.btnAddFriend);
		// Wes can accept the request Ann sent from row 1, while Xia's request, rejected from row
		// 2, can no longer be accepted.
		assertTrue(call(R.string.AcceptFriendRequest, wes, me).contains("\"Status\":1"));
		assertTrue(call(R.string.AcceptFriendRequest, me, xia).contains("\"Status\":0"));

		// Ann's friends are now Vic, accepted at row 0, and Wes.
		contacts.findViewById(R.id.btnFriends).performClick();
		idle(50);
		ListView friends = contacts.findViewById(R.id.listUserFriends);
		waitFor(() -> friends != null && friends.getAdapter().getCount() == 2 && name(friends, 1, R.id.textFirstName).equals("Wes Ray"));
		assertEquals("Vic Ray", name(friends, 0, R.id.textFirstName));
	}

	@Test
	public void eachAnswerChangesTheRowThatWasTapped() throws Exception {
		int me = user("Ann", "Lee", "");
		user("Uma", "Dee", "");
		user("Ula", "Dee", "");
		open(me, R.id.listUserFriends);
		contacts.findViewById(R.id.btnSearch).performClick();
		idle(50);
		ListView found = contacts.findViewById(R.id.listSearchFriends);
		EditText box = contacts.findViewById(R.id.edtSearchView);
		box.setText("dee");
		box.onEditorAction(EditorInfo.IME_ACTION_GO);
		waitFor(() -> found.getAdapter().getCount() == 2 && found.getChildCount() == 2 && found.getVisibility() == View.VISIBLE);
		row(found, 0).findViewById(R.id.btnAddFriend).performClick(); // and the next before its answer came
		row(found, 1).findViewById(R.id.btnAddFriend).performClick();
		// Each answer updates the row that was tapped, even though the second tap came before the
		// first answer.
		waitFor(() -> shows(found, 0, R.id.btnRequestSent) && shows(found, 1, R.id.btnRequestSent));
	}

	/** Clicks the row's button; the server's answer shows as a toast and the row's new button. */
	private void act(ListView list, int position, int button, String toast, int shown) {
		// Clears earlier toasts so that waitForToast sees only this click's answer.
		ShadowToast.reset();
		row(list, position).findViewById(button).performClick();
		waitForToast(toast);
		idle(50);
		assertTrue(shows(list, position, shown));
	}

	@Test
	public void peopleYouMayKnowStartWithFacebookFriends() throws Exception {
		int me = user("Ann", "Lee", "fb-ann");
		int kim = user("Kim", "Fb", "fb-kim"), lou = user("Lou", "Fb", "fb-lou");
		user("Max", "Stranger", "fb-max");
		new PreferenceUtil(app).setFaceBookDetails(app, "fb-ann");
		// Kim and Lou have accounts, fb-none has none, and Max is not a Facebook friend.
		Session.setTestUser(Map.of("id", "fb-ann", "first_name", "Ann"), Arrays.asList("fb-kim", "fb-lou", "fb-none"));
		open(me, R.id.listUserFriends);
		contacts.findViewById(R.id.btnSearch).performClick();
		idle(50);
		ListView found = contacts.findViewById(R.id.listSearchFriends);
		// Only the two Facebook friends with accounts are suggested.
		waitFor(() -> found.getAdapter().getCount() == 2 && name(found, 1, R.id.txtFirstNameandLast).equals("Lou Fb"));
		assertEquals("Kim Fb", name(found, 0, R.id.txtFirstNameandLast));
		assertTrue(shows(found, 0, R.id.btnAddFriend));
	}
}
