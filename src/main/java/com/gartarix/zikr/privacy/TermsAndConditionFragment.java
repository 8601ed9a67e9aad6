/*
 * Shows two buttons, and each one starts WebClientCompact with an address taken from string
 * resources, either the terms or the privacy policy. One click listener serves both buttons and
 * picks the address by the tapped view's id.
 */
package com.gartarix.zikr.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gartarix.zikr.R;
import com.gartarix.zikr.settings.WebClientCompact;

/**
 * Offers the terms and the privacy policy, each opened in WebClientCompact.
 */
public class TermsAndConditionFragment extends Fragment {

	private Button btnTerms, btnPolicy;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_terms, container,
				false);
		btnTerms = (Button) view.findViewById(R.id.btnTerms);
		btnPolicy = (Button) view.findViewById(R.id.btnPolicy);
		btnTerms.setOnClickListener(onClickListener);
		btnPolicy.setOnClickListener(onClickListener);
		// Consume touches so they do not reach the views underneath
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		return view;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any view other than btnTerms gets the policy address, so this listener must stay
			// attached to these two buttons only.
			Intent intent = new Intent(getActivity(), WebClientCompact.class);
			// WebClientCompact loads the address given in its "URL" extra.
			intent.putExtra("URL", getString(v.getId() == R.id.btnTerms ? R.string.terms_url
					: R.string.policy_url));
			startActivity(intent);
		}
	};
}
