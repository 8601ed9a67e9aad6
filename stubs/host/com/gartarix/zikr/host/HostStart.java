/*
 * Stand-in for the device that starts the app: it starts the stand-in server, has Robolectric
 * launch the manifest's launcher activity, runs the main looper and follows each screen the app
 * starts, as the host would, until no new screen comes. It then prints which screen shows and
 * writes a screenshot of it. It is run by main(), not as a test.
 */
package com.gartarix.zikr.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.gartarix.zikr.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(HostStart.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(BackendServer.DEFAULT_PORT);
		try {
			Application app = RuntimeEnvironment.getApplication();
			// An installed app is signed; Robolectric's package has no signature of its own.
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
					new Signature[] { new Signature(new byte[] { 1 }) };
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity shown = null;
			// Runs until ten seconds of app time pass with no new screen started.
			for (int quiet = 0; intent != null || quiet < 100; quiet++) {
				if (intent != null) {
					Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
					System.out.println("host: starting " + screen.getName());
					// The earlier screen is never paused or stopped here, where Android pauses and
					// stops it once the next one starts.
					shown = Robolectric.buildActivity(screen, intent).setup().get();
					quiet = 0;
				}
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// No result goes back to a screen that started another for one; Android would
				// deliver it through onActivityResult.
				intent = shadowOf(app).getNextStartedActivity();
			}
			View decor = shown.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			String file = System.getProperty("screenshot", "start-screen.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("host: screen shown: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
			System.out.println("host: screenshot: " + file);
		} finally {
			server.stop();
		}
	}
}
