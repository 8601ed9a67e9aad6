/*
 * Shows TermsAndConditionFragment inside the profile layout's frame container, with up navigation
 * enabled in the action bar.
 */
package com.gartarix.zikr.terms;

import android.os.Bundle;

import com.gartarix.zikr.R;
import com.gartarix.zikr.privacy.TermsAndConditionFragment;
import com.gartarix.zikr.util.BaseActivity;

public class TermsAndConditionActivity extends BaseActivity {
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		initControls();
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	private void initControls() {
		// ft and fm are inherited from BaseActivity.
		ft = fm.beginTransaction();
		// adding terms and condition fragment

			ft.add(R.id.profile_frame_container, new TermsAndConditionFragment()).commit();
		
	}

}
