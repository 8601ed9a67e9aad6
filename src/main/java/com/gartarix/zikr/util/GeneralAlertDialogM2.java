/*
 * Builds an AlertDialog from a Bundle of strings: a title, a message, up to three button labels
 * and a cancelable flag. PredefinedBundles produces such bundles for common info and warning
 * layouts. A part appears only when its string is present and non-empty. Each button click goes to
 * the optional OnButtonClickListener and then dismisses the dialog. The bundle must be set as the
 * fragment's arguments before it is shown, because onCreateDialog reads getArguments().
 */
package com.gartarix.zikr.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

public class GeneralAlertDialogM2 extends DialogFragment {
	/**
	 * Null until setCallbacksM2 is called; a button click then only dismisses the dialog.
	 */
	private OnButtonClickListener onButtonClickListener;

	/**
	 * Filled from getArguments() the first time onCreateDialog runs, and reused on any later
	 * rebuild of the dialog.
	 */
	private Bundle bundle;
	private TextView txtv_message;

	// BUNDLE
	public static final String MESSAGE = "message";
	/**
	 * Keys of the arguments bundle; a missing or empty string leaves that part out of the dialog.
	 */
	public static final String TITLE = "title";
	public static final String NEGATIVE_BUTTON = "negative button";
	public static final String NEUTRAL_BUTTON = "neutral button";
	public static final String POSITIVE_BUTTON = "positive Button";
	/**
	 * When this key is absent, createAppropriateAlertDialog treats the dialog as cancelable.
	 */
	public static final String CANCELABLE = "cancelable";

	// created and set here itself
	private DialogInterface.OnClickListener onClickListener_forPositiveButton = new DialogInterface.OnClickListener() {

		// The listener runs before the dismiss, so it can still reach the fragment's dialog.
		public void onClick(DialogInterface dialog, int which) {
			if (onButtonClickListener != null)
				onButtonClickListener.onPositiveButtonClicked();
			getDialog().dismiss();
		}
	};
	private DialogInterface.OnClickListener onClickListener_forNeutralButton = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			if (onButtonClickListener != null)
				onButtonClickListener.onNeutralButtonClicked();
			getDialog().dismiss();
		}
	};
	private DialogInterface.OnClickListener onClickListener_forNegativeButton = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			if (onButtonClickListener != null)
				onButtonClickListener.onNegativeButtonClicked();
			getDialog().dismiss();
		}
	};

	/**
	 * A class with empty bodies rather than an interface, so a caller overrides only the buttons
	 * it cares about.
	 */
	public static class OnButtonClickListener {
		public void onPositiveButtonClicked() {
		}

		public void onNeutralButtonClicked() {
		}

		public void onNegativeButtonClicked() {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (bundle == null)
			bundle = getArguments();
		return createAppropriateAlertDialog(bundle);
	}

	/**
	 * Can be called before or after showing, because the click handlers read the field at click
	 * time.
	 */
	public void setCallbacksM2(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	/**
	 * Changes the message of the shown dialog, which must have been created with one.
	 */
	public void setMessage(String message) {
		if (message != null) {
			// getDialog() is null until onCreateDialog has run, so this only works once the dialog
			// exists.
			txtv_message = (TextView) getDialog().findViewById(android.R.id.message);
			txtv_message.setVisibility(View.VISIBLE);
			txtv_message.setText(message);
		}
	}

	public boolean isShowing() {
		// Returns false both before the dialog is created and after the fragment has dropped it.
		return getDialog() != null ? getDialog().isShowing() : false;
	}

	// voids and methods implementation

	private Dialog createAppropriateAlertDialog(Bundle bundle) {
		String message = bundle.getString(MESSAGE);
		String title = bundle.getString(TITLE);
		String positiveButton = bundle.getString(POSITIVE_BUTTON);
		String neutralButton = bundle.getString(NEUTRAL_BUTTON);
		String negativeButton = bundle.getString(NEGATIVE_BUTTON);
		boolean cancelable = bundle.getBoolean(CANCELABLE, true);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (title != null && !title.isEmpty())
			builder.setTitle(title);
		if (message != null && !message.isEmpty())
			builder.setMessage(message);
		if (negativeButton != null && !negativeButton.isEmpty())
			builder.setNegativeButton(negativeButton, onClickListener_forNegativeButton);
		if (neutralButton != null && !neutralButton.isEmpty())
			builder.setNeutralButton(neutralButton, onClickListener_forNeutralButton);
		if (positiveButton != null && !positiveButton.isEmpty())
			builder.setPositiveButton(positiveButton, onClickListener_forPositiveButton);
		// This is set on the fragment rather than the builder, so the DialogFragment applies it to
		// the dialog it shows. When it is false, the back key and outside touches do not dismiss
		// the dialog.
		setCancelable(cancelable);
		return builder.create();
	}

	/**
	 * Holds integer codes that select a title and a button layout for getBundle. Codes 2001 to
	 * 2006 are info layouts and 2007 to 2012 are warning layouts.
	 */
	public static class PredefinedBundles {
		public static final int INFO_OK_ONLY = 2001;
		public static final int INFO_OK_CANCEL = 2002;
		public static final int INFO_CANCEL_ONLY = 2003;
		public static final int INFO_YES_ONLY = 2004;
		public static final int INFO_YES_NO = 2005;
		public static final int INFO_NO_ONLY = 2006;

		public static final int WARNING_OK_ONLY = 2007;
		public static final int WARNING_OK_CANCEL = 2008;
		public static final int WARNING_CANCEL_ONLY = 2009;
		public static final int WARNING_YES_ONLY = 2010;
		public static final int WARNING_YES_NO = 2011;
		public static final int WARNING_NO_ONLY = 2012;

		public static Bundle getBundles(int whichBundle) {
			// Both overloads fall back to the default title, and the first one also has no
			// message.
			return getBundle(whichBundle, null, null);
		}

		public static Bundle getBundles(int whichBundle, String message) {
			return getBundle(whichBundle, null, message);
		}

		public static Bundle getBundle(int whichBundle, String title, String message) {
			Bundle bundle = new Bundle();
			// The warning check depends on every warning code being above INFO_NO_ONLY (2006). For
			// example, WARNING_YES_NO (2011) gets "Warning..." and INFO_OK_CANCEL (2002) gets
			// "Info...".
			if (whichBundle > INFO_NO_ONLY)
				bundle.putString(TITLE, "Warning...");
			else
				bundle.putString(TITLE, "Info...");

			// A non-null title replaces the default title written just above.
			if (title != null)
				bundle.putString(TITLE, title);
			if (message != null)
				bundle.putString(MESSAGE, message);

			// Single-button layouts use the neutral slot, and two-button layouts use positive and
			// negative. For example, INFO_YES_NO gives positive "Yes" and negative "No". A code
			// outside these cases gets only the default title and no buttons.
			switch (whichBundle) {
			case INFO_OK_ONLY:
			case WARNING_OK_ONLY:
				bundle.putString(NEUTRAL_BUTTON, "OK");
				break;
			case INFO_OK_CANCEL:
			case WARNING_OK_CANCEL:
				bundle.putString(POSITIVE_BUTTON, "OK");
				bundle.putString(NEGATIVE_BUTTON, "Cancel");
				break;
			case INFO_CANCEL_ONLY:
			case WARNING_CANCEL_ONLY:
				bundle.putString(NEUTRAL_BUTTON, "Cancel");
				break;
			case INFO_YES_ONLY:
			case WARNING_YES_ONLY:
				bundle.putString(NEUTRAL_BUTTON, "Yes");
				break;
			case INFO_YES_NO:
			case WARNING_YES_NO:
				bundle.putString(POSITIVE_BUTTON, "Yes");
				bundle.putString(NEGATIVE_BUTTON, "No");
				break;
			case INFO_NO_ONLY:
			case WARNING_NO_ONLY:
				bundle.putString(NEUTRAL_BUTTON, "No");
				break;
			}
			return bundle;
		}
	}
}
