/*
 * Covers the login category screen and the screens it leads to. These are e-mail sign-in with its
 * field, address and credential checks, the forgot-password dialog, Facebook sign-in for new,
 * returning and incomplete Facebook profiles, and the terms page. Accounts are made with register
 * and checked against the server with call, while PreferenceUtil shows whom the app saved as
 * signed in. Facebook is faked with Session.setTestUser, which the @After method clears so that no
 * test inherits another test's user.
 */
package com.gartarix.zikr;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.Session;
import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.login.LoginActivity;
import com.gartarix.zikr.login.LoginCategoryActivity;
import com.gartarix.zikr.login.RegisterActivity;
import com.gartarix.zikr.settings.WebClientCompact;
import com.gartarix.zikr.terms.TermsAndConditionActivity;
import com.gartarix.zikr.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screens: sign in, forgot password, Facebook, the terms link. */
public class LoginTest extends AppTest {

	@After
	public void signOutOfFacebook() {
		Session.setTestUser(null, null);
	}

	/** The login category screen's view is clicked and the screen it starts is returned. */
	private Intent click(int viewId) {
		// A fresh category screen is started on every call, so state from an earlier click does
		// not carry over.
		start(LoginCategoryActivity.class).findViewById(viewId).performClick();
		return nextStarted();
	}

	/**
	 * The field is looked up under root, so views of a dialog, which sit outside the activity, can
	 * be typed into as well.
	 */
	private void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private void type(android.app.Activity screen, int id, String text) {
		// An activity is reached through its window's decor view, which lets it share the
		// view-based overload.
		type(screen.getWindow().getDecorView(), id, text);
	}

	@Test
	public void signInChecksFieldsAndCredentialsThenOpensMainScreen() throws Exception {
		int id = register("Ann", "Lee", "ann@example.com", "pa+ss%261"); // stored as "pa ss&1"
		Intent login = click(R.id.btnSignIn);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity screen = start(LoginActivity.class, login);
		View signIn = screen.findViewById(R.id.btnSignIn);

		type(screen, R.id.edtUserName, "ann@example.com");
		signIn.performClick(); // no password
		// An empty password moves focus to the password field instead of sending a request.
		assertTrue(screen.findViewById(R.id.edtPassword).isFocused());
		type(screen, R.id.edtUserName, "ann@example");
		type(screen, R.id.edtPassword, "pa ss&1");
		signIn.performClick();
		// The malformed address is refused with a toast.
		assertEquals("Enter valid Email", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.edtUserName, "ann@example.com");
		type(screen, R.id.edtPassword, "pass");
		signIn.performClick();
		// Wrong credentials produce the error toast and start no screen.
		waitForToast("Username or Password is incorrect.");
		assertNull(shadowOf(app).getNextStartedActivity());

		type(screen, R.id.edtPassword, "pa ss&1");
		// printed captures what the sign-in writes out, so the request URL can be checked.
		String log = printed(() -> {
			signIn.performClick();
			assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		});
		// The login request is logged, but the password does not appear in it.
		assertTrue(log, log.contains("/UserLogin?") && !log.contains("pa+ss"));
		// A successful sign-in saves the account's ID and e-mail in preferences.
		assertEquals(id, new PreferenceUtil(app).getUserID());
		assertEquals("ann@example.com", new PreferenceUtil(app).getEmailAddress());

		// An address with a plus sign signs in as well.
		int lia = register("Lia", "Lee", "lia%2Bx@example.com", "pw1");
		screen = start(LoginActivity.class);
		// The address was registered as lia%2Bx, so a typed plus sign must still find that
		// account.
		type(screen, R.id.edtUserName, "lia+x@example.com");
		type(screen, R.id.edtPassword, "pw1");
		screen.findViewById(R.id.btnSignIn).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(lia, new PreferenceUtil(app).getUserID());
	}

	@Test
	public void forgotPasswordSendsResetOnlyForKnownAccount() throws Exception {
		register("Bob", "Ray", "bob%2Bphotos@example.com", "secret");
		LoginActivity screen = start(LoginActivity.class);
		screen.findViewById(R.id.txtForgotPassword).performClick();
		// idle lets the dialog fragment be added before it is looked up by its tag.
		idle(10);
		DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DialogForgotPassword");
		// The dialog's views are reached through its root view because they are not part of the
		// activity's layout.
		View root = dialog.getDialog().findViewById(R.id.btn_ok).getRootView();
		View ok = root.findViewById(R.id.btn_ok), invalid = root.findViewById(R.id.txtv_invalid_password);

		type(root, R.id.edtText_password, "bob@");
		ok.performClick();
		// A malformed address shows the inline error.
		assertEquals(View.VISIBLE, invalid.getVisibility());
		type(root, R.id.edtText_password, "nobody@example.com");
		ok.performClick();
		// An unknown address passes the format check, so the inline error hides. The server's
		// answer then gives a toast and the dialog stays open.
		assertEquals(View.GONE, invalid.getVisibility());
		waitForToast("Invalid Email");
		assertTrue(dialog.getDialog().isShowing());

		// A known address with a plus sign gets the reset link, and the dialog is removed.
		type(root, R.id.edtText_password, "bob+photos@example.com");
		ok.performClick();
		waitForToast("Password reset link sent. Please check your email");
		idle(10);
		assertFalse(dialog.isAdded());

		// Closed while the address is being checked: the loader goes away all the same.
		screen.findViewById(R.id.txtForgotPassword).performClick();
		idle(10);
		dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DialogForgotPassword");
		type(dialog.getDialog().findViewById(R.id.btn_ok).getRootView(), R.id.edtText_password, "nobody@example.com");
		dialog.getDialog().findViewById(R.id.btn_ok).performClick();
		// The latest dialog is the loader shown while the address is being checked.
		android.app.Dialog loader = ShadowDialog.getLatestDialog();
		assertTrue(loader.isShowing());
		dialog.dismiss();
		// Dismissing the dialog mid-request must still hide the loader.
		waitFor(() -> !loader.isShowing());
	}

	@Test
	public void facebookSignInRegistersOrSignsInOrOpensPrefilledRegistration() throws Exception {
		// Without a Facebook user the login fails and the screen stays.
		start(LoginCategoryActivity.class).findViewById(R.id.btnLoginFacebook).performClick();
		// idle gives the failing login time to finish, and no screen is started.
		idle(200);
		assertNull(shadowOf(app).getNextStartedActivity());

		Session.setTestUser(Map.of("id", "fb1", "first_name", "Cara", "last_name", "Diaz", "email", "cara@example.com",
				"gender", "female", "birthday", "04/05/1990"), null);
		assertEquals(MainActivity.class.getName(), click(R.id.btnLoginFacebook).getComponent().getClassName());
		int cara = new PreferenceUtil(app).getUserID();
		// The server finds an account by Facebook ID fb1 with the saved ID, so the Facebook login
		// registered it.
		assertTrue(call(R.string.CheckUserExist, "", "fb1", "", "Android").contains("\"ID\":" + cara + ","));
		// Clearing the saved ID makes the next tap sign in again. That sign-in must find the same
		// account instead of making a new one.
		new PreferenceUtil(app).setUserID(app, 0);
		assertEquals(MainActivity.class.getName(), click(R.id.btnLoginFacebook).getComponent().getClassName());
		assertEquals(cara, new PreferenceUtil(app).getUserID());

		// No birthday and no gender from Facebook: registered all the same.
		new PreferenceUtil(app).setUserID(app, 0);
		Session.setTestUser(Map.of("id", "fb3", "first_name", "Eli", "last_name", "Cho", "email", "eli@example.com"), null);
		assertEquals(MainActivity.class.getName(), click(R.id.btnLoginFacebook).getComponent().getClassName());

		// No e-mail from Facebook: the registration screen opens with what Facebook gave.
		new PreferenceUtil(app).setUserID(app, 0);
		Session.setTestUser(Map.of("id", "fb2", "first_name", "Dan", "last_name", "Wu", "gender", "male",
				"birthday", "01/02/1985"), null);
		Intent register = click(R.id.btnLoginFacebook);
		// With no e-mail from Facebook, the app opens registration instead of registering.
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		// No gender from Facebook: the registration screen opens all the same.
		Intent noGender = new Intent(register);
		noGender.removeExtra("Gender");
		// A copy of the intent without the Gender extra checks that the screen does not close when
		// Facebook gave no gender.
		assertFalse(start(RegisterActivity.class, noGender).isFinishing());
		RegisterActivity screen = start(RegisterActivity.class, register);
		assertEquals("Dan", ((EditText) screen.findViewById(R.id.edtFirstName)).getText().toString());
		// Facebook's birthday appears in the date field as given.
		assertEquals("01/02/1985", ((EditText) screen.findViewById(R.id.edtDateTime)).getText().toString());
		type(screen, R.id.edtEmailAdd, "dan@example.com");
		type(screen, R.id.edtPwd, "secret");
		screen.findViewById(R.id.btnSignup).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		int dan = new PreferenceUtil(app).getUserID();
		String profile = call(R.string.GetUserProfile, dan, dan);
		// The male gender from Facebook is stored as 1. The account has type 2 and the Facebook
		// ID, and its photo points at the Facebook picture for fb2.
		assertTrue(profile, profile.contains("\"Email\":\"dan@example.com\"") && profile.contains("\"Gender\":\"1\",\"Type\":2,\"FacebookID\":\"fb2\"")
				&& profile.contains("graph.facebook.com/fb2/picture"));
	}

	@Test
	public void termsLinkOpensTermsPageFromServer() throws Exception {
		Intent terms = click(R.id.txtTermsAndCondition);
		assertEquals(TermsAndConditionActivity.class.getName(), terms.getComponent().getClassName());
		TermsAndConditionActivity screen = start(TermsAndConditionActivity.class, terms);
		screen.findViewById(R.id.btnTerms).performClick();
		Intent page = nextStarted();
		assertEquals(WebClientCompact.class.getName(), page.getComponent().getClassName());
		// WebClientCompact must load the terms URL from resources, and the server must answer that
		// URL with the terms page.
		WebView web = start(WebClientCompact.class, page).findViewById(R.id.web_view_compact);
		assertEquals(app.getString(R.string.terms_url), shadowOf(web).getLastLoadedUrl());
		assertTrue(call(R.string.terms_url).contains("<h1>Terms and Conditions</h1>"));
		up(screen);
	}
}
