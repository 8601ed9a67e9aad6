/*
 * Shows the splash layout, requests a push registration ID when none is stored, then sends the
 * user to LoginCategoryActivity. With no stored email it waits three seconds before moving on.
 * With an email it asks the server whether that user still exists, and the parser listener decides
 * the next step. When the server reports the account inactive or deleted, stored preferences are
 * cleared and all notifications are cancelled before navigating. Every path that starts the next
 * screen also calls finish(), so the splash screen leaves the back stack.
 */
package com.gartarix.zikr.login;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.gartarix.zikr.R;
import com.gartarix.zikr.gcm.GCMRegistration;
import com.gartarix.zikr.model.CheckUserExistModel;
import com.gartarix.zikr.parser.CheckUserExistParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.BaseActivity;
import com.gartarix.zikr.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SplashScreenActivity extends BaseActivity
{
	/**
	 * Email read from preferences in onCreate; an empty value selects the timed route instead of
	 * the server check.
	 */
	String emailAddress;
	String regID;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		regID=new PreferenceUtil(this).getRegID();
		emailAddress = new PreferenceUtil(getApplicationContext()).getEmailAddress();
		
		// A null or empty ID starts a new registration, but the user check below runs straight
		// after without waiting for it.
		if(regID==null || regID.equals("")){
			new GCMRegistration(this).setRegistrationId();
		}
		initControlsCheckUserExist();
	}

	/*
	 * Checks whether the stored user email still exists on the server.
	 */
	private void initControlsCheckUserExist(){
		if(!emailAddress.equals("")){
			// The encoded email and the three fixed values fill the CheckUserExist string's format
			// arguments in order.
			String email = emailAddress;
			try {
				email = URLEncoder.encode(email, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String checkUserExistURL = getResources().getString(R.string.CheckUserExist,email,"","","Android");
			// The reply goes to parserListenerForUserExist, which picks the next screen.
			new Communicator<CheckUserExistModel>(parserListenerForUserExist, false).parse(new CheckUserExistParser(checkUserExistURL, this));
		}else{
			initControls();
		}
	}

    private void initControls() {
        // new Handler() binds to the calling thread's looper, so run executes on that thread after
        // 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /*
                 * Opens the login category screen once the splash delay has passed.
                 */
            	Intent i = new Intent(SplashScreenActivity.this, LoginCategoryActivity.class);
                startActivity(i);
                finish();
            }
        }, 3000); }

	private ParserListener<CheckUserExistModel> parserListenerForUserExist = new ParserListener<CheckUserExistModel>() {

		@Override
		public void onParsingFailed() {
			// The stored user is kept, as the check did not answer.
			startActivity(new Intent(SplashScreenActivity.this, LoginCategoryActivity.class));
			finish();
		}

		@Override
		public void onParsingComplete(ArrayList<CheckUserExistModel> result) {
			// Only the first returned record is examined.
			if(result!=null && result.size()>0){

				// Only an account that is both active and not deleted keeps its stored details.
				if(result.get(0).IsActive && !result.get(0).IsDeleted){
					Intent i = new Intent(SplashScreenActivity.this, LoginCategoryActivity.class);
					startActivity(i);
					finish();
				}else{
					// Clearing preferences and cancelling notifications drops the old account's
					// data before the login choice opens.
					preferenceUtil.clearAllPreferenceDetail();
					NotificationManager mNotifyMgr = (NotificationManager)getSystemService(SplashScreenActivity.this.NOTIFICATION_SERVICE);
					mNotifyMgr.cancelAll();
					Intent i = new Intent(SplashScreenActivity.this, LoginCategoryActivity.class);
					startActivity(i);
					finish();
				}
			}
		}
	};
}
