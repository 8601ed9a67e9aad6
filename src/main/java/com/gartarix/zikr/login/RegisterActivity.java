/*
 * Manual sign-up form, also reached from the Facebook path with fields prefilled from intent
 * extras. Pressing sign-up runs validateFields, then an optional check that the phone number is
 * unused, then the email check. Only when neither comes back with a Status 1 match does
 * doSignUpUser send the registration. Progress is signalled by posting sticky
 * Communicator.MainProgressShowAsyncLoader events with START, SUCCESS or ERROR, and a successful
 * registration replaces the whole task with MainActivity.
 */
package com.gartarix.zikr.login;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.gartarix.zikr.R;
import com.gartarix.zikr.gcm.GCMRegistration;
import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.model.CheckUserExistModel;
import com.gartarix.zikr.parser.CheckUserExistParser;
import com.gartarix.zikr.parser.RegistrationParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.BaseActivity;
import com.gartarix.zikr.util.PreferenceUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class RegisterActivity extends BaseActivity {
	private EditText edtFirstName, edtLastName, edtEmailAdd, edtPwd, edtBirthDate,edtTelephone;
	private Button btnSignUp;
	private Spinner spGender;
	/**
	 * Facebook id from the FromFB extras; null for a manual sign-up, where it is sent as an empty
	 * string.
	 */
	private String fbID;
	/**
	 * Set only by setFbDetails, so it stays null for manual sign-ups.
	 */
	private String FbImageURL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		String regID = new PreferenceUtil(this).getRegID();
		// The registration id is needed later because doSignUpUser embeds it in the registration
		// URL.
		if (regID == null || regID.equals("")) {
			new GCMRegistration(this).setRegistrationId();
		}
		initControls();
		setListeners();

	}

	// init all controls
	private void initControls() {
		// preferenceUtil must be set here before doSignUpUser reads the registration id from it.
		preferenceUtil = new PreferenceUtil(this);
		edtFirstName = (EditText) findViewById(R.id.edtFirstName);
		edtLastName = (EditText) findViewById(R.id.edtLastName);
		edtPwd = (EditText) findViewById(R.id.edtPwd);
		edtEmailAdd = (EditText) findViewById(R.id.edtEmailAdd);
		edtBirthDate = (EditText) findViewById(R.id.edtDateTime);
		edtTelephone = (EditText) findViewById(R.id.edtTelephone);
		btnSignUp = (Button) findViewById(R.id.btnSignup);
		spGender = (Spinner) findViewById(R.id.spinnerSex_signup);
		// Row order matters, because doSignUpUser sends the selected position plus one as the
		// gender code.
		SpinnerAdapter adap = new ArrayAdapter<String>(this, R.layout.style_for_spinner, new String[] { "Male", "Female", "Will not disclose" });
		spGender.setAdapter(adap);
		// Runs after the views are found because it writes into them.
		setFbDetails();
	}

	// set listeners to the button
	private void setListeners() {
		edtBirthDate.setOnClickListener(onClickListeners);
		btnSignUp.setOnClickListener(onClickListeners);

	}

	// use onclick listeners to all control which are given listeners
	private View.OnClickListener onClickListeners = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSignup:
				if (validateFields()) {
					// A blank telephone skips the phone lookup. Otherwise the phone check runs
					// first, and its listener calls isUserAlreadyExist when the number is free.
					if (edtTelephone.getText().toString().trim().isEmpty())
						isUserAlreadyExist();
					else
						new Communicator<CheckUserExistModel>(parserListenersForTelephoneNumber).parse(new CheckUserExistParser(
								getString(R.string.checkPhoneNumberExist, edtTelephone.getText().toString().trim()), RegisterActivity.this));
				}
				break;
			case R.id.edtDateTime:
				showDatePickerDialog();
				break;
			}

		}
	};

	// Validation on the fields.
	private boolean validateFields() {
		// Checks run in order and stop at the first failing field, which shakes and takes focus.
		// valid becomes true only when every check passes.
		boolean valid = false;
		Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		if (edtFirstName.getText().toString().trim().isEmpty()) {
			edtFirstName.startAnimation(shake);
			edtFirstName.requestFocus();
		} else if (edtLastName.getText().toString().trim().isEmpty()) {
			edtLastName.startAnimation(shake);
			edtLastName.requestFocus();
		} else if (edtEmailAdd.getText().toString().trim().isEmpty()) {
			edtEmailAdd.startAnimation(shake);
			edtEmailAdd.requestFocus();
		} else if (!edtEmailAdd.getText().toString().trim().isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(edtEmailAdd.getText().toString()).matches()) {
			edtEmailAdd.startAnimation(shake);
			edtEmailAdd.requestFocus();
		} else if (edtPwd.getText().toString().length() == 0) {
			edtPwd.startAnimation(shake);
			edtPwd.requestFocus();
		} else if(!edtTelephone.getText().toString().trim().isEmpty()&&edtTelephone.getText().length()!=10){
			edtTelephone.startAnimation(shake);
			edtTelephone.requestFocus();						
		}else {
			
			if(!edtTelephone.getText().toString().trim().isEmpty())
			{
				char firstchar=edtTelephone.getText().toString().trim().charAt(0);				
				// Counts how often the first character appears; for ten characters, a count of 10
				// means all are the same. For example, 0000000000 is rejected, while 0000000001
				// (count 9) goes on to the pattern check.
				int count=StringUtils.countMatches(edtTelephone.getText().toString().trim(),firstchar+"");
				if(count==10)
				{
					showToast("Invalid Number");
					edtTelephone.startAnimation(shake);
					edtTelephone.requestFocus();
					return valid;
				}
			}
			
			if(!edtTelephone.getText().toString().trim().isEmpty()&& !Patterns.PHONE.matcher(edtTelephone.getText().toString()).matches())
			{				
				edtTelephone.startAnimation(shake);
				edtTelephone.requestFocus();
			}
			else
			valid = true;
		}

		return valid;
	}

	private void showDatePickerDialog() {
		 Calendar cal = Calendar.getInstance();
	        final int curYear = cal.get(Calendar.YEAR);
	        int curMonth = cal.get(Calendar.MONTH);
	        int curDay = cal.get(Calendar.DATE);
	         //date picker dialog
	        DatePickerDialog dateDlg = new DatePickerDialog(RegisterActivity.this,
	                    new DatePickerDialog.OnDateSetListener() {

	                    @Override
	                    public void onDateSet(DatePicker view, int selectedYear,
	                            int selectedMonth, int selectedDay) {
	                        // DatePicker months are zero-based, so one is added before display.
	                        selectedMonth = selectedMonth + 1;                    
	                        // Only years are compared. With current year Y, a birth year of Y-14
	                        // passes even if the birthday is later this year, while Y-13 is
	                        // rejected.
	                        if ((curYear - selectedYear) > 13) {
	                           
	                        	// Stored as month/day/year without zero padding, and sent in that
	                        	// form by doSignUpUser.
	                        	edtBirthDate.setText(selectedMonth+"/"+selectedDay+"/"+selectedYear);															
							}
	                        else
	                        {
	                        	showToast("Atleast 13 year required for registration");
	                        }
	                        
	                    }

	            }, curYear, curMonth, curDay);
	       // Blocking descendant focus keeps the picker's number fields from taking keyboard
	       // input, so a date can only be chosen by scrolling.
	       dateDlg.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
	        dateDlg.show();
	}
	private void setFbDetails() {
		boolean fromFB=getIntent().getBooleanExtra("FromFB", false);
		// Only the FromFB path prefills; the extras come from
		// LoginCategoryActivity.doUserRegister.
		if(fromFB)
		{
			edtBirthDate.setText(getIntent().getStringExtra("DOB"));
			edtFirstName.setText(getIntent().getStringExtra("FirstName"));
			edtLastName.setText(getIntent().getStringExtra("LastName"));
			// Gender must equal lowercase male exactly to select row 0; any other value, including
			// null, selects Female.
			if("male".equals(getIntent().getStringExtra("Gender")))
				spGender.setSelection(0);
			else
				spGender.setSelection(1);
			fbID=getIntent().getStringExtra("FbID");
			FbImageURL = "http://graph.facebook.com/" + fbID + "/picture";

		}
	}

	protected void isUserAlreadyExist() {

		// START is posted here rather than before the phone check, so it goes out only when the
		// email lookup begins.
		EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_START, Communicator.PROGRESS_DIALOG_TYPE_BOX));
		String email =edtEmailAdd.getText().toString().trim();			
		try {
			email = URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The Facebook id and registration id are left blank for this lookup; only the encoded
		// email is sent to identify the user.
		String CheckUserExistURL = getResources().getString(R.string.CheckUserExist, email,"", "","Android");
		new Communicator<CheckUserExistModel>(parserListenerForUserExist,false).parse(new CheckUserExistParser(CheckUserExistURL, this));
	}

	
	private ParserListener<CheckUserExistModel> parserListenerForUserExist = new ParserListener<CheckUserExistModel>() {
		@Override
		public void onParsingFailed() {
			EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_ERROR, Communicator.PROGRESS_DIALOG_TYPE_BOX));
		}

		@Override
		public void onParsingComplete(ArrayList<CheckUserExistModel> aList) {
			// A Status 1 row means the email is taken, so registration stops with a toast. An
			// empty list or any other status counts as free.
			if (aList.size() > 0 && aList.get(0).Status == 1) {
				showToast("E-mail id already exists");
				EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_SUCCESS, Communicator.PROGRESS_DIALOG_TYPE_BOX));
			} else {
				doSignUpUser();
			}

		}
	};
	
	private ParserListener<CheckUserExistModel> parserListenersForTelephoneNumber = new ParserListener<CheckUserExistModel>() {
		@Override
		public void onParsingFailed() {
			EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_ERROR, Communicator.PROGRESS_DIALOG_TYPE_BOX));
		}

		@Override
		public void onParsingComplete(ArrayList<CheckUserExistModel> aList) {
			// Same rule as the email check: Status 1 means the number is already registered.
			if (aList.size() > 0 && aList.get(0).Status == 1) {
				EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_SUCCESS, Communicator.PROGRESS_DIALOG_TYPE_BOX));
				showToast("Telephone number already exist");
			} else {
				isUserAlreadyExist();
			}
		}
	};

	// register the user with the entered details
	private void doSignUpUser() {
		// Spinner rows Male, Female, Will not disclose are sent as Gender 1, 2, 3.
		int spGenderStr = spGender.getSelectedItemPosition() + 1;
		// Each value stays null if encoding throws, but Java guarantees UTF-8 support, so all of
		// them get set.
		String edtFirstStr = null, edtLastStr = null, edtEmailStr = null, edtPasswordStr = null, edtBirthDateStr = null,edtTeleStr=null;
		try {
			edtFirstStr = URLEncoder.encode(edtFirstName.getText().toString().trim(), "UTF-8");
			edtLastStr = URLEncoder.encode(edtLastName.getText().toString().trim(), "UTF-8");
			// Email and password are encoded untrimmed, unlike the names.
			edtEmailStr = URLEncoder.encode(edtEmailAdd.getText().toString(), "UTF-8");
			edtPasswordStr = URLEncoder.encode(edtPwd.getText().toString(), "UTF-8");
			edtBirthDateStr = URLEncoder.encode(edtBirthDate.getText().toString(), "UTF-8");
			edtTeleStr=URLEncoder.encode(edtTelephone.getText().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A null id would be formatted as the text null, so it is replaced by an empty string.
		if(fbID==null)
			fbID="";
		String RegistrationURL = getResources().getString(R.string.Registration, edtFirstStr, edtLastStr,edtTeleStr, edtBirthDateStr, edtEmailStr,
				spGenderStr, fbID,preferenceUtil.getRegID(), "Android", FbImageURL);
		// The password goes to RegistrationParser as a separate Pwd= string rather than inside the
		// formatted URL.
		new Communicator<CheckUserExistModel>(parserListenerForRegistration,false).parse(new RegistrationParser(RegistrationURL, "Pwd=" + edtPasswordStr, this));

	}
	private ParserListener<CheckUserExistModel> parserListenerForRegistration = new ParserListener<CheckUserExistModel>() {
		@Override
		public void onParsingFailed() {
			EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_ERROR, Communicator.PROGRESS_DIALOG_TYPE_BOX));
		}

		@Override
		public void onParsingComplete(ArrayList<CheckUserExistModel> aList) {
			// SUCCESS is posted before the status check, so it goes out whether or not Status is
			// 1.
			EventBus.getDefault().postSticky(new Communicator.MainProgressShowAsyncLoader(Communicator.Response.RESPONSE_SUCCESS, Communicator.PROGRESS_DIALOG_TYPE_BOX));
			if (aList.get(0).Status == 1) {
				
				preferenceUtil.setUserID(getApplicationContext(), aList.get(0).ID);
				preferenceUtil.setFaceBookDetails(getApplicationContext(), aList.get(0).FacebookID);
				Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
				// NEW_TASK with CLEAR_TASK removes every activity in the task, including
				// LoginCategoryActivity, so Back does not return to the login screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		}
	};

}
