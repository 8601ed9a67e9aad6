/*
 * Shows a small menu dialog for one image, offering to set it as the profile picture, save it to
 * the device, share it again or delete it. The image id and URL come from the fragment arguments,
 * and the user id from PreferenceUtil when the buttons are bound. All four buttons share one click
 * listener that branches on the view id. Profile and delete requests are string resources filled
 * with the user id and image id and handed to Communicator; a reply with Status 1 posts a sticky
 * EventBus event and closes the dialog. Saving runs a DownloadImage task, and deleting first asks
 * the user to confirm through GeneralAlertDialog.
 */
package com.gartarix.zikr.image;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.gartarix.zikr.R;
import com.gartarix.zikr.capture.UploadCapturedImageActivity;
import com.gartarix.zikr.model.GetStatusResponseModel;
import com.gartarix.zikr.parser.GetStatusResponseParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.GeneralAlertDialog;
import com.gartarix.zikr.util.PreferenceUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

public class DialogImageLongMenuOption extends DialogFragment {

	/**
	 * Argument keys: callers put the image id as an int under IMAGE_ID and the URL as a string
	 * under IMAGE_URL. IMAGE_URL is also reused as the extra key when resharing.
	 */
	public static final String IMAGE_ID = "Image_ID";
	public static final String IMAGE_URL = "imageURL";

	private int imageID;
	/**
	 * The logged-in user's id, set in initControls, so it is only valid once the view has been
	 * created.
	 */
	private int ID;

	private String imageURL;

	Button btnProfileMake, btnDownloadToDisk, btnDeleteImage, btnSahreImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before onCreate; a missing id falls back to 0.
		imageID = getArguments().getInt(IMAGE_ID, 0);
		imageURL = getArguments().getString(IMAGE_URL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_image_option_set, container, false);
		// A title-less dialog must be requested before the dialog's content is set, which is why
		// this happens inside onCreateView.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		initControls(view);
		// Must come after initControls, because the listeners are attached to the buttons found
		// there.
		setListeners();
		return view;
	}

	private void initControls(View view) {
		ID = new PreferenceUtil(getActivity()).getUserID();
		btnProfileMake = (Button) view.findViewById(R.id.btnSetAsProiflePic);
		btnDownloadToDisk = (Button) view.findViewById(R.id.btnSaveImageonDisk);
		btnDeleteImage = (Button) view.findViewById(R.id.btnDeletePicture);
		btnSahreImage = (Button) view.findViewById(R.id.btnReShare);
	}

	private void setListeners() {
		btnDeleteImage.setOnClickListener(OnClickListener);
		btnDownloadToDisk.setOnClickListener(OnClickListener);
		btnProfileMake.setOnClickListener(OnClickListener);
		btnSahreImage.setOnClickListener(OnClickListener);
	}

	private View.OnClickListener OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnSetAsProiflePic:

				// The string resource is a format template; the user id and the image id fill its
				// two slots in that order to build the request.
				String makeAsProfile = getString(R.string.MakeProfilePicture, ID, imageID);
				new Communicator<GetStatusResponseModel>(parserListener).
				parse(new GetStatusResponseParser(makeAsProfile, getActivity()));
				break;
			case R.id.btnSaveImageonDisk:
				String state = Environment.getExternalStorageState();
				// If external storage is not mounted, nothing happens and the dialog stays open.
				if ( Environment.MEDIA_MOUNTED.equals(state)) {
					 new DownloadImage().execute();
				}

				break;
			case R.id.btnReShare:
				Intent i = new Intent(getActivity(), UploadCapturedImageActivity.class);
				i.putExtra("IsReShare", true);
				i.putExtra("ImageID", imageID);
				i.putExtra(IMAGE_URL, imageURL);
				startActivity(i);
				// The menu closes only after the upload screen is started with the reshare flag,
				// image id and URL.
				dismiss();
				break;
			case R.id.btnDeletePicture:
				// Nothing is sent here; callBack2 sends the delete request only after the user
				// presses OK.
				popAlertWithCallBack("Are you sure you want to delete this picture?", callBack2);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * An empty signal type. It is posted sticky, so a subscriber that registers later still
	 * receives the latest one.
	 */
	public class EventAsyncProfileImageSet {
	}

	private GeneralAlertDialog.CallBack2 callBack2 = new GeneralAlertDialog.CallBack2() {

		@Override
		public void onPositiveButtonClicked() {

			String stringForDeleteImage = getString(R.string.DeleteImage, ID, imageID);
			new Communicator<GetStatusResponseModel>(parserListenerForDeleteImage).
			parse(new GetStatusResponseParser(stringForDeleteImage, getActivity()));

		}
	};

	private ParserListener<GetStatusResponseModel> parserListenerForDeleteImage = new ParserListener<GetStatusResponseModel>() {

		// Failures show nothing and leave the dialog open.
		@Override
		public void onParsingFailed() {

		}

		@Override
		public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) {

			// Only the first parsed item is checked. Any status other than 1 leaves the dialog
			// open with no message.
			if (arrayList.get(0).Status == 1) {
				showToast("Picture deleted.");
				EventBus.getDefault().postSticky(new EventAsyncImageDelete());
				dismiss();
				// The host activity is finished too, because the image it was showing has been
				// deleted, unless the menu was closed first and the activity is no longer known.
				if (getActivity() != null)
					getActivity().finish();
			}

		}
	};

	public class EventAsyncImageDelete {
	}

	private ParserListener<GetStatusResponseModel> parserListener = new ParserListener<GetStatusResponseModel>() {

		@Override
		public void onParsingFailed() {

		}

		@Override
		public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) {

			if (arrayList.get(0).Status == 1) {
				showToast("Profile picture set.");
				EventBus.getDefault().postSticky(new EventAsyncProfileImageSet());
				dismiss();
			}

		}
	};

	private void showToast(String message) {
		// Toasts appear only while the fragment is resumed, so a reply or download that finishes
		// after a pause is silent.
		if (isResumed()) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Arguments are passed to GeneralAlertDialog under its own keys, and the callback is attached
	 * before the dialog is shown.
	 */
	private void popAlertWithCallBack(String message, GeneralAlertDialog.CallBack2 callBack) {
		GeneralAlertDialog generalAlertDialog = new GeneralAlertDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", "Info!!");
		bundle.putString("message", message);
		bundle.putString("positive Button", "OK");
		bundle.putString("negative button", "Cancel");
		generalAlertDialog.setCallbacks2(callBack);
		generalAlertDialog.setArguments(bundle);
		generalAlertDialog.show(getFragmentManager(), "generalAlertDialog");
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground performs the
	 * download, and onPostExecute hides the progress, shows the outcome as a toast and closes the
	 * menu.
	 */
	public class DownloadImage extends AsyncTask<Void, Void, Boolean>{

	    /**
	     * Built when the task is constructed in onClick, while the fragment is still attached to
	     * its activity.
	     */
	    private ProgressDialog progressDialog = new ProgressDialog(getActivity());

	    @Override
	    protected void onPreExecute() {
	      super.onPreExecute();
	      showProgressDialog("Downloading..");
	    }

	    @Override
	    protected Boolean doInBackground(Void... params) {
	    	return downloadPicture();
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	      dissmissProgressDialog();
	      super.onPostExecute(result);
	      if(result)
	      showToast("Picture Download.");
	      else
	      showToast("Connection failure! Try again.");
	      // The menu closes after both success and failure.
	      dismiss();
	    }


	    private void showProgressDialog(String message) {
	      // Both guards make showing and hiding the dialog safe to repeat.
	      if (progressDialog != null && !progressDialog.isShowing()) {
	        progressDialog.setMessage(message);
	        progressDialog.show();
	      }

	    }

	    private void dissmissProgressDialog() {
	      if (progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.dismiss();
	      }

	    }

	    // Saves the image under a random name in the "Zickr" folder and lets the media scanner index it
	    private Boolean downloadPicture(){
	      try {

	        URL url = new URL(imageURL);
	        File myDir = new File(Environment.getExternalStorageDirectory()+"/Zickr");
	        if (!myDir.exists())
	         myDir.mkdir();

	        Random generator = new Random();
	        // The upper bound for random file numbers; nextInt excludes it.
	        int n = 10000;
	        // Names run from Zickr0.jpg to Zickr9999.jpg. A number whose file already exists is
	        // drawn again, so no earlier saved picture is overwritten.
	        n = generator.nextInt(n);
	        String fname = "Zickr"+ n +".jpg";
	        File file = new File (myDir, fname);
	        while (file.exists())
	          file = new File (myDir, "Zickr"+ generator.nextInt(10000) +".jpg");

	        URLConnection ucon = url.openConnection();
	        InputStream inputStream = null;
	        HttpURLConnection httpConn = (HttpURLConnection)ucon;
	        httpConn.setRequestMethod("GET");
	        httpConn.connect();
	        // The length is read before the body. A value of -1 means no length was announced,
	        // which skips the short-read check further down.
	        int totalSize = httpConn.getContentLength();
	        if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK){
	          inputStream = httpConn.getInputStream();
	        } else {
	          // Any other reply has no picture to read, so no file is made for it.
	          httpConn.disconnect();
	          return false;
	        }


	        FileOutputStream fos = new FileOutputStream(file);
	        // Each read fills at most 1 MiB. For example, a 2.5 MiB image takes at least three
	        // reads.
	        int size = 1024 * 1024;
	        byte[] buf = new byte[size];
	        int byteRead, bytesDownloaded = 0;

	        try {
	          while( (byteRead = inputStream.read(buf)) != -1) {
	            fos.write(buf, 0, byteRead);
	            bytesDownloaded += byteRead;

	          }
	        } finally {
	          // The file, the reply stream and the connection are closed even when a read or a
	          // write fails.
	          fos.close();
	          inputStream.close();
	          httpConn.disconnect();
	        }

	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri contentUri = Uri.fromFile(file);
	        mediaScanIntent.setData(contentUri);
	        // The scan request is sent after the streams are closed, including for a short
	        // download that then returns false.
	        getActivity().sendBroadcast(mediaScanIntent);

	        // Fewer bytes than the announced length means the download was cut short.
	        if(totalSize != -1 && bytesDownloaded != totalSize)
	        return false;
	      }
	      catch (IOException ioe) {

	      	return false;
	      }
	      catch (Exception e){

	      	return false;
	      }
	      	
	      // Any exception during connect, read or write returns false, and so do a non-OK reply and
	      // a short read. Every other path ends in true.
	      return true;
	    }
	}
}
