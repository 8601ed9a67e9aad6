/*
 * Entry screen for signing in. When a user ID is already saved it goes straight to the home
 * screen; otherwise it offers email sign-in, sign-up, terms and a Facebook path. The Facebook path
 * is a chain of callbacks: the button opens a session, the Me request fills fbUserDetailMap, and
 * isUserAlreadyExist asks the server about that email and Facebook id. parserListenerForUserExist
 * then either logs the user in, hands off to RegisterActivity with prefilled extras when Facebook
 * gave no email, or registers silently through letRegisterUserInBackground. Each step posts a
 * sticky PDEvent with a message when it starts and an empty PDEvent when it ends or fails.
 */
package com.gartarix.zikr.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.gartarix.zikr.R;
import com.gartarix.zikr.gcm.GCMRegistration;
import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.model.CheckUserExistModel;
import com.gartarix.zikr.parser.CheckUserExistParser;
import com.gartarix.zikr.parser.RegistrationParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.terms.TermsAndConditionActivity;
import com.gartarix.zikr.util.BaseActivity;
import com.gartarix.zikr.util.PreferenceUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class LoginCategoryActivity extends BaseActivity {
	Button btnSignIn, btnSignUp;
	/**
	 * Holds the Graph fields from the Facebook Me request, such as id, email, first_name,
	 * last_name, gender and birthday. It is null until that request succeeds, and every method
	 * after onFbSignUp reads it, so those methods must only run from that callback chain.
	 */
	private Map<String, Object> fbUserDetailMap;
	TextView txtTermsAndCondition;
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSignIn:
				Intent intent = new Intent(LoginCategoryActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.btnSignup:
				Intent intent2 = new Intent(LoginCategoryActivity.this, RegisterActivity.class);
				startActivity(intent2);
				break;
			case R.id.btnLoginFacebook:
				onFbSignUp();
				break;
			case R.id.txtTermsAndCondition:
				startActivity(new Intent(LoginCategoryActivity.this, TermsAndConditionActivity.class));

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_category);
		// A nonzero saved user ID means someone is already logged in; zero means nobody is.
		int ID = new PreferenceUtil(this).getUserID();
		String regID = new PreferenceUtil(this).getRegID();
		// A GCM registration id is requested whenever none is stored, because the check-user and
		// registration URLs below embed the stored registration id.
		if (regID == null || regID.equals("")) {
			new GCMRegistration(this).setRegistrationId();
		}
		if (ID != 0) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			// finish() does not end onCreate, so the controls below are still set up before the
			// activity closes.
			finish();
		}
		initControls();
		setListeners();
getHashKey();
	}

	private void initControls() {
		btnSignIn = (Button) findViewById(R.id.btnSignIn);
		btnSignUp = (Button) findViewById(R.id.btnSignup);
		txtTermsAndCondition = (TextView) findViewById(R.id.txtTermsAndCondition);
	}

	private void setListeners() {
		btnSignUp.setOnClickListener(onClickListener);

		btnSignIn.setOnClickListener(onClickListener);
		findViewById(R.id.btnLoginFacebook).setOnClickListener(onClickListener);
		txtTermsAndCondition.setOnClickListener(onClickListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login screen returns its result here. Passing it to the active Session is
		// what moves the session to opened or CLOSED_LOGIN_FAILED and fires the callback in
		// onFbSignUp.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	private void onFbSignUp() {
		// This message event is paired with an empty PDEvent posted on every later failure or
		// finish path.
		EventBus.getDefault().postSticky(new PDEvent("Getting Detail...",false));
		// Only the opened state and CLOSED_LOGIN_FAILED are acted on; any other state change
		// reaching this callback is ignored.
		Session.openActiveSession(this, true, Arrays.asList("public_profile", "email", "user_birthday"), new Session.StatusCallback() {

			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				if (state.isOpened()) {

					Request request2 = Request.newMeRequest(session, new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {
								fbUserDetailMap = user.asMap();
								
								isUserAlreadyExist();																										
							} else {
								Toast.makeText(LoginCategoryActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
								EventBus.getDefault().postSticky(new PDEvent());
							}
						}
					});
					request2.executeAsync();
				} else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
					EventBus.getDefault().postSticky(new PDEvent());
				}
			}
		});
	}

	private ParserListener<CheckUserExistModel> parserListenerForUserExist = new ParserListener<CheckUserExistModel>() {
		@Override
		public void onParsingFailed() {
			EventBus.getDefault().postSticky(new PDEvent());

		}

		@Override
		public void onParsingComplete(ArrayList<CheckUserExistModel> aList) {
			// Log in only when the server returns at least one row with Status 1 and that account
			// is active and not deleted. An empty list or any other status is treated as an
			// unknown user.
			if (aList.size() > 0 && aList.get(0).Status == 1) {
				if (aList.get(0).IsActive && !aList.get(0).IsDeleted) {
					EventBus.getDefault().postSticky(new PDEvent());
					preferenceUtil.setUserID(getApplicationContext(), aList.get(0).ID);
					preferenceUtil.setEmailAddress(getApplicationContext(), aList.get(0).Email);
					preferenceUtil.setFaceBookDetails(getApplicationContext(), aList.get(0).FacebookID);
					Intent intent = new Intent(LoginCategoryActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
				else
				{
					showToast("The account for this user has been deactivated.");
				}
			} else {					
				// Without an email the account cannot be registered silently, so the user finishes
				// sign-up by hand; with one, registration runs straight from the Facebook data.
				if(fbUserDetailMap.get("email")==null)
					doUserRegister();
				else
					letRegisterUserInBackground();
			}
		}
	};

	protected void isUserAlreadyExist() {
		EventBus.getDefault().postSticky(new PDEvent("Validating...",false));
		// A missing email is sent as an empty string so the template still receives all its
		// arguments. The value is URL-encoded because it goes into the request URL.
		String email=fbUserDetailMap.get("email")!=null?(String) fbUserDetailMap.get("email"):"";
		try {
			email = URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String fbid = (String) fbUserDetailMap.get("id");
		// Arguments fill R.string.CheckUserExist in order: encoded email, Facebook id, GCM
		// registration id, platform.
		String CheckUserExistURL = getString(R.string.CheckUserExist, email,fbid,preferenceUtil.getRegID(), "Android");
 new Communicator<CheckUserExistModel>(parserListenerForUserExist).parse(new CheckUserExistParser(CheckUserExistURL, this));
	}

	private ParserListener<CheckUserExistModel> parserListenerForRegistration = new ParserListener<CheckUserExistModel>() {
		@Override
		public void onParsingFailed() {
			EventBus.getDefault().postSticky(new PDEvent());
		}		@Override
		public void onParsingComplete(ArrayList<CheckUserExistModel> aList) {
			EventBus.getDefault().postSticky(new PDEvent());
			// Any Status other than 1 ends the flow here with no navigation, leaving the user on
			// this screen.
			if (aList.get(0).Status == 1) {
				preferenceUtil.setUserID(getApplicationContext(), aList.get(0).ID);			
				preferenceUtil.setEmailAddress(getApplicationContext(), aList.get(0).Email);
				preferenceUtil.setFaceBookDetails(getApplicationContext(), aList.get(0).FacebookID);
				Intent intent=new Intent(LoginCategoryActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		}
	};
	private void letRegisterUserInBackground() {

		EventBus.getDefault().postSticky(new PDEvent("Registering...",false));
		
		String fbid = (String) fbUserDetailMap.get("id");
		String FbImageURL = "http://graph.facebook.com/" + fbid + "/picture";
		String genderSelected;
		String gender=(String)fbUserDetailMap.get("gender");
		// A gender of Male, in any case, is sent as 1; anything else, including a missing value,
		// is sent as 2. These are the same codes RegisterActivity sends for its first two spinner
		// rows.
		if("Male".equalsIgnoreCase(gender))
			genderSelected="1";
		else
			genderSelected="2";
	String fbFName="";
	String fbLName="";
	String fbEmail="";
	String fbBirthday="";
		try {
			fbFName = URLEncoder.encode(fbUserDetailMap.get("first_name").toString().trim(), "UTF-8");
			fbLName = URLEncoder.encode(fbUserDetailMap.get("last_name").toString().trim(), "UTF-8");
			// This method is only reached when email is non-null, so it is encoded without a
			// check. Birthday is optional and stays empty when absent.
			fbEmail = URLEncoder.encode((String) fbUserDetailMap.get("email"), "UTF-8");
			if (fbUserDetailMap.get("birthday") != null)
				fbBirthday = URLEncoder.encode((String) fbUserDetailMap.get("birthday"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String fbPassword = "FB_PASSWORD_PLACEHOLDER";
// Uses the same argument order as RegisterActivity.doSignUpUser; the telephone slot is empty
// because Facebook supplies none.
String RegistrationURL = getResources().getString(R.string.Registration, fbFName, fbLName, "", fbBirthday, fbEmail,
                genderSelected, fbid,preferenceUtil.getRegID(), "Android", FbImageURL);
new Communicator<CheckUserExistModel>(parserListenerForRegistration).parse(new RegistrationParser(RegistrationURL, "Pwd=" + fbPassword, this));
	}
	private void doUserRegister() {
		// The progress event is ended before leaving, since this path hands over to
		// RegisterActivity instead of waiting on the server.
		EventBus.getDefault().postSticky(new PDEvent());
		Intent intent=new Intent(LoginCategoryActivity.this,RegisterActivity.class);
		// These are the extra keys RegisterActivity.setFbDetails reads, and it ignores them unless
		// FromFB is true. The email is not passed, so the user types it there.
		intent.putExtra("FromFB", true);
		intent.putExtra("DOB", (String) fbUserDetailMap.get("birthday"));
		intent.putExtra("FirstName", (String) fbUserDetailMap.get("first_name"));
		intent.putExtra("LastName", (String) fbUserDetailMap.get("last_name"));
		intent.putExtra("Gender", (String) fbUserDetailMap.get("gender"));
		intent.putExtra("FbID", (String)fbUserDetailMap.get("id"));
		startActivity(intent);		
	}
	// logs the hash of the app's signing certificates
	private void getHashKey() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.gartarix.zikr",
			PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
			// Each signing certificate is hashed on its own, giving one logged line per
			// certificate. A missing package or algorithm logs nothing.
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signature.toByteArray());
			Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
			} catch (PackageManager.NameNotFoundException e) {

			} catch (NoSuchAlgorithmException e) {

			}
	}

}
