/*
 * Tests where the splash screen sends the app at launch, and what a stored sign-in looks like
 * afterwards. The splash always opens the login category screen. A stored user id survives when
 * the server knows the user, when the stored e-mail holds a plus, or when the server cannot be
 * reached. It is reset to 0 when the server does not know the user. The login category screen then
 * opens the main screen for a signed-in user.
 */
package com.gartarix.zikr;

import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.login.LoginCategoryActivity;
import com.gartarix.zikr.login.SplashScreenActivity;
import com.gartarix.zikr.util.PreferenceUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

	@Test
	public void freshInstallGoesFromSplashToLoginCategory() {
		start(SplashScreenActivity.class);
		assertEquals(LoginCategoryActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void storedUserIsCheckedWithServerThenOpensMainScreen() throws Exception {
		int id = register("Ann", "Lee", "ann@example.com", "secret1");
		signIn(id, "ann@example.com");
		start(SplashScreenActivity.class);
		assertEquals(LoginCategoryActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(id, new PreferenceUtil(app).getUserID());
		start(LoginCategoryActivity.class);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void storedUserWithPlusInEmailStaysSignedIn() throws Exception {
		// The address is registered in its percent-encoded form and stored in its plain form, so
		// the splash's server check must match the two.
		int id = register("Bo", "Lee", "bo%2Bz@example.com", "secret1");
		signIn(id, "bo+z@example.com");
		start(SplashScreenActivity.class);
		assertEquals(LoginCategoryActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(id, new PreferenceUtil(app).getUserID());
	}

	@Test
	public void storedUserGoesOnWhenServerCannotBeReached() throws Exception {
		signIn(5, "ann@example.com");
		// With the server stopped, the splash's check fails to connect rather than getting a
		// reply.
		server.stop();
		try {
			start(SplashScreenActivity.class);
			assertEquals(LoginCategoryActivity.class.getName(), nextStarted().getComponent().getClassName());
		} finally {
			// Restarted in finally so that later tests still have a server even if the assertion
			// above fails; the field is reassigned because the stopped instance is not reused.
			server = com.gartarix.zikr.stub.BackendServer.start(com.gartarix.zikr.stub.BackendServer.DEFAULT_PORT);
		}
		assertEquals(5, new PreferenceUtil(app).getUserID());
	}

	@Test
	public void storedUserUnknownToServerIsSignedOut() {
		signIn(77, "gone@example.com");
		start(SplashScreenActivity.class);
		assertEquals(LoginCategoryActivity.class.getName(), nextStarted().getComponent().getClassName());
		// An id the server does not know is cleared to 0.
		assertEquals(0, new PreferenceUtil(app).getUserID());
	}
}
