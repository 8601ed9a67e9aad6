/*
 * Shows one image's details, fetched by the id passed in the launching intent, and lets the viewer
 * send one of three reviews, report the image, or open related screens. onCreate binds the views,
 * pushes the main pane below the action bar, wires the listeners and then requests the details
 * asynchronously. The detail listener keeps the response in arrayList, fills the text views, loads
 * the picture and builds an ImageOption that picks the owner or viewer layout and decides whether
 * the review buttons still accept a tap. Every click handler reads only element 0, after checking
 * that the list has arrived. EventBus handlers take comment-count and report updates from other
 * screens, and a successful review posts a sticky EventAsyncReloadLobby.
 */
package com.gartarix.zikr.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartarix.zikr.R;
import com.gartarix.zikr.gcm.GcmIntentService;
import com.gartarix.zikr.home.ProfileActivity;
import com.gartarix.zikr.home.ProfileImageFullScreenActivity;
import com.gartarix.zikr.model.GetAllLobbyImagesModel;
import com.gartarix.zikr.model.GetStatusResponseModel;
import com.gartarix.zikr.parser.GetImageDetailByIDParser;
import com.gartarix.zikr.parser.GetStatusResponseParser;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.BaseActivity;
import com.gartarix.zikr.util.Constant;
import com.gartarix.zikr.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Only element 0 of the server response is ever used, so the screen always describes a single
 * image.
 */
public class ImageDetailActivity extends BaseActivity {

	/**
	 * Logged-in user's id from preferences; ImageOption compares it with the image's UserID to
	 * decide whether the viewer owns the image.
	 */
	private PreferenceUtil preferenceUtil;
	private int Id;
	/**
	 * Extra key that callers use for the image id; a missing extra gives 0.
	 */
	public static final String IMAGE_ID = "ImageID";
	private int imageId;

	private TextView txtImageHolderName;
	private TextView txtImageDesciption;
	private TextView txtImageCommentCount;
	private TextView imageReview;
	private TextView txtImageDurationTime;
	private TextView txtRedReviewCount;
	private TextView txtYellowReviewCount;
	private TextView txtGreenReviewCount;

	private LinearLayout linearCheckResponse;
	private LinearLayout linearResponseCount;
	private ProgressBar progressBar;
	private ImageView image;
	private ImageButton imgReviewRed;
	private ImageButton imgReviewYellow;
	private ImageButton imgReviewGreen;
	private RelativeLayout relativeReview;
	/**
	 * Null until the detail response arrives; every click handler and the long-press handler check
	 * it before reading element 0.
	 */
	public ArrayList<GetAllLobbyImagesModel> arrayList;
	/**
	 * Comment count shown in txtImageCommentCount, where zero is shown as empty text rather than
	 * "0".
	 */
	private int totalComment;
	private RelativeLayout relative;

	/**
	 * Null until the detail response arrives, because it is created inside parserListenerForIamge.
	 */
	ImageOption imageOption;

	/**
	 * Empty marker posted as a sticky event after a review is accepted, so that subscribers can
	 * reload their image lists.
	 */
	public class EventAsyncReloadLobby {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		Intent i = getIntent();
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		imageId = i.getIntExtra(IMAGE_ID, 0);
		Constant.Printf("ImageDetailActivity " + imageId);
		
		//open comment page
		if(getIntent().getAction() != null && getIntent().getAction().equals("action_redirect_to_comment")){
			Intent intentImageComment = new Intent(this, ImageCommentActivity.class);
			intentImageComment.putExtra(ImageCommentActivity.IMAGE_ID, imageId);
			startActivity(intentImageComment);
			overridePendingTransition(R.anim.slide_up, R.anim.stay);		
		}
		
		// initControls must run first because getActionBarHeight uses relative and setListeners
		// uses the other views, which are null until looked up.
		initControls();
		getActionBarHeight();
		setListeners();
		getImageDetail();
		
		// The notification is cleared only when exactly one is unread.
		if (GcmIntentService.getUnreadNotificationCount(this) == 1){
			GcmIntentService.clearNotification(this);
		}
	}
	
	/**
	 * Adds the status bar height to the theme's action bar size and, from KitKat on, uses the sum
	 * as the top margin of the main pane. For example, a 56dp bar at density 2 gives 112px, and a
	 * 48px status bar makes the margin 160px. If the theme does not resolve the attribute, the
	 * margin is 0 and the status bar is not added either.
	 */
	public void getActionBarHeight(){
	    TypedValue tv = new TypedValue();
	    int actionBarHeight = 0;
	    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	    {
	        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
	        actionBarHeight += getStatusBarHeight();
	    }
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){			
			FrameLayout.LayoutParams lp =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, actionBarHeight, 0, 0);
			relative.setLayoutParams(lp);
		}	
	}
	
	public int getStatusBarHeight() { 
	      int result = 0;
	      // Looks up the platform dimension by name; an identifier of 0 means it was not found,
	      // and the method then returns 0.
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initControls() {

		relativeReview = (RelativeLayout) findViewById(R.id.relativeReview);
		relative = (RelativeLayout) findViewById(R.id.relativeMainPane);
		preferenceUtil = new PreferenceUtil(this);
		Id = preferenceUtil.getUserID();

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		image = (ImageView) findViewById(R.id.imageView);
		txtImageHolderName = (TextView) findViewById(R.id.txtImageHolderName);
		txtImageDesciption = (TextView) findViewById(R.id.txtImageDesciption);
		txtImageCommentCount = (TextView) findViewById(R.id.imageCommmentNumber);
		txtImageDurationTime = (TextView) findViewById(R.id.txtImageDuration);
		txtGreenReviewCount = (TextView) findViewById(R.id.txtGreenCount);
		txtRedReviewCount = (TextView) findViewById(R.id.txtRedCount);
		txtYellowReviewCount = (TextView) findViewById(R.id.txtYellowCount);

		linearCheckResponse = (LinearLayout) findViewById(R.id.linearCheckResponse);
		linearResponseCount = (LinearLayout) findViewById(R.id.linearResponseCount);

		 imageReview = (TextView) findViewById(R.id.imageReview);
		 imgReviewRed = (ImageButton) findViewById(R.id.imgZickrRedResponse);
		imgReviewYellow = (ImageButton) findViewById(R.id.imgZickrYellowResponse);
		imgReviewGreen = (ImageButton) findViewById(R.id.imgZickrGreenResponse);
	}

	/**
	 * One shared listener serves every clickable view and dispatches on the view id.
	 */
	private void setListeners() {
		image.setOnClickListener(clickListenres);
		image.setOnLongClickListener(onLongClickListeners);
		txtImageCommentCount.setOnClickListener(clickListenres);
		txtImageHolderName.setOnClickListener(clickListenres);
		imgReviewGreen.setOnClickListener(clickListenres);
		imgReviewYellow.setOnClickListener(clickListenres);
		imgReviewRed.setOnClickListener(clickListenres);
		imageReview.setOnClickListener(clickListenres);
		txtRedReviewCount.setOnClickListener(clickListenres);
		txtGreenReviewCount.setOnClickListener(clickListenres);
		txtYellowReviewCount.setOnClickListener(clickListenres);
		relativeReview.setOnClickListener(clickListenres);
	}

	/**
	 * Adds event.count both to the stored model's TotalComment and to totalComment, so later reads
	 * agree. For example, 4 plus 1 shows "5". Removing the sticky event stops it from being
	 * delivered again.
	 */
	public void onEventMainThread(ImageCommentActivity.EventAsyncComment event) {
		EventBus.getDefault().removeStickyEvent(event);
		totalComment = arrayList.get(0).TotalComment += event.count;
		txtImageCommentCount.setText(totalComment == 0 ? "" : "" + totalComment);
	}

	/**
	 * Each case starts another screen or sends a review, and only once the image details have
	 * loaded.
	 */
	private View.OnClickListener clickListenres = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.imageView:
				if (arrayList != null && arrayList.size() > 0) {
					Intent i = new Intent(ImageDetailActivity.this, ProfileImageFullScreenActivity.class);
					i.putExtra("profilePicURL", arrayList.get(0).ImagePath);
					startActivity(i);
				}
				break;
			case R.id.txtImageHolderName:
				if (arrayList != null && arrayList.size() > 0) {
					Intent intentProfile = new Intent(ImageDetailActivity.this, ProfileActivity.class);
					intentProfile.putExtra("profileId", arrayList.get(0).UserID);
					startActivity(intentProfile);
				}
				break;
			case R.id.relativeReview:
				if (arrayList != null && arrayList.size() > 0) {
					// Lists all reviews (REVIEW_ID 0), but only for the owner and only when at
					// least one review exists.
					if (arrayList.get(0).TotalReview1 + arrayList.get(0).TotalReview2 + arrayList.get(0).TotalReview3 > 0 && imageOption.isAdmin) {
						Intent reviewIntent = new Intent(ImageDetailActivity.this, ShowGivenReviewActivity.class);
						reviewIntent.putExtra(ShowGivenReviewActivity.IMAGE_ID, arrayList.get(0).ID);
						reviewIntent.putExtra(ShowGivenReviewActivity.REVIEW_ID, 0);
						startActivity(reviewIntent);
					}
				}
				break;
			case R.id.imageCommmentNumber:
				if (arrayList != null && arrayList.size() > 0) {
					Intent intentImageComment = new Intent(ImageDetailActivity.this, ImageCommentActivity.class);
					intentImageComment.putExtra(ImageCommentActivity.IMAGE_ID, arrayList.get(0).ID);
					startActivity(intentImageComment);
					overridePendingTransition(R.anim.slide_up, R.anim.stay);
				}
				break;

			case R.id.txtRedCount:
				// REVIEW_ID 1, 2 and 3 match the red, yellow and green counts, and each list opens
				// only when its count is non-zero.
				if (arrayList != null && arrayList.size() > 0 && arrayList.get(0).TotalReview1 != 0) {
					Intent reviewIntent = new Intent(ImageDetailActivity.this, ShowGivenReviewActivity.class);
					reviewIntent.putExtra(ShowGivenReviewActivity.IMAGE_ID, arrayList.get(0).ID);
					reviewIntent.putExtra(ShowGivenReviewActivity.REVIEW_ID, 1);
					startActivity(reviewIntent);
				}
				break;

			case R.id.txtYellowCount:
				if (arrayList != null && arrayList.size() > 0 && arrayList.get(0).TotalReview2 != 0) {
					Intent reviewIntent = new Intent(ImageDetailActivity.this, ShowGivenReviewActivity.class);
					reviewIntent.putExtra(ShowGivenReviewActivity.IMAGE_ID, arrayList.get(0).ID);
					reviewIntent.putExtra(ShowGivenReviewActivity.REVIEW_ID, 2);
					startActivity(reviewIntent);
				}
				break;
			case R.id.txtGreenCount:
				if (arrayList != null && arrayList.size() > 0 && arrayList.get(0).TotalReview3 != 0) {
					Intent reviewIntent = new Intent(ImageDetailActivity.this, ShowGivenReviewActivity.class);
					reviewIntent.putExtra(ShowGivenReviewActivity.IMAGE_ID, arrayList.get(0).ID);
					reviewIntent.putExtra(ShowGivenReviewActivity.REVIEW_ID, 3);
					startActivity(reviewIntent);
				}
				break;
			case R.id.imgZickrRedResponse:
				if (arrayList != null && arrayList.size() > 0) {

					// The tapped button is highlighted alone before the request goes out;
					// isAlreadyReviewd becomes true only when parserListener sees a successful
					// status.
					if (imageOption.isAlreadyReviewd) {
						showToast("Zickr already sent");
					} else {
						imgReviewRed.setSelected(true);
						imgReviewYellow.setSelected(false);
						imgReviewGreen.setSelected(false);
						setImageReview(1);
					}
				}
				break;
			case R.id.imgZickrYellowResponse:
				if (arrayList != null && arrayList.size() > 0) {
					if (imageOption.isAlreadyReviewd) {
						showToast("Zickr already sent");
					} else {
						imgReviewRed.setSelected(false);
						imgReviewYellow.setSelected(true);
						imgReviewGreen.setSelected(false);
						setImageReview(2);
					}
				}
				break;
			case R.id.imgZickrGreenResponse:
				if (arrayList != null && arrayList.size() > 0) {
					if (imageOption.isAlreadyReviewd) {
						showToast("Zickr already sent");
					} else {
						imgReviewRed.setSelected(false);
						imgReviewYellow.setSelected(false);
						imgReviewGreen.setSelected(true);
						setImageReview(3);
					}
				}
				break;
			default:
				break;

			}
		}
	};

	private View.OnLongClickListener onLongClickListeners = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// image details not loaded yet
			if (imageOption == null || arrayList == null || arrayList.size() == 0) {
				return false;
			}
			if (imageOption.isAdmin) {
				DialogImageLongMenuOption longMenuOption = new DialogImageLongMenuOption();
				Bundle b = new Bundle();
				b.putInt(DialogImageLongMenuOption.IMAGE_ID, arrayList.get(0).ID);
				b.putString(DialogImageLongMenuOption.IMAGE_URL, arrayList.get(0).ImagePath);
				longMenuOption.setArguments(b);
				longMenuOption.show(fm, "reportImage");
			} else if (imageOption.isAlreadyAbused || arrayList.get(0).IsAlreadyReported) {
				showToast("Already reported");
			} else {
				DialogReportImage reportImage = new DialogReportImage();
				Bundle b = new Bundle();
				b.putInt(DialogReportImage.IMAGE_ID, arrayList.get(0).ID);
				reportImage.setArguments(b);
				reportImage.show(fm, "reportImage");
			}
			// Returning true consumes the long press, so the normal click on the image does not
			// follow and open the full-screen picture over the menu, dialog or message.
			return true;
		}
	};

	// get detail of particular image
	private void getImageDetail() {
		// Builds the request from a string resource formatted with ID and imageId; the result is
		// handled by parserListenerForIamge.
		new Communicator<GetAllLobbyImagesModel>(parserListenerForIamge, false)
				.parse(new GetImageDetailByIDParser(getResources().getString(R.string.GetImageDetailByID, ID, imageId), this));
	}

	/**
	 * Sends review 1, 2 or 3 for the loaded image, and the reply goes to parserListener. Its
	 * callers check that arrayList is non-empty, because it reads element 0.
	 */
	private void setImageReview(int ReviewID) {
		new Communicator<GetStatusResponseModel>(parserListener).parse(new GetStatusResponseParser(getString(R.string.SetImageReview, ID, arrayList.get(0).ID,
				ReviewID), this));
	}

	private ParserListener<GetAllLobbyImagesModel> parserListenerForIamge = new ParserListener<GetAllLobbyImagesModel>() {

		// A failure is ignored, so the views stay empty and arrayList stays null, which leaves
		// every click handler inactive.
		@Override
		public void onParsingFailed() {
		}

		@Override
		public void onParsingComplete(ArrayList<GetAllLobbyImagesModel> arrayList) {
			if (arrayList != null && arrayList.size() > 0) {

				// The parameter shadows the field, so the qualified name is needed to store the
				// list on the activity.
				ImageDetailActivity.this.arrayList = arrayList;
				totalComment = arrayList.get(0).TotalComment;
				txtImageCommentCount.setText(totalComment == 0 ? "" : "" + totalComment);
				txtImageHolderName.setText(arrayList.get(0).FirstName + " " + arrayList.get(0).LastName);
				txtImageDesciption.setText(arrayList.get(0).Descript);
				txtRedReviewCount.setText("" + arrayList.get(0).TotalReview1);
				txtYellowReviewCount.setText("" + arrayList.get(0).TotalReview2);
				txtGreenReviewCount.setText("" + arrayList.get(0).TotalReview3);
				txtImageDurationTime.setText(arrayList.get(0).strCreateDate);
				// The header shows the sum of the three counts; for example, 2 + 0 + 5 shows "7".
				imageReview.setText("" + (arrayList.get(0).TotalReview1 + arrayList.get(0).TotalReview2 + arrayList.get(0).TotalReview3));

				imageOption = new ImageOption();

				// finish() only schedules the activity's end, so the rest of this method still
				// runs for a deleted image.
				if (arrayList.get(0).IsDeleted) {
					showToast("Image no longer exists");
					finish();
				}

				// The progress bar is visible only while the loader is fetching, and it is hidden
				// on both success and failure.
				ImageLoader.getInstance().displayImage(arrayList.get(0).ImagePath, image, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
						image.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

				// Runs after arrayList is stored, because setImageOption reads element 0 of the
				// activity's field.
				imageOption.setImageOption();

			}
		}
	};

	/**
	 * Handles the reply to setImageReview.
	 */
	private ParserListener<GetStatusResponseModel> parserListener = new ParserListener<GetStatusResponseModel>() {

		@Override
		public void onParsingFailed() {
		}

		@Override
		public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayList) {

			// A status of 1 counts as success; any other status changes nothing and shows no
			// message.
			if (arrayList.get(0).Status == 1) {
				showToast("Zickr sent");
				imageOption.isAlreadyReviewd = true;
				// Only the displayed total grows by one, while the stored counts stay as loaded;
				// for example, 2 + 0 + 5 now shows "8".
				imageReview.setText("" + (ImageDetailActivity.this.arrayList.get(0).TotalReview1 + 1 + ImageDetailActivity.this.arrayList.get(0).TotalReview2 + ImageDetailActivity.this.arrayList
						.get(0).TotalReview3));
				// Posted as sticky so that a subscriber registered later still receives it.
				EventBus.getDefault().postSticky(new EventAsyncReloadLobby());
			}
		}
	};

	/**
	 * Per-image flags that gate the click handlers: isAdmin unlocks the review lists and the owner
	 * menu, isAlreadyReviewd blocks new reviews and isAlreadyAbused blocks a second report.
	 */
	class ImageOption {
		public boolean isAdmin;
		public boolean isAlreadyAbused;
		public boolean isNotReviewable;
		public boolean isAlreadyReviewd;
		

		/**
		 * The owner sees the count panel instead of the buttons. For other viewers of a public
		 * image, an earlier review locks the buttons and highlights the one sent, and otherwise
		 * all three stay highlighted and open. A non-public image is locked when it is not
		 * reviewable or has already been reviewed.
		 */
		private void setImageOption() {
			if (arrayList.get(0).UserID == Id) {
				isAdmin = true;
				imageReview.setVisibility(View.VISIBLE);
				linearResponseCount.setVisibility(View.VISIBLE);
				linearCheckResponse.setVisibility(View.GONE);
			} else {
				isAdmin = false;
				imageReview.setVisibility(View.VISIBLE);
				linearCheckResponse.setVisibility(View.VISIBLE);
				linearResponseCount.setVisibility(View.GONE);
				if(arrayList.get(0).IsPublic){
					if (arrayList.get(0).IsReviewedByMe) {
						isAlreadyReviewd = true;
						// A ReviewID outside 1 to 3 still locks reviewing but leaves every button
						// unselected.
						if (arrayList.get(0).ReviewID == 1) {
							seSelectedImage(true, false, false);
						} else if (arrayList.get(0).ReviewID == 2) {
							seSelectedImage(false, true, false);
						} else if (arrayList.get(0).ReviewID == 3) {
							seSelectedImage(false, false, true);
						}
					} else {
						// All three highlighted marks the state where no choice has been made yet.
						seSelectedImage(true, true, true);
						isAlreadyReviewd = false;
					}
				}else{
					if (!arrayList.get(0).IsReviewable || arrayList.get(0).IsReviewedByMe) {
						isAlreadyReviewd = true;
						if (arrayList.get(0).ReviewID == 1) {
							seSelectedImage(true, false, false);
						} else if (arrayList.get(0).ReviewID == 2) {
							seSelectedImage(false, true, false);
						} else if (arrayList.get(0).ReviewID == 3) {
							seSelectedImage(false, false, true);
						}
					} else {
						linearCheckResponse.setVisibility(View.VISIBLE);
						seSelectedImage(true, true, true);
						linearResponseCount.setVisibility(View.GONE);
					}	
				}
				
			}
		}
	}
	
	/**
	 * Sets the selected state of each review button independently.
	 */
	public void seSelectedImage(boolean marked_red , boolean marked_yellow , boolean marked_green){
		imgReviewRed.setSelected(marked_red);
		imgReviewYellow.setSelected(marked_yellow);
		imgReviewGreen.setSelected(marked_green);
	}
	
	//this will remove the sticky of eventbus
	public void onEventMainThread(DialogReportImage.EventAsyncReportAbuse eventAsyncReportAbuse){
		// Copying the flag makes a later long press show "Already reported"; removing the sticky
		// event stops it from being delivered again.
		imageOption.isAlreadyAbused = eventAsyncReportAbuse.isAbused;
		EventBus.getDefault().removeStickyEvent(eventAsyncReportAbuse);
	}
}
