/*
 * Shows one user's profile page: the profile id comes from the fragment arguments and is compared
 * with the logged-in user's id, read from preferences, to tell the user's own profile from someone
 * else's. getLoadProfile requests the profile, and parserListener fills the header, shows the
 * friend buttons and decides whether the image grid may show. The grid is an EndlessAdapter
 * wrapping ImagesAdapter, which fetches pages by PAGENUM. Friend actions send status requests,
 * update flags on the cached profile and redraw the buttons. Sticky EventBus events received while
 * resumed reload the header or restart the grid.
 */
package com.gartarix.zikr.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.gartarix.zikr.R;
import com.gartarix.zikr.account.AccountSettingFragment;
import com.gartarix.zikr.image.DialogImageLongMenuOption;
import com.gartarix.zikr.image.ImageDetailActivity;
import com.gartarix.zikr.model.GetStatusResponseModel;
import com.gartarix.zikr.model.GetUserImages;
import com.gartarix.zikr.model.GetUserProfileModel;
import com.gartarix.zikr.parser.GetStatusResponseParser;
import com.gartarix.zikr.parser.GetUserImagesParser;
import com.gartarix.zikr.parser.GetUserProfileParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.CircularImageView;
import com.gartarix.zikr.util.Constant;
import com.gartarix.zikr.util.GeneralAlertDialog;
import com.gartarix.zikr.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ProfileFragment extends Fragment {

   
    /**
     * Argument key for the id of the profile to show; onCreate reads it with a default of 0.
     */
    public static final String PROFILE_ID = "profileId";

    /**
     * Next page the endless adapter requests; appendCachedData advances it after each load and
     * refresh puts it back to 1.
     */
    private int PAGENUM = 1;  // start with page count 1
    private GridView gridView;  // Gridview of the fragment
    private TextView txtFirstName;
    /**
     * Logged-in user's id, read in initControls; when it equals profileID the fragment treats the
     * page as the user's own profile.
     */
    int ID;
    int profileID;
    private ImagesAdapter adapter; // Adapter class for the gridview
    private UserImageEndless endless;//EndlessAdapter wrapping the images adapter

    private CircularImageView imgProfilePic;
    /**
     * Last non-empty profile result; only element 0 is read, and it stays null until the first
     * load succeeds.
     */
    private ArrayList<GetUserProfileModel> arrayList;
    private View textViewNoItems;
    private TextView textBio;
    private TextView textExternalURL;
    private ImageView imageUnFriend;
    private ImageLoader imageLoader;
    private ImageView imageAddFriend;
    private ImageView imageRequestSent;
    PreferenceUtil preferenceUtil;
    private boolean isBlocked;
    
    @Override
	public void onResume() {
		super.onResume();
		// Sticky registration also delivers events posted while the fragment was paused, so each
		// handler removes its event to avoid handling it again on the next resume.
		EventBus.getDefault().registerSticky(this);
	}
    
    @Override
    public void onPause() {
       super.onPause();
       EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, because every request URL in this class is built from
        // profileID.
        profileID = getArguments().getInt(PROFILE_ID, 0);
    }


    public void onEventMainThread(DialogImageLongMenuOption.EventAsyncProfileImageSet eventAsyncProfileImageSet) {
        // Reloading the header picks up the new picture, and for the user's own profile it also
        // stores the new photo URL.
        getLoadProfile();
        EventBus.getDefault().removeStickyEvent(eventAsyncProfileImageSet);
    }
    
    public void onEventMainThread(DialogImageLongMenuOption.EventAsyncImageDelete event) {
        EventBus.getDefault().removeStickyEvent(event);
        // A deleted image means the loaded pages are stale, so the grid is rebuilt from page 1.
        refresh();
    }
    
    public void onEventMainThread(AccountSettingFragment.ProfileImageChange event) {
        EventBus.getDefault().removeStickyEvent(event);
        getLoadProfile();
    }
   
    
    /**
     * Clears the inner list, lets the endless wrapper append again after it stopped on a short
     * page, and sets the wrapper on the grid again so loading starts over with PAGENUM 1.
     */
    private void refresh() {
        PAGENUM = 1;
        adapter.clearData();
        endless.restartAppending();
        adapter.notifyDataSetChanged();
        gridView.setAdapter(endless);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // initControls must run first: getLoadProfile needs ID and the views, and setListeners
        // needs the views to exist.
        initControls(view);
        getLoadProfile();
        setListeners();
        // Returning true consumes every touch on the root view, so taps on empty areas stop at
        // this layout.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
         public boolean onTouch(View v, MotionEvent event) {
               return true;
         }
     });
        return view;
    }

    private void setListeners() {
        imageUnFriend.setOnClickListener(onClick);
        imageAddFriend.setOnClickListener(onClick);
        imgProfilePic.setOnClickListener(onClick);
        textExternalURL.setOnClickListener(onClick);
        gridView.setOnItemClickListener(onItemClickListeners);
    }

    private AdapterView.OnItemClickListener onItemClickListeners = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
            Intent i = new Intent(ProfileFragment.this.getActivity(), ImageDetailActivity.class);
            // The position indexes the inner adapter's list directly; the pending row of the
            // endless wrapper sits after the last image.
            i.putExtra("ImageID",adapter.getItem(position).ID);
            startActivity(i);

        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.imageProfilePic:
                // Before the profile has loaded, a tap on the picture does nothing.
                if (ProfileFragment.this.arrayList != null && ProfileFragment.this.arrayList.size() > 0) {

                    final Intent i = new Intent(getActivity(), ProfileImageFullScreenActivity.class);
                    i.putExtra( ProfileImageFullScreenActivity.PROFILE_PICTURE_URL,
                            ProfileFragment.this.arrayList.get(0).PhotoPath);
                    startActivity(i);
                }
                break;

            case R.id.imageviewUnFirend:
                unFriend();
                break;

                
            case R.id.imageAddFriend:
               
              addFriend();
                break;

            case R.id.textExternalURL:
                
                if (ProfileFragment.this.arrayList != null && ProfileFragment.this.arrayList.size() > 0) {

                      // The profile link is sent as web search text, not opened directly as a URL.
                      final Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
                      search.putExtra("query",  ProfileFragment.this.arrayList.get(0).ProfileLink);
                      startActivity(search);
                }
                break;

               
            }
        }
    };

    /**
     * Handles the profile response. Another user's profile shows the friend buttons first; the
     * user's own profile stores its photo URL in preferences. Every non-blocked result fills the
     * header, but only a viewable profile keeps the image grid: for example, a non-friend with
     * ProfileViewble 1 gets a header and no grid.
     */
    private ParserListener<GetUserProfileModel> parserListener = new ParserListener<GetUserProfileModel>() {

        @Override
        public void onParsingFailed() {

        }
        @Override
        public void onParsingComplete(ArrayList<GetUserProfileModel> arrayList) {

            // A null or empty result leaves the views unchanged and is only logged.
            if (arrayList != null && arrayList.size() > 0) {
                ProfileFragment.this.arrayList = arrayList;
                Log.e("profile_data", arrayList.size() + "");
                if(ID != profileID){
                setProfileOptionVisible();
                }
                else{
                    preferenceUtil.setProfileURL(getActivity(),arrayList.get(0).PhotoPath);
                }
                // A blocked profile closes the host activity without filling in any views, unless
                // the user has already left it.
                if(arrayList.get(0).IsBlock){
                   if (getActivity() != null) {
                       Toast.makeText(getActivity(), "Profile Unavailable", Toast.LENGTH_LONG).show();
                       getActivity().finish();
                   }
                }
                else if (((arrayList.get(0).IsFriend && arrayList.get(0).ProfileViewble == 1) || (arrayList.get(0).ProfileViewble == 2))
                        || (profileID == ID)) {
                    textViewNoItems.setVisibility(View.GONE);
                    ProfileFragment.this.arrayList = arrayList;

                    imageLoader.displayImage(arrayList.get(0).PhotoPath, imgProfilePic);
                    txtFirstName.setText(arrayList.get(0).FirstName + " " + arrayList.get(0).LastName);
                    // An empty bio hides its text view; any other bio shows it.
                    if (arrayList.get(0).Bio.isEmpty()) {
                        textBio.setVisibility(View.GONE);
                    }
                    else {
                        textBio.setVisibility(View.VISIBLE);
                    }
                    textBio.setText(arrayList.get(0).Bio);
                    textExternalURL.setText(arrayList.get(0).ProfileLink);
                } else {
                    ProfileFragment.this.arrayList = arrayList;

                    imageLoader.displayImage(arrayList.get(0).PhotoPath, imgProfilePic);
                    txtFirstName.setText(arrayList.get(0).FirstName + " " + arrayList.get(0).LastName);
                    if (arrayList.get(0).Bio.isEmpty()) {
                        textBio.setVisibility(View.GONE);
                    }
                    else {
                        textBio.setVisibility(View.VISIBLE);
                    }
                    textBio.setText(arrayList.get(0).Bio);
                    textExternalURL.setText(arrayList.get(0).ProfileLink);
                    // Removing the adapter hides the grid, and the grid asks the endless wrapper
                    // for no further pages.
                    gridView.setAdapter(null);
                }
            }
            else {
                Log.e("profile_data", "array_null");
            }

        }

    };

    /**
     * Status 1 marks the cached profile as a friend with no pending received request and redraws
     * the buttons; any other status or a failure changes nothing.
     */
    private ParserListener<GetStatusResponseModel> parserListenerAcceptFriend = new ParserListener<GetStatusResponseModel>() {

        @Override
        public void onParsingFailed() {

        }

        @Override
        public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) {

            if (arrayList.get(0).Status == 1) {
                ProfileFragment.this.arrayList.get(0).IsFriend = true;
                ProfileFragment.this.arrayList.get(0).IsFriendRequestReceived = false;
                setProfileOptionVisible();

            } 
        }
    };

    /**
     * Shows a toast for failure or for a non-1 status; status 1 records the sent request locally
     * so the buttons update without a reload.
     */
    private ParserListener<GetStatusResponseModel> parserListenerAddFriend = new ParserListener<GetStatusResponseModel>() {

        @Override
        public void onParsingFailed() {

            showToast("Request failure.Try again.");

        }

        @Override
        public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) {

            if (arrayList.get(0).Status == 1) {

                showToast("Request Sent successfully.");
                // With IsFriend false, this flag makes setProfileOptionVisible show the
                // request-sent icon.
                ProfileFragment.this.arrayList.get(0).IsFriendRequestSent = true;
                setProfileOptionVisible();

            } else {

                showToast("Request failure.Try again.");

            }

        }
    };

    /**
     * Runs only after the user confirms the dialog; the URL is built from the current user's id,
     * the profile id and the string "true".
     */
    private com.gartarix.zikr.util.GeneralAlertDialog.CallBack2 blockCallBack = new GeneralAlertDialog.CallBack2() {

        @Override
        public void onPositiveButtonClicked() {
         
            String blockURL = getResources().getString(R.string.BlockUnblockUser,ID,profileID,"true");
            Communicator<GetStatusResponseModel> communicator = new Communicator<GetStatusResponseModel>(
                    parserListenerForBlockUser);
            communicator.parse(new GetStatusResponseParser(blockURL, getActivity()));
        }
    };

    /**
     * Status 1 names the blocked user in a toast and closes the host activity; other statuses show
     * a retry message.
     */
    private ParserListener<GetStatusResponseModel> parserListenerForBlockUser = new ParserListener<GetStatusResponseModel>() {

        @Override
        public void onParsingFailed() {

        }

        @Override
        public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) {

            if (arrayList.get(0).Status == 1) {
                showToast(ProfileFragment.this.arrayList.get(0).FirstName + " "
                        + ProfileFragment.this.arrayList.get(0).LastName + " blocked");
                isBlocked = true;
                
                ProfileFragment.this.getActivity().finish();
            } else {

                showToast("Request failure. Try again."); 
            }

        }
    };
    /**
     * Sends the unfriend request only after the user confirms the dialog, with the current user's
     * id followed by the profile id.
     */
    private com.gartarix.zikr.util.GeneralAlertDialog.CallBack2 unFriendCallBack = new GeneralAlertDialog.CallBack2() {

        @Override
        public void onPositiveButtonClicked() {

           
            String urlUnFriend = getResources().getString(R.string.UnFriend,ID,profileID);
            
            Communicator<GetStatusResponseModel> communicator = new Communicator<GetStatusResponseModel>(
                    parserListenerUnFriend);
            communicator.parse(new GetStatusResponseParser(urlUnFriend, getActivity()));
        }
    };

    private ParserListener<GetStatusResponseModel> parserListenerUnFriend = new ParserListener<GetStatusResponseModel>() {

        @Override
        public void onParsingFailed() {

            showToast("Request failure. Try again.");

        }

        @Override
        public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) {

            if (arrayList.get(0).Status == 1) {

                showToast("Unfriend successfully");
                // With IsFriend cleared, setProfileOptionVisible checks the request flags next;
                // with none set it shows the add-friend button again.
                ProfileFragment.this.arrayList.get(0).IsFriend = false;

                setProfileOptionVisible();

            } else {

                showToast("Request failure. Try again.");

            }

        }
    };

    /**
     * Unlike unfriend, the request goes out right away with no confirmation dialog.
     */
    private void addFriend() {
      
        String urlAddFriend = getResources().getString(R.string.SendFriendRequest,ID,profileID);
      
        Communicator<GetStatusResponseModel> communicator = new Communicator<GetStatusResponseModel>(
                parserListenerAddFriend);
        communicator.parse(new GetStatusResponseParser(urlAddFriend, getActivity()));
    }

    private void acceptFriendRequest() {
        String urlAccetFriend = getResources().getString(R.string.AcceptFriendRequest,ID,profileID);
        Communicator<GetStatusResponseModel> communicator = new Communicator<GetStatusResponseModel>(
                parserListenerAcceptFriend);
        communicator.parse(new GetStatusResponseParser(urlAccetFriend, getActivity()));
    }

    private void unFriend() {
        // Builds the confirmation message from the loaded profile's name; the request itself is
        // sent from unFriendCallBack.
        popAlertCallBack("Are you sure you want to unfriend " + arrayList.get(0).FirstName + " "
                + arrayList.get(0).LastName+"?", unFriendCallBack);
    }
    private void blockFriend() {
        
        popAlertCallBack("Are you sure you want to block " + arrayList.get(0).FirstName + " "
                + arrayList.get(0).LastName+"?", blockCallBack);
    }
    /**
     * The dialog text travels in its argument bundle, while the callback is set directly on the
     * dialog instance.
     */
    protected void popAlertCallBack(String message, GeneralAlertDialog.CallBack2 callBack) {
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
     * The adapter must exist before UserImageEndless is built, because its constructor passes the
     * current adapter field to EndlessAdapter. Setting the wrapper on the grid is what starts the
     * first page request.
     */
    private void initControls(View view) {
        imageLoader = ImageLoader.getInstance();
      preferenceUtil = new  PreferenceUtil(getActivity());
      ID = preferenceUtil.getUserID();
        gridView = (GridView) view.findViewById(R.id.gridView);
        adapter = new ImagesAdapter();
        endless = new UserImageEndless();
        gridView.setAdapter(endless);
        txtFirstName = (TextView) view.findViewById(R.id.textViewFirstName);
        imgProfilePic = (CircularImageView) view.findViewById(R.id.imageProfilePic);
        textViewNoItems = view.findViewById(R.id.textViewNoItems);
        textBio = (TextView) view.findViewById(R.id.textBioURL);
        textExternalURL = (TextView) view.findViewById(R.id.textExternalURL);
        imageAddFriend = (ImageView) view.findViewById(R.id.imageAddFriend);
        imageUnFriend = (ImageView) view.findViewById(R.id.imageviewUnFirend);
        imageRequestSent = (ImageView) view.findViewById(R.id.imageViewRequestSent);
       
    }

    /**
     * Chooses the friend buttons from the first profile's flags, checked in order IsFriend,
     * IsFriendRequestSent, IsFriendRequestReceived. For example, a non-friend with a sent request
     * hides add and unfriend and shows the request-sent icon. With no profile loaded it does
     * nothing.
     */
    private void setProfileOptionVisible() {
        if (arrayList != null && arrayList.size() > 0) {

            if (arrayList.get(0).IsFriend) {
                imageUnFriend.setVisibility(View.VISIBLE);
                imageAddFriend.setVisibility(View.GONE);
                

            } else if (arrayList.get(0).IsFriendRequestSent) {
                imageUnFriend.setVisibility(View.GONE);
                imageAddFriend.setVisibility(View.GONE);
                imageRequestSent.setVisibility(View.VISIBLE);
            } else if (arrayList.get(0).IsFriendRequestReceived) {

                imageUnFriend.setVisibility(View.GONE);
                imageAddFriend.setVisibility(View.GONE);
                imageRequestSent.setVisibility(View.GONE);
              
            } else {
                imageUnFriend.setVisibility(View.GONE);
                imageAddFriend.setVisibility(View.VISIBLE);
                imageRequestSent.setVisibility(View.GONE); 
            }
            imageUnFriend.setOnClickListener(onClick);
            imageAddFriend.setOnClickListener(onClick);
            imageRequestSent.setOnClickListener(onClick);
        }
    }

    private void getLoadProfile() {
        // The format arguments are the viewed profile id first and the current user id second, the
        // reverse of the friend-action URLs.
        String url = getResources().getString(R.string.GetUserProfile, profileID, ID);
        Communicator<GetUserProfileModel> communicator = new Communicator<GetUserProfileModel>(parserListener,false);
        communicator.parse(new GetUserProfileParser(url, getActivity()));
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    //=======================================ImagesAdapter====================================================
    class ImagesAdapter extends BaseAdapter {
        private AbsListView.LayoutParams mImageViewLayoutParams; // Layout Parameters
        private int mItemHeight = 0;  // Initially the height is 0 
        /**
         * Reassigned on every getView call, so it only holds the holder of the row bound most
         * recently.
         */
        ImagesAdapter.ViewHolder holder;
        /**
         * Holds every loaded page in order; clearData empties it on refresh.
         */
        ArrayList<GetUserImages> arrayList = new ArrayList<GetUserImages>();

        public ImagesAdapter() {

        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        /**
         * Appends instead of replacing, so each page from the endless wrapper extends the grid.
         */
        public void setArrayList(ArrayList<GetUserImages> list) {
            if (arrayList != null) {
                arrayList.addAll(list);
            }
            notifyDataSetChanged();
        }

        public void setItem(GetUserImages model) {
            arrayList.add(model);
            notifyDataSetChanged();
        }

        public void clearData() {
            // Sends no change notice; refresh calls notifyDataSetChanged right after.
            arrayList.clear();
        }

        @Override
        public GetUserImages getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Every row reports id 0; the click listener finds the image by position instead.
            return 0;
        }
	
		/**
		 * A setter to modify the height of the cell. When the height changes, the adapter is notified so the views refresh.
		 */
		public void setItemHeight(int height) {
			// An unchanged height returns early, so the views are not refreshed for nothing.
			if (height == mItemHeight) {
				return;
			}
            
            
            
			mItemHeight = height;
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,mItemHeight); 
			notifyDataSetChanged();
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new cell is inflated with a ViewHolder stored as its tag; a recycled cell reuses
            // the holder from its tag.
            if (convertView == null) {

                LayoutInflater layoutInflater = (getActivity().getLayoutInflater());
                convertView = layoutInflater.inflate(R.layout.grid_cell_lobby, parent,false);
                holder = new ViewHolder();
                holder.imageUser = (ImageView) convertView.findViewById(R.id.image_grid_cell);
                holder.imagePrivate = (ImageView) convertView.findViewById(R.id.imagePrivate);
                convertView.setTag(holder);
            } else {
                holder = (ImagesAdapter.ViewHolder) convertView.getTag();
            }

            imageLoader.displayImage(arrayList.get(position).ImageThumbPath, holder.imageUser);
            
            // Visibility is set in both branches because a recycled cell may still show the
            // private icon from an earlier position.
            if(!arrayList.get(position).IsPublic){
                holder.imagePrivate.setVisibility(View.VISIBLE);
            }
            
            else{
                holder.imagePrivate.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {

            ImageView imageUser, imagePrivate;
        }

    }

    /**
     * Loads images a page at a time: when the grid reaches the pending row, EndlessAdapter calls
     * cacheInBackground off the UI thread and then appendCachedData on the UI thread, which moves
     * the page into ImagesAdapter and advances PAGENUM.
     */
    class UserImageEndless extends EndlessAdapter {

        private View pendingView = null;
        /**
         * The page fetched in the background, handed from cacheInBackground to appendCachedData.
         */
        ArrayList<GetUserImages> infos;

        /**
         * Inflated once when the wrapper is built, which needs the fragment attached to an
         * activity; the same view serves as the pending row every time.
         */
        private View rowView = getActivity().getLayoutInflater().inflate(R.layout.grid_cell_lobby, null);

        public UserImageEndless() {
            super(adapter);
        }

        @Override
        protected View getPendingView(ViewGroup parent) {

            // Hides the cell's image area and shows its progress bar, so the grid cell layout
            // serves as the loading indicator.
            pendingView = rowView.findViewById(R.id.relative);
            pendingView.setVisibility(View.GONE);
            pendingView = rowView.findViewById(R.id.progressBar1);
            pendingView.setVisibility(View.VISIBLE);

            return rowView;
        }

        @Override
        protected boolean cacheInBackground() throws Exception {

            // Uses the current PAGENUM without changing it; the page only advances in
            // appendCachedData.
            String urlUserImage = getResources().getString(R.string.GetUserImageList, profileID,
                    ID, PAGENUM, Constant.PAGESIZE);
            GetUserImagesParser parser = new GetUserImagesParser(urlUserImage, getActivity());
            infos = parser.Reader();
            // Keeps appending only after a full page: if PAGESIZE were 20, 20 items ask for
            // another page, while 7 or none stop loading until refresh.
            return infos != null && infos.size() > 0 && infos.size() >= Constant.PAGESIZE;
        }

        @Override
        protected void appendCachedData() {
            // Advances even when the page came back empty, before the data is checked.
            PAGENUM++;
            if (infos != null && infos.size() > 0) {
                ProfileFragment.this.adapter.setArrayList(infos);
            }

        }
    }
}
