/*
 * Shows a list of users and lets the signed-in user send, accept or reject friend requests or
 * unfriend from each row. The list holds either suggestions fetched with the user's Facebook
 * friend IDs, or users matching the text typed into a search box. onCreateView builds the views
 * and then getPeopleYouMayKnow loads suggestions. Typing only records the query, while an editor
 * action or a pull to refresh starts a new search. Both paths clear FriendListAdapter, reset
 * PAGENUM and reattach SearchFriendListEndless, which fetches pages in the background, picking the
 * request by isFacebookURL, and appends them. Row buttons send friend actions through
 * Communicator, and each reply changes that row's button state.
 */
package com.gartarix.zikr.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.gartarix.zikr.R;
import com.gartarix.zikr.home.ProfileActivity;
import com.gartarix.zikr.model.GetStatusResponseModel;
import com.gartarix.zikr.model.SearchUserModel;
import com.gartarix.zikr.parser.GetStatusResponseParser;
import com.gartarix.zikr.parser.SearchUserParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.Constant;
import com.gartarix.zikr.util.GeneralAlertDialog;
import com.gartarix.zikr.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    private Activity activity;
    private FriendListAdapter adapter;
    private EditText edtSearchView;
    private PreferenceUtil preferenceUtil;
    ListView listViewSearch;
    /**
     * Signed-in user's ID from preferences; it is the first argument of every request URL built
     * here.
     */
    private int ID;
    private TextView textViewSuggestedFriends;
    /**
     * Picks the request cacheInBackground builds: true for suggestions from Facebook friend IDs,
     * false for a search by the typed text.
     */
    private boolean isFacebookURL;
    /**
     * Facebook friend IDs joined by "|", filled from the /me/friends reply before suggestions
     * load.
     */
    private String facebookIDsWithPipe;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Position of the last row whose button was tapped, read from that button's tag.
     */
    private int clickedPos;
    SearchFriendListEndless endless;
    private TextView textEmptyView;

    /**
     * Next page to fetch, starting at 1; appendCachedData raises it after each page, and every new
     * search sets it back to 1.
     */
    private int PAGENUM = 1;
    /**
     * Last request URL built by cacheInBackground.
     */
    private String URL = "";
    private String strEditTextEmail = "";
    private String strText = "";

    /**
     * Passed to PauseOnScrollListener: image loading keeps running during a touch scroll and
     * pauses while the list flings.
     */
    private boolean pauseOnScroll = false;
    private boolean pauseOnFling = true;
    private PauseOnScrollListener pauseOnScrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // Order matters here, because initControls creates adapter, endless and preferenceUtil,
        // and getPeopleYouMayKnow uses them straight away.
        initControls(view);
        getPeopleYouMayKnow();
        setListeners();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result back to the Facebook session, so the login started by openActiveSession
        // in getPeopleYouMayKnow can finish and fire its status callback.
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);

    }

    /**
     * Loads suggestions. A Facebook user first needs an open session with the user_friends
     * permission; once it opens, /me/friends is fetched asynchronously and suggestions load only
     * from its reply. Other users go straight to getZickrFriendsWithFacebook with whatever IDs the
     * field already holds.
     */
    private void getPeopleYouMayKnow() {
        System.out.println("isLoggedInUserIsFromFacebook  " + preferenceUtil.isLoggedInUserIsFromFacebook());
        if (preferenceUtil.isLoggedInUserIsFromFacebook()) {
            // The true argument allows the login UI to be shown when no session is open yet; the
            // callback runs on session state changes, and only an opened state sends the friends
            // request.
            Session.openActiveSession(getActivity(), true, Arrays.asList("user_friends"), new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (state.isOpened()) {
                        Request newMyFriendsRequest = new Request(session, "/me/friends", null, HttpMethod.GET, new Request.Callback() {

                            @Override
                            public void onCompleted(Response response) {
                                if (response != null && response.toString().length() > 0) {
                                    System.out.println("Facebook response " + response.toString());

                                    GraphObject go = response.getGraphObject();
                                    JSONObject jso = go != null ? go.getInnerJSONObject() : null;
                                    if (jso != null) {
                                        try {
                                            // Each entry in "data" is one friend. The separator is
                                            // written before every ID but the first, so IDs 12 and
                                            // 34 give "12|34" with no trailing pipe.
                                            JSONArray arr = jso.getJSONArray("data");
                                            StringBuilder sb = new StringBuilder();
                                            String sep = "";
                                            for (int i = 0; i < arr.length(); i++) {
                                                JSONObject jsonObject = arr.getJSONObject(i);
                                                sb.append(sep).append(jsonObject.getString("id"));
                                                sep = "|";
                                            }
                                            facebookIDsWithPipe = sb.toString();
                                            System.out.println(facebookIDsWithPipe);
                                            // Reached only when parsing succeeds; a reply with no
                                            // graph object, or with a malformed list, loads no
                                            // suggestions.
                                            getZickrFriendsWithFacebook();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                            }
                        });
                        newMyFriendsRequest.executeAsync();
                    } else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {

                    }

                }
            });
        } else {
            getZickrFriendsWithFacebook();
        }


    }

    /**
     * Switches the list to suggestion mode and reloads from page 1. It empties the adapter, shows
     * the suggestions heading, then re-enables and reattaches the endless adapter so its pending
     * row appears and cacheInBackground runs again.
     */
    private void getZickrFriendsWithFacebook() {

        isFacebookURL = true;
        adapter.clearData();
        PAGENUM = 1;
        textViewSuggestedFriends.setVisibility(View.VISIBLE);
        endless.restartAppending();
        // Setting the adapter again makes the list ask for its rows from the start, and that is
        // what triggers the first fetch.
        listViewSearch.setAdapter(endless);

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // cacheInBackground reads resources through this field on a background thread.
        this.activity = activity;
    }


    private void setListeners() {
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
        listViewSearch.setOnScrollListener(pauseOnScrollListener);

    }

    /**
     * Pull to refresh reruns the current query. Without a network the spinner is stopped here,
     * since searchFriends is not called and appendCachedData, which stops it otherwise, would not
     * run.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (checkConnectivity()) {
                setHideSoftKeys();
                searchFriends();
            } else {
                showToast("Request failure. Try again!");
                swipeRefreshLayout.setRefreshing(false);
            }

        }
    };

    /**
     * True when an active network exists and is connected or connecting; getActiveNetworkInfo
     * returns null when there is no network, which counts as offline.
     */
    protected boolean checkConnectivity() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    private void initControls(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr);
        swipeRefreshLayout.setColorSchemeResources(R.color.reviewGreen, R.color.reviewRed, R.color.reviewYellow, R.color.white);
        swipeRefreshLayout.setAnimationCacheEnabled(true);
        textViewSuggestedFriends = (TextView) view.findViewById(R.id.textViewSuggestedFriends);
        // adapter must exist before endless, because the endless constructor wraps it.
        adapter = new FriendListAdapter();
        endless = new SearchFriendListEndless();
        textEmptyView = (TextView) view.findViewById(R.id.textViewNoItems);
        preferenceUtil = new PreferenceUtil(getActivity());
        // Read once per view creation and used in every request.
        ID = preferenceUtil.getUserID();
        listViewSearch = (ListView) view.findViewById(R.id.listSearchFriends);
        edtSearchView = (EditText) view.findViewById(R.id.edtSearchView);
        // Typing only records the query; see afterTextChanged.
        edtSearchView.addTextChangedListener(watcher);
        edtSearchView.setOnEditorActionListener(onEditorActionListener);
        listViewSearch.setOnItemClickListener(listener);
    }


    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            // IME_NULL is what a hardware Enter key sends, so Enter also searches; returning true
            // marks the action as handled.
            if (actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_NULL ||
                    actionId == EditorInfo.IME_ACTION_GO ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                setHideSoftKeys();
                searchFriends();
                return true;
            }
            return false;
        }
    };


    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            // The endless adapter lists the wrapped adapter's rows first, so a tapped position
            // maps straight to adapter.getItem.
            intent.putExtra("profileId", adapter.getItem(position).ID);
            startActivity(intent);
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String strEditText = s.toString();
            // Exactly one of strEditTextEmail and strText is left non-empty, and both are
            // URL-encoded, so a plus sign in an email is not read as a space. Typing only resets
            // the page; a search starts on an editor action or a pull to refresh.
            if (isEmailValid(s)) {
                strEditTextEmail = Uri.encode(strEditText);
                strText = "";
            } else {
                try {
                    strText = URLEncoder.encode(strEditText, "UTF-8");
                    strEditTextEmail = "";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Any typed text, a full email too, is a user search rather than suggestions.
            isFacebookURL = false;


            PAGENUM = 1;
        }
    };

    private boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * An empty box falls back to suggestions. Otherwise the heading is hidden and the list reloads
     * from page 1 in search mode, using the query afterTextChanged stored.
     */
    private void searchFriends() {
        if (edtSearchView.getText().toString().isEmpty()) {
            getPeopleYouMayKnow();
        } else {
            textViewSuggestedFriends.setVisibility(View.GONE);
            adapter.clearData();
            PAGENUM = 1;
            endless.restartAppending();
            listViewSearch.setAdapter(endless);
        }
    }

    /**
     * Hides the keyboard through the search box's window token before results load.
     */
    private void setHideSoftKeys() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSearchView.getWindowToken(), 0);
    }

    /**
     * Shows an info dialog with one OK button; the texts reach GeneralAlertDialog through its
     * arguments bundle, which a fragment keeps when it is recreated.
     */
    protected void popAlert(String message) {
        GeneralAlertDialog generalAlertDialog = new GeneralAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", "Info!!");
        bundle.putString("message", message);
        bundle.putString("neutral button", "OK");
        generalAlertDialog.setArguments(bundle);
        generalAlertDialog.show(getFragmentManager(), "generalAlertDialog");
    }


    /**
     * Shared by the four row buttons. Each case reads its row position from the tag set in getView
     * and builds the request URL from the signed-in ID and that row's user ID.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = "";
            switch (v.getId()) {
                case R.id.btnAddFriend:
                    // Each reply handler keeps the model of the row whose request it answers, so
                    // taps on other rows or a refresh meanwhile do not redirect the reply.
                    clickedPos = (Integer) v.getTag();
                    url = getResources().getString(R.string.SendFriendRequest, ID, adapter.getItem(clickedPos).ID);
                    new Communicator<GetStatusResponseModel>(parserListenerAddFriend(adapter.getItem(clickedPos))).parse(new GetStatusResponseParser(url, getActivity()));
                    break;
                case R.id.btnUnfriend:
                    clickedPos = (Integer) v.getTag();
                    url = getResources().getString(R.string.UnFriend, ID, adapter.getItem(clickedPos).ID);
                    new Communicator<GetStatusResponseModel>(parserListenerUnFriend(adapter.getItem(clickedPos))).parse(new GetStatusResponseParser(url, getActivity()));
                    break;
                case R.id.btnAcceptFriend:
                    clickedPos = (Integer) v.getTag();
                    url = getResources().getString(R.string.AcceptFriendRequest, ID, adapter.getItem(clickedPos).ID);
                    new Communicator<GetStatusResponseModel>(parserListenerAcceptFriend(adapter.getItem(clickedPos))).parse(new GetStatusResponseParser(url, getActivity()));
                    break;
                case R.id.btnRejectFriend:

                    clickedPos = (Integer) v.getTag();
                    url = getResources().getString(R.string.RejectFriendRequest, ID, adapter.getItem(clickedPos).ID);
                    new Communicator<GetStatusResponseModel>(parserListenerRejectFriend(adapter.getItem(clickedPos))).parse(new GetStatusResponseParser(url, getActivity()));
                    break;
            }


        }
    };

    /**
     * Reply handler for a friend request. A Status of 1 in the first parsed item counts as success
     * and moves the row to state 3, the request-sent icon; any other status only shows a toast.
     */
    private ParserListener<GetStatusResponseModel> parserListenerAddFriend(final SearchUserModel row) {
        return new ParserListener<GetStatusResponseModel>() {
            @Override
            public void onParsingFailed() {

            }

            @Override
            public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) {
                if (arrayList.get(0).Status == 1) {
                    showToast("Request sent");
                    adapter.changeItemState(3, row);
                } else
                    showToast("Request failure.Try again.");
            }
        };
    }

    /**
     * A successful reject moves the row to state 1, so the add-friend button shows again.
     */
    private ParserListener<GetStatusResponseModel> parserListenerRejectFriend(final SearchUserModel row) {
        return new ParserListener<GetStatusResponseModel>() {
            @Override
            public void onParsingFailed() {

            }

            @Override
            public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) {
                if (arrayList.get(0).Status == 1) {
                    showToast("Request rejected successfully.");
                    adapter.changeItemState(1, row);
                } else
                    showToast("Request failure.Try again.");
            }
        };
    }


    /**
     * A successful accept moves the row to state 2, which shows the unfriend button.
     */
    private ParserListener<GetStatusResponseModel> parserListenerAcceptFriend(final SearchUserModel row) {
        return new ParserListener<GetStatusResponseModel>() {
            @Override
            public void onParsingFailed() {

            }

            @Override
            public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) {
                if (arrayList.get(0).Status == 1) {
                    showToast("Request accepted successfully.");
                    adapter.changeItemState(2, row);
                } else
                    showToast("Request failure.Try again.");
            }
        };
    }

    /**
     * A successful unfriend moves the row back to state 1, the add-friend button.
     */
    private ParserListener<GetStatusResponseModel> parserListenerUnFriend(final SearchUserModel row) {
        return new ParserListener<GetStatusResponseModel>() {
            @Override
            public void onParsingFailed() {

            }

            @Override
            public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) {
                if (arrayList.get(0).Status == 1) {
                    showToast("Unfriend successfully.");
                    adapter.changeItemState(1, row);
                } else
                    showToast("Request failure.Try again.");
            }
        };
    }


    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Holds every loaded row across pages; SearchFriendListEndless wraps it and appends each page
     * here. Each row's buttons follow its model's btn_state: 1 add friend, 2 unfriend, 3 request
     * sent, 4 accept and reject panel, and 0 means not yet worked out.
     */
    class FriendListAdapter extends BaseAdapter {


        ArrayList<SearchUserModel> arrayList;
        /**
         * A single holder field reused in turn by each getView call, filled either from a new row
         * or from a recycled row's tag.
         */
        ViewHolder holder;

        public FriendListAdapter() {
            arrayList = new ArrayList<SearchUserModel>();
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        /**
         * Appends rather than replaces, which is how pages build up; clearData is what starts
         * over.
         */
        public void setArrayList(ArrayList<SearchUserModel> arrayList) {
            if (this.arrayList != null) {
                this.arrayList.addAll(arrayList);
            }
            notifyDataSetChanged();
        }

        public void setItem(SearchUserModel model) {
            arrayList.add(model);
            notifyDataSetChanged();
        }

        public void clearData() {
            arrayList.clear();
            notifyDataSetChanged();
        }

        @Override
        public SearchUserModel getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Changes the model itself, so the new state outlives view recycling and later getView
         * calls. It also wins over the server flags, since getView derives a state only when it is
         * 0.
         */
        public void changeItemState(int state, SearchUserModel item) {
            item.btn_state = state;
            notifyDataSetChanged();
        }

        /**
         * Maps server flags to a button state, tested in order: IsFriend gives 2; otherwise a sent
         * request gives 3; otherwise no request either way gives 1; otherwise a received request
         * gives 4. For example, IsFriend false, IsFriendRequestSent false and
         * IsFriendRequestReceived true fails the first three tests and gives 4.
         */
        public int getState(SearchUserModel searchUserModel) {
            return (searchUserModel.IsFriend) ? 2 : (!searchUserModel.IsFriend && searchUserModel.IsFriendRequestSent) ? 3 : (!searchUserModel.IsFriend && !searchUserModel.IsFriendRequestSent && !searchUserModel.IsFriendRequestReceived) ? 1 : (!searchUserModel.IsFriend && searchUserModel.IsFriendRequestReceived) ? 4 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row looks its views up once and stores them as its tag; a recycled row reuses
            // them.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_row_search_user, parent, false);
                holder = new ViewHolder();
                holder.txtUserName = (TextView) convertView.findViewById(R.id.txtFirstNameandLast);
                holder.imageUser = (ImageView) convertView.findViewById(R.id.imageSearch);
                holder.btnRequesSent = (ImageView) convertView.findViewById(R.id.btnRequestSent);
                holder.btnAddFriend = (ImageView) convertView.findViewById(R.id.btnAddFriend);
                holder.btnUnFriend = (ImageView) convertView.findViewById(R.id.btnUnfriend);

                holder.btnAccept = (ImageView) convertView.findViewById(R.id.btnAcceptFriend);
                holder.btnReject = (ImageView) convertView.findViewById(R.id.btnRejectFriend);
                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearHorizo);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // State 0 means not yet derived, so the flags are read only the first time a row is
            // shown; later changes come from changeItemState.
            if (arrayList.get(position).btn_state == 0) {
                arrayList.get(position).btn_state = getState(arrayList.get(position));
            }

            // Every case sets all four controls, because a recycled row may still show the buttons
            // of another state.
            switch (arrayList.get(position).btn_state) {
                case 1:
                    holder.btnAddFriend.setVisibility(View.VISIBLE);
                    holder.btnUnFriend.setVisibility(View.GONE);
                    holder.btnRequesSent.setVisibility(View.GONE);
                    holder.linearLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.btnUnFriend.setVisibility(View.VISIBLE);
                    holder.btnAddFriend.setVisibility(View.GONE);
                    holder.btnRequesSent.setVisibility(View.GONE);
                    holder.linearLayout.setVisibility(View.GONE);

                    break;
                case 3:
                    holder.btnRequesSent.setVisibility(View.VISIBLE);
                    holder.btnUnFriend.setVisibility(View.GONE);
                    holder.btnAddFriend.setVisibility(View.GONE);
                    holder.linearLayout.setVisibility(View.GONE);

                    break;
                case 4:
                    holder.btnUnFriend.setVisibility(View.GONE);
                    holder.btnAddFriend.setVisibility(View.GONE);
                    holder.btnRequesSent.setVisibility(View.GONE);
                    holder.linearLayout.setVisibility(View.VISIBLE);
                    break;
            }

            // The tags carry the current position so clickListener finds the right row even in a
            // recycled view; they are set again on every bind.
            holder.btnAddFriend.setTag(position);
            holder.btnUnFriend.setTag(position);
            holder.btnReject.setTag(position);
            holder.btnAccept.setTag(position);

            holder.btnAddFriend.setOnClickListener(clickListener);
            holder.btnUnFriend.setOnClickListener(clickListener);
            holder.btnReject.setOnClickListener(clickListener);
            holder.btnAccept.setOnClickListener(clickListener);

            // Loaded by the shared ImageLoader, which the scroll listener pauses while the list
            // flings.
            ImageLoader.getInstance().displayImage(arrayList.get(position).PhotoPath, holder.imageUser);
            holder.txtUserName.setText(arrayList.get(position).FirstName + " " + arrayList.get(position).LastName);


            return convertView;
        }

        class ViewHolder {
            ImageView imageUser;
            TextView txtUserName;
            ImageView btnAddFriend;
            ImageView btnUnFriend;
            ImageView btnRequesSent;
            ImageView btnAccept;
            ImageView btnReject;
            LinearLayout linearLayout;
        }
    }


    /**
     * Wraps adapter and adds a loading row at the end. The library calls cacheInBackground off the
     * main thread and then appendCachedData on it, repeating while cacheInBackground returns true.
     * restartAppending followed by a fresh setAdapter starts a new run.
     */
    class SearchFriendListEndless extends EndlessAdapter {

        private View pendingView = null;
        private View rowView;
        /**
         * Page fetched by cacheInBackground and handed on to appendCachedData.
         */
        ArrayList<SearchUserModel> infos;


        public SearchFriendListEndless() {
            super(adapter);
            // One row view, inflated with no parent and reused as the pending row each time.
            rowView = getActivity().getLayoutInflater().inflate(R.layout.list_row_search_user, null);

        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            // The loading row is a search-row layout with its content panel hidden and its
            // throbber shown.
            pendingView = rowView.findViewById(R.id.linearPanel);
            pendingView.setVisibility(View.GONE);
            pendingView = rowView.findViewById(R.id.throbber);
            pendingView.setVisibility(View.VISIBLE);

            return (rowView);
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            // Builds the URL for page PAGENUM in the current mode; the search URL carries both
            // query fields, and one of them is empty.
            if (isFacebookURL) {
                URL = activity.getResources()
                        .getString(R.string.PeopleYouMayKnow, ID, facebookIDsWithPipe, PAGENUM, Constant.PAGESIZE);
            } else {
                URL = activity.getResources()
                        .getString(R.string.SearchUser, ID, PAGENUM, Constant.PAGESIZE, strText, strEditTextEmail);
            }
            infos = new SearchUserParser(URL, getActivity()).Reader();
            // A full page means more may follow, so true keeps the loading row and asks for the
            // next page; a short, empty or missing reply ends paging. With a page size of 20, for
            // example, 20 rows continue while 7 rows stop.
            if (infos != null && infos.size() > 0 && infos.size() >= Constant.PAGESIZE) {
                return (true);
            } else {
                return (false);
            }

        }

        @Override
        protected void appendCachedData() {
            // Raised before the check, so PAGENUM is 2 right after the first page. An empty reply
            // at that point means the query found nothing, and the empty-text view replaces the
            // list; an empty later page leaves the earlier rows shown.
            PAGENUM++;
            if (infos != null && infos.size() > 0) {
                adapter.setArrayList(infos);
                listViewSearch.setVisibility(View.VISIBLE);
                textEmptyView.setVisibility(View.GONE);
            } else if (PAGENUM == 2) {
                textEmptyView.setVisibility(View.VISIBLE);
                listViewSearch.setVisibility(View.INVISIBLE);
            }
            // Stops any pull-to-refresh spinner once a page, even an empty one, has been handled.
            swipeRefreshLayout.setRefreshing(false);

        }
    }

}
