/*
 * Builds an AlertDialog from the fragment's arguments bundle, read with the ALERT_ keys. Each
 * button is added only when its label is non-empty. A click is passed to both optional callbacks,
 * the GeneralAlertDialogCallBack interface and then CallBack2, before the dialog is dismissed. The
 * callbacks are kept in plain fields rather than in the arguments, so they must be set again on a
 * recreated fragment.
 */
package com.gartarix.zikr.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog to display any message alert
 * use if implmentation for method on click---> alertedDialog.setCallbacks(new GeneralAlertDialogCallBack()
 *
 */
public class GeneralAlertDialog extends DialogFragment {

	public static final String ALERT_MESSAGE = "message";
	public static final String ALERT_TITLE = "title";
	public static final String ALERT_POSITIVE_BUTTON = "positive Button";
	public static final String ALERT_NEUTRAL_BUTTON = "neutral button";
	public static final String ALERT_NEGATIVE_BUTTON = "negative button";
	public static final String ALERT_CANCELABLE = "cancelable";

	private GeneralAlertDialogCallBack generalAlertDialogCallBack;
	private CallBack2 generalAlertDialogCallBack2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments must be set before the dialog is shown; a null bundle throws at the first
		// getString.
		return createappropriateAlertDialog(getArguments());
	}

	private Dialog createappropriateAlertDialog(Bundle bundle) {
		String message = bundle.getString(ALERT_MESSAGE);
		String title = bundle.getString(ALERT_TITLE);
		String positiveButton = bundle.getString(ALERT_POSITIVE_BUTTON);
		String neutralButton = bundle.getString(ALERT_NEUTRAL_BUTTON);
		String negativeButton = bundle.getString(ALERT_NEGATIVE_BUTTON);
		// When the key is absent this reads false, so the dialog cannot be cancelled unless the
		// caller opts in.
		boolean cancelable = bundle.getBoolean(ALERT_CANCELABLE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		if (positiveButton!=null && positiveButton.length() > 0)
			builder.setPositiveButton(positiveButton, onClickListener_forPositiveButton);
		if (negativeButton != null && negativeButton.length()> 0)
			builder.setNegativeButton(negativeButton,onClickListener_forNegativeButton);
		if (neutralButton != null && neutralButton.length() > 0)
			builder.setNeutralButton(neutralButton,onClickListener_forNeutralButton);
		// Set on the fragment because DialogFragment controls whether its dialog can be cancelled.
		this.setCancelable(cancelable);
		return builder.create();
	}

	public  void setCallbacks(GeneralAlertDialogCallBack generalAlertDialogCallBack) {
		this.generalAlertDialogCallBack = generalAlertDialogCallBack;
	}

	public  void setCallbacks2(CallBack2 generalAlertDialogCallBack) {
		this.generalAlertDialogCallBack2 = generalAlertDialogCallBack;
	}


	/**
	 * Both callbacks may be set; the interface one is called first.
	 */
	private DialogInterface.OnClickListener onClickListener_forPositiveButton = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (generalAlertDialogCallBack != null)
				generalAlertDialogCallBack.onPositiveButtonClicked();
			if(generalAlertDialogCallBack2!=null)
				generalAlertDialogCallBack2.onPositiveButtonClicked();
			getDialog().dismiss();
		}
	};
	private DialogInterface.OnClickListener onClickListener_forNeutralButton = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (generalAlertDialogCallBack != null)
				generalAlertDialogCallBack.onNeutralButtonClicked();
			if(generalAlertDialogCallBack2!=null)
				generalAlertDialogCallBack2.onNeutralButtonClicked();
			getDialog().dismiss();
		}
	};

	private DialogInterface.OnClickListener onClickListener_forNegativeButton = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (generalAlertDialogCallBack != null)
				generalAlertDialogCallBack.onNegativeButtonClicked();
			if(generalAlertDialogCallBack2!=null)
				generalAlertDialogCallBack2.onNegativeButtonClicked();
			getDialog().dismiss();

		}
	};


	/**
	 * Implementers must handle all three buttons, even ones the dialog does not show.
	 */
	public interface GeneralAlertDialogCallBack {
		void onNegativeButtonClicked();

		void onPositiveButtonClicked();

		void onNeutralButtonClicked();
	}


    /**
     * Has no-op methods, so callers override only the buttons they care about.
     */
    public static class  CallBack2{
        public void onNegativeButtonClicked(){}
        public void onPositiveButtonClicked(){}
        public void onNeutralButtonClicked(){}
    }

}
