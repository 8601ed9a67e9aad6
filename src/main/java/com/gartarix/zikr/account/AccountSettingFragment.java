/*
 * Lets the signed-in user view and edit their account profile. On creation it binds the views,
 * reads the user ID from preferences and requests the profile, whose reply fills the form and
 * records the loaded email and phone. Editing the email triggers a live availability check that
 * sets emailAlreadyExist. Save runs isvalidate, then a server check for the number if the phone
 * changed, and finally updateProfile posts a multipart form. Picked photos arrive as EventBus
 * events while the fragment is resumed, and sticky PDEvent posts around the upload signal
 * progress.
 */
package com.gartarix.zikr.account;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartarix.zikr.R;
import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.model.CheckUserExistModel;
import com.gartarix.zikr.model.GetUserProfileModel;
import com.gartarix.zikr.parser.CheckUserExistParser;
import com.gartarix.zikr.parser.GetUserProfileParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.BaseActivity;
import com.gartarix.zikr.util.Constant;
import com.gartarix.zikr.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingFragment extends Fragment {

	 private String mParam1;
	 
	ImageView imgProfilePic;
	protected ImageLoader imageLoader;
	private String selectedPath = "";
	private TextView textCheck;
	EditText edtPassword,edtNewPwd,edtConfirmPwd;
	 private Button btnDeActivate;
	 private Bitmap bitmap;
	 /**
	  * Email as loaded from the server. The watcher skips the availability check while the field
	  * still equals it, ignoring case.
	  */
	 private String email="";
	 /**
	  * While emailAlreadyExist is true, Save is blocked. The email checks set it, and it is
	  * cleared only when the field is empty, the form passes with both contacts empty, or the
	  * server reports the address free.
	  */
	 private boolean emailAlreadyExist,isProfilePictureChange;
	 private String DOB;
	 /**
	  * Phone as loaded from the server. Save asks the server about the number only when the field
	  * differs from it, ignoring case.
	  */
	 private String phone;
	 private Animation shake;
	 EditText edtFirstName, edtLastName, edtDate,edtPhoneNum;
	 private EditText edtBio,edtWebsiteURL;
	 TextView edtEmail;
	 Button btnSave;
	
	 RadioGroup radioGrp;
	 int ID;
	 private static final String PROFILE_ID = "profileId";
	
	 
	 
	 /**
	  * Returns true only when the form may be saved. It tests in a fixed order so the first
	  * failure wins: password fields, email format, the both-empty shortcut, then phone length,
	  * phone pattern and repeated digits. Failing branches shake fields, and most also show a
	  * toast.
	  */
	 private boolean isvalidate()
		{
		 	
		 	shake = AnimationUtils.loadAnimation(getActivity(),R.anim.shake);
		 	 // The old password is required only when both new fields are filled. For example, an
		 	 // empty old field with new and confirm both "abc" fails here.
		 	 if(edtPassword.getText().toString().trim().isEmpty()&&(!edtNewPwd.getText().toString().trim().isEmpty())&&(!edtConfirmPwd.getText().toString().trim().isEmpty())){
		 		 edtPassword.startAnimation(shake);
				 edtPassword.requestFocus();
				 showToast("Enter old password to reset.");
		 	 }
		 	 else if(!edtPassword.getText().toString().trim().isEmpty()&&(edtNewPwd.getText().toString().trim().isEmpty()||edtConfirmPwd.getText().toString().trim().isEmpty())){
		 		 edtNewPwd.startAnimation(shake);
				 edtPassword.requestFocus();
				 edtConfirmPwd.startAnimation(shake);
				 showToast("Enter new password to reset.");
		 	 }
		 	 else if(!edtNewPwd.getText().toString().equals(edtConfirmPwd.getText().toString())){
		 		edtNewPwd.startAnimation(shake);
		 		edtConfirmPwd.startAnimation(shake);
				 edtNewPwd.requestFocus();
				 showToast("Confirm password do not match.");
		 	 }
		 	 else if (!edtEmail.getText().toString().isEmpty()&&!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches()) {
				 edtEmail.requestFocus();
				 edtEmail.startAnimation(shake);
				 showToast("Enter valid Email");
			 }
		 	
		 	else if (edtEmail.getText().toString().isEmpty()&&edtPhoneNum.getText().toString().isEmpty()) {
				emailAlreadyExist=false;
				return true;
			}
		 	else if(!edtPhoneNum.getText().toString().isEmpty()&&edtPhoneNum.getText().toString().length()!=10){
		 		edtPhoneNum.startAnimation(shake);
                 showToast("Invalid Number");
                 return false;
		 		
		 	}
			 else if (!edtPhoneNum.getText().toString().trim().isEmpty()&&!Patterns.PHONE.matcher(edtPhoneNum.getText().toString()).matches()) {
			      edtPhoneNum.startAnimation(shake);
				 edtPhoneNum.requestFocus();
			 } 
			 else {
				 // A number made of one repeated digit is rejected
				 if(!edtPhoneNum.getText().toString().trim().isEmpty()){
					 char firstchar = edtPhoneNum.getText().toString().trim().charAt(0);
					 // The length is already known to be ten, so a count of ten means every
					 // character equals the first. For example, "7777777777" yields 10.
					 int count = org.apache.commons.lang3.StringUtils.countMatches(edtPhoneNum.getText().toString().trim(), firstchar+"");
					 if(count==10){
						 
						 showToast("Invalid Number");
						 return false;
					 }
				 }
				
		 		return true;
		 	}
		 	// Reached by the branches that only shake fields, including the phone pattern failure,
		 	// which shows no toast.
		 	return false;
	 }
	/**
	 * Handles clicks for the date field, the profile image and Save. Any other view falls to
	 * default and nothing happens.
	 */
	private View.OnClickListener OnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edtDateTime:
				showDatePickerDialog();
				break;
			case R.id.imgUserProfilePic:
				new DialogChooseImage().show(getFragmentManager(),"Choose_image");
				break;
	
			
			case R.id.btnSave:
				// Save needs both a passing form and no pending or failed email check. A changed,
				// non-empty phone is first checked on the server, and updateProfile runs from that
				// reply. Otherwise updateProfile runs at once after the loading event is posted.
				if(isvalidate()&&!emailAlreadyExist){
					if(!edtPhoneNum.getText().toString().isEmpty()){
					if(!edtPhoneNum.getText().toString().equalsIgnoreCase(phone)){
						String checkUserExistURL = getResources().getString(R.string.checkPhoneNumberExist,edtPhoneNum.getText().toString());
						new Communicator<CheckUserExistModel>(parserListenersForTelephoneNumber)
						.parse(new CheckUserExistParser(checkUserExistURL,getActivity()));
					}
					else{
						EventBus.getDefault().postSticky(new BaseActivity.PDEvent("Loading.."));
						updateProfile();
						}	
					}
					else {
						EventBus.getDefault().postSticky(new BaseActivity.PDEvent("Loading.."));
						updateProfile();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Reply to the phone check. Status 1 means the number is taken and stops the save; any other
	 * reply, including an empty list, proceeds to updateProfile.
	 */
	private ParserListener<CheckUserExistModel> parserListenersForTelephoneNumber =new ParserListener<CheckUserExistModel>(){


		@Override
		public void onParsingComplete(ArrayList<CheckUserExistModel> resultModel) {
			
			if(resultModel.size()>0&&resultModel.get(0).Status==1){
				showToast("Telephone number already exist.");
			}
			else{
				EventBus.getDefault().postSticky(new BaseActivity.PDEvent("Loading.."));
				updateProfile();
			}
		}

		

		@Override
		public void onParsingFailed() {
			
		}
		
	};
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Comparing with the loaded email keeps the profile fill and an unchanged address from
			// triggering a server check.
			if (!email.equalsIgnoreCase(s.toString())) {
				checkUserNameAvailble(s.toString().trim());
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	public class ProfileImageChange{
		
	}
	private void setListeners(){
		btnSave.setOnClickListener(OnClickListener);
		imgProfilePic.setOnClickListener(OnClickListener);
		edtDate.setOnClickListener(OnClickListener);
		btnDeActivate.setOnClickListener(OnClickListener);
		// Registered before the profile loads, so the loaded email passes through the watcher. The
		// watcher skips it because email is assigned before the field is set.
		edtEmail.addTextChangedListener(watcher);
	}
	public AccountSettingFragment(){
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Registration lasts only from onResume to onPause, so onEventMainThread receives
		// image-selection events only in that window.
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}
	 /**
	  * Reply to the email check. Status 0 clears the flag and marks the address available; any
	  * other status, or an empty or null list, leaves Save blocked.
	  */
	 private ParserListener<CheckUserExistModel> parserListenerForUserExist =new ParserListener<CheckUserExistModel>(){
			@Override
			public void onParsingFailed() {
				EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_ERROR,Communicator.PROGRESS_DIALOG_TYPE_BOX));
				
			}
			@Override
			public void onParsingComplete(ArrayList<CheckUserExistModel> resultModel) {
				if (resultModel!=null&&resultModel.size() > 0) {
					if(resultModel.get(0).Status==0){
						
						textCheck.setTextColor(Color.BLACK);
						textCheck.setText("available");
						emailAlreadyExist=false;
					}
					else{
						textCheck.setTextColor(Color.RED);
						textCheck.setText("Email already exist");
						emailAlreadyExist=true;
					}
				}
				else{
					textCheck.setTextColor(Color.RED);
					textCheck.setText("unable to check.");
					emailAlreadyExist=true;
				}
				
			}
			
		};
	 /**
	  * Validates the typed email locally before asking the server. The flag stays true from the
	  * moment a check starts until a Status 0 reply clears it, so Save cannot pass mid-check. An
	  * empty field hides the label and clears the flag.
	  */
	 private void checkUserNameAvailble(String emailCheck ){
			
			if (!emailCheck.isEmpty()) {
				textCheck.setVisibility(View.VISIBLE);
				if(!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches()){
					textCheck.setTextColor(Color.RED);
					textCheck.setText("Enter valid Email");
					emailAlreadyExist=true;
				}
				else{
					textCheck.setTextColor(Color.RED);
					textCheck.setText("Checking..");
					emailAlreadyExist=true;
					try {
						// Encoded so characters such as "+" or "@" survive as a URL parameter. If
						// encoding throws, the raw text is used.
						emailCheck = URLEncoder.encode(emailCheck, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The blank arguments and "Android" fill the remaining placeholders of the URL
					// template.
					String checkUserExistURL = getString(R.string.CheckUserExist,emailCheck,"","","Android");
					new Communicator<CheckUserExistModel>(parserListenerForUserExist,false)
							.parse(new CheckUserExistParser(checkUserExistURL,getActivity()));
				}
				
				
			} else {
				emailAlreadyExist=false;
				textCheck.setTextColor(Color.RED);
				textCheck.setVisibility(View.GONE);
			}
		}

	/**
	 * Fills the form from the first profile record. An empty list leaves the form untouched.
	 */
	private ParserListener<GetUserProfileModel> parserListener = new ParserListener<GetUserProfileModel>() {

		@Override
		public void onParsingFailed() {

		}

		@Override
		public void onParsingComplete(ArrayList<GetUserProfileModel> resultModel) {

			if(resultModel.size()>0){
			
				edtFirstName.setText(resultModel.get(0).FirstName.trim());
				edtLastName.setText(resultModel.get(0).LastName.trim());
				edtDate.setText(resultModel.get(0).DOB);
				
				imageLoader.displayImage(resultModel.get(0).PhotoPath, imgProfilePic);
				// Assigned before setText so the text watcher sees an unchanged email and does not
				// start a check.
				email=resultModel.get(0).Email;
				edtEmail.setText(email);
				phone =resultModel.get(0).Phone;
				edtPhoneNum.setText(resultModel.get(0).Phone);
				edtBio.setText(resultModel.get(0).Bio);
				edtWebsiteURL.setText(resultModel.get(0).ProfileLink);
				// Gender codes map to radio children by position: "1" is the first, "2" the
				// second, and anything else the third. updateProfile sends the index plus one, so
				// the codes round-trip.
				if (resultModel.get(0).Gender.equals("1")) {
					((RadioButton) radioGrp.getChildAt(0)).setChecked(true);
				} else if (resultModel.get(0).Gender.equals("2")) {
					((RadioButton) radioGrp.getChildAt(1)).setChecked(true);
				} else {
					((RadioButton) radioGrp.getChildAt(2)).setChecked(true);
				}
				
			}
		}
	};
	private void getLoadProfile() {
		// The user ID fills both placeholders of the profile URL template, so initControls must
		// have read ID first.
		String url = getResources().getString(R.string.GetUserProfile,ID,ID);
		new Communicator<GetUserProfileModel>(parserListener)
			.parse(new GetUserProfileParser(url, getActivity()));
	}
	
	/**
	 * Keeps the chosen bitmap for the next upload and shows it at once. A null bitmap is ignored,
	 * and the previous picture stays.
	 */
	public void onEventMainThread(DialogChooseImage.EventAsyncSelectImage event) {
		if (event.bitmap != null) {
			bitmap = event.bitmap;
			imgProfilePic.setImageBitmap(event.bitmap);
			isProfilePictureChange = true;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account, container, false);
		
		initControls(view);
		setListeners();
		getLoadProfile();
		// Returning true consumes touches on the root itself, so they are not passed on to views
		// behind the fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}
	private void initControls(View view) {
		
		 PreferenceUtil prefrerenceUtil= new PreferenceUtil(getActivity());
		// The user ID read here is used by both the profile request and the update form.
		ID=prefrerenceUtil.getUserID();
		imageLoader = ImageLoader.getInstance();
		edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
		edtLastName = (EditText) view.findViewById(R.id.edtLastName);
		imgProfilePic = (ImageView) view.findViewById(R.id.imgUserProfilePic);
		radioGrp = (RadioGroup) view.findViewById(R.id.radioType);
		textCheck = (TextView) view.findViewById(R.id.textCheck);
		btnSave = (Button) view.findViewById(R.id.btnSave);
		edtDate = (EditText) view.findViewById(R.id.edtDateTime);
		edtPassword = (EditText) view.findViewById(R.id.edtCurrentPassword);
		edtNewPwd = (EditText) view.findViewById(R.id.edtNewPassword);
		edtConfirmPwd = (EditText) view.findViewById(R.id.edtConfirmPassword);
		btnDeActivate = (Button)view.findViewById(R.id.textviewDeActivateAccount);
		edtEmail =(TextView)view.findViewById(R.id.edtEmailAdd);
		edtPhoneNum =(EditText)view.findViewById(R.id.edtPhone);
		edtBio=(EditText)view.findViewById(R.id.edtBio);
		edtWebsiteURL = (EditText)view.findViewById(R.id.edtWebSiteURL);
	}
	
	private void updateProfile() {
			int radioButtonID = radioGrp.getCheckedRadioButtonId();
		
			View radioButton = radioGrp.findViewById(radioButtonID);
			// Gives the checked button's position; for example, the second button gives 1, which
			// is sent as Gender "2".
			int idx = radioGrp.indexOfChild(radioButton);
			InputStream in = null;
			
			// The bitmap is re-encoded as JPEG at quality 100 and sent as an upload stream. With
			// no picture chosen, Photopath is null.
			if (bitmap != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			    byte[] bitmapdata = bos.toByteArray();
			    in = new ByteArrayInputStream(bitmapdata);
			}
			
			RequestParams params = new RequestParams();
			params.put("UserID", String.valueOf(ID));
			params.put("FirstName", edtFirstName.getText().toString().trim());
			params.put("LastName", edtLastName.getText().toString().trim());
			// New and old passwords are sent untrimmed, and both may be empty when no password
			// change is requested.
			params.put("Pwd", edtNewPwd.getText().toString());
			params.put("Gender", String.valueOf(idx+1));
			params.put("Dateofbirth", edtDate.getText().toString());
			params.put("Phone", edtPhoneNum.getText().toString());
			params.put("Photopath", in);
			params.put("Email", edtEmail.getText().toString().trim());
			params.put("OldPwd", edtPassword.getText().toString());
			params.put("Bio", edtBio.getText().toString().trim());
			params.put("Link", edtWebsiteURL.getText().toString().trim());
			AsyncHttpClient client = new AsyncHttpClient();
			
			client.post(getResources().getString(R.string.EditProfile), params,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							
						}

						@Override
						public void onSuccess(JSONObject jObj) {
							try {
								String message = jObj.getString("msg");
								Constant.Printf(jObj.toString());
								if( jObj.getString("Status").equals("1") ){
									message = "Saved";
								}
								if( jObj.getString("Status").equals("2") ){
									message = "Old Password is not valid.";
								}
								
								showToast(message);
								// Posted sticky so a subscriber that registers later still
								// receives the signal that the profile was saved.
								EventBus.getDefault().postSticky(new ProfileImageChange());
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
							// The reply can arrive after the fragment is detached, so the back
							// press happens only while it is attached.
							if( getActivity() != null ){
								((MainActivity)getActivity()).onBackPressed();
							}
							
						}

						@Override
						public void onFailure(Throwable e, String response) {
							
							showToast("A connection failure occured.");
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							
							showToast("A connection failure occured.");
						}

						@Override
						public void onFinish() {
							
							// Runs after success or failure. It posts a PDEvent with no message,
							// pairing with the "Loading.." event posted before the upload.
							EventBus.getDefault().postSticky(new BaseActivity.PDEvent() );
						}
					});
		
	}
	
	public void showToast(String msg){
		// A reply can arrive after the fragment has left its activity.
		if (getActivity() != null)
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Opens a date picker preset from the field's month/day/year text, or with zero values when
	 * the field is empty. The picked date is written back in the same format.
	 */
	private void showDatePickerDialog() {
		
	
		Calendar cal = Calendar.getInstance();
		int dobMonth = 0, dobDay = 0, dobYear = 0;
		final int curYear = cal.get(Calendar.YEAR);
		
		DOB = edtDate.getText().toString();
		// Expects month/day/year text. For example, "4/9/1995" presets month 3, day 9 and year
		// 1995.
		if (!DOB.isEmpty()) {
			// Stored month is 1-based, the picker expects 0-based
			dobMonth = Integer.parseInt(DOB.split("/")[0]) - 1;
			dobDay = Integer.parseInt(DOB.split("/")[1]);
			dobYear = Integer.parseInt(DOB.split("/")[2]);
		}
		
		DatePickerDialog dateDlg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
				// Converts the picker's 0-based month back to the 1-based form stored in the
				// field.
				selectedMonth = selectedMonth+1;
				// Reject birth years within 13 years of the current year
				if(curYear - selectedYear <= 13){
					// shake is loaded by isvalidate, which may not have run yet.
					edtDate.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.shake));
				}else{
					// Written without zero padding, so April 9 becomes "4/9/1995", which
					// showDatePickerDialog can parse again.
					edtDate.setText(selectedMonth+"/"+selectedDay+"/"+selectedYear);	
				}
			}
		}, dobYear, dobMonth, dobDay);
		dateDlg.setTitle("Date Of Birth");
		
		// Keeps the picker's child views from receiving focus.
		dateDlg.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		
		dateDlg.show();
	}
	
}
