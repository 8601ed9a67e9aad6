/*
 * Checks sign-up from the category screen. Each invalid field keeps the form open and either moves
 * focus or shows a toast, a taken e-mail or telephone stops the sign-up, and a valid form opens
 * the main screen with the details stored. signUp fills the form on the screen that open stored,
 * so every test calls open first.
 */
package com.gartarix.zikr;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.login.LoginCategoryActivity;
import com.gartarix.zikr.login.RegisterActivity;
import com.gartarix.zikr.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up by e-mail, with the telephone check before the e-mail check. */
public class RegisterTest extends AppTest {

	private RegisterActivity screen;

	private RegisterActivity open() {
		start(LoginCategoryActivity.class).findViewById(R.id.btnSignup).performClick();
		Intent intent = nextStarted();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		return screen = start(RegisterActivity.class, intent);
	}

	/**
	 * Reads from the screen that open started last; calling it before open throws a
	 * NullPointerException.
	 */
	private EditText field(int id) {
		return (EditText) screen.findViewById(id);
	}

	/** Fills the form, taps Sign up and lets the requests it makes finish. */
	private void signUp(String first, String email, String phone) {
		field(R.id.edtFirstName).setText(first);
		field(R.id.edtLastName).setText("Moss");
		field(R.id.edtEmailAdd).setText(email);
		field(R.id.edtPwd).setText("s3cret");
		field(R.id.edtTelephone).setText(phone);
		// Clearing toasts first means any toast read after this tap came from it.
		ShadowToast.reset();
		screen.findViewById(R.id.btnSignup).performClick();
		// idle gives the checking and registering requests time to answer.
		idle(300);
	}

	private String userByEmail(String email) throws Exception {
		return call(R.string.CheckUserExist, email, "", "", "Android");
	}

	@Test
	public void signUpChecksFieldsAndEmailThenOpensMainScreen() throws Exception {
		register("Eve", "Old", "eve@example.com", "x");
		open();
		signUp("", "gail@example.com", "");
		assertTrue(field(R.id.edtFirstName).isFocused());
		signUp("Gail", "gail@example", "");
		assertTrue(field(R.id.edtEmailAdd).isFocused());
		// An 8-digit number moves focus to the telephone field, while the 10-digit 7777777777
		// after it is refused with a toast.
		signUp("Gail", "gail@example.com", "55512345");
		assertTrue(field(R.id.edtTelephone).isFocused());
		signUp("Gail", "gail@example.com", "7777777777");
		assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
		// With no telephone number, the e-mail check is the one that stops the sign-up, because
		// the server reports Eve's address as taken.
		signUp("Gail", "eve@example.com", "");
		waitForToast("E-mail id already exists");
		assertNull(shadowOf(app).getNextStartedActivity());

		((Spinner) screen.findViewById(R.id.spinnerSex_signup)).setSelection(1); // Female
		String log = printed(() -> {
			signUp("Gail", "gail@example.com", "5551234567");
			assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		});
		// The registration request is logged, but without the password.
		assertTrue(log, log.contains("/Registration?") && !log.contains("s3cret"));
		int id = new PreferenceUtil(app).getUserID();
		String profile = call(R.string.GetUserProfile, id, id);
		assertTrue(profile, profile.contains("\"Email\":\"gail@example.com\",\"Phone\":\"5551234567\""));
		// Spinner position 1 is stored as gender 2.
		assertTrue(profile, profile.contains("\"Gender\":\"2\""));
	}

	@Test
	public void takenTelephoneNumberStopsSignUp() throws Exception {
		// Registers Hal directly on the server with the telephone number that Ivy uses below.
		post("Pwd=x", R.string.Registration, "Hal", "Poe", "5559876543", "", "hal@example.com", 1, "", "", "Android", "");
		open();
		signUp("Ivy", "ivy@example.com", "5559876543");
		waitForToast("Telephone number already exist");
		idle(300);
		assertNull(shadowOf(app).getNextStartedActivity());
		// A lookup by Ivy's e-mail answers with Status 0, so Ivy was never registered.
		assertTrue(userByEmail("ivy@example.com").startsWith("{\"Status\":0"));
	}
}
