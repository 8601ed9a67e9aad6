/*
 * Tests push handling: a C2DM receive broadcast goes to the app's receiver, which starts
 * GcmIntentService, and the test then runs that service's work itself. Pushes merge into
 * notification 1273, which has an unread count, a summary and big text. Its tap target depends on
 * the push type and on how many pushes are unread. clearNotification resets the count. A push also
 * refreshes the badge on the main screen's drawer, and tapping the notification opens the
 * notification list.
 */
package com.gartarix.zikr.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartarix.zikr.AppTest;
import com.gartarix.zikr.R;
import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.image.ImageDetailActivity;
import com.gartarix.zikr.notification.NotificationListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A push delivered as the host delivers it, to GCMBroadcastReceiver. */
public class PushTest extends AppTest {

	/** Broadcasts a push and runs the service the receiver starts; returns the shown notification. */
	private Notification push(String type, String contentId, String message, String messageType) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("mydata", message)
				.putExtra("TypeID", type).putExtra("ContentID", contentId).putExtra("UserID", "2");
		if (messageType != null)
			push.putExtra("message_type", messageType);
		app.sendBroadcast(push);
		// Lets the receiver handle the broadcast and start the service.
		idle(10);
		run(shadowOf(app).getNextStartedService());
		return shadowOf(manager()).getNotification(1273);
	}

	private void run(Intent intent) {
		assertEquals(GcmIntentService.class.getName(), intent.getComponent().getClassName());
		// onHandleIntent is called directly, which works because this test is in the service's
		// package.
		Robolectric.buildService(GcmIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	private NotificationManager manager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void clear() {
		// Clearing goes through the service as well, so the started service is run here.
		GcmIntentService.clearNotification(app);
		run(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(manager()).getNotification(1273));
		assertEquals(0, GcmIntentService.getUnreadNotificationCount(app));
	}

	private static Intent[] targets(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntents();
	}

	@Test
	public void pushesMergeIntoOneNotificationWhoseTapFollowsTheType() {
		Notification n = push("1", "7", "Bob posted a new picture", null);
		assertEquals("Bob posted a new picture", n.extras.getString(Notification.EXTRA_TEXT));
		// With one unread push the summary is singular.
		assertEquals("1 Notification", n.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
		Intent[] tap = targets(n);
		assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
		assertEquals(ImageDetailActivity.class.getName(), tap[1].getComponent().getClassName());
		assertEquals(7, tap[1].getIntExtra("ImageID", 0));

		n = push("5", "0", "Cid wants to be your friend", null);
		assertEquals("2 Notifications", n.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
		// The big text lists the pushes newest first, separated by the platform line separator.
		assertEquals("Cid wants to be your friend" + System.lineSeparator() + "Bob posted a new picture",
				n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		tap = targets(n);
		// With more than one unread push the tap opens only the notification list.
		assertEquals(1, tap.length);
		assertEquals(GcmIntentService.ACTION_MOVE_TO_NOTIFICATION_LIST, tap[0].getAction());
		// A send error or a deleted-messages notice is no message: nothing changes.
		push("2", "9", "lost", "send_error");
		push("2", "9", "lost", "deleted_messages");
		// The count is still 2 after the two error pushes.
		assertEquals(2, GcmIntentService.getUnreadNotificationCount(app));

		clear();
		tap = targets(push("2", "9", "Dan commented on your picture", null));
		assertEquals(ImageDetailActivity.class.getName(), tap[1].getComponent().getClassName());
		// A type 2 push opens the picture's comments.
		assertEquals(GcmIntentService.ACTION_REDIRECT_TO_COMMENT, tap[1].getAction());
		assertEquals(9, tap[1].getIntExtra("ImageID", 0));
		clear();
		// A type 7 push opens only the main screen.
		tap = targets(push("7", "0", "Eve is now your friend", null));
		assertEquals(1, tap.length);
		assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
	}

	@Test
	public void pushRefreshesTheDrawerBadgeAndItsTapOpensTheList() throws Exception {
		int me = register("Ann", "Lee", "ann@example.com", "secret1");
		for (String name : new String[] { "Bob", "Cid" })
			call(R.string.SendFriendRequest, register(name, "Ray", name + "@example.com", "secret1"), me);
		signIn(me, "ann@example.com");
		MainActivity main = start(MainActivity.class);
		ListView drawer = main.findViewById(R.id.right_drawer);
		// The badge starts hidden even though two requests already exist.
		assertEquals(View.GONE, drawer.getChildAt(1).findViewById(R.id.relativeNotificationCount).getVisibility());

		Notification n = push("5", "0", "Cid Ray wants to be your friend", null);
		TextView count = drawer.getChildAt(1).findViewById(R.id.actionbar_notifcation_textview);
		// The push makes the screen reload the count, and the count then shows both requests.
		waitFor(() -> "2".equals(count.getText().toString()));
		idle(50);
		assertEquals(View.VISIBLE, drawer.getChildAt(1).findViewById(R.id.relativeNotificationCount).getVisibility());

		// Starting the main screen with the notification's tap intent opens the notification list
		// fragment.
		MainActivity opened = start(MainActivity.class, targets(n)[0]);
		idle(50);
		assertNotNull(opened.getSupportFragmentManager().findFragmentByTag(NotificationListActivity.class.getName()));
	}
}
