/*
 * Drives MainActivity's right drawer as a signed-in user. startSignedIn fills the main and drawer
 * fields, and the other helpers read them, so it must run first in each test. The badge test sends
 * friend requests through call and checks the unread count on row 1, before and after that row is
 * opened. The row test taps every row and checks the title and the selected icon, then checks that
 * Back returns to Home. The logout test covers both answers of the confirmation dialog.
 */
package com.gartarix.zikr.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartarix.zikr.AppTest;
import com.gartarix.zikr.R;
import com.gartarix.zikr.login.LoginCategoryActivity;
import com.gartarix.zikr.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's drawer, its unread badge, its rows and Back, and logout. */
public class MainScreenTest extends AppTest {

	private MainActivity main;
	private ListView drawer;

	/**
	 * Signs in, starts the activity and keeps the drawer list for the row helpers.
	 */
	private MainActivity startSignedIn(int id, String email) {
		signIn(id, email);
		main = start(MainActivity.class);
		drawer = main.findViewById(R.id.right_drawer);
		return main;
	}

	/** Slides the drawer open or shut; the draw pass (computeScroll) is what moves it on a device. */
	private void slideDrawer(boolean open) {
		DrawerLayout layout = main.findViewById(R.id.drawer_layout);
		if (open)
			layout.openDrawer(drawer);
		waitFor(() -> {
			layout.computeScroll();
			return layout.isDrawerOpen(drawer) == open && layout.isDrawerVisible(drawer) == open;
		});
	}

	/**
	 * Badge view of the given drawer row, found inside that row's child view.
	 */
	private View badge(int row) {
		return drawer.getChildAt(row).findViewById(R.id.relativeNotificationCount);
	}

	/**
	 * Taps the row as the list would, then lets the resulting work settle.
	 */
	private void tap(int row) {
		drawer.performItemClick(drawer.getChildAt(row), row, 0);
		idle(100);
	}

	@Test
	public void drawerShowsUnreadCountOnNotificationRowUntilListOpened() throws Exception {
		int ann = register("Ann", "Lee", "ann@example.com", "secret1");
		int bob = register("Bob", "Ray", "bob@example.com", "secret2");
		int cy = register("Cy", "Fox", "cy@example.com", "secret3");
		int di = register("Di", "Hu", "di@example.com", "secret4");
		// Two pending friend requests to ann should show as an unread count of 2.
		call(R.string.SendFriendRequest, bob, ann);
		call(R.string.SendFriendRequest, cy, ann);
		startSignedIn(ann, "ann@example.com");
		assertEquals(View.GONE, badge(1).getVisibility());

		slideDrawer(true);
		waitFor(() -> badge(1).getVisibility() == View.VISIBLE);
		assertEquals("2", ((TextView) badge(1).findViewById(R.id.actionbar_notifcation_textview)).getText().toString());
		// Only the notification row carries a badge; rows 0, 2, 4 and 8 stay without one.
		for (int row : new int[] { 0, 2, 4, 8 })
			assertEquals(View.GONE, badge(row).getVisibility());

		tap(1); // the list is read, the badge goes
		assertEquals("Notification", main.getTitle().toString());
		assertEquals(View.GONE, badge(1).getVisibility());

		slideDrawer(false); // the row's tap closes it

		// After the list was read, a new request counts from zero, so the badge shows 1 and not 3.
		call(R.string.SendFriendRequest, di, ann);
		slideDrawer(true);
		waitFor(() -> badge(1).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) badge(1).findViewById(R.id.actionbar_notifcation_textview)).getText().toString());
	}

	@Test
	public void drawerRowsOpenTheirScreensAndBackReturnsHome() throws Exception {
		int ann = register("Ann", "Lee", "ann2@example.com", "secret1");
		startSignedIn(ann, "ann2@example.com");
		assertEquals("Home", main.getTitle().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);

		// Rows 3 and 7 are dividers (null). The loop starts at 1 because row 0, Home, is already
		// shown.
		String[] titles = { "Home", "Notification", "Friends", null, "Account", "Push Notification", "Privacy", null,
				"Terms & Policies" };
		for (int row = 1; row < titles.length; row++) {
			tap(row);
			if (titles[row] == null) // a divider opens nothing
				continue;
			assertEquals(titles[row], main.getTitle().toString());
			// Exactly the tapped row's icon is selected; divider rows are not checked.
			for (int other = 0; other < titles.length; other++)
				if (titles[other] != null)
					assertEquals(row == other, drawer.getChildAt(other).findViewById(R.id.imageDrawable).isSelected());
		}
		// Back from a drawer screen returns to Home and does not finish the activity.
		main.onBackPressed();
		idle(100);
		assertEquals("Home", main.getTitle().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		assertFalse(main.isFinishing());
	}

	@Test
	public void logoutAsksThenSignsOutToLoginScreen() throws Exception {
		int ann = register("Ann", "Lee", "ann3@example.com", "secret1");
		startSignedIn(ann, "ann3@example.com");
		// Row 9 is logout. It first shows a dialog, and the negative button must neither start
		// anything nor clear the stored user id.
		tap(9);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(300);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(ann, new PreferenceUtil(app).getUserID());

		tap(9);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming starts the login screen with CLEAR_TOP, finishes MainActivity and resets the
		// stored user id to 0.
		Intent next = nextStarted();
		assertEquals(LoginCategoryActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(main.isFinishing());
		assertEquals(0, new PreferenceUtil(app).getUserID());
	}
}
