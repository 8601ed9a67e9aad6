/*
 * Drives the home screen through Robolectric. Each test builds its users, friendships, pictures
 * and reviews with the shared helpers, signs one user in and starts MainActivity. It then reads
 * the views and the intents the screen starts. The lobby test checks which pictures the viewer may
 * see and their newest-first order. It also covers paging in steps of 30, the list and grid
 * switch, tapping into a detail and pull to refresh. The second test moves to the own profile and
 * back and starts the camera. Server results are awaited by polling a condition with waitFor.
 */
package com.gartarix.zikr.home;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gartarix.zikr.AppTest;
import com.gartarix.zikr.R;
import com.gartarix.zikr.capture.CameraCaptureActivity;
import com.gartarix.zikr.image.ImageDetailActivity;
import com.gartarix.zikr.model.GetAllLobbyImagesModel;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home with the lobby (list, grid, paging, refresh, tap) and the own profile, and the camera start. */
public class HomeTest extends AppTest {

	/** The user reached these screens by tapping, so the window is in touch mode, as on a phone. */
	@Before
	public void touchMode() {
		new Instrumentation().setInTouchMode(true);
	}

	/**
	 * Null items are skipped, so a paging row that carries no model adds no entry. Once the second
	 * page has come, the result holds only the pictures.
	 */
	private static List<String> descs(ListAdapter adapter) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) != null)
				l.add(((GetAllLobbyImagesModel) adapter.getItem(i)).Descript);
		return l;
	}

	/** Uploads a picture and returns its id. */
	private int picture(int owner, String desc, boolean isPublic, String friendIds) throws Exception {
		// The upload reply contains "ID":<digits>. The DOTALL pattern swaps the whole reply for
		// those digits, so a reply holding "ID":57 yields 57. If no ID is present the reply is
		// left unchanged and parseInt throws.
		return Integer.parseInt(upload(owner, desc, isPublic, friendIds, 8, 8).replaceAll("(?s).*\"ID\":(\\d+).*", "$1"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void lobbyShowsWhatViewerMaySeeInPagesOf30AsListOrGrid() throws Exception {
		// The viewer ann may see her own private picture, bob's picture shared with her as a
		// friend, and public pictures. She must not see cy's private picture, the public picture
		// of di (block set between di and ann) or cy's deleted picture.
		int ann = register("Ann", "Lee", "ann@example.com", "secret1");
		int bob = register("Bob", "Ray", "bob@example.com", "secret2");
		int cy = register("Cy", "Fox", "cy@example.com", "secret3");
		int di = register("Di", "Hu", "di@example.com", "secret4");
		befriend(ann, bob);
		upload(ann, "ann private", false, "", 8, 8);
		upload(bob, "bob to ann", false, "" + ann, 8, 8);
		upload(cy, "cy private", false, "", 8, 8);
		upload(di, "di public", true, "", 8, 8);
		call(R.string.BlockUnblockUser, di, ann, true);
		call(R.string.DeleteImage, cy, picture(cy, "cy deleted", true, ""));
		// The expected count: page one is bob newest plus cy 29 down to cy 1, which is 30 items.
		// Page two is cy 0, bob to ann and ann private, for 33 pictures in all.
		for (int i = 0; i < 30; i++)
			upload(cy, "cy " + i, true, "", 8, 8);
		int newest = picture(bob, "bob newest", true, "");
		// Two reviews on the newest picture give the count of 2 checked on the first row.
		call(R.string.SetImageReview, ann, newest, 1);
		call(R.string.SetImageReview, cy, newest, 3);
		signIn(ann, "ann@example.com");
		MainActivity main = start(MainActivity.class);

		ListView list = main.findViewById(R.id.listViewLobby);
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals(31, list.getAdapter().getCount()); // a full page and the row that asks for more
		View first = list.getChildAt(0);
		assertEquals("Bob Ray", text(first, R.id.textImageHolderName));
		assertEquals("bob newest", text(first, R.id.txtImageDesciption));
		assertEquals("2", text(first, R.id.imageViewReviewCount));
		assertEquals(View.GONE, first.findViewById(R.id.imagePrivate).getVisibility());

		// Selecting position 29 brings the end of the first page near the bottom, so the scroll
		// below reveals the paging row.
		list.setSelection(29);
		idle(50);
		list.scrollListBy(600); // the pending row comes into view and fetches page 2
		waitFor(() -> list.getAdapter().getCount() == 33);
		// Newest first: bob newest, the 30 cy pictures in reverse upload order, then the two
		// private pictures.
		List<String> expected = new ArrayList<>(Arrays.asList("bob newest"));
		for (int i = 29; i >= 0; i--)
			expected.add("cy " + i);
		expected.addAll(Arrays.asList("bob to ann", "ann private"));
		assertEquals(expected, descs(list.getAdapter()));
		list.setSelection(32);
		idle(100);
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("ann private", text(last, R.id.txtImageDesciption));
		assertEquals(View.VISIBLE, last.findViewById(R.id.imagePrivate).getVisibility());

		// The grid is the flipper's second child and must show the same items in the same order as
		// the list.
		main.findViewById(R.id.imageGrid).performClick();
		idle(50);
		GridView grid = main.findViewById(R.id.grid_view_lobby);
		assertEquals(1, ((ViewFlipper) main.findViewById(R.id.viewFlipper)).getDisplayedChild());
		assertTrue(main.findViewById(R.id.imageGrid).isSelected());
		assertFalse(main.findViewById(R.id.imageList).isSelected());
		assertEquals(expected, descs(grid.getAdapter()));
		// The first cell is the newest picture, so the detail intent must carry its id.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = nextStarted();
		assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newest, detail.getIntExtra("ImageID", 0));

		// Pull to refresh: Robolectric never calls View.onAnimationEnd, where SwipeRefreshLayout hands
		// the finished pull to the listener that the lobby set, so that listener is called here.
		upload(cy, "cy fresh", true, "", 8, 8);
		SwipeRefreshLayout pull = main.findViewById(R.id.ptr);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// The layout is marked as refreshing first, so the wait below proves that the lobby itself
		// ended the refresh.
		pull.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
		waitFor(() -> !pull.isRefreshing());
		List<String> fresh = descs(grid.getAdapter());
		// The refreshed grid starts with the new upload and has no repeated descriptions, so
		// earlier pages were replaced, not appended to.
		assertEquals(Arrays.asList("cy fresh", "bob newest"), fresh.subList(0, 2));
		assertEquals(fresh.size(), fresh.stream().distinct().count());
	}

	@Test
	public void homeSwitchesToOwnProfileAndBackAndStartsCamera() throws Exception {
		int eve = register("Eve", "Moss", "eve@example.com", "secret5");
		int fay = register("Fay", "Oak", "fay@example.com", "secret6");
		// The friend shares a private picture with eve. That picture must lead eve's lobby, yet
		// must not appear in her profile grid.
		befriend(eve, fay); // private pictures only, so that the other test's lobby doesn't see them
		upload(eve, "eve 1", false, "", 8, 8);
		upload(eve, "eve 2", false, "", 8, 8);
		upload(fay, "fay to eve", false, "" + eve, 8, 8);
		signIn(eve, "eve@example.com");
		MainActivity main = start(MainActivity.class);
		assertTrue(main.findViewById(R.id.btnLobby).isSelected());

		main.findViewById(R.id.btnProfile).performClick();
		idle(50);
		assertTrue(main.findViewById(R.id.btnProfile).isSelected());
		assertFalse(main.findViewById(R.id.btnLobby).isSelected());
		waitFor(() -> text(main.getWindow().getDecorView(), R.id.textViewFirstName).length() > 0);
		assertEquals("Eve Moss", text(main.getWindow().getDecorView(), R.id.textViewFirstName));
		GridView grid = main.findViewById(R.id.gridView);
		// Only eve's two own pictures count here; the one her friend shared is excluded.
		waitFor(() -> grid.getAdapter().getCount() == 2); // own private pictures, not the friend's
		// None of the friend buttons appear on one's own profile.
		for (int id : new int[] { R.id.imageAddFriend, R.id.imageviewUnFirend, R.id.imageViewRequestSent })
			assertEquals(View.GONE, main.findViewById(id).getVisibility());

		main.findViewById(R.id.btnLobby).performClick();
		idle(50);
		ListView list = main.findViewById(R.id.listViewLobby);
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("fay to eve", descs(list.getAdapter()).get(0));
		// After going back to the lobby the profile grid is no longer in the view tree.
		assertTrue(main.findViewById(R.id.gridView) == null); // the profile was replaced

		main.findViewById(R.id.btnCamera).performClick();
		// The camera button starts CameraCaptureActivity.
		assertEquals(CameraCaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
