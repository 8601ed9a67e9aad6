/*
 * Opens ProfileActivity for another user, the way the app's screens do, with a profileId extra.
 * Each test waits for the header name before asserting. Fixtures come from register, upload,
 * befriend and call. One extra profile edit goes straight to the EditProfile URL. The first test
 * covers the header, the paged picture grid, the full-screen profile photo, sending a friend
 * request and recreation on rotation. The second covers the friend states: friend, requester on a
 * friends-only profile, and blocked. It checks which of the three friend buttons show, whether the
 * grid loads, and that a blocked profile closes with a toast.
 */
package com.gartarix.zikr.home;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartarix.zikr.AppTest;
import com.gartarix.zikr.R;
import com.gartarix.zikr.image.ImageDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Another user's profile: header, picture grid, friend states and actions, blocking, full-screen photo. */
public class ProfileTest extends AppTest {

	/** The user reached these screens by tapping, so the window is in touch mode, as on a phone. */
	@Before
	public void touchMode() {
		new Instrumentation().setInTouchMode(true);
	}

	/** Opens the profile as the app's screens do, and waits for its header. */
	private ProfileActivity open(int profileId) {
		ProfileActivity p = start(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("profileId", profileId));
		waitFor(() -> text(p, R.id.textViewFirstName).length() > 0);
		return p;
	}

	private static String text(ProfileActivity p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	/** Visibility of add friend, unfriend and request sent. */
	private static String buttons(ProfileActivity p) {
		// Joins the visibilities of add friend, unfriend and request sent. With VISIBLE as 0 and
		// GONE as 8, a state such as ADD reads "0,8,8", which lets one assertEquals check all
		// three buttons.
		return p.findViewById(R.id.imageAddFriend).getVisibility() + "," + p.findViewById(R.id.imageviewUnFirend).getVisibility()
				+ "," + p.findViewById(R.id.imageViewRequestSent).getVisibility();
	}

	private static final String ADD = View.VISIBLE + "," + View.GONE + "," + View.GONE,
			UNFRIEND = View.GONE + "," + View.VISIBLE + "," + View.GONE, SENT = View.GONE + "," + View.GONE + "," + View.VISIBLE,
			NONE = View.GONE + "," + View.GONE + "," + View.GONE;

	/**
	 * The expected message names Jo Tate, so this helper only fits the second test's friend
	 * profile.
	 */
	private void confirmUnfriend(ProfileActivity p) {
		p.findViewById(R.id.imageviewUnFirend).performClick();
		idle(50);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to unfriend Jo Tate?",
				((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private int picture(int owner, boolean isPublic) throws Exception {
		// Same ID extraction as elsewhere: the digits after "ID": in the upload reply, with an
		// empty description.
		return Integer.parseInt(upload(owner, "", isPublic, "", 8, 8).replaceAll("(?s).*\"ID\":(\\d+).*", "$1"));
	}

	@Test
	public void profileShowsHeaderPagedGridPhotoAndSendsFriendRequest() throws Exception {
		int gus = register("Gus", "Lane", "gus@example.com", "secret1");
		int hal = register("Hal", "Penn", "hal@example.com", "secret2");
		// Sets the bio and link by opening the EditProfile URL with query parameters. The stream
		// is opened and closed only so the request is sent.
		new URL(app.getString(R.string.EditProfile) + "?UserID=" + hal + "&Bio=Painter&Link=hal.example.com").openStream().close();
		picture(hal, false); // not shared: not in the grid
		int photo = 0;
		// 33 public pictures: the last id becomes the profile photo, and the count spans two
		// pages.
		for (int i = 0; i < 33; i++)
			photo = picture(hal, true);
		call(R.string.MakeProfilePicture, hal, photo);
		signIn(gus, "gus@example.com");

		ProfileActivity p = open(hal);
		assertEquals("Hal Penn", text(p, R.id.textViewFirstName));
		assertEquals("Painter", text(p, R.id.textBioURL));
		assertEquals(View.VISIBLE, p.findViewById(R.id.textBioURL).getVisibility());
		assertEquals("hal.example.com", text(p, R.id.textExternalURL));
		assertEquals(View.GONE, p.findViewById(R.id.textViewNoItems).getVisibility());
		assertEquals(ADD, buttons(p));
		GridView grid = p.findViewById(R.id.gridView);
		// 31 is a full page of 30 plus the paging row. Scrolling past position 29 fetches the last
		// 3, for 33.
		waitFor(() -> grid.getAdapter().getCount() == 31); // a page of 30 and the row that asks for more
		grid.setSelection(29);
		idle(50);
		grid.scrollListBy(600);
		waitFor(() -> grid.getAdapter().getCount() == 33);

		grid.performItemClick(grid.getChildAt(0), grid.getFirstVisiblePosition(), 0);
		Intent detail = nextStarted();
		assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
		// This assumes the 33 ids are consecutive and listed newest first, so the cell at position
		// k has id photo - k. For example, position 3 expects photo - 3.
		assertEquals(photo - grid.getFirstVisiblePosition(), detail.getIntExtra("ImageID", 0));

		p.findViewById(R.id.imageProfilePic).performClick();
		Intent full = nextStarted();
		assertEquals(ProfileImageFullScreenActivity.class.getName(), full.getComponent().getClassName());
		String photoUrl = full.getStringExtra(ProfileImageFullScreenActivity.PROFILE_PICTURE_URL);
		// The full-screen intent carries the URL of the photo made the profile picture; it must
		// end in /images/<id>.jpg.
		assertTrue(photoUrl.endsWith("/images/" + photo + ".jpg"));
		ImageView fullImage = start(ProfileImageFullScreenActivity.class, full).findViewById(R.id.imageProfileThumb);
		waitFor(() -> fullImage.getDrawable() != null);

		p.findViewById(R.id.imageAddFriend).performClick();
		waitForToast("Request Sent successfully.");
		// After the request, only the request-sent marker shows, and the server's profile reply
		// reports the request as sent.
		assertEquals(SENT, buttons(p));
		assertTrue(call(R.string.GetUserProfile, hal, gus).contains("\"IsFriendRequestSent\":true"));
		up(p);

		// Turning the phone recreates the screen: it still shows one profile.
		org.robolectric.android.controller.ActivityController<ProfileActivity> turned = org.robolectric.Robolectric
				.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("profileId", hal)).setup();
		turned.recreate();
		idle(100);
		assertEquals(1, ((android.view.ViewGroup) turned.get().findViewById(R.id.profile_frame_container)).getChildCount());
	}

	@Test
	public void friendStatesDecideButtonsAndGridAndBlockedProfileCloses() throws Exception {
		int ivy = register("Ivy", "Roe", "ivy@example.com", "secret3");
		int jo = register("Jo", "Tate", "jo@example.com", "secret4");
		int kim = register("Kim", "Vale", "kim@example.com", "secret5");
		int lu = register("Lu", "Wren", "lu@example.com", "secret6");
		// Both profiles are set to friends-only and get one public picture each.
		for (int user : new int[] { jo, kim }) {
			call(R.string.UpdatePrivacySetting, user, 1, false, 1); // profile for friends only
			picture(user, true);
		}
		befriend(ivy, jo);
		call(R.string.SendFriendRequest, kim, ivy);
		call(R.string.BlockUnblockUser, lu, ivy, true);
		signIn(ivy, "ivy@example.com");

		// For a friend only unfriend shows, and the friends-only grid loads the one picture.
		ProfileActivity friend = open(jo);
		assertEquals(UNFRIEND, buttons(friend));
		GridView grid = friend.findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals(View.GONE, friend.findViewById(R.id.textViewNoItems).getVisibility());
		// The friendship is ended on the server first, so the unfriend from the stale screen fails
		// with a toast and the buttons stay as they were.
		call(R.string.UnFriend, jo, ivy); // Jo ended it meanwhile: the screen is stale, the server refuses
		confirmUnfriend(friend);
		waitForToast("Request failure. Try again.");
		assertEquals(UNFRIEND, buttons(friend));
		// With the friendship restored, unfriend succeeds: add friend returns and the server
		// reports IsFriend false.
		befriend(ivy, jo);
		confirmUnfriend(friend);
		waitForToast("Unfriend successfully");
		assertEquals(ADD, buttons(friend));
		assertTrue(call(R.string.GetUserProfile, jo, ivy).contains("\"IsFriend\":false"));

		// Kim sent ivy a request and her profile is friends-only, so no friend button shows, the
		// grid gets no adapter and the empty text shows.
		ProfileActivity asked = open(kim); // asked by Kim, friends-only: header only, no button
		idle(200);
		assertEquals(NONE, buttons(asked));
		assertNull(((GridView) asked.findViewById(R.id.gridView)).getAdapter());
		assertEquals(View.VISIBLE, asked.findViewById(R.id.textViewNoItems).getVisibility());

		// With a block set between lu and ivy, opening lu's profile finishes the activity with
		// "Profile Unavailable" before any header is filled in.
		ProfileActivity blocked = start(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("profileId", lu));
		waitFor(blocked::isFinishing);
		assertEquals("Profile Unavailable", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(blocked, R.id.textViewFirstName));
	}
}
