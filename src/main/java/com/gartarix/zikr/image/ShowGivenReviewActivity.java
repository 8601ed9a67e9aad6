/*
 * Shows a paged list of review entries for one image, each with a person's name, photo and review
 * icon, and opens that person's profile when a row is tapped. onCreate reads the review and image
 * ids from the starting Intent and the current user id from preferences. It then wraps the row
 * adapter in an EndlessAdapter subclass. That wrapper fetches one page per call in the background,
 * appends it to the row adapter's list and advances the shared page counter.
 */
package com.gartarix.zikr.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.gartarix.zikr.R;
import com.gartarix.zikr.home.ProfileActivity;
import com.gartarix.zikr.model.GetImageReviewModel;
import com.gartarix.zikr.parser.GetImageReviewParser;
import com.gartarix.zikr.util.BaseActivity;
import com.gartarix.zikr.util.Constant;
import com.gartarix.zikr.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShowGivenReviewActivity extends BaseActivity{

	
	public static final String REVIEW_ID = "ReviewId";
	public static final String IMAGE_ID = "ImageId";
	
	ListView listView;
	int Review;
	int ImageID;
	
	int ID;
	ImageAdapter adapter;
	UserReviewEndless endless;
	/**
	 * Next page to request, starting at 1. appendCachedData raises it after each fetch, so the
	 * second fetch asks for page 2.
	 */
	private int PAGENUM = 1;
	
	ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_fragment);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		initControls();
		
		setListeners();
	}	
	
	private void setListeners() {
		listView.setOnItemClickListener(onItemClickListenres);
	}

	private void initControls()
	{		
		// Both ids fall back to 0 when the Intent lacks them, and that 0 is then sent in the
		// request URL.
		Review = getIntent().getIntExtra(REVIEW_ID, 0);
		ImageID = getIntent().getIntExtra(IMAGE_ID, 0);
		
		ID = new PreferenceUtil(this).getUserID();
		
		listView = (ListView) findViewById(R.id.listMessageConverstion);
		
		// The row adapter must exist before UserReviewEndless is built, because its constructor
		// passes this field to EndlessAdapter.
		adapter = new ImageAdapter ();

		endless = new UserReviewEndless();
		
		// The ListView gets the wrapper, not the row adapter. The wrapper adds a trailing loading
		// row and starts page fetches as the list reaches its end.
		listView.setAdapter(endless);
		
	}	
	
	/**
	 * Listener called when user clicks any row of list.
	 */
	private AdapterView.OnItemClickListener onItemClickListenres = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{			
			// The tapped position indexes the row adapter's list, and that row model's ID is
			// passed as the profile to show.
			Intent i = new Intent(ShowGivenReviewActivity.this,ProfileActivity.class);
			i.putExtra("profileId", adapter.getItem(position).ID);
			startActivity(i);
		}
	};
	
	
	/**
	 * cacheInBackground runs off the UI thread and only stores the page in infos. appendCachedData
	 * then runs on the UI thread and hands that page to the adapter, so infos carries one page
	 * between the two calls.
	 */
	class UserReviewEndless extends EndlessAdapter
	{
		ArrayList<GetImageReviewModel> infos;
		private View pendingView = null;
		/**
		 * One row is inflated when the wrapper is built, and it is reused as the loading view each
		 * time.
		 */
		private View rowView = getLayoutInflater().inflate(R.layout.list_row_user_review, null);

		public UserReviewEndless() 
		{
			super(adapter);
		}

		@Override
		protected View getPendingView(ViewGroup parent) 
		{
			// Uses the same layout as a data row, with its content section hidden and the throbber
			// shown, so it appears as a spinner.
			pendingView = rowView.findViewById(R.id.linearH);
			pendingView.setVisibility(View.GONE);
			pendingView = rowView.findViewById(R.id.throbber);
			pendingView.setVisibility(View.VISIBLE);

			return rowView;
		}

		@Override
		protected boolean cacheInBackground() throws Exception 
		{
			
			// The final argument is the page size and must match the full-page check in the return
			// below.
			String strURL = getResources().getString(R.string.GetImageReviewList, ID,ImageID,Review,PAGENUM,Constant.PAGESIZE);
			// Runs on the background thread, so the blocking request and parse stay off the UI
			// thread.
			infos = new GetImageReviewParser(strURL,ShowGivenReviewActivity.this).Reader();

			// Returning true tells the wrapper to keep the loading row and fetch again. A null
			// result, an empty page or a page shorter than the page size returns false and ends
			// paging.
			return (infos != null && infos.size() > 0 && infos.size() >= Constant.PAGESIZE);
		}

		@Override
		protected void appendCachedData() 
		{	
			// Raised even when the page came back empty, so the counter always names the page
			// after the last one requested.
			PAGENUM++;

			if (infos != null && infos.size() > 0) 
			{
				// Appends rather than replaces, so rows from all pages build up in order.
				adapter.setArrayList(infos);
			}
		}
	}
	
	/**
	 * Holds the accumulated rows. getView reads each model's Review and reviewTextColor as
	 * resource ids, for the icon drawable and the name colour.
	 */
	class ImageAdapter extends BaseAdapter 
	{
		int  checkCount = 0;
		ViewHolder holder;
		ArrayList<GetImageReviewModel> arrayList = new ArrayList<GetImageReviewModel>();

		public ImageAdapter() 
		{
			// Sets the activity's imageLoader field, which getView later uses for profile photos.
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() 
		{
			return arrayList.size();
		}

		public void setArrayList(ArrayList<GetImageReviewModel> list) 
		{
			if (arrayList != null)
				this.arrayList.addAll(list);
			notifyDataSetChanged();
		}
		
		public void setItem(GetImageReviewModel model) 
		{
			// Inserts at index 0, so the model shows as the first row and the rest shift down.
			this.arrayList.add(0, model);
			notifyDataSetChanged();
		}

		public void clearData() {
			this.arrayList.clear();
			notifyDataSetChanged();

		}

		@Override
		public GetImageReviewModel getItem(int position) 
		{
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// Every row reports id 0, so row ids do not tell rows apart.
			return 0;
		}

		public ArrayList<GetImageReviewModel> getArray()
		{
			return arrayList;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// On first use, inflates the row and caches its child views in a ViewHolder tag.
			// Recycled rows reuse that tag, so findViewById runs once per row view.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.list_row_user_review, parent,false);
				holder = new ViewHolder();
				holder.imgReviewType = (ImageView) convertView.findViewById(R.id.imageReview);
				holder.textname = (TextView) convertView.findViewById(R.id.txt_review_username);
				holder.imgUserProfilePic = (ImageView) convertView.findViewById(R.id.imageUser);
				convertView.setTag(holder);
			
			} else {				
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.textname.setText( arrayList.get(position).FirstName + " " + arrayList.get(position).LastName);
			holder.imgReviewType.setImageResource(arrayList.get(position).Review);
			
			holder.textname.setTextColor( getResources().getColor(arrayList.get(position).reviewTextColor));
			
			imageLoader.displayImage(arrayList.get(position).PhotoPath, holder.imgUserProfilePic);
			
			return convertView;
		}

		class ViewHolder 
		{
			ImageView imgReviewType, imgUserProfilePic;
			TextView textname;
		}
		
	}


}
