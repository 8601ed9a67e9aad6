/*
 * Shows the comments on one image as an endlessly paged list and lets the user post new comments
 * and delete their own. A comment adapter holds the rows, and an endless wrapper around it fetches
 * further pages of PAGESIZE items in the background, advancing PAGENUM after each page. Posting
 * and deleting go through the Communicator with parser listeners. A running count of added minus
 * deleted comments is kept in count and published as a sticky EventBus event after each confirmed
 * change. Row buttons carry their list index as a tag, which the shared click listener copies into
 * position before acting.
 */
package com.gartarix.zikr.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.gartarix.zikr.R;
import com.gartarix.zikr.gcm.GcmIntentService;
import com.gartarix.zikr.home.ProfileActivity;
import com.gartarix.zikr.model.GetImageCommentModel;
import com.gartarix.zikr.model.GetStatusResponseModel;
import com.gartarix.zikr.parser.AddCommentParser;
import com.gartarix.zikr.parser.GetImageCommentParser;
import com.gartarix.zikr.parser.GetStatusResponseParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ImageCommentActivity extends BaseActivity {

	private EditText edtCommentPost;
	public static final String IMAGE_ID = "ImageID";
	private static final int PAGESIZE = 10;
	/**
	 * Next page to request; starts at 1 and is incremented in appendCachedData after each fetch.
	 */
	private int PAGENUM = 1;
	private int imageID;
	ListView listComment;
	Button btnPostComment;
	/**
	 * Net comments added minus deleted while this screen is open, not the total on the image.
	 */
	int count =0;
	CommentAdapter adapter;
	CommentEndless endless;
	boolean increaseOrDecrease;
	/**
	 * Index of the row last clicked; deleteComment relies on it being set before it is called.
	 */
	protected Integer position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_comment);
		// Falls back to 0 when the intent carries no image id.
		imageID = getIntent().getIntExtra(IMAGE_ID, 0);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initControls();
		setListeners();
		// Clears the notification only when exactly one is unread.
		if(GcmIntentService.getUnreadNotificationCount(ImageCommentActivity.this)==1)
			GcmIntentService.clearNotification(this);
	}

	/**
	 * The endless wrapper must be created after the adapter, since its constructor passes adapter
	 * to the superclass.
	 */
	private void initControls() {
		adapter = new CommentAdapter();
		endless = new CommentEndless();
		listComment = (ListView) findViewById(R.id.listComment);
		btnPostComment = (Button) findViewById(R.id.btnComment);
		listComment.setEmptyView(findViewById(R.id.textViewNoItems));
		edtCommentPost = (EditText) findViewById(R.id.edtCommentPost);
		listComment.setAdapter(endless);
		edtCommentPost.setOnEditorActionListener(onEditorActionListener);
	}

	private void setListeners() {
		btnPostComment.setOnClickListener(onClickListenres);
		edtCommentPost.addTextChangedListener(watcher);
	}

	/**
	 * Returns true only for the send action with non-empty text, so other actions keep the
	 * keyboard's default handling.
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				if (!edtCommentPost.getText().toString().isEmpty()) {
					setHideSoftKeys();
					postComment();
					handled = true;
				}
			}
			return handled;
		}
	};
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Keeps the post button enabled and styled only while the field has text; clearing the
		// field after a post disables it again.
		@Override
		public void afterTextChanged(Editable s) {
			if (!s.toString().isEmpty()) {
				btnPostComment.setEnabled(true);
				btnPostComment.setTextAppearance(ImageCommentActivity.this, R.style.btnEnabled);
			}else {
				btnPostComment.setEnabled(false);
				btnPostComment.setTextAppearance(ImageCommentActivity.this, R.style.btnDisabled);
			}

		}
	};

	/**
	 * Shared by the post button and by each row's delete button and user image, which carry their
	 * row index as a tag.
	 */
	private View.OnClickListener onClickListenres = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent i = null;
			switch (view.getId()) {
			case R.id.btnComment:
				setHideSoftKeys();
				postComment();
				break;
			case R.id.imgCommentDelete:
				position = (Integer) view.getTag();
				setHideSoftKeys();
				// Uses the id of the comment at the tagged index; deleteComment then removes that
				// same index via the position field.
				deleteComment(adapter.getItem(position).ID);
				break;
			case R.id.imageUser:
				position = (Integer) view.getTag();
				setHideSoftKeys();
				 i = new Intent(ImageCommentActivity.this,ProfileActivity.class);
				i.putExtra("profileId", adapter.getItem(position).UserID);
				startActivity(i);
				break;
			}
		}
	};

	private void setHideSoftKeys() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtCommentPost.getWindowToken(), 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sends the comment text URL-encoded as UTF-8 and formatted into the AddComment request with
	 * the inherited ID and this image's id.
	 */
	private void postComment() {
		String postString = "";
		try {
			postString = URLEncoder.encode(
					edtCommentPost.getText().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		postString = getResources().getString(R.string.AddComment, ID,
				imageID, postString);

		new Communicator<GetImageCommentModel>(parserListener)
				.parse(new AddCommentParser(postString,
						ImageCommentActivity.this));
	}

	private ParserListener<GetImageCommentModel> parserListener = new ParserListener<GetImageCommentModel>() {

		@Override
		public void onParsingFailed() {

		}

		@Override
		public void onParsingComplete(ArrayList<GetImageCommentModel> arrayList) {
			// Only the first returned item is checked; a Status of 1 is the only case that updates
			// the list.
			if(arrayList.get(0).Status==1)
			{
				count++;
			edtCommentPost.setText("");
			// The returned comment is inserted at index 0, so it appears at the top of the list.
			adapter.setItem(arrayList.get(0));
			increaseOrDecrease =false;
			// Sticky, so a subscriber that registers later still receives the latest count.
			EventBus.getDefault().postSticky(new EventAsyncComment(count));

			}
		}
	};
	
	
	/**
	 * The row is removed and count decremented right after the request is started, without waiting
	 * for the server's reply.
	 */
	protected void deleteComment(int CommentID) {
		String commString =String.valueOf(CommentID);
		String URl = getResources().getString(R.string.DeleteComment, ID, commString);
		new Communicator<GetStatusResponseModel>(listener)
		.parse(new GetStatusResponseParser(URl,
				ImageCommentActivity.this));
		adapter.removeRow(position);
		count--;
	}
	
	/**
	 * Publishes the already decremented count only when the server reports Status 1.
	 */
	private ParserListener<GetStatusResponseModel> listener = new ParserListener<GetStatusResponseModel>() {

		@Override
		public void onParsingFailed() {
		}

		@Override
		public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) {
			if(arrayList !=null && arrayList.size() >0)
			{
				if(arrayList.get(0).Status==1)
					EventBus.getDefault().postSticky(new EventAsyncComment(count));
			}
		}
	};
	

	class CommentAdapter extends BaseAdapter {
		ArrayList<GetImageCommentModel> arrayList;
		ViewHolder holder;
		ImageLoader imageLoader;

		public CommentAdapter() {
			arrayList = new ArrayList<GetImageCommentModel>();
			imageLoader = ImageLoader.getInstance();
		}

		public ArrayList<GetImageCommentModel> getArray() {
			return arrayList;
		}

		/**
		 * Appends a fetched page to the end of the existing rows.
		 */
		public void setArrayList(ArrayList<GetImageCommentModel> list) {

			if (arrayList != null)
				arrayList.addAll(list);
			notifyDataSetChanged();
		}



		public void setItem(GetImageCommentModel model) {

			arrayList.add(0, model);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public GetImageCommentModel getItem(int position) {
			return arrayList.get(position);
		}

		
		public void clearData() {
			arrayList.clear();
			notifyDataSetChanged();
		}
		
		public void removeRow(int position)
		{
			arrayList.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates and caches child views in a ViewHolder only for new rows; recycled rows
			// reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_row_comment, parent, false);
				holder = new ViewHolder();
				holder.userImage = (ImageView) convertView
						.findViewById(R.id.imageUser);
				holder.commentTime = (TextView) convertView
						.findViewById(R.id.textDate);
				holder.userName = (TextView) convertView
						.findViewById(R.id.textname);

				holder.comment = (TextView) convertView
						.findViewById(R.id.notificationMessage);

				holder.imageButtonDelete = (ImageButton)convertView.findViewById(R.id.imgCommentDelete);
				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			
			holder.imageButtonDelete.setVisibility(arrayList.get(position).IsDeletable?View.VISIBLE:View.GONE);
			// Tags are refreshed on every bind because recycled views may have shown a different
			// index before.
			holder.imageButtonDelete.setTag(position);
			holder.userImage.setTag(position);

			imageLoader.displayImage(arrayList.get(position).PhotoPath,
					holder.userImage);

			holder.userName.setText(arrayList.get(position).FirstName + " "
					+ arrayList.get(position).LastName);

			holder.comment.setText(arrayList.get(position).Descipt);

			holder.commentTime.setText(arrayList.get(position).strCreateDate);
			
			holder.imageButtonDelete.setOnClickListener(onClickListenres);
			holder.userImage.setOnClickListener(onClickListenres);
			return convertView;
		}

		class ViewHolder {
			ImageView userImage;
			TextView commentTime, userName, comment;
			ImageButton imageButtonDelete;
		}
	}

	/**
	 * Wraps the comment adapter, adding a loading row at the end and requesting the next page when
	 * it is reached.
	 */
	class CommentEndless extends EndlessAdapter {

		private View pendingView = null;
		ArrayList<GetImageCommentModel> infos;
		/**
		 * One row is inflated once and returned as the loading row on every call.
		 */
		private View rowView = getLayoutInflater().inflate(
				R.layout.list_row_comment, null);

		public CommentEndless() {
			super(adapter);
		}

		
		// Reuses a comment row as the loading row: content hidden, throbber shown.
		@Override
		protected View getPendingView(ViewGroup parent) {
			pendingView = rowView.findViewById(R.id.linearPanel);
			pendingView.setVisibility(View.GONE);
			pendingView = rowView.findViewById(R.id.throbber);
			pendingView.setVisibility(View.VISIBLE);
			return (rowView);
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			String strURL = getResources().getString(R.string.GetImageComment,
					ID, imageID, PAGENUM, PAGESIZE);
			infos = new GetImageCommentParser(strURL,
					ImageCommentActivity.this).Reader();
			System.out.println("size " + infos.size());
			return ((infos != null) && (infos.size() > 0) && (infos.size() >= PAGESIZE));
		}

		@Override
		protected void appendCachedData() {
			// Runs on the UI thread after cacheInBackground; PAGENUM advances even when the page
			// was empty.
			PAGENUM++;
			System.out.println("size " + infos.size());
			if ((infos != null) && (infos.size() > 0)) {
				adapter.setArrayList(infos);
			}
		}
	}
	

	@Override  
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Applies the stay and slide-down animations as this screen closes.
		overridePendingTransition(R.anim.stay, R.anim.slide_down);
		
	}
	

	/**
	 * Event carrying the net comment count that is posted after each successful add or delete.
	 */
	public class EventAsyncComment {

		public int count;
		public EventAsyncComment(int count) {
			this.count = count;
		}
	}

}
