/*
 * An activity that lists the users whose IDs arrive as one string extra, fetched in a single
 * request when the screen is created. The reply rows are appended to ImageAdapter, which shows
 * each user's full name and photo, and tapping a row opens that user's profile. There is no paging
 * or refresh, so the list is loaded once per onCreate.
 */
package com.gartarix.zikr.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartarix.zikr.R;
import com.gartarix.zikr.home.ProfileActivity;
import com.gartarix.zikr.model.GetAllUsersByID;
import com.gartarix.zikr.parser.GetAlluserIDsParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.BaseActivity;
import com.gartarix.zikr.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OtherMemberActivity extends BaseActivity {
    ListView listView;
    ImageLoader imageLoader;
    int ImageID;
    int Review;

    private int PAGENUM = 1;
    ImageAdapter adapter;
    /**
     * Intent extra key whose string value goes into the GetAllUsersByID URL as it stands.
     */
    public static final String OTHER_IDS = "other_ids";
    public String otherUserIds;
    int ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_fragment);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // initControls must run before the request, because it reads the IDs and creates the
        // adapter the reply handler fills.
        initControls();
        setListeners();
        getOtherUserDetails();
    }

    private void getOtherUserDetails() {
        Communicator communicator = new Communicator(getAllUsersByIDParserListener);
        communicator.parse(new GetAlluserIDsParser(getString(R.string.GetAllUsersByID, otherUserIds), this));
    }

    private ParserListener<GetAllUsersByID> getAllUsersByIDParserListener = new ParserListener<GetAllUsersByID>() {
        @Override
        public void onParsingComplete(ArrayList<GetAllUsersByID> array) {
            // A null or empty reply adds nothing, and a failed parse does nothing, so in both
            // cases the list stays blank.
            if (array != null && array.size() > 0) {
                adapter.setArrayList(array);

            }
        }

        @Override
        public void onParsingFailed() {

        }

    };

    private void setListeners() {
        listView.setOnItemClickListener(onItemClickListenres);
    }

    private void initControls() {
        otherUserIds = getIntent().getStringExtra(OTHER_IDS);
        ID = new PreferenceUtil(OtherMemberActivity.this).getUserID();
        listView = (ListView) findViewById(R.id.listMessageConverstion);
        adapter = new ImageAdapter();
        listView.setAdapter(adapter);

    }

    private AdapterView.OnItemClickListener onItemClickListenres = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent i = new Intent(OtherMemberActivity.this, ProfileActivity.class);
            // Opens the profile by the row model's ID, using the same extra key as the
            // notification screen.
            i.putExtra("profileId", adapter.getItem(position).ID);
            startActivity(i);
        }
    };

    class ImageAdapter extends BaseAdapter {
        ArrayList<GetAllUsersByID> arrayList = new ArrayList<GetAllUsersByID>();
        int checkCount = 0;

        public ImageAdapter() {
            // The constructor sets the activity's imageLoader field, so it is ready before any
            // getView call.
            imageLoader = ImageLoader.getInstance();
        }

        public int getCount() {
            return arrayList.size();
        }

        /**
         * Adds the rows after any already present instead of replacing them.
         */
        public void setArrayList(ArrayList<GetAllUsersByID> array) {
            if (arrayList != null) {
                arrayList.addAll(array);
            }
            notifyDataSetChanged();
        }

        /**
         * Inserts at the top, moving every existing row down by one.
         */
        public void setItem(GetAllUsersByID model) {
            arrayList.add(0, model);
            notifyDataSetChanged();
        }

        public void clearData() {
            arrayList.clear();
            notifyDataSetChanged();
        }

        public GetAllUsersByID getItem(int position) {
            return arrayList.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public ArrayList<GetAllUsersByID> getArray() {
            return arrayList;
        }

        /**
         * One holder field shared across rows; getView assigns it on every call before using it.
         */
        ViewHolder holder;

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_row_user_review, parent, false);
                holder = new ViewHolder();
                holder.textname = (TextView) convertView.findViewById(R.id.txt_review_username);
                holder.imgUserProfilePic = (ImageView) convertView.findViewById(R.id.imageUser);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // First and last name are joined with a single space.
            holder.textname.setText(arrayList.get(position).FirstName + " " + arrayList.get(position).LastName);
            imageLoader.displayImage(arrayList.get(position).PhotoPath, holder.imgUserProfilePic);
            return convertView;

        }

        class ViewHolder {
            ImageView imgUserProfilePic;
            TextView textname;
        }
    }
}
