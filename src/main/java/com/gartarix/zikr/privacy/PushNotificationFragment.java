/*
 * Shows and saves the user's notification switches. onCreateView binds the views, wires the Save
 * button and the master push switch, and then requests the current settings. The reply sets every
 * switch and, through the master switch's listener, enables or disables the four dependent
 * switches. Save packs the switch states into an UpdateNotificationSetting request and parses the
 * reply with UpdatePrivacySettingParser. A non-empty reply shows a toast and leaves the screen
 * through MainActivity's back handling, while an empty or failed reply keeps the user on this
 * screen.
 */
package com.gartarix.zikr.privacy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.gartarix.zikr.R;
import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.model.GetUserSettingModel;
import com.gartarix.zikr.model.UpdatePrivacySettingModel;
import com.gartarix.zikr.parser.GetUserSettingParser;
import com.gartarix.zikr.parser.UpdatePrivacySettingParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.PreferenceUtil;

import java.util.ArrayList;

public class PushNotificationFragment extends Fragment {
	private int Id;
	private PreferenceUtil preferenceUtil;
	private Button btnSave;
	private ProgressBar progressBar;
	private Switch switchPushNotification, switchPrivateMessage,
			switchFriendRequest, switchYourPictureComment,switchPictureCommentByYou;
	private RelativeLayout relativeLayout;
	public static PushNotificationFragment newInstance(int stackNumber) {
		PushNotificationFragment fragment = new PushNotificationFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_push_notification,
				container, false);
		initControls(view);
		setListeners();
		// Runs after initControls, because the URL needs Id and the reply writes to the switches
		// bound there.
		LoadUserSetting();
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
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		btnSave = (Button) view.findViewById(R.id.btnSave);
		switchPushNotification = (Switch) view
				.findViewById(R.id.switchPushNotification);
		switchPrivateMessage = (Switch) view
				.findViewById(R.id.switchPrivateMessage);
		switchFriendRequest = (Switch) view
				.findViewById(R.id.switchFriendRequest);
		relativeLayout = (RelativeLayout) view
				.findViewById(R.id.relativeShareWithFriends);
		switchYourPictureComment = (Switch) view
				.findViewById(R.id.switchYourPictureCommentNotification);
		switchPictureCommentByYou=(Switch) view.findViewById(R.id.switchPictureCommentedByYou);
		preferenceUtil = new PreferenceUtil(getActivity());
		Id = preferenceUtil.getUserID();
	}

	private void LoadUserSetting() {
		String stringsetting = getResources().getString(
				R.string.GetUserSetting, Id);
		Communicator<GetUserSettingModel> getUserSetting = new Communicator<GetUserSettingModel>(
				parserListenerForGetUserSetting, false);
		getUserSetting
				.parse(new GetUserSettingParser(stringsetting, getActivity()));
	}

	private void setListeners() {
		// Only the push switch gets a change listener; the other switches are read only when Save
		// is pressed.
		btnSave.setOnClickListener(onClickListenres);
		switchPushNotification
				.setOnCheckedChangeListener(onCheckedChangeListenres);
	}

	private View.OnClickListener onClickListenres = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSave:
				// The mapping is the inverse of the load step: switch on sends 2, switch off sends
				// 1. The load turns the switch off only when Reviews is 1, so a stored 1 is sent
				// back as 1 and any other stored value is sent back as 2.
				int commentNotification=2;
				if(switchYourPictureComment.isChecked()) commentNotification=2;
				else commentNotification=1;
				// The values fill the pattern in this order: user ID, push flag, literal "true",
				// 2, the comment code, two literal "true" values, then the
				// picture-commented-by-you, private-message and friend-request flags. Each boolean
				// becomes the text "true" or "false".
				String stringPrivacyURL = getResources().getString(
						R.string.UpdateNotificationSetting, Id, switchPushNotification.isChecked()+"","true",2,commentNotification,"true","true",switchPictureCommentByYou.isChecked()+"",switchPrivateMessage.isChecked()+"",switchFriendRequest.isChecked()+"");
				Communicator<UpdatePrivacySettingModel> updatePrivacySetting = new Communicator<UpdatePrivacySettingModel>(
						parserListenerUpdateNotificationSetting);
				updatePrivacySetting.parse(new UpdatePrivacySettingParser(
						stringPrivacyURL, getActivity()));
				break;

			default:
				break;
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListenres = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Disabling only blocks user edits. The dependent switches keep their checked state,
			// and Save still sends those states while push is off.
			if (isChecked) {
				switchPrivateMessage.setEnabled(true);
				switchYourPictureComment.setEnabled(true);
				switchPictureCommentByYou.setEnabled(true);
				switchFriendRequest.setEnabled(true);
			} else {
				switchPrivateMessage.setEnabled(false);
				switchYourPictureComment.setEnabled(false);
				switchPictureCommentByYou.setEnabled(false);
				switchFriendRequest.setEnabled(false);
			}
		}
	};

	private ParserListener<UpdatePrivacySettingModel> parserListenerUpdateNotificationSetting = new ParserListener<UpdatePrivacySettingModel>() {

		@Override
		public void onParsingFailed() {
			showToast("Request failure.Try again.");
		}

		@Override
		public void onParsingComplete(
				ArrayList<UpdatePrivacySettingModel> arrayList) {
			// Check for parser response
			if (arrayList != null && arrayList.size() > 0) {
				showToast("Saved");
				// getActivity is null once the fragment is detached, so back navigation happens
				// only while it is attached. The cast also requires the host activity to be
				// MainActivity.
				if(getActivity()!=null)
				{
					((MainActivity) getActivity()).onBackPressed();
				}
			} else {
				showToast("Request failure.Try again.");
			}
		}
	};

	private ParserListener<GetUserSettingModel> parserListenerForGetUserSetting = new ParserListener<GetUserSettingModel>() {

		@Override
		public void onParsingFailed() {
			progressBar.setVisibility(View.GONE);
			showToast("Request failure.Try again.");
		}

		@Override
		public void onParsingComplete(ArrayList<GetUserSettingModel> arrayList) {
			// The progress bar is hidden before the list is checked, so it also disappears on an
			// empty reply.
			progressBar.setVisibility(View.GONE);
			if (arrayList != null && arrayList.size() > 0) {
				setUserDefaultSetting(arrayList);
			} else {
				showToast("Request failure.Try again.");
			}

		}
	};

	public void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	private void setUserDefaultSetting(ArrayList<GetUserSettingModel> arrayList) {
		if( arrayList!=null && arrayList.size()>0)
		{
			switchPushNotification.setChecked(arrayList.get(0).PushNotification);
			// setChecked fires the listener only when the state actually changes. If the reply
			// matched the switch's initial layout state, the dependent switches would keep their
			// layout enabled state; calling the listener directly applies the enabled state every
			// time.
			onCheckedChangeListenres.onCheckedChanged(switchPushNotification,arrayList.get(0).PushNotification);
			// Example: Reviews 1 turns the switch off; any other value, such as 0 or 2, turns it
			// on.
			switchYourPictureComment.setChecked(arrayList.get(0).Reviews==1?false:true);
			switchPrivateMessage.setChecked(arrayList.get(0).PrivateMsg);
			switchFriendRequest.setChecked(arrayList.get(0).FriendRequest);
			// FriendsReview drives the picture-commented-by-you switch, and Save sends that switch
			// back in the same slot of the update request.
			switchPictureCommentByYou.setChecked(arrayList.get(0).FriendsReview);
		}
	}
}
