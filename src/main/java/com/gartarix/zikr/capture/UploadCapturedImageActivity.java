/*
 * Lets the user send a captured or re-shared picture to the server, choose which friends may see
 * it, and pick social accounts to post it to afterwards. Friends load page by page through an
 * endless adapter that wraps a checkbox list adapter. Checked rows feed a pipe-separated ID list
 * and a shared counter that controls the friends-only switch. The upload menu item packs the
 * description, visibility and friend IDs into an intent for UploadService, whose progress and
 * result come back as EventBus events handled on the main thread. On success the sharing service
 * starts with the returned image path and the network flags set by the Facebook and Twitter
 * sign-in flows, and the task restarts at the main screen.
 */
package com.gartarix.zikr.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.gartarix.zikr.R;
import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.home.ProfileActivity;
import com.gartarix.zikr.image.DialogImageLongMenuOption;
import com.gartarix.zikr.model.GetUserFriend;
import com.gartarix.zikr.model.GetUserGroup;
import com.gartarix.zikr.model.GetUserSettingModel;
import com.gartarix.zikr.parser.GetUserFriendListParser;
import com.gartarix.zikr.parser.GetUserSettingParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.service.UploadService;
import com.gartarix.zikr.social.TwitterShare;
import com.gartarix.zikr.util.BaseActivity;
import com.gartarix.zikr.util.CircularImageView;
import com.gartarix.zikr.util.Constant;
import com.gartarix.zikr.util.MyCheckBox;
import com.gartarix.zikr.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCapturedImageActivity extends BaseActivity {
	ImagesAdapter adapter;
	UserFriendListEndless endless;
	private ListView listfrinedList;
	
	private ImageView imageFacebook, imageTwitter;
	Bitmap bitmapFacebookShare;
	public String shareLink;
	private Bundle bundle;
	private int imageID;
	private static final List<String> PERMISSIONS = Arrays.asList("email");

	private static final List<String> READ_PERMISSIONS = Arrays
			.asList("public_profile");
	private static final List<String> PUBLISH_PERMISSIONS = Arrays
			.asList("publish_actions");

	/**
	 * These record which Facebook request is pending, so onSessionStateChanged knows which step of
	 * the read-then-publish flow a session callback belongs to.
	 */
	private boolean waitingForReadPermission = false;
	private boolean waitingForWritePermission = false;

	/**
	 * Set only through the enable*Switch methods and forwarded to SharingService after a
	 * successful upload.
	 */
	private boolean isFbAuthenticatedForPublish = false;
	private boolean isTwitterAuthenticated = false;
	private boolean isTumblrAuthenticated = false;
	private Switch switchIsShare;
	private PreferenceUtil preferenceUtil;
	/**
	 * The user ID from preferences, used in the settings URL, the friends URL and the upload
	 * parameters.
	 */
	private int ID;
	/**
	 * Pipe-separated and URL-encoded, rebuilt each time the upload item is tapped.
	 */
	private String friendID;
	private String strDescription;
	private String encodedDescription;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);

		initControls();
		setListeners();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// callback is a field initialised when the activity is constructed, so it is already set
		// here; helper then routes session state changes to onSessionStateChanged.
		helper = new UiLifecycleHelper(this, callback);
		helper.onCreate(savedInstanceState);
	}

	private void initControls() {
		
		// The re-share branch below replaces this with an empty string.
		strDescription = getIntent().getStringExtra("Description");
		// adapter must exist before endless, because UserFriendListEndless passes the adapter
		// field to its super constructor; in the other order that field would still be null.
		adapter = new ImagesAdapter();
		endless = new UserFriendListEndless();
		preferenceUtil=new PreferenceUtil(this);
		ID=preferenceUtil.getUserID();
		imageFacebook = (ImageView) findViewById(R.id.imagefacebook);
		imageTwitter = (ImageView) findViewById(R.id.imageTwitter);
		listfrinedList = (ListView) findViewById(R.id.listFriendList);
		// The list is bound to the endless wrapper, not to adapter, so scrolling to the end
		// triggers cacheInBackground for the next page.
		listfrinedList.setAdapter(endless);
		switchIsShare=(Switch)findViewById(R.id.switchViewSelectedFriendsOnly);
		// The reply arrives in parserListenerForGetUserSetting, which preselects only the Facebook
		// and Twitter icons.
		new Communicator<GetUserSettingModel>(parserListenerForGetUserSetting, false)
				.parse(new GetUserSettingParser(getString(R.string.GetUserSetting, ID), this));
		// A re-shared picture is fetched into the file that the upload sends. A file left from an
		// earlier capture goes first, so a failed fetch can't post that picture instead.
		if (getIntent().getBooleanExtra("IsReShare", false)) {
			strDescription = "";
			doDeleleFile();
			final String imageURL = getIntent().getStringExtra(DialogImageLongMenuOption.IMAGE_URL);
			// The download runs off the main thread because Android does not allow network I/O on
			// the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// try-with-resources closes both streams; bytes are copied in 8 KB chunks
					// until read returns -1.
					try (InputStream in = new URL(imageURL).openStream();
							OutputStream out = openFileOutput(Constant.TEMP_PHOTO_FILE_NAME, MODE_PRIVATE)) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1;)
							out.write(buffer, 0, n);
					} catch (IOException e) {
						// A failure is only logged, so the file may be partial or absent.
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		helper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		helper.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		helper.onActivityResult(requestCode, resultCode, data);
		
		// The result is also handed straight to the active Facebook session, besides going through
		// helper.
		Session.getActiveSession().onActivityResult(this, requestCode,resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		helper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		helper.onSaveInstanceState(outState);
	}

	/**
	 * One listener serves both icons and dispatches on the view ID.
	 */
	private View.OnClickListener onClickListeners = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imagefacebook:
				authenticateFacebook();
				break;
			case R.id.imageTwitter:
				authenticateTwitter();
				break;
			}
		}
	};

	private void setListeners() {
		imageTwitter.setOnClickListener(onClickListeners);
		imageFacebook.setOnClickListener(onClickListeners);
		// Turning the friends-only switch on with no friend checked shows a toast and turns it
		// back off. That reverting call fires this listener again with count still 0, but the
		// second setChecked(false) changes nothing, so it stops there.
		switchIsShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(count==0){
					Toast.makeText(UploadCapturedImageActivity.this, getString(R.string.selectd_friends_only), Toast.LENGTH_SHORT).show();
					switchIsShare.setChecked(false);
				}
				
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			isHandled = true;
			break;
		// Both values are URL-encoded for the upload. For example, friends 12 and 45 checked give
		// "12|45", which encodes to "12%7C45".
		case R.id.action_upload_done:
			
			try {
				// Reset first, so a failed encode leaves null rather than the value from an
				// earlier tap.
				encodedDescription=null;
				 encodedDescription=URLEncoder.encode(strDescription,"UTF-8");
				 friendID=friendsID();
				 friendID=URLEncoder.encode(friendID, "UTF-8");
				
				
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			isHandled = true;
			// The upload starts whether or not the encoding above succeeded.
			startUploadImage(encodedDescription);
			break;

		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}

	protected boolean isRequestRunning;

	/**
	 * Clears isRequestRunning and the spinner and logs the response; a successful reply triggers
	 * no further step here.
	 */
	Request.Callback uploadPhotoRequestCallback = new Request.Callback() {
		@Override
		public void onCompleted(Response response) {
			isRequestRunning = false;
			dismissSpinnerProgressDialog();
			Constant.Printf(response.toString());
			if (response.getError() == null) {
			}
		}
	};

	/**
	 * Deletes the temp photo, posts an argument-less sticky PDEvent (the same event every failure
	 * path posts), then restarts the task. With NEW_TASK | CLEAR_TASK the main screen becomes the
	 * only activity, so Back cannot return here.
	 */
	public void uploadCompleteHomeScreenredirect() {
		doDeleleFile();
		EventBus.getDefault().postSticky(new PDEvent());
		
		showToast("Uploaded Successfully");
		Intent i=new Intent(UploadCapturedImageActivity.this,MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

	/**
	 * The result of delete is ignored; a missing file is simply skipped.
	 */
	private void doDeleleFile() {
		File file = new File(getFilesDir(), Constant.TEMP_PHOTO_FILE_NAME);
		if (file.exists())
			file.delete();
	}

	/**
	 * Number of checked friend rows, kept by the row checkbox callback; when it reaches 0 the
	 * friends-only switch is forced off.
	 */
	int count = 0;

	private void startUploadImage(String strDescription) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserID", String.valueOf(ID));
		map.put("Caption","");
		map.put("Desc", strDescription);
		map.put("Magazineid", "0");
		// The inverse of the switch: friends-only on sends "false", off sends "true".
		map.put("IsPublic", String.valueOf(!(switchIsShare.isChecked())));
		// An empty string when no row is checked.
		map.put("Friendids", friendID);
		map.put("Groupids", "0");

		// local path of the captured image file
		String path = getFilesDir().getPath() + "/"
				+ Constant.TEMP_PHOTO_FILE_NAME;

		Constant.Printf("MAP" + map);

		Intent sintent = new Intent(UploadCapturedImageActivity.this,UploadService.class);
		sintent.putExtra(UploadService.UploadServiseIntentArgTags.PARAMS_MAP, map);
		// The tag and path arrays pair by index, so the file at path[0] is sent under the field
		// name "ImageData".
		sintent.putExtra(UploadService.UploadServiseIntentArgTags.FILE_TAG_ARRAY,new String[] { "ImageData" });
		sintent.putExtra(UploadService.UploadServiseIntentArgTags.FILE_PATH_ARRAY, new String[] { path });
		// The upload URL is passed as a string resource ID for the service to resolve.
		sintent.putExtra(UploadService.UploadServiseIntentArgTags.UPLOAD_URL_RESOURCE_ID, R.string.UploadImage);
		// The identity comes back on the upload response event and is what the case in
		// onEventMainThread matches.
		sintent.putExtra(UploadService.UploadServiseIntentArgTags.IDENTITY_INT, Constant.IDENTITY_INT);
		startService(sintent);

	}

	@SuppressWarnings("deprecation")
	public void onEventMainThread(UploadService.UploadServiseResponse event) {
		// Removing the sticky event keeps EventBus from delivering it again on a later
		// registration.
		EventBus.getDefault().removeStickyEvent(event);
		// Events carrying any other identity match no case and are ignored.
		switch (event.identity_int) {
		case Constant.IDENTITY_INT:
			// Started and progress keep the progress dialog showing, completed carries the server's
			// JSON reply, and an error ends with a failure toast.
			if (event.resonse_type == UploadService.UploadServiseResponse.UPLOAD_STARTED || event.resonse_type == UploadService.UploadServiseResponse.UPLOAD_PROGRESS) {
				EventBus.getDefault().postSticky(new PDEvent("Uploading..", false));
			}
			if (event.resonse_type == UploadService.UploadServiseResponse.UPLOAD_COMPLETED) {
				try {
					JSONObject j = new JSONObject(event.responseString);
					// Any Status other than "1" counts as a failure. A missing Status or Response
					// key makes the JSON getters throw, which lands in the catch below.
					if (j.getString("Status").equals("1")) {

						// The server's ImagePath becomes the link that SharingService posts.
						// Sharing starts before the redirect, which deletes the temp file and
						// finishes this activity.
						shareLink = j.getJSONObject("Response").getString("ImagePath");
						startSharingService(shareLink);
						uploadCompleteHomeScreenredirect();
					} else {
						EventBus.getDefault().postSticky(new PDEvent());
						showToast("Request failure.Try again.");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault().postSticky(new PDEvent());
					showToast("Request failure.Try again.");
				}

			}
			if (event.resonse_type == UploadService.UploadServiseResponse.ERROR) {
				EventBus.getDefault().postSticky(new PDEvent());
				showToast("Uploading failed.try again.");
			}

			break;

		}

	}

	/**
	 * Called here with shareLink itself, so URL and IMAGE_URL carry the same value. DESCRIPTION
	 * gets the raw text, not the encoded form, and is empty for a re-share.
	 */
	private void startSharingService(String path) {
		Intent intent = new Intent(this, SharingService.class);
		intent.putExtra("URL", shareLink);
		intent.putExtra(SharingService.FACEBOOK_ENABLE, isFbAuthenticatedForPublish);
		intent.putExtra(SharingService.TUMBLR_ENABLE, isTumblrAuthenticated);
		intent.putExtra(SharingService.TWITTER_ENABLE, isTwitterAuthenticated);
		System.out.println(preferenceUtil.getExternalDiskSaving());
		intent.putExtra(SharingService.SAVE_TO_STORAGE, preferenceUtil.getExternalDiskSaving());
		intent.putExtra(SharingService.IMAGE_URL, path);
		intent.putExtra(SharingService.DESCRIPTION, strDescription);
		startService(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_upload, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Holds the friend rows. Each row's checked state is stored on its model object, so it
	 * survives view recycling and can be read back by friendsID.
	 */
	class ImagesAdapter extends BaseAdapter {

		class ViewHolder {
			MyCheckBox checkBox;
			CircularImageView imageUser;

		}

		ViewHolder holder;
		ArrayList<GetUserFriend> arrayList = new ArrayList<GetUserFriend>();
		ImageLoader imageLoader = ImageLoader.getInstance();

		public ImagesAdapter() {

		}

		@Override
		public int getCount() {

			return arrayList.size();
		}

		/**
		 * Appends the page to the current rows rather than replacing them; each page loaded by the
		 * endless adapter arrives here.
		 */
		public void setArrayList(ArrayList<GetUserFriend> arrayList) {

							if (this.arrayList != null) {
								this.arrayList.addAll(arrayList);

							}
			notifyDataSetChanged();
		}

		/**
		 * Inserts the friend at the top of the list.
		 */
		public void setItem(GetUserFriend friend) {
			arrayList.add(0, friend);
			notifyDataSetChanged();
		}

		public void clearData() {
			arrayList.clear();
			notifyDataSetChanged();
		}

		public GetUserFriend getItem(int position) {
			return arrayList.get(position);
		}

		/**
		 * Every row reports the ID 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public ArrayList<GetUserFriend> getArray() {
			return arrayList;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_row_user_friends, parent, false);
				holder = new ViewHolder();
				holder.checkBox = (MyCheckBox) convertView.findViewById(R.id.checkFirstName);
				holder.imageUser = (CircularImageView) convertView.findViewById(R.id.imageUser);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.checkBox.setText(arrayList.get(position).FirstName + " " + arrayList.get(position).LastName);
			imageLoader.displayImage(arrayList.get(position).PhotoPath,holder.imageUser);
			// The callback writes the new state back to the row's model and keeps count in step.
			// When count drops to 0, the friends-only switch is turned off.
			holder.checkBox.setOnTrueCheckedChangeListener(position,
					new MyCheckBox.CheckCallBackListner() {

						@Override
						public void onChecked(boolean ischecked, int position) {
							arrayList.get(position).isChecked = ischecked;

							if (ischecked) {
								count++;
							} else {
								count--;
							}
							if(count==0){
								switchIsShare.setChecked(false);
							}
						}
					});
			// Restores this row's state from its model, since a recycled view may still show
			// another row's state.
			holder.checkBox.setChecked(arrayList.get(position).isChecked);
			holder.imageUser.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(UploadCapturedImageActivity.this, ProfileActivity.class);
					// Opens the tapped friend's profile, keyed by the friend's ID.
					i.putExtra("profileId", arrayList.get(position).ID);
					startActivity(i);
				}
			});
			return convertView;
		}

	}

	/**
	 * The CWAC endless adapter calls cacheInBackground on a background thread and appendCachedData
	 * on the UI thread. It keeps loading while cacheInBackground returns true.
	 */
	class UserFriendListEndless extends EndlessAdapter {
		ArrayList<GetUserFriend> infos;
		private View pendingView = null;
		/**
		 * One row layout is inflated once and reused as the loading row at the end of the list.
		 */
		private View rowView = getLayoutInflater().inflate(
				R.layout.list_row_user_friends, null);

		public UserFriendListEndless() {
			super(adapter);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			pendingView = rowView.findViewById(R.id.linearH);
			pendingView.setVisibility(View.GONE);
			pendingView = rowView.findViewById(R.id.throbber);
			pendingView.setVisibility(View.VISIBLE);

			return (rowView);
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			String url=null;
				// The request URL is built from the user ID, the next page number and the page
				// size.
				url = getResources().getString(R.string.GetUserFriends,ID,pageNum,Constant.PAGESIZE);

		// The page is held in infos until appendCachedData adds it to the adapter on the UI
		// thread.
		infos = new GetUserFriendListParser(url,UploadCapturedImageActivity.this).Reader();
		 // Returns true only for a full page, which tells the endless adapter to ask for another.
		 // A page of 30 means more may follow; 12 or 0 means this was the last page.
		 return (infos != null && (infos.size() > 0)&&infos.size()>=Constant.PAGESIZE);

		}

		@Override
		protected void appendCachedData() {

			// The page number advances after every load. For example, page 1 returning a full page
			// moves the next request to page 2.
			pageNum++;
			
			if (infos != null && infos.size() > 0) {
				adapter.setArrayList(infos);
			}
		}
	}

	/**
	 * With an open session holding both read and publish permissions, the Facebook icon is
	 * switched on. With read but no publish permission, only publish is requested. Otherwise a
	 * session is opened with read permission first, and the session callback then chains into the
	 * publish request.
	 */
	private void authenticateFacebook() {
		if (ensureOpenSession() && ensureSessionWithReadPermission()) {
			if (ensureSessionWithWritePermission()) {
				enableFbSwitch(true);
			} else {
				enableFbSwitch(false);
				askForWritePermission();
			}

		} else {
			enableFbSwitch(false);
			askForReadPermission();
		}
	}

	/**
	 * Keeps the publish flag and the icon's selected state in step.
	 */
	private void enableFbSwitch(boolean isAuthenticate) {
		isFbAuthenticatedForPublish = isAuthenticate;
		imageFacebook.setSelected(isAuthenticate);
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChanged(session, state, exception);
		}
	};

	/*
	 * Facebook Authentication Methods Starts
	 */

	private void onSessionStateChanged(Session session, SessionState state,	Exception exception) {
		// Callbacks are acted on only when the session is open and a request is pending; other
		// states are ignored.
		if (session.isOpened()) {
			if (waitingForReadPermission) {
				if (ensureSessionWithReadPermission()) {
					waitingForReadPermission = false;
					// Once read access is granted, publish access is requested straight away, so
					// one tap leads through both prompts.
					askForWritePermission();
				} else {
					enableFbSwitch(false);
				}
			} else if (waitingForWritePermission) {
				if (ensureSessionWithWritePermission()) {
					waitingForWritePermission = false;
					enableFbSwitch(true);
				} else {
					enableFbSwitch(false);
				}
			}
		}
	}

	private boolean ensureOpenSession() {
		return Session.getActiveSession() != null
				&& Session.getActiveSession().isOpened();
	}

	/**
	 * Every permission in READ_PERMISSIONS must appear in the session's granted list; a null
	 * session or a null list gives false.
	 */
	private boolean ensureSessionWithReadPermission() {
		Session session = Session.getActiveSession();

		if (session == null || session.getPermissions() == null)
			return false;
		for (String requestedPerm : READ_PERMISSIONS)
			if (!session.getPermissions().contains(requestedPerm))
				return false;
		return true;
	}

	private boolean ensureSessionWithWritePermission() {
		Session session = Session.getActiveSession();
		if (session == null || session.getPermissions() == null)
			return false;
		for (String requestedPerm : PUBLISH_PERMISSIONS)
			if (!session.getPermissions().contains(requestedPerm))
				return false;
		return true;
	}

	private void askForReadPermission() {
		waitingForReadPermission = true;
		// Passing true lets the SDK show its login screen.
		Session.openActiveSession(this, true, READ_PERMISSIONS,
				new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state,Exception exception) {
						onSessionStateChanged(session, state, exception);
					}
				});
	}

	private void askForWritePermission() {
		waitingForWritePermission = true;
		Session session = Session.getActiveSession();
		// Both callers reach this only after finding an open session.
		session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PUBLISH_PERMISSIONS));

	}

	/*
	 * Twitter Authentication Methods Starts
	 */

	private void authenticateTwitter() {
		// The outcome arrives later as a TwitterShareResponseEvent, handled below.
		TwitterShare twitterShare = new TwitterShare(
				UploadCapturedImageActivity.this);
		twitterShare.authenticateUser();
	}

	public void onEventMainThread(TwitterShare.TwitterShareResponseEvent event) {
		EventBus.getDefault().removeStickyEvent(event);
		// Response types other than auth success or failure leave the Twitter state unchanged.
		switch (event.responceType) {
		case TwitterShare.TwitterShareResponseEvent.RESPONSE_AUTH_FAIL:
			enableTwitterSwitch(false);
			break;
		case TwitterShare.TwitterShareResponseEvent.RESPONSE_AUTH_SUCESS:
			enableTwitterSwitch(true);
			break;
		}

	}

	private void enableTwitterSwitch(boolean isAuthenticate) {
		isTwitterAuthenticated = isAuthenticate;
		imageTwitter.setSelected(isAuthenticate);
	}

	/*
	 * Tumblr Authentication Methods Starts
	 */

	private void authenticateTumblr() {

	}

	/**
	 * Only the flag is set; there is no Tumblr icon to update.
	 */
	private void enableTumblrSwitch(boolean isAuthenticate) {
		isTumblrAuthenticated = isAuthenticate;
	}

	private UiLifecycleHelper helper;

	/**
	 * A page holder whose page number starts at 1.
	 */
	public static class Group {
		public ArrayList<GetUserGroup> listGroups;
		public int pageNoGrp = 1;
	}

	public static class Friend {
		public ArrayList<GetUserFriend> listFriends;
		public int pageNoFrnd = 1;
	}

	/**
	 * Joins the IDs of checked rows with "|". For example, checked friends 12 and 45 give "12|45",
	 * and none checked gives "".
	 */
	private String friendsID() {
		StringBuilder frndSb = new StringBuilder();
		String sepPipe = "";
		ArrayList<GetUserFriend> friends = adapter.getArray();
		for (GetUserFriend getUserFriend : friends) {
			if (getUserFriend.isChecked) {
				frndSb.append(sepPipe).append(getUserFriend.ID);
				sepPipe = "|";
			}
		}
		return frndSb.toString();
	}
	
	private ParserListener<GetUserSettingModel> parserListenerForGetUserSetting = new ParserListener<GetUserSettingModel>() {

		@Override
		public void onParsingFailed() {

		}

		@Override
		public void onParsingComplete(ArrayList<GetUserSettingModel> settings) {
			// Only the first settings entry is read, and only when the list is non-empty.
			if(settings!=null&&settings.size()>0){
			imageFacebook.setSelected(settings.get(0).FacebookShare);
			imageTwitter.setSelected(settings.get(0).TwitterShare);
			}
		}
	};
	
	/**
	 * The next friends page to request; it starts at 1 and is advanced in appendCachedData.
	 */
	private int pageNum = 1;

}
