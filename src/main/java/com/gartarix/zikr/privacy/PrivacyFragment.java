/*
 * Shows and saves two privacy options for the signed-in user: who may view the profile, and
 * whether images are saved on the device. onCreateView inflates the layout. initControls reads the
 * user ID from PreferenceUtil, binds the views and requests the current settings, and the reply to
 * that request sets the radio buttons and the checkbox. The Save button turns the controls into an
 * UpdatePrivacySetting request. A non-empty reply stores the returned save-image flag in
 * preferences and pops this fragment off the back stack.
 */
package com.gartarix.zikr.privacy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import com.gartarix.zikr.R;
import com.gartarix.zikr.model.GetUserSettingModel;
import com.gartarix.zikr.model.UpdatePrivacySettingModel;
import com.gartarix.zikr.parser.GetUserSettingParser;
import com.gartarix.zikr.parser.UpdatePrivacySettingParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

public class PrivacyFragment extends Fragment {

	private int PAGENUM = 1;
	private PreferenceUtil preferenceUtil;
	private int ID;
	private PauseOnScrollListener pauseOnScrollListener;
	private ProgressBar progressBar;
	private int count;
	private String ids = "";
	private RadioButton radioProfileFriends,radioProfileEveryone;
	private Button btnSave;
	private CheckBox checkSaveImageOnDevice;
	public static PrivacyFragment newInstance(int stackNumber) {
		PrivacyFragment fragment = new PrivacyFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_privacy, container,
				false);
		initControls(view);
		setListeners();
		// Consume touches so they do not reach the views underneath
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		return view;
	}
	
	private void initControls(View view) {
		preferenceUtil = new PreferenceUtil(getActivity());
		// ID has to be read before LoadUserSetting runs, because both request URLs are formatted
		// from it.
		ID = preferenceUtil.getUserID();
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		radioProfileEveryone=(RadioButton)view.findViewById(R.id.radioProfileViewEveryOne);
		radioProfileFriends=(RadioButton)view.findViewById(R.id.radioProfileViewFriendsOnly);
		btnSave=(Button)view.findViewById(R.id.btnSave);
		checkSaveImageOnDevice=(CheckBox)view.findViewById(R.id.checkTextViewSaveImageOnDevice);
		LoadUserSetting();
	}
	
	private void LoadUserSetting()
	{
		// The GetUserSetting string resource is a format pattern, and ID fills its placeholder to
		// form the request URL.
		String stringsetting=getString(R.string.GetUserSetting,ID);
		Communicator<GetUserSettingModel> getUserSetting=new Communicator<GetUserSettingModel>(parserListenerForGetUserSetting, false);
		getUserSetting.parse(new GetUserSettingParser(stringsetting,getActivity()));
	}
	
	private ParserListener<GetUserSettingModel> parserListenerForGetUserSetting=new ParserListener<GetUserSettingModel>() {

		@Override
		public void onParsingFailed() {
			progressBar.setVisibility(View.GONE);
			showToast("Request failure.Try again.");
		}

		@Override
		public void onParsingComplete(ArrayList<GetUserSettingModel> arrayList) {
            // Only the first element is used. ProfileView 1 checks the friends-only button and 2
            // checks the everyone button. Any other value checks neither, and a later save then
            // sends 2 because friends-only is not checked. A false SaveImg leaves the checkbox in
            // its layout state instead of clearing it.
            if(arrayList != null && arrayList.size() > 0) {
		    if(arrayList.get(0).ProfileView == 1)
		    {
		    	radioProfileFriends.setChecked(true);
		    }
		    if(arrayList.get(0).ProfileView == 2)
		    {
		    	radioProfileEveryone.setChecked(true);
		    }
		    if(arrayList.get(0).SaveImg == true)
		    {
		    	checkSaveImageOnDevice.setChecked(true);
		    }
			}
		    // Hidden on every completed reply, empty or not; the failure callback above hides it
		    // as well.
		    progressBar.setVisibility(View.GONE);
		}
	};
	
	private void setListeners() {
		btnSave.setOnClickListener(onClickListeners);
	}
	
	private View.OnClickListener onClickListeners=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSave:
				savePrivacySetting();
				break;

			default:
				break;
			}
		}
	};
	public void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	private void savePrivacySetting()
	{
		// Example: friends-only checked gives 1; everyone checked, or neither checked, gives 2.
		// These are the same codes the load reply uses.
		int profileView= radioProfileFriends.isChecked() ? 1:2;
		// The values fill the UpdatePrivacySetting pattern in this order: user ID, profile-view
		// code, the save-image flag as the text "true" or "false" (from concatenating the boolean
		// with an empty string), and the fixed value 1.
		String stringPrivacyURL = getResources().getString(
				R.string.UpdatePrivacySetting,ID,profileView,checkSaveImageOnDevice.isChecked()+"",1);
		Communicator<UpdatePrivacySettingModel> updatePrivacySetting = new Communicator<UpdatePrivacySettingModel>(
				parserListenerUpdatePrivacySetting);
		updatePrivacySetting.parse(new UpdatePrivacySettingParser(stringPrivacyURL,getActivity()));
	}
	
	private ParserListener<UpdatePrivacySettingModel> parserListenerUpdatePrivacySetting = new ParserListener<UpdatePrivacySettingModel>() {

		@Override
		public void onParsingFailed() {
			// showToast needs getActivity, and the reply can arrive after the fragment has been
			// detached, so the toast is shown only while the fragment is attached.
			if (isAdded())
				showToast("Request failure.Try again.");
		}

		@Override
		public void onParsingComplete(ArrayList<UpdatePrivacySettingModel> arrayList) {
			// Check for parser response
			if (arrayList != null && arrayList.size() > 0) {
				// The stored flag comes from the server's reply, not from the checkbox, so the
				// preference matches what the server returned. It is stored through the field's
				// store, as the user may have left the screen before the reply came.
				preferenceUtil.setSaveImageOnDevice(getActivity(), arrayList.get(0).SaveImg);
				// The screen closes only after a non-empty reply, and only if it is still shown.
				// On an empty reply the user stays here to retry.
				if (isAdded()) {
					showToast("Saved");
					getFragmentManager().popBackStackImmediate();
				}
				
			} else if (isAdded()) {
				showToast("Request failure.Try again.");
			}
		}
	};
}
