/*
 * Runs the forgot-password dialog. It checks the entered email locally, asks the server whether
 * that user exists and is active, and only then requests the reset. Each request goes through a
 * Communicator whose ParserListener receives the parsed list. Progress is shown with sticky
 * EventBus events: one is posted before the first request, and another is posted in whichever
 * callback ends the chain. The URL-encoded address is kept in strEmail between the two requests.
 */
package com.gartarix.zikr.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.gartarix.zikr.R;
import com.gartarix.zikr.model.CheckUserExistModel;
import com.gartarix.zikr.model.GetStatusResponseModel;
import com.gartarix.zikr.parser.CheckUserExistParser;
import com.gartarix.zikr.parser.GetStatusResponseParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DialogForgotPassword extends DialogFragment
{

	private EditText editText;
	private Animation shakeAnimation;
	/**
	 * Holds the raw text after a click, and the URL-encoded text once validation passes. Both
	 * requests read it.
	 */
	private String strEmail;
	private View txt_invalidEmail;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// The layout is inflated with a null parent because the AlertDialog becomes its container.
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_forgot_password, null, false);
		
		//*********** set fields **********
		editText = (EditText)view.findViewById(R.id.edtText_password);
		txt_invalidEmail = view.findViewById(R.id.txtv_invalid_password);
		
		// Loaded once and replayed on the field whenever an OK click finds it empty.
		shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
		
		//*********** builder **********
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		
		//********* click listener ********
		view.findViewById(R.id.btn_ok).setOnClickListener( new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// Clears any earlier error first, so each click shows the message only for its own
				// input.
				txt_invalidEmail.setVisibility(View.GONE);
				strEmail = editText.getText().toString();
				
				//validate email		
				if (strEmail.isEmpty()) 
				{
					editText.startAnimation(shakeAnimation);
				}
				else if(!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches())
				{
					txt_invalidEmail.setVisibility(View.VISIBLE);
				}
				else {
					try {
						// The Java platform always supports UTF-8, so the catch only logs.
						strEmail = URLEncoder.encode(strEmail,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					//call to check if user exists
					checkUserExist();
				}

			}
		});
		
		return builder.create();
	}
	
	private void checkUserExist()
	{
		// Posted before the request starts. The failure callbacks post the same event with
		// RESPONSE_ERROR, and completed responses post it with RESPONSE_SUCCESS.
		EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_START, Communicator.PROGRESS_DIALOG_TYPE_BOX));

		// Takes the encoded address, followed by two empty strings and the platform name.
		String checkUserExistURL = getResources().getString(R.string.CheckUserExist, strEmail, "", "", "Android");
		// The parsed results come back through parserListenerForUserExist.
		new Communicator<CheckUserExistModel>(parserListenerForUserExist, false).parse( new CheckUserExistParser(checkUserExistURL,getActivity()));
	}
	
	
	private ParserListener<CheckUserExistModel> parserListenerForUserExist = new ParserListener<CheckUserExistModel>() {

		@Override
		public void onParsingFailed() // parsing failed
		{
			EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_ERROR, Communicator.PROGRESS_DIALOG_TYPE_BOX));
		}

		@Override
		public void onParsingComplete(ArrayList<CheckUserExistModel> arrayList) 
		{
			// A response that arrives after the fragment stops being resumed only hides the
			// progress, so getActivity() below is only used while it is shown.
			if (isResumed()) 
			{
				// Continues only when the first entry has Status 1 and IsActive true. The progress
				// stays up here, and the second request's callbacks end it.
				if (arrayList != null && arrayList.size() > 0 && arrayList.get(0).Status == 1 && arrayList.get(0).IsActive == true) // user is exist
				{
					submitEmailAddress();
				}
				else
				{
					// Every other outcome, including a null or empty list, shows the same toast
					// and ends the progress.
					if (arrayList != null && arrayList.size() > 0 && arrayList.get(0).Status == 0 && arrayList.get(0).IsActive == false){ // user is not exist
						Toast.makeText(getActivity(), "Invalid Email", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(getActivity(), "Invalid Email", Toast.LENGTH_SHORT).show();
					}
					EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_SUCCESS, Communicator.PROGRESS_DIALOG_TYPE_BOX));
				}
			}
			else
				EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_SUCCESS, Communicator.PROGRESS_DIALOG_TYPE_BOX));
		}
	};
	
	private void submitEmailAddress()
	{
		// The second request sends the encoded address to the reset endpoint. Its callbacks close
		// the progress that checkUserExist started.
		new Communicator<GetStatusResponseModel>(new ParserListener<GetStatusResponseModel>() 
		{
			
			@Override
			public void onParsingFailed() {
				EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_ERROR, Communicator.PROGRESS_DIALOG_TYPE_BOX));
				
			}
			
			@Override
			public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) 
			{
				// Ends the progress first, whatever the response holds.
				EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_SUCCESS, Communicator.PROGRESS_DIALOG_TYPE_BOX));
				
				if (arrayList != null && arrayList.size() > 0 )
				{
					if (arrayList.get(0).Status == 1 ) 
					{
						// The toast and dismiss run only while the fragment is resumed. Otherwise
						// the dialog stays open and nothing is shown.
						if (isResumed()) 
						{
							Toast.makeText(getActivity(), "Password reset link sent. Please check your email", Toast.LENGTH_LONG).show();
							dismiss();
						}
					}
					else if (getActivity() != null) {
						Toast.makeText(getActivity(), "Invalid Email", Toast.LENGTH_SHORT).show();
					}
				}
				else if (getActivity() != null) {
					Toast.makeText(getActivity(),"Invalid Email", Toast.LENGTH_SHORT).show();
				}
				
			}
		}, false)
		.parse(new GetStatusResponseParser(getResources().getString(R.string.ForgotPassword,
				strEmail), getActivity()));
		
	}
	
}
