/*
 * Signs a user in with email and password. One click listener serves the sign-in button and the
 * forgot-password text: it either opens DialogForgotPassword or encodes the fields, validates them
 * and sends a login request. The parsed reply goes to parserListenerForUserSignIn. On success,
 * that listener stores the user's id, email and Facebook id through PreferenceUtil and replaces
 * the task with MainActivity.
 */
package com.gartarix.zikr.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartarix.zikr.R;
import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.model.CheckUserExistModel;
import com.gartarix.zikr.parser.CheckUserExistParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.BaseActivity;
import com.gartarix.zikr.util.Constant;
import com.gartarix.zikr.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class LoginActivity extends BaseActivity
{
	Button btnSignIn;
	TextView txtForgotPassword;
	String regID;
	private PreferenceUtil preferenceUtil;
	private Animation shake;
	EditText edtEmailAdd, edtPassword;

	/**
	 * Encoded copies, set on each sign-in click and read by dosignInUserIsValid.
	 */
	private String edtPasswordStr, edtEmailStr;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		

		// The fields must be bound before setListeners attaches to them.
		initControls();

		String regID = new PreferenceUtil(this).getRegID();
		if (regID == null || regID.equals("")) 
		{
			new PreferenceUtil(this).getRegID();
		}
		
		setListeners();
	}

	private void setListeners()
	{
		
		txtForgotPassword.setOnClickListener(onClickListener);
		
		btnSignIn.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v) 
		{
			// One listener serves both controls, so the branch is chosen by the clicked view's id.
			switch (v.getId()) 
			{
			
				case R.id.btnSignIn:
					
					try {
						// Encoded for the request before validation runs. Validation itself
						// checks the raw field text.
						edtPasswordStr = URLEncoder.encode(edtPassword.getText().toString(),"UTF-8");
						edtEmailStr = URLEncoder.encode(edtEmailAdd.getText().toString(),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// Validation runs after encoding, so the request uses the strings encoded on
					// this same click.
					if(validationForLogin())
					{
						Constant.Printf("okay valid email and password.");
						dosignInUserIsValid();
					}
					break;
					
				case R.id.txtForgotPassword:

					DialogForgotPassword forgotPassword = new DialogForgotPassword();
					forgotPassword.show(fm, "DialogForgotPassword");

					break;
				default:
					break;
			}
		}
	};

	private void initControls()
	{
		preferenceUtil = new PreferenceUtil(this);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);

		edtEmailAdd = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		btnSignIn = (Button) findViewById(R.id.btnSignIn);
		txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
		
	}

	/**
	 * Checks in order and stops at the first failure: empty email, then empty password, then email
	 * format. Returns true only when all three pass. For example, an empty email with an empty
	 * password shakes only the email field.
	 */
	private boolean validationForLogin()
	{		
		boolean flag = false;

		if(edtEmailAdd.getText().toString().isEmpty())
		{
			edtEmailAdd.startAnimation(shake);
			edtEmailAdd.requestFocus();
		}
		else if (edtPassword.getText().toString().isEmpty()) 
		{
			edtPassword.startAnimation(shake);
			edtPassword.requestFocus();
		}
		else if (!edtEmailAdd.getText().toString().isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(edtEmailAdd.getText().toString()).matches()) 
		{
			showToast("Enter valid Email");
			edtEmailAdd.requestFocus();
		}
		else 
		{
			flag = true;
		}
		return flag;
	}

	private void dosignInUserIsValid() 
	{	
		// The email goes into the URL and the password into the POST body, both URL-encoded.
		String signinURL = getResources().getString(R.string.UserLogin, edtEmailStr, preferenceUtil.getRegID(), "Android");
		new Communicator<CheckUserExistModel>(parserListenerForUserSignIn).parse( new CheckUserExistParser(signinURL, "Pwd=" + edtPasswordStr, this));
	}

	private ParserListener<CheckUserExistModel> parserListenerForUserSignIn = new ParserListener<CheckUserExistModel>(){

		@Override
		public void onParsingFailed()  

		{
			
		}

		@Override
		public void onParsingComplete(ArrayList<CheckUserExistModel> arrayList)
		{
			
			// Status 1 means success. The id, email and Facebook id are saved before MainActivity
			// starts.
			if (arrayList.size() > 0 && arrayList.get(0).Status == 1)
			{
				preferenceUtil.setUserID(getApplicationContext(),arrayList.get(0).ID);
				preferenceUtil.setEmailAddress(getApplicationContext(),arrayList.get(0).Email);
				preferenceUtil.setFaceBookDetails(getApplicationContext(), arrayList.get(0).FacebookID);
				
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				// NEW_TASK with CLEAR_TASK discards the existing task, including this screen, so
				// Back from MainActivity does not return here. finish() also closes this instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
			else if(arrayList.size() > 0 && arrayList.get(0).Status == 0)
			{
				showToast("Username or Password is incorrect.");
			}
			
		}
	};

}
