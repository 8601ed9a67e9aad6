/*
 * Shows the signed-in user's friends as a paged list and lets the user check several of them and
 * unfriend them with one request. The list uses an endless adapter that wraps the row adapter:
 * cacheInBackground fetches one page of PAGESIZE friends for PAGENUM off the UI thread, and
 * appendCachedData then advances PAGENUM and appends the page to the rows. Ticking a row's
 * checkbox updates the row's model and a shared count that shows or hides the unfriend button. The
 * button sends the checked IDs as one pipe-joined string, and a success status clears the list and
 * restarts paging from page 1.
 */
package com.gartarix.zikr.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.gartarix.zikr.R;
import com.gartarix.zikr.home.ProfileActivity;
import com.gartarix.zikr.model.GetStatusResponseModel;
import com.gartarix.zikr.model.GetUserFriend;
import com.gartarix.zikr.parser.GetStatusResponseParser;
import com.gartarix.zikr.parser.GetUserFriendListParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.GeneralAlertDialog;
import com.gartarix.zikr.util.MyCheckBox;
import com.gartarix.zikr.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ContactFriendFragment extends Fragment {


    UserFriendListEndless endless;
    /**
     * User ID read from preferences when the view is built; it fills the friend-list and unfriend
     * URLs.
     */
    int ID;
    Button btnUnFriend;
    ListView listFriendList;
    ImagesAdapter adapter;
    /**
     * Page size for each request; a reply with fewer rows than this ends paging.
     */
    private static final int PAGESIZE = 12;
    private int PAGENUM = 1;
    private PauseOnScrollListener pauseOnScrollListener;
    private boolean pauseOnScroll = false;
    /**
     * Images keep loading during a normal scroll but pause during a fling.
     */
    private boolean pauseOnFling = true;
    private String idsForUnFriend;
    private String idsForAddToGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_friend, container,
                false);
        initControls(view);
        setListenres();
        return view;

    }

    private void setListenres() {
        btnUnFriend.setOnClickListener(onClickListener);

        listFriendList.setOnScrollListener(pauseOnScrollListener);
        listFriendList.setOnItemClickListener(onItemClick);
    }

    /**
     * Must run before setListenres, which attaches the listeners and the button built here.
     */
    private void initControls(View view) {
        ID = new PreferenceUtil(getActivity()).getUserID();
        listFriendList = (ListView) view
                .findViewById(R.id.listUserFriends);

        listFriendList.setEmptyView(view.findViewById(R.id.textViewNoItems));

        btnUnFriend = (Button) view.findViewById(R.id.btnUnFriend);

        // The row adapter has to exist before the endless wrapper, because the wrapper's
        // constructor passes it to the superclass.
        adapter = new ImagesAdapter();
        endless = new UserFriendListEndless();
        pauseOnScrollListener = new PauseOnScrollListener(
                ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
        listFriendList
                .setAdapter(endless);
    }

    class UserFriendListEndless extends EndlessAdapter {
        ArrayList<GetUserFriend> infos;
        private View pendingView = null;

        /**
         * Inflated once, when the wrapper is constructed, so the fragment must already be attached
         * to its activity; every pending-row request returns this same view.
         */
        private View rowView = getActivity().getLayoutInflater().inflate(
                R.layout.list_row_user_friend, null);

        public UserFriendListEndless() {
            super(adapter);
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            // Reuse a row layout, hiding its content and showing the progress throbber
            pendingView = rowView.findViewById(R.id.linearH);
            pendingView.setVisibility(View.GONE);
            pendingView = rowView.findViewById(R.id.throbber);
            pendingView.setVisibility(View.VISIBLE);

            return (rowView);

        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            String strURL = ContactFriendFragment.this.getResources()
                    .getString(R.string.GetUserFriends, ID, PAGENUM, PAGESIZE);
            infos = new GetUserFriendListParser(strURL,
                    ContactFriendFragment.this.getActivity()).Reader();
            if (infos != null && infos.size() > 0 && infos.size() >= PAGESIZE) {
                return true;
            } else
                return false;
        }

        @Override
        protected void appendCachedData() {
            PAGENUM++;
            if (infos != null && infos.size() > 0)
                adapter.setArrayList(infos);

        }
    }

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            Intent i = new Intent(ContactFriendFragment.this.getActivity(), ProfileActivity.class);
            // List positions match the row adapter's positions, so the clicked row's friend ID
            // goes to the profile screen as "profileId".
            i.putExtra("profileId", adapter.getItem(position).ID);
            startActivity(i);

        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnUnFriend:
                    // Produces an empty string if nothing is checked, though the button is only
                    // visible while checkCount is above zero.
                    idsForUnFriend = concatWithPipeIDs();


                    try {
                        // The pipe separators become "%7C" so the joined IDs fit into the URL; if
                        // encoding throws, the raw string is used.
                        idsForUnFriend = URLEncoder.encode(idsForUnFriend, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String urlUnFriend = getResources().getString(
                            R.string.UnFriend, ID, idsForUnFriend);
                    new Communicator<GetStatusResponseModel>(parserListenerUnFriend)
                            .parse(new GetStatusResponseParser(urlUnFriend, ContactFriendFragment.this.getActivity()));

                    break;

                default:
                    break;
            }

        }
    };
    private GeneralAlertDialog.CallBack2 callBack = new GeneralAlertDialog.CallBack2() {

        @Override
        public void onPositiveButtonClicked() {

            try {
                idsForUnFriend = URLEncoder.encode(idsForUnFriend, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String urlUnFriend = getResources().getString(R.string.UnFriend,
                    ID, idsForUnFriend);
            new Communicator<GetStatusResponseModel>(parserListenerUnFriend)
                    .parse(new GetStatusResponseParser(urlUnFriend, ContactFriendFragment.this.getActivity()));

        }
    };

    /**
     * Holds every loaded friend in load order; the endless wrapper adds the loading row after
     * these rows.
     */
    class ImagesAdapter extends BaseAdapter {
        ArrayList<GetUserFriend> arrayList = new ArrayList<GetUserFriend>();
        ImageLoader imageLoader = ImageLoader.getInstance();
        ViewHolder holder;
        /**
         * Number of rows currently checked; it drives the unfriend button's visibility and is
         * reset only by clearData.
         */
        int checkCount = 0;

        public ImagesAdapter() {
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        /**
         * Appends rather than replaces, so successive pages accumulate: two pages of 12 give 24
         * rows.
         */
        public void setArrayList(ArrayList<GetUserFriend> arrayList) {
            if (this.arrayList != null) {
                this.arrayList.addAll(arrayList);
            }
            notifyDataSetChanged();

        }

        public void setItem(GetUserFriend model) {


            this.arrayList.add(0, model);

            notifyDataSetChanged();

        }

        /**
         * Resetting checkCount here keeps it in step with the emptied list, whose models carried
         * the checked flags.
         */
        public void clearData() {

            this.arrayList.clear();
            checkCount = 0;

            notifyDataSetChanged();

        }

        @Override
        public GetUserFriend getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public ArrayList<GetUserFriend> getArray() {
            return arrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ContactFriendFragment.this.getActivity().getLayoutInflater()
                        .inflate(R.layout.list_row_user_friend, parent, false);
                holder = new ViewHolder();

                holder.checkBox = (MyCheckBox) convertView
                        .findViewById(R.id.checkFirstName);
                holder.textFirstName = (TextView) convertView
                        .findViewById(R.id.textFirstName);

                holder.imageUser = (ImageView) convertView
                        .findViewById(R.id.imageUser);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so every visible field is rebound from the model at this
            // position.
            holder.textFirstName.setText(arrayList.get(position).FirstName + " "
                    + arrayList.get(position).LastName);
            imageLoader.displayImage(arrayList.get(position).PhotoPath,
                    holder.imageUser);

            // The listener is set again on each bind with the current position, so a recycled
            // checkbox writes to the right model.
            holder.checkBox
                    .setOnTrueCheckedChangeListener(position,
                            new MyCheckBox.CheckCallBackListner() {

                                @Override
                                public void onChecked(boolean isChecked, int pos) {
                                    // The checked state lives on the model, not the view, so it
                                    // survives row recycling and is later read by
                                    // concatWithPipeIDs.
                                    arrayList.get(pos).isChecked = isChecked;
                                    if (isChecked) {
                                        checkCount++;
                                    } else {
                                        checkCount--;
                                    }
                                    // The unfriend button is shown only while something is checked
                                    if (checkCount <= 0) {
                                        btnUnFriend.setVisibility(View.GONE);
                                    } else {
                                        btnUnFriend
                                                .setVisibility(View.VISIBLE);
                                    }
                                }
                            });
            // Restores the model's checked state onto the reused checkbox.
            holder.checkBox.setChecked(arrayList.get(position).isChecked);

            return convertView;
        }

        class ViewHolder {
            TextView textFirstName;
            MyCheckBox checkBox;
            ImageView imageUser;
        }

    }

    /**
     * Builds a two-button dialog whose positive button calls the given callback.
     */
    protected void popAlertWithCallBack(String message, GeneralAlertDialog.CallBack2 callBack) {

        GeneralAlertDialog lGeneralAlertDialog = new GeneralAlertDialog();
        // The dialog takes its title, text and button labels from these Bundle keys, so the key
        // strings must match what GeneralAlertDialog reads.
        Bundle args = new Bundle();
        args.putString("title", "Info!!");
        args.putString("message", message);
        args.putString("positive Button", "OK");
        args.putString("negative button", "Cancel");
        lGeneralAlertDialog.setCallbacks2(callBack);
        lGeneralAlertDialog.setArguments(args);

        lGeneralAlertDialog.show(getFragmentManager(), "generalAlertDialog");

    }

    /**
     * Joins the IDs of checked friends with "|" and no separator at the ends: checked IDs 5 and 9
     * give "5|9", one checked ID 5 gives "5", none gives "".
     */
    private String concatWithPipeIDs() {
        StringBuilder sb = new StringBuilder();
        String prefix = "";
        ArrayList<GetUserFriend> array = adapter.getArray();

        for (GetUserFriend friend : array) {
            if (friend.isChecked) {
                sb.append(prefix).append(friend.ID);
                // The empty prefix before the first match and "|" afterwards put the separator
                // only between IDs.
                prefix = "|";
            }
        }

        return sb.toString();

    }

    /**
     * Single-button dialog for showing a message without a callback.
     */
    protected void popAlertResponse(String message) {

        GeneralAlertDialog lGeneralAlertDialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        args.putString("title", "Info!!");
        args.putString("message", message);
        args.putString("neutral button", "OK");

        lGeneralAlertDialog.setArguments(args);

        lGeneralAlertDialog.show(getFragmentManager(), "generalAlertDialog");

    }

    /**
     * Order matters: the rows and check count are cleared, paging goes back to page 1, and the
     * endless adapter is told to fetch again before it is reattached to the list, so the first
     * page loads afresh.
     */
    public void relaodcurrentFragment() {
        adapter.clearData();
        PAGENUM = 1;
        endless.restartAppending();
        listFriendList
                .setAdapter(endless);
    }

    public void showToast(String mess) {
        Toast.makeText(ContactFriendFragment.this.getActivity(), mess, Toast.LENGTH_SHORT).show();
    }

    private ParserListener<GetStatusResponseModel> parserListener = new ParserListener<GetStatusResponseModel>() {

        @Override
        public void onParsingFailed() {

        }

        @Override
        public void onParsingComplete(
                ArrayList<GetStatusResponseModel> arrayList) {
            // Reads only the first parsed result; statuses 1 and 0 both show "Added", and any
            // other value shows the failure message.
            if (arrayList.get(0).Status == 1) {
                showToast("Added");
            } else if (arrayList.get(0).Status == 0) {
                showToast("Added");
            } else {
                showToast("Request failure.Try again");
            }

        }
    };

    private ParserListener<GetStatusResponseModel> parserListenerUnFriend = new ParserListener<GetStatusResponseModel>() {

        @Override
        public void onParsingFailed() {

        }

        @Override
        public void onParsingComplete(
                ArrayList<GetStatusResponseModel> arrayList) {
            // Only status 1 hides the button and reloads the list, which drops the removed friends
            // and clears all checks; any other status leaves the list and its checks as they were.
            if (arrayList.get(0).Status == 1) {
                btnUnFriend.setVisibility(View.GONE);
                relaodcurrentFragment();

            }

        }
    };


}
