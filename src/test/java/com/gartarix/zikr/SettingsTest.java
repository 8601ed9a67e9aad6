/*
 * Tests the drawer screens of the main screen: account settings, push notifications, privacy and
 * terms. open registers Kim and a second user, Zed, once per test, signs Kim in, starts
 * MainActivity and taps a drawer row. It leaves the fragment's view in view for the v and sw
 * helpers. Saves go through save, which clears toasts first, and stored results are read back from
 * the server with profile and settings. After a finished save the content frame shows
 * HomeFragment, which shows checks.
 */
package com.gartarix.zikr;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartarix.zikr.account.AccountSettingFragment;
import com.gartarix.zikr.home.HomeFragment;
import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.privacy.PrivacyFragment;
import com.gartarix.zikr.privacy.PushNotificationFragment;
import com.gartarix.zikr.privacy.TermsAndConditionFragment;
import com.gartarix.zikr.settings.WebClientCompact;
import com.gartarix.zikr.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terms drawer item and the settings screens of MainActivity's drawer. */
public class SettingsTest extends AppTest {

	/**
	 * The field is static, so it keeps counting across test instances and each test registers
	 * e-mails and telephone numbers that differ from those registered earlier in the run.
	 */
	private static int n;
	private MainActivity main;
	private View view;
	/**
	 * Stays zero until open registers Kim; later opens in the same test reuse that account.
	 */
	private int me;
	private String email, phone, otherPhone;

	/** Signs a new user in, starts the main screen and taps the drawer row; returns its fragment. */
	private <T extends Fragment> T open(int position, Class<T> screen) throws Exception {
		if (me == 0) {
			n++;
			email = "kim" + n + "@example.com";
			// While n is below 10, the suffix makes both numbers ten digits long.
			phone = "555000111" + n;
			otherPhone = "555000222" + n;
			// Kim is registered with the password old and the birth date 3/4/1990, sent
			// form-encoded.
			String kim = post("Pwd=old", R.string.Registration, "Kim", "Ng", phone, "3%2F4%2F1990", email, 2, "", "", "Android", "");
			// The new account's ID is taken from the response JSON with a regex.
			me = Integer.parseInt(kim.replaceAll("(?s).*\"ID\":(\\d+).*", "$1"));
			// Zed owns otherPhone and a zed e-mail, so the taken-number and taken-address checks
			// have an account to hit.
			post("Pwd=x", R.string.Registration, "Zed", "Orr", otherPhone, "", "zed" + n + "@example.com", 1, "", "", "Android", "");
		}
		signIn(me, email);
		main = start(MainActivity.class);
		((ListView) main.findViewById(R.id.right_drawer)).performItemClick(null, position, 0);
		idle(10);
		// The fragment is looked up with its class name as the tag, after idle has let the
		// transaction run.
		T fragment = screen.cast(main.getSupportFragmentManager().findFragmentByTag(screen.getName()));
		view = fragment.getView();
		return fragment;
	}

	private TextView v(int id) {
		return (TextView) view.findViewById(id);
	}

	private CompoundButton sw(int id) {
		return (CompoundButton) view.findViewById(id);
	}

	private void save() {
		ShadowToast.reset();
		view.findViewById(R.id.btnSave).performClick();
	}

	private boolean shows(Class<? extends Fragment> screen) {
		// Checks which fragment is in the content frame now; a finished save is seen as
		// HomeFragment appearing there.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass() == screen;
	}

	private String profile() throws Exception {
		return call(R.string.GetUserProfile, me, me);
	}

	private String settings() throws Exception {
		return call(R.string.GetUserSetting, me);
	}

	private AccountSettingFragment openAccount() throws Exception {
		AccountSettingFragment account = open(4, AccountSettingFragment.class);
		// The form fills in once the profile arrives. Waiting for Kim's first name lets the
		// assertions after it read the other fields directly.
		waitFor(() -> v(R.id.edtFirstName).getText().toString().equals("Kim"));
		return account;
	}

	@Test
	public void accountSettingsLoadCheckAndSave() throws Exception {
		openAccount();
		assertEquals(email, v(R.id.edtEmailAdd).getText().toString());
		assertEquals(phone, v(R.id.edtPhone).getText().toString());
		assertEquals("3/4/1990", v(R.id.edtDateTime).getText().toString());
		RadioGroup gender = (RadioGroup) view.findViewById(R.id.radioType);
		assertTrue(((RadioButton) gender.getChildAt(1)).isChecked());
		// A birth date less than 14 years ago is refused.
		view.findViewById(R.id.edtDateTime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens on the stored date with a zero-based month, so 3/4/1990 shows as 1990 2
		// 4.
		assertEquals("1990 2 4", shadowOf(picker).getYear() + " " + shadowOf(picker).getMonthOfYear() + " "
				+ shadowOf(picker).getDayOfMonth());
		// A date five years back is refused and the field keeps 3/4/1990. The date 1988, 4, 6 is
		// then accepted, and it is later saved as 5/6/1988.
		shadowOf(picker).getOnDateSetListenerCallback().onDateSet(null, Calendar.getInstance().get(Calendar.YEAR) - 5, 0, 1);
		assertEquals("3/4/1990", v(R.id.edtDateTime).getText().toString());
		shadowOf(picker).getOnDateSetListenerCallback().onDateSet(null, 1988, 4, 6);

		v(R.id.edtNewPassword).setText("new1");
		v(R.id.edtConfirmPassword).setText("new1");
		save();
		// A new password without the current one is refused, and the failed save does not leave
		// the screen.
		assertEquals("Enter old password to reset.", ShadowToast.getTextOfLatestToast());
		idle(300);
		assertTrue(shows(AccountSettingFragment.class));
		v(R.id.edtCurrentPassword).setText("old");
		v(R.id.edtConfirmPassword).setText("new2");
		save();
		assertEquals("Confirm password do not match.", ShadowToast.getTextOfLatestToast());
		v(R.id.edtConfirmPassword).setText("new1");
		v(R.id.edtPhone).setText("55500");
		save();
		assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
		v(R.id.edtEmailAdd).setText(""); // the phone is checked without an e-mail too
		save();
		assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
		v(R.id.edtEmailAdd).setText(email);
		// The server refuses Zed's number, and Kim's stored phone stays unchanged.
		v(R.id.edtPhone).setText(otherPhone);
		save();
		waitForToast("Telephone number already exist.");
		idle(300);
		assertTrue(shows(AccountSettingFragment.class));
		assertTrue(profile().contains("\"Phone\":\"" + phone + "\""));

		v(R.id.edtPhone).setText("5553334444");
		v(R.id.edtFirstName).setText("Kimberly");
		v(R.id.edtBio).setText("Hi & bye");
		((RadioButton) gender.getChildAt(0)).setChecked(true);
		save();
		waitForToast("Saved");
		waitFor(() -> shows(HomeFragment.class));
		String p = profile();
		assertTrue(p, p.contains("\"FirstName\":\"Kimberly\"") && p.contains("\"Phone\":\"5553334444\"")
				&& p.contains("\"DOB\":\"5/6/1988\",\"Gender\":\"1\"") && p.contains("\"Bio\":\"Hi & bye\""));
		// Logging in with new1 succeeds, so the password change was saved as well.
		assertTrue(post("Pwd=new1", R.string.UserLogin, email, "", "Android").contains("\"Status\":1"));
	}

	@Test
	public void typedEmailIsCheckedAndSaveWaitsForTheAnswer() throws Exception {
		openAccount();
		TextView check = v(R.id.textCheck), field = v(R.id.edtEmailAdd);
		// Typing an address starts a server check, which reports Zed's address as taken.
		field.setText("zed" + n + "@example.com");
		waitFor(() -> check.getText().toString().equals("Email already exist"));
		save();
		field.setText("kim@");
		// A malformed address is reported at once, while a well-formed one shows Checking.. until
		// the answer comes.
		assertEquals("Enter valid Email", check.getText().toString());
		field.setText("kim.ng@example.com");
		assertEquals("Checking..", check.getText().toString());
		// Saving while the check is still pending produces no toast, and the stored e-mail stays
		// unchanged.
		save();
		waitFor(() -> check.getText().toString().equals("available"));
		idle(300);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(profile().contains("\"Email\":\"" + email + "\""));
		// Once the address is reported available, saving stores it.
		save();
		waitForToast("Saved");
		assertTrue(profile().contains("\"Email\":\"kim.ng@example.com\""));
	}

	@Test
	public void saveAnsweredAfterLeavingTheScreenIsKept() throws Exception {
		AccountSettingFragment account = openAccount();
		v(R.id.edtBio).setText("Away");
		synchronized (server) { // the stand-in answers only after the screen has gone
			save();
			main.onBackPressed();
			waitFor(() -> account.getActivity() == null);
		}
		// The sticky ProfileImageChange event appears once the save has been answered, even though
		// the screen is gone.
		waitFor(() -> de.greenrobot.event.EventBus.getDefault().getStickyEvent(AccountSettingFragment.ProfileImageChange.class) != null);
		assertTrue(profile().contains("\"Bio\":\"Away\""));
	}

	@Test
	public void photoChosenFromGalleryIsSavedWithProfile() throws Exception {
		openAccount();
		view.findViewById(R.id.imgUserProfilePic).performClick();
		idle(10);
		Fragment chooser = main.getSupportFragmentManager().findFragmentByTag("Choose_image");
		chooser.getView().findViewById(R.id.btnGallery).performClick();
		// The gallery button asks for any image through ACTION_GET_CONTENT.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1200, 900, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"jpg", jpeg);
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The content Uri is backed by a 1200 x 900 JPEG, so the screen can read the chosen
		// picture.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture,
				() -> new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		// The chooser fragment is removed once the picture has been received.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Choose_image") == null);
		save();
		waitForToast("Saved");
		String photo = profile().replaceAll("(?s).*\"PhotoPath\":\"([^\"]*)\".*", "$1");
		// The saved photo is served from the local server under a name that starts with profile_
		// followed by Kim's ID.
		assertTrue(photo, photo.startsWith("http://localhost:8089/images/profile_" + me));
	}

	@Test
	public void pushNotificationSettingsLoadAndSave() throws Exception {
		open(5, PushNotificationFragment.class);
		// The progress bar going away marks the settings as loaded.
		waitFor(() -> view.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		CompoundButton push = sw(R.id.switchPushNotification), friend = sw(R.id.switchFriendRequest),
				comment = sw(R.id.switchYourPictureCommentNotification);
		assertTrue(push.isChecked() && friend.isChecked() && comment.isChecked() && friend.isEnabled());
		friend.setChecked(false);
		comment.setChecked(false);
		push.setChecked(false);
		// Switching push notifications off disables the other switches, the private message switch
		// included.
		assertFalse(friend.isEnabled() || comment.isEnabled() || sw(R.id.switchPrivateMessage).isEnabled());
		save();
		waitForToast("Saved");
		waitFor(() -> shows(HomeFragment.class));
		String s = settings();
		// The saved settings have push notifications and friend requests off, private messages on
		// and Reviews at 1.
		assertTrue(s, s.contains("\"PushNotification\":false") && s.contains("\"PrivateMsg\":true,\"FriendRequest\":false")
				&& s.contains("\"Reviews\":1"));

		open(5, PushNotificationFragment.class);
		waitFor(() -> view.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		assertFalse(sw(R.id.switchPushNotification).isChecked() || sw(R.id.switchFriendRequest).isChecked()
				|| sw(R.id.switchYourPictureCommentNotification).isChecked());
		// When the screen is reopened, the switches show the saved values, and the private message
		// switch stays on but disabled while push is off.
		assertTrue(sw(R.id.switchPrivateMessage).isChecked() && !sw(R.id.switchPrivateMessage).isEnabled());
	}

	@Test
	public void privacySettingsLoadAndSave() throws Exception {
		open(6, PrivacyFragment.class);
		waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertTrue(sw(R.id.radioProfileViewEveryOne).isChecked());
		// By default the profile is visible to everyone and pictures are not saved on the device.
		assertFalse(sw(R.id.checkTextViewSaveImageOnDevice).isChecked());
		sw(R.id.radioProfileViewFriendsOnly).setChecked(true);
		save();
		waitForToast("Saved");
		waitFor(() -> shows(HomeFragment.class));
		// Friends only is stored as ProfileView 1, and the device-saving preference stays off.
		assertTrue(settings().contains("\"ProfileView\":1,\"SaveImg\":false"));
		assertFalse(new PreferenceUtil(app).getExternalDiskSaving());

		open(6, PrivacyFragment.class);
		waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertTrue(sw(R.id.radioProfileViewFriendsOnly).isChecked());
		// The user goes back before the answer comes: it is still kept.
		sw(R.id.checkTextViewSaveImageOnDevice).setChecked(true);
		save();
		main.onBackPressed();
		// The preference turns on only after the answer arrives, by which time the screen has
		// gone.
		waitFor(() -> new PreferenceUtil(app).getExternalDiskSaving());
		assertTrue(shows(HomeFragment.class));
	}

	@Test
	public void termsDrawerItemOpensPolicyPageFromServer() throws Exception {
		open(8, TermsAndConditionFragment.class);
		view.findViewById(R.id.btnPolicy).performClick();
		Intent page = nextStarted();
		WebView web = start(WebClientCompact.class, page).findViewById(R.id.web_view_compact);
		// The page loads the policy URL from resources, and the server answers that URL with the
		// policy page.
		assertEquals(app.getString(R.string.policy_url), shadowOf(web).getLastLoadedUrl());
		assertTrue(call(R.string.policy_url).contains("<h1>Privacy Policy</h1>"));
	}
}
