/*
 * Base for Robolectric tests. Each test class starts a BackendServer on DEFAULT_PORT and stops it
 * afterwards, and each test resets the app's package signatures and the default EventBus. Helpers
 * start screens, tap the drawer and the Up arrow, wait on the main looper, and call the server
 * over HTTP through the same URL string resources the app uses, to set up users, friends and
 * uploads. All tests in a class share the static server, so data one test creates stays for the
 * rest of the class.
 */
package com.gartarix.zikr;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.gartarix.zikr.stub.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test class against a fresh stand-in server, with the app installed as the host has it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static BackendServer server;
	protected Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(BackendServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void install() {
		app = RuntimeEnvironment.getApplication();
		// Gives the installed package a single fixed signature in place of whatever Robolectric
		// supplies.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1 }) };
		// A fresh default EventBus: screens that earlier tests left resumed stay registered on the old one.
		try {
			java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			// With the static field null, the next getDefault builds a new bus.
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper, letting background requests go on, until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		// Up to 500 rounds; each one sleeps 10 ms of real time and advances the looper's clock by
		// 20 ms, about 10 s of looper time in all. The test fails if the condition never holds.
		for (int i = 0; i < 500; i++) {
			if (condition.getAsBoolean())
				return;
			idle(20);
		}
		fail("timed out");
	}

	protected void idle(long millis) {
		try {
			// The real pause gives background threads time to answer; the looper's clock is then
			// advanced by millis, separately from that pause.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The next activity the app started, waited for. */
	protected Intent nextStarted() {
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it found, because a lambda may only capture
		// effectively final locals. getNextStartedActivity removes what it returns, so each call
		// moves on to the next start.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start, resume and visible, so it is already
		// registered on EventBus when returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(app, screen));
	}

	/** Signs the user in, starts the main screen, taps the drawer's row and returns the shown fragment's view. */
	protected android.view.View drawerItem(int me, int row, Class<?> fragment) {
		signIn(me, "");
		com.gartarix.zikr.home.MainActivity main = start(com.gartarix.zikr.home.MainActivity.class);
		android.widget.ListView drawer = main.findViewById(R.id.right_drawer);
		// getChildAt counts only the rows that are laid out, so row must be one of the rows
		// visible in the drawer.
		drawer.performItemClick(drawer.getChildAt(row), row, 0);
		idle(50);
		// The fragment must have been added with its class name as tag; otherwise
		// findFragmentByTag returns null and getView throws.
		return main.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
	}

	/** Taps the action bar's Up arrow, which closes the screen. */
	protected static void up(Activity screen) {
		shadowOf(screen).clickMenuItem(android.R.id.home);
		// finish only marks the activity as finishing; it is not destroyed here.
		assertTrue(screen.isFinishing());
	}

	protected void waitForToast(String text) {
		// Only the latest toast is compared, so a matching toast followed by a different one does
		// not count.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Calls the server as the app's string resource R.string.id, filled with args, builds it. */
	protected String call(int id, Object... args) throws Exception {
		// getString with args fills the resource's format placeholders. The \A delimiter matches
		// only at the start of input, so next returns the whole body.
		try (InputStream in = new URL(app.getString(id, args)).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// An empty body gives an empty string instead of an exception.
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/** What the app prints while action runs: ReadStream prints each request's address. */
	protected static String printed(Runnable action) {
		java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
		java.io.PrintStream out = System.out;
		System.setOut(new java.io.PrintStream(log, true));
		try {
			action.run();
		} finally {
			// Restored in finally so that a failing action doesn't leave System.out captured;
			// output from other threads in that window is captured too.
			System.setOut(out);
		}
		return log.toString();
	}

	/** As call, with form (url-encoded fields, such as a password) sent as the POST body. */
	protected String post(String form, int id, Object... args) throws Exception {
		java.net.URLConnection c = new URL(app.getString(id, args)).openConnection();
		// setDoOutput makes the connection send a POST with the form as its body.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/** Registers a user on the server and returns its id. */
	protected int register(String first, String last, String email, String password) throws Exception {
		String reply = post("Pwd=" + password, R.string.Registration, first, last, "", "", email, 1, "", "", "Android", "");
		// The greedy leading .* makes the match take the last "ID": in the reply; for example, a
		// reply containing "ID":42 gives 42. With no match, replaceAll returns the whole reply and
		// parseInt throws.
		return Integer.parseInt(reply.replaceAll("(?s).*\"ID\":(\\d+).*", "$1"));
	}

	/** Stores the user as signed in, as LoginActivity does. */
	protected void signIn(int id, String email) {
		// Must run before a screen is started, because BaseActivity reads the id only once, in
		// onCreate.
		new com.gartarix.zikr.util.PreferenceUtil(app).setUserID(app, id);
		new com.gartarix.zikr.util.PreferenceUtil(app).setEmailAddress(app, email);
	}

	/** Uploads a picture of the given size for the user, as UploadService posts it; returns the reply. */
	protected String upload(int userId, String desc, boolean isPublic, String friendIds, int width, int height) throws Exception {
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		// An all-black JPEG of the requested size, encoded with ImageIO.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		String boundary = "----test";
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		String[][] fields = { { "UserID", "" + userId }, { "Caption", "" }, { "Desc", desc }, { "Magazineid", "0" },
				{ "IsPublic", "" + isPublic }, { "Friendids", friendIds }, { "Groupids", "0" } };
		for (String[] f : fields)
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"ImageData\"; filename=\"a.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		body.write(jpeg.toByteArray());
		// The CRLF ends the image part, and the boundary with a trailing -- closes the body.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(app.getString(R.string.UploadImage)).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.getOutputStream().write(body.toByteArray());
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			// next is called without hasNext, so an empty reply throws here, unlike call and post.
			return s.useDelimiter("\\A").next();
		}
	}

	/** Makes the two users friends through a request and its acceptance. */
	protected void befriend(int a, int b) throws Exception {
		call(R.string.SendFriendRequest, a, b);
		// User b accepts a's request, so the two arguments swap places in the second call.
		call(R.string.AcceptFriendRequest, b, a);
	}
}
