/*
 * Lets the user report an image for abuse. When the view is built, it requests the list of abuse
 * reasons through Communicator and adds one radio button per reason, each tagged with that
 * reason's id. Tapping a reason stores its id in masterID and shows a free-text field only for the
 * reason labelled "Other". The report button checks that a reason is chosen, and for "Other" that
 * text was entered, then sends a request built from the reason id, the encoded text, the user id
 * and the image id. A reply with Status 1 shows a toast, closes the dialog and posts a sticky
 * EventAsyncReportAbuse.
 */
package com.gartarix.zikr.image;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.gartarix.zikr.R;
import com.gartarix.zikr.model.GetMasterAbuseReport;
import com.gartarix.zikr.model.GetStatusResponseModel;
import com.gartarix.zikr.parser.GetMasterAbuseReportParser;
import com.gartarix.zikr.parser.GetStatusResponseParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.GeneralAlertDialog;
import com.gartarix.zikr.util.PreferenceUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DialogReportImage extends DialogFragment {

    public static final String IMAGE_ID = "Image_ID";
    public static final String IMAGE_URL = "imageURL";

    private int ImageID;
    private int ID;

    private Button btnReportPicture;
    RadioGroup radioGroup;
    EditText editText;
    LinearLayout linearLayout;
    /**
     * Stays 0 until a reason is tapped, and the report button treats 0 as no choice.
     */
    private int masterID;
    /**
     * True only while the "Other" reason is selected. It decides whether the text is required and
     * sent.
     */
    private boolean isOtherReport;

    private Animation shake;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageID = getArguments().getInt(IMAGE_ID, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_image_report, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        initControls(view);
        setListenres();
        // Called after initControls, because the reply adds its buttons to radioGroup.
        getReportContent();
        return view;
    }

    private void initControls(View view) {
        ID = new PreferenceUtil(getActivity()).getUserID();
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
        editText = (EditText) view.findViewById(R.id.edittext_otherAbuseType);
        btnReportPicture = (Button) view.findViewById(R.id.btnReportAbuse);

        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);

    }

    private void getReportContent() {

        new Communicator<GetMasterAbuseReport>(parserListener, false).
                parse(new GetMasterAbuseReportParser(getString(R.string.GetMasterAbuseReport), getActivity()));
    }

    private void setListenres() {
    	btnReportPicture.setOnClickListener(onClickListenerForButton);
    }

    private ParserListener<GetMasterAbuseReport> parserListener = new ParserListener<GetMasterAbuseReport>() {

        @Override
        public void onParsingFailed() {

        }

        @Override
        public void onParsingComplete(ArrayList<GetMasterAbuseReport> arrayList) {

            // Buttons are added only while the fragment is resumed. An empty list adds none, so
            // masterID stays 0 and the report button only shakes.
            if (isResumed() && (arrayList.size() > 0)) {

                for (GetMasterAbuseReport model : arrayList) {
                    RadioButton btn = new RadioButton(getActivity());
                    btn.setText(model.Descript);
                    // The tag holds the reason id as an Integer, which onClick reads back with a
                    // cast.
                    btn.setTag(model.ID);
                    btn.setTextColor(getResources().getColor(R.color.tabBarbackGorundColor));
                    btn.setButtonDrawable(R.drawable.radio_selected);
                    btn.setPadding(10, 10, 10, 10);
                    // Each button has its own click listener; selection is tracked here, not
                    // through the RadioGroup.
                    btn.setOnClickListener(onClickListener);
                    radioGroup.addView(btn);
                }
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            masterID = (Integer) v.getTag();
            // Only a button whose text equals "Other" exactly enables free text; choosing any
            // other reason hides the field again.
            if (((RadioButton) v).getText().equals("Other")){
            	editText.setVisibility(View.VISIBLE);
            	isOtherReport = true;
            }
            else{
            	editText.setVisibility(View.GONE);
            	isOtherReport = false;
            }	

        }
    };

    private View.OnClickListener onClickListenerForButton = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btnReportAbuse:
                    // For example, no reason chosen means masterID is 0 and the field shakes;
                    // "Other" with empty text also shakes; otherwise the report is sent.
                    if (masterID == 0 || (isOtherReport && editText.getText().toString().isEmpty())) {
                        editText.startAnimation(shake);
                        return;
                    }
                    reportpicture();
                    break;
                default:
                    break;
            }
        }
    };

    private void reportpicture() {
        String stringURL = null;
        String editTextString = null;
        if (isOtherReport) {
            try {
                // Encoding keeps spaces and symbols intact inside the request string; "bad photo"
                // becomes "bad+photo".
                editTextString = URLEncoder.encode(editText.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Reports for any reason other than "Other" send an empty string in the text slot.
            editTextString = "";
        }
        // The order of the format arguments must match the resource's slots: reason id, text, user
        // id, image id.
        stringURL = getString(R.string.ReportPicture, masterID, editTextString, ID, ImageID);
        new Communicator<GetStatusResponseModel>(parserListenerSetImageReport).
                parse(new GetStatusResponseParser(stringURL, getActivity()));

    }

    private ParserListener<GetStatusResponseModel> parserListenerSetImageReport = new ParserListener<GetStatusResponseModel>() {

        @Override
        public void onParsingFailed() {
            showToast("Request Failure. Try Again!");
        }

        @Override
        public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) {
            // Any status other than 1 shows a failure toast and keeps the dialog open so the user
            // can try again.
            if (arrayList.get(0).Status == 1) {
                showToast("Reported");
                dismiss();
                // Posted after dismiss, always with true.
                EventBus.getDefault().postSticky(new EventAsyncReportAbuse(true));
            } else {
                showToast("Request Failure. Try Again!");
            }
        }
    };

    public class EventAsyncReportAbuse {
        boolean isAbused;

        public EventAsyncReportAbuse(boolean abused) {
            isAbused = abused;
        }
    }

    /**
     * Shows a single neutral OK button with no callback.
     */
    private void popAlert(String message) {
        GeneralAlertDialog generalAlertDialog = new GeneralAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", "Info!!");
        bundle.putString("message", message);
        bundle.putString("neutral button", "OK");
        generalAlertDialog.setArguments(bundle);
        generalAlertDialog.show(getFragmentManager(), "generalAlertDialog");
    }

    public void showToast(String message) {
        // A reply that arrives after the dialog was closed has no activity to show a toast in.
        if (getActivity() != null)
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

}
