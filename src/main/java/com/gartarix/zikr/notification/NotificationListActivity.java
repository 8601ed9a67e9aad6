/*
 * A fragment that shows the signed-in user's notifications as a paged list, fetching further pages
 * from the server as the end of the list is reached and reloading from page one on
 * swipe-to-refresh. An EndlessAdapter wrapper fetches one page per round in the background, using
 * the user ID and PAGENUM, then hands the rows to the inner NotificationAdapter, which owns the
 * row list and draws it. Friend-request rows show accept and reject buttons. Each tap sends a
 * request whose reply handler updates or removes that same row. Tapping a row opens an image or
 * profile screen, chosen by the row's type.
 */
package com.gartarix.zikr.notification;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.gartarix.zikr.R;
import com.gartarix.zikr.gcm.GcmIntentService;
import com.gartarix.zikr.home.ProfileActivity;
import com.gartarix.zikr.image.ImageDetailActivity;
import com.gartarix.zikr.model.GetStatusResponseModel;
import com.gartarix.zikr.model.GetUserNotificationModel;
import com.gartarix.zikr.parser.GetStatusResponseParser;
import com.gartarix.zikr.parser.GetUserNotificationParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.Constant;
import com.gartarix.zikr.util.InterativeTextView;
import com.gartarix.zikr.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NotificationListActivity extends Fragment {

    private ListView listView;
    /**
     * User ID read from preferences in initControls and put into every page URL and friend-request
     * URL.
     */
    private int ID;
    /**
     * Next page to fetch, counted from 1. cacheInBackground reads it, appendCachedData advances
     * it, and a refresh sets it back to 1.
     */
    private int PAGENUM = 1;
    NotificationAdapter adapter;
    ImageLoader imageLoader;
    private PreferenceUtil prefrenceUtil;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Position of the last tapped accept or reject button; it is read only at tap time, to look up
     * the row.
     */
    private int checkdPos;
    private AdapterView.OnItemClickListener ItemClickListeners = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // TypeID alone picks the target screen; a type in neither group below does nothing on
            // tap.
            int t = adapter.getItem(position).TypeID;
            // These types open the image detail screen
            if (t == 2 || t == 1 || t == 6 || t == 8) {
                Intent i = new Intent(getActivity(), ImageDetailActivity.class);
                if (t == 2) {
                    // Only type 2 sets this action; types 1, 6 and 8 open the same screen without
                    // it.
                    i.setAction("action_redirect_to_comment");
                }
                i.putExtra("ImageID", adapter.getItem(position).ImgID);
                startActivity(i);
            } else if (t == 5 || t == 7) {
                // These types open the user's profile
                Intent i = new Intent(getActivity(), ProfileActivity.class);
                i.putExtra("profileId", adapter.getItem(position).UserID);
                startActivity(i);
            }

        }
    };
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // When offline the current rows are kept, and the spinner is stopped here because no
            // load will run to stop it.
            if (checkConnectivity()) {
                GcmIntentService.clearNotification(getActivity());
                // Rows are cleared and the page reset before restartAppending, so the wrapper
                // fetches page 1 again and appends it to an empty list rather than after the old
                // rows.
                adapter.clearData();
                PAGENUM = 1;
                endless.restartAppending();
            } else {
                showToast("Request failure. Try again!");
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_notification_list, container, false);
        initControls(view);
        setListeners();
        // Clears the system notification when the screen opens, as a successful refresh also does.
        GcmIntentService.clearNotification(getActivity());
        return view;
    }

    private void initControls(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr);
        swipeRefreshLayout.setColorSchemeResources(R.color.reviewGreen, R.color.reviewRed, R.color.reviewYellow, R.color.white);
        swipeRefreshLayout.setAnimationCacheEnabled(true);
        prefrenceUtil = new PreferenceUtil(getActivity());
        ID = prefrenceUtil.getUserID();
        imageLoader = ImageLoader.getInstance();
        // The inner adapter must exist before the endless wrapper is built, because the wrapper's
        // constructor passes it to the library.
        adapter = new NotificationAdapter();
        listView = (ListView) view.findViewById(R.id.listMessageConverstion);
        endless = new NotificationListActivity.NotificationListEndless();
        listView.setAdapter(endless);
    }

    private void setListeners() {
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        listView.setOnItemClickListener(ItemClickListeners);
    }

    private void userRequestAccept(GetUserNotificationModel row) {
        // The URL is the string resource formatted with this user's ID and the requester's UserID.
        String url = getResources().getString(R.string.AcceptFriendRequest, ID,
                row.UserID);
        // A new listener is built per request around this row's model, so the reply acts on that
        // object.
        Communicator communicator = new Communicator(parserListenerForAccept(row));
        communicator.parse(new GetStatusResponseParser(url, getActivity()));
    }

    private View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_notif_frnd_accept:
                    // The tag is the row position set in getView. Each request's reply handler
                    // keeps that row's model, so taps on other rows or a refresh meanwhile do not
                    // redirect its reply.
                    checkdPos = (int) v.getTag();
                    userRequestAccept(adapter.getItem(checkdPos));
                    break;
                case R.id.btn_notif_frnd_reject:
                    checkdPos = (int) v.getTag();
                    userRequestreject(adapter.getItem(checkdPos));
                    break;
            }
        }
    };

    private void userRequestreject(GetUserNotificationModel row) {
        String url = getResources().getString(R.string.RejectFriendRequest, ID,
                row.UserID);
        Communicator communicator = new Communicator(parserListenerRejectFriend(row));

        communicator.parse(new GetStatusResponseParser(url, getActivity()));
    }

    private ParserListener<GetStatusResponseModel> parserListenerRejectFriend(final GetUserNotificationModel row) {
        return new ParserListener<GetStatusResponseModel>() {
            @Override
            public void onParsingComplete(ArrayList<GetStatusResponseModel> array) {
                // A Status of 1 counts as success; any other value, or a failed parse, leaves the
                // row as it was.
                if (array.get(0).Status == 1) {
                    // The row is removed by identity, wherever it is now. Removing it shifts every
                    // later row up by one.
                    adapter.changeItemState(9, row);
                    adapter.arrayList.remove(row);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onParsingFailed() {
            }
        };
    }

    private ParserListener<GetStatusResponseModel> parserListenerForAccept(final GetUserNotificationModel row) {
        return new ParserListener<GetStatusResponseModel>() {
            @Override
            public void onParsingComplete(ArrayList<GetStatusResponseModel> array) {
                if (array.get(0).Status == 1) {
                    // The text is rewritten only when the phrase is present, e.g. "X wants to be
                    // your friend" becomes "X is now your friend"; the button state below changes
                    // either way.
                    if (row.Descript.contains("wants to be your friend")) {
                        row.Descript = row.Descript.replace("wants to be your friend", "is now your friend");
                        adapter.notifyDataSetChanged();
                    }
                    // Any btn_state other than 1 hides the buttons in getView, and since 9 is not
                    // 0 getView keeps it instead of working it out again from TypeID.
                    adapter.changeItemState(9, row);
                }
            }

            @Override
            public void onParsingFailed() {
            }
        };
    }
    /**
     * The library calls cacheInBackground off the main thread and then appendCachedData on it,
     * showing the pending view at the list's end meanwhile.
     */
    class NotificationListEndless extends EndlessAdapter {
        private View pendingView;
        private RotateAnimation rotate = null;
        ArrayList<GetUserNotificationModel> infos;
        private View rowView;

        public NotificationListEndless() {
            super(adapter);
            pendingView = null;
            // A single row view is inflated once here and handed back as the pending view on every
            // round.
            rowView = getActivity().getLayoutInflater().inflate(R.layout.list_row_notification, null);
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            // The pending view reuses the notification row layout, hiding its content panel and
            // showing only the throbber.
            pendingView = rowView.findViewById(R.id.linearPanel);
            pendingView.setVisibility(View.GONE);
            pendingView = rowView.findViewById(R.id.throbber);
            pendingView.setVisibility(View.VISIBLE);
            return (rowView);
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            String url = getResources().getString(R.string.GetUserNotificationList, ID, PAGENUM, Constant.PAGESIZE);
            infos = new GetUserNotificationParser(url, getActivity()).Reader();
            // Returns true only for a full page, which asks the library for another round; e.g.
            // with PAGESIZE 10, a reply of 10 rows keeps loading, while 7 rows, none or null end
            // appending.
            return infos != null && infos.size() > 0 && infos.size() >= Constant.PAGESIZE;
        }

        @Override
        protected void appendCachedData() {
            // The page number advances even when the reply was empty.
            PAGENUM++;
            if (infos != null && infos.size() > 0) {
                // An empty or null page skips setArrayList, so the refresh spinner is stopped in
                // the else branch instead.
                adapter.setArrayList(infos);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private NotificationListEndless endless;

    class NotificationAdapter extends BaseAdapter {
        /**
         * Row models shared by getView, the click handlers and the reject handler, which removes
         * rows from it directly.
         */
        ArrayList<GetUserNotificationModel> arrayList = new ArrayList<GetUserNotificationModel>();

        public NotificationAdapter() {
        }

        public int getCount() {
            return arrayList.size();
        }

        /**
         * Appends rather than replaces, so only clearData empties the list; it also stops the
         * refresh spinner after every appended page.
         */
        public void setArrayList(ArrayList<GetUserNotificationModel> array) {
            if (arrayList != null) {
                arrayList.addAll(array);
            }
            notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }

        public void clearData() {
            arrayList.clear();
            notifyDataSetChanged();
        }

        public GetUserNotificationModel getItem(int position) {
            return arrayList.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Type 5 gives state 1, which shows the accept and reject buttons; every other type gives
         * 0.
         */
        public int getState(GetUserNotificationModel item) {
            int status = 0;
            int type = item.TypeID;
            if (type == 5) {
                status = 1;
            }
            return status;
        }

        public void changeItemState(int state, GetUserNotificationModel item) {
            item.btn_state = state;
            notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView imageUser;
            TextView txtNotificationDate;
            InterativeTextView txtNotificationtext;
            ImageView btnAcceptFrnd, btnRejectFrnd;
            LinearLayout linearLayout;
        }


        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_row_notification, parent, false);
                holder = new ViewHolder();
                holder.txtNotificationDate = (TextView) convertView.findViewById(R.id.textDate);
                holder.txtNotificationtext = (InterativeTextView) convertView.findViewById(R.id.notificationListMessage);
                holder.imageUser = (ImageView) convertView.findViewById(R.id.imageNotification);
                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearRequest);
                holder.btnAcceptFrnd = (ImageView) convertView.findViewById(R.id.btn_notif_frnd_accept);
                holder.btnRejectFrnd = (ImageView) convertView.findViewById(R.id.btn_notif_frnd_reject);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtNotificationtext.setText(arrayList.get(position).Descript);
            holder.txtNotificationDate.setText(arrayList.get(position).strCreateDate);
            // Both buttons carry the row position, so the one shared click listener can look up
            // the row.
            holder.btnAcceptFrnd.setTag(position);
            holder.btnRejectFrnd.setTag(position);
            imageLoader.displayImage(arrayList.get(position).imgPath,
                    holder.imageUser);
            // A btn_state of 0 means not yet decided: it is worked out from TypeID once and stored
            // on the model, so states set later by changeItemState survive later redraws.
            int state = 0;
            state = arrayList.get(position).btn_state;
            if (state == 0) {
                state = getState(arrayList.get(position));
                arrayList.get(position).btn_state = state;
            }
            if (state == 1) {
                holder.linearLayout.setVisibility(View.VISIBLE);
                // Listeners are attached only when the buttons are shown; a recycled view keeps
                // them but its container is hidden for other states.
                holder.btnAcceptFrnd.setOnClickListener(OnClickListener);
                holder.btnRejectFrnd.setOnClickListener(OnClickListener);
            } else {
                holder.linearLayout.setVisibility(View.GONE);
            }

            return convertView;

        }

    }

    /**
     * True when the active network is connected or connecting; no active network gives false.
     */
    protected boolean checkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
