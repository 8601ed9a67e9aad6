/*
 * Builds a tab bar with lobby and profile buttons plus a camera button. The two tabs swap a child
 * fragment into frameHome; the camera button opens CameraCaptureActivity as a separate screen. A
 * first creation shows the lobby, and after recreation the child fragment manager brings back the
 * last child. The profile tab reads the stored user id from PreferenceUtil at each tap and passes
 * it as ProfileFragment's argument.
 */
package com.gartarix.zikr.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gartarix.zikr.R;
import com.gartarix.zikr.capture.CameraCaptureActivity;
import com.gartarix.zikr.util.PreferenceUtil;

/**
 * The "Home" drawer item: shows the lobby or the signed-in user's own profile in its frame, and
 * starts the camera.
 */
public class HomeFragment extends Fragment {

	Button btnLobby, btnProfile, btnCamera;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		initControls(view);
		setListeners();
		// A recreated fragment gets its child fragment back from its saved state.
		if (savedInstanceState == null) {
			showLobby();
		}
		return view;
	}

	private void initControls(View view) {
		btnLobby = (Button) view.findViewById(R.id.btnLobby);
		btnProfile = (Button) view.findViewById(R.id.btnProfile);
		btnCamera = (Button) view.findViewById(R.id.btnCamera);
	}

	private void setListeners() {
		btnLobby.setOnClickListener(onClickListener);
		btnProfile.setOnClickListener(onClickListener);
		btnCamera.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLobby:
				showLobby();
				break;
			case R.id.btnProfile:
				showProfile();
				break;
			// The camera opens as a new activity, so the tab selection and the frame's child stay
			// as they were.
			case R.id.btnCamera:
				startActivity(new Intent(getActivity(), CameraCaptureActivity.class));
				break;
			default:
				break;
			}
		}
	};

	private void showLobby() {
		btnLobby.setSelected(true);
		btnProfile.setSelected(false);
		// Each call adds a new LobbyFragment, even when the lobby is already shown.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.frameHome, new LobbyFragment()).commit();
	}

	private void showProfile() {
		btnLobby.setSelected(false);
		btnProfile.setSelected(true);
		ProfileFragment profileFragment = new ProfileFragment();
		Bundle bundle = new Bundle();
		// The id is read from preferences at every tap, so it follows the stored user rather than
		// a value fixed when the fragment was made.
		bundle.putInt(ProfileFragment.PROFILE_ID, new PreferenceUtil(getActivity()).getUserID());
		// Set before the fragment is added, as setArguments requires; the arguments are kept and
		// restored along with the fragment.
		profileFragment.setArguments(bundle);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.frameHome, profileFragment).commit();
	}
}
