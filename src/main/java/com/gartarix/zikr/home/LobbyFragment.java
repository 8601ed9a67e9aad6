/*
 * Shows lobby images page by page, either in a list or in a grid, switched with a ViewFlipper.
 * Both views share one ImagesAdapter wrapped by UserImageEndless. That endless adapter loads a
 * page in the background through LobbyImageParser, appends it to arrayList and advances
 * pageNumber, and it keeps going until a short or empty page arrives. Pull-to-refresh on either
 * view, or a sticky EventAsyncReloadLobby event, clears the data, resets to page 1 and restarts
 * appending. Tapping an item opens ImageDetailActivity with that image's ID.
 */
package com.gartarix.zikr.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.gartarix.zikr.R;
import com.gartarix.zikr.image.ImageDetailActivity;
import com.gartarix.zikr.model.GetAllLobbyImagesModel;
import com.gartarix.zikr.parser.LobbyImageParser;
import com.gartarix.zikr.util.Constant;
import com.gartarix.zikr.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class LobbyFragment extends Fragment {
	private static final int numColumns = 3;
	ViewFlipper viewFlipper;
	private int mImageThumbSpacing;
	ImageView imageGrid, imageList;
	ArrayList<GetAllLobbyImagesModel> arrayList;
	private ImagesAdapter adapter;
	SwipeRefreshLayout pullToRefreshLayoutForGrid;
	SwipeRefreshLayout pullToRefreshLayoutForList;
	ListView listView;
	GridView gridView;
	/**
	 * The user id from preferences, sent as a parameter of every page URL.
	 */
	int ID;
	/**
	 * The next page to request. It starts at 1, is reset to 1 on refresh or reload, and is
	 * incremented after every append.
	 */
	private int pageNumber = 1;
	ImageLoader imageLoader;
	private PreferenceUtil preferenceUtil;
	private UserImageEndless endless;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_lobby, container, false);
		initControls(view);
		setListeners();
		return view;
	}

	private void setListeners() {
		gridView.setOnItemClickListener(itemClickListener);
		listView.setOnItemClickListener(itemClickListener);

		pullToRefreshLayoutForGrid.setOnRefreshListener(onRefreshGridView);
		pullToRefreshLayoutForList.setOnRefreshListener(onRefreshListView);

		imageList.setOnClickListener(onClickListeners);
		imageGrid.setOnClickListener(onClickListeners);
	}

	private void initControls(View view) {
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		imageGrid = (ImageView) view.findViewById(R.id.imageGrid);
		imageList = (ImageView) view.findViewById(R.id.imageList);
		arrayList = new ArrayList<GetAllLobbyImagesModel>();
		// List mode is the initial state, matching the flipper's first child (index 0), which
		// isList checks.
		imageList.setSelected(true);
		imageGrid.setSelected(false);
		pullToRefreshLayoutForGrid = (SwipeRefreshLayout) view
				.findViewById(R.id.ptr);

		pullToRefreshLayoutForList = (SwipeRefreshLayout) view
				.findViewById(R.id.ptrForListView);

		pullToRefreshLayoutForList.setColorSchemeResources(
				R.color.reviewGreen, R.color.reviewRed, R.color.reviewYellow,
				R.color.white);

		pullToRefreshLayoutForList.setAnimationCacheEnabled(true);

		pullToRefreshLayoutForGrid.setColorSchemeResources(
				R.color.reviewGreen, R.color.reviewRed, R.color.reviewYellow,
				R.color.white);

		pullToRefreshLayoutForGrid.setAnimationCacheEnabled(true);
		imageLoader = ImageLoader.getInstance();
		preferenceUtil = new PreferenceUtil(getActivity());
		ID = preferenceUtil.getUserID();
		gridView = (GridView) view.findViewById(R.id.grid_view_lobby);
		listView = (ListView) view.findViewById(R.id.listViewLobby);

		// The adapter must exist before UserImageEndless is built, because its constructor passes
		// this field to EndlessAdapter.
		adapter = new ImagesAdapter();
		endless = new UserImageEndless();
		// Only the list gets the adapter here. The grid receives the same endless adapter when the
		// user switches to grid mode or when a reload event arrives.
		listView.setAdapter(endless);
	}

	@Override
	public void onResume() {
		super.onResume();
		// registerSticky also delivers a reload event that was posted while this fragment was
		// paused, as soon as it resumes.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(ImageDetailActivity.EventAsyncReloadLobby event) {
		// Removing the sticky event stops the same reload from being redelivered on the next
		// resume.
		EventBus.getDefault().removeStickyEvent(event);

		pageNumber = 1;
		adapter.clearData();
		// restartAppending lets the endless adapter fetch again after an earlier short page
		// stopped it, starting from the reset page 1.
		endless.restartAppending();

		adapter.notifyDataSetChanged();
		gridView.setAdapter(endless);

	}

	/**
	 * Wraps ImagesAdapter and shows a loading row while the next page is fetched.
	 * cacheInBackground decides whether loading continues, and appendCachedData merges the fetched
	 * page.
	 */
	class UserImageEndless extends EndlessAdapter {

		ArrayList<GetAllLobbyImagesModel> infos;
		private View pendingView = null;
		/**
		 * A single loading row is inflated once per adapter and returned every time a pending view
		 * is needed. This requires getActivity() to be non-null when the adapter is constructed.
		 */
		private View rowView = getActivity().getLayoutInflater().inflate(
				R.layout.endless_view, null);

		public UserImageEndless() {
			super(adapter);

		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			rowView.setVisibility(View.VISIBLE);

			return rowView;
		}

		/**
		 * The return value tells EndlessAdapter whether to keep loading. It is true only for a
		 * full page: with a page size of 10, 10 items gives true, 7 gives false, and null or empty
		 * gives false.
		 */
		@Override
		protected boolean cacheInBackground() throws Exception {

			// The URL comes from a formatted string resource filled with the user id, page number
			// and page size.
			String url = getString(R.string.GetAllLobbyImages, ID, pageNumber,
					Constant.PAGESIZE);
			infos = new LobbyImageParser(url, getActivity()).Reader();

			if (infos != null && infos.size() > 0) {
				if (infos.size() >= Constant.PAGESIZE) {
					return true;
				} else {
					return false;
				}
			} else {

				return false;
			}

		}

		@Override
		protected void appendCachedData() {
			// The page counter advances even when the page came back empty.
			pageNumber++;
			Constant.Printf("@@@@@" + (infos != null ? infos.size() : 0));
			if (infos != null && infos.size() > 0) {
				adapter.setArrayList(infos);
			}
			// Both spinners are stopped, because either view's pull-to-refresh may have started
			// this load.
			pullToRefreshLayoutForGrid.setRefreshing(false);
			pullToRefreshLayoutForList.setRefreshing(false);

		}
	}

	private SwipeRefreshLayout.OnRefreshListener onRefreshListView = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Data is cleared and the page reset before restartAppending, so the reload begins at
			// page 1 with an empty list. Without a connection, no load will run to stop the
			// spinners, so they are stopped here.
			if (checkConnectivity()) {
				adapter.clearData();
				pageNumber = 1;

				endless.restartAppending();
			} else {
				showToast("Request failure. Try again!");
				pullToRefreshLayoutForList.setRefreshing(false);
				pullToRefreshLayoutForGrid.setRefreshing(false);
			}
		}
	};

	/**
	 * Behaves exactly like the list listener. Both views reload the same shared data.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefreshGridView = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if (checkConnectivity()) {
				adapter.clearData();
				pageNumber = 1;

				endless.restartAppending();
			} else {
				showToast("Request failure. Try again!");
				pullToRefreshLayoutForList.setRefreshing(false);
				pullToRefreshLayoutForGrid.setRefreshing(false);
			}
		}
	};

	private View.OnClickListener onClickListeners = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The list is flipper child 0 and the grid is child 1. With two children, showPrevious
			// and showNext move between them, and each guard skips the flip when that view is
			// already shown.
			switch (v.getId()) {

			case R.id.imageList:
				imageGrid.setSelected(false);
				imageList.setSelected(true);
				if (viewFlipper.getDisplayedChild() != 0)
					viewFlipper.showPrevious();
				break;

			case R.id.imageGrid:
				imageGrid.setSelected(true);
				imageList.setSelected(false);
				if (viewFlipper.getDisplayedChild() != 1) {
					// The grid is given the shared endless adapter each time it is about to be
					// shown.
					gridView.setAdapter(endless);
					viewFlipper.showNext();
				}
				break;

			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent i = new Intent(getActivity(), ImageDetailActivity.class);
			// The position indexes the shared arrayList, so the same lookup serves both list and
			// grid taps.
			i.putExtra("ImageID", adapter.getItem(position).ID);
			startActivity(i);
		}
	};

	/**
	 * A network that is still connecting counts as connected. A null active network means no
	 * connection.
	 */
	protected boolean checkConnectivity() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();

		return isConnected;
	}

	public void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Backed by the fragment's arrayList and shared by both views. getView chooses the row layout
	 * from isList on every call, so the layout follows whichever flipper child is currently shown.
	 */
	class ImagesAdapter extends BaseAdapter {
		ViewHolder holder;

		@Override
		public int getCount() {
			return arrayList.size();
		}

		/**
		 * Appends rather than replaces, so pages accumulate until clearData is called. It also
		 * stops the grid's refresh spinner.
		 */
		public void setArrayList(ArrayList<GetAllLobbyImagesModel> result) {

			if (arrayList != null) {
				arrayList.addAll(result);
			}
			notifyDataSetChanged();
			pullToRefreshLayoutForGrid.setRefreshing(false);

		}

		public void setItem(GetAllLobbyImagesModel item) {
			arrayList.add(item);
			notifyDataSetChanged();

		}

		public void clearData() {
			arrayList.clear();
			notifyDataSetChanged();

		}

		@Override
		public GetAllLobbyImagesModel getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (isList()) {
				if (view == null) {
					view = getActivity().getLayoutInflater().inflate(
							R.layout.list_row_lobby, parent, false);

					holder = new ViewHolder();
					holder.imageViewFull = (ImageView) view
							.findViewById(R.id.imageViewList);

					holder.textName = (TextView) view
							.findViewById(R.id.textImageHolderName);

					holder.textDuration = (TextView) view
							.findViewById(R.id.txtImageDuration);

					holder.textCaption = ((TextView) view
							.findViewById(R.id.txtImageDesciption));

					holder.totalReviewCount = (TextView) view
							.findViewById(R.id.imageViewReviewCount);

					holder.imagePrivate = (ImageView) view
							.findViewById(R.id.imagePrivate);

					holder.imageProfilePic = (ImageView) view
							.findViewById(R.id.imageProfilePic);

					view.setTag(holder);

				} else {
					holder = (ViewHolder) view.getTag();
				}
				System.out.println("isList() " + isList() + "  "
						+ (arrayList.get(position).UserID == ID) + "   "
						+ !arrayList.get(position).IsPublic);

				// The private marker is shown only for items whose IsPublic is false, and hidden
				// otherwise, in both layouts.
				if (!arrayList.get(position).IsPublic) {
					holder.imagePrivate.setVisibility(View.VISIBLE);
				} else {
					holder.imagePrivate.setVisibility(View.GONE);
				}

				holder.textName.setText(arrayList.get(position).FirstName + " "
						+ arrayList.get(position).LastName);
				holder.textCaption.setText(arrayList.get(position).Descript);
				holder.textDuration
						.setText(arrayList.get(position).strCreateDate);
				// Shows the sum of three review totals. For example, 2, 0 and 5 display "7". The
				// empty-string prefix turns the int into text for setText.
				holder.totalReviewCount.setText(""
						+ (arrayList.get(position).TotalReview1
								+ arrayList.get(position).TotalReview2 + arrayList
								.get(position).TotalReview3));

				imageLoader.getInstance().displayImage(
						arrayList.get(position).PhotoPath,
						holder.imageProfilePic);

				imageLoader.getInstance().displayImage(
						arrayList.get(position).ImagePath, holder.imageViewFull);

			} else {
				if (view == null) {
					view = getActivity().getLayoutInflater().inflate(
							R.layout.grid_cell_lobby, parent, false);

					holder = new ViewHolder();
					holder.imageView = (ImageView) view
							.findViewById(R.id.image_grid_cell);
					holder.imageViewResponse = (ImageView) view
							.findViewById(R.id.imageReview);
					holder.imagePrivate = (ImageView) view
							.findViewById(R.id.imagePrivate);

					view.setTag(holder);

				} else {
					holder = (ViewHolder) view.getTag();
				}

				if (!arrayList.get(position).IsPublic) {
					holder.imagePrivate.setVisibility(View.VISIBLE);
				} else {
					holder.imagePrivate.setVisibility(View.GONE);
				}

				imageLoader.getInstance().displayImage(
						arrayList.get(position).ImageThumbPath,
						holder.imageView);

			}

			return view;
		}

		/**
		 * List mode means the flipper is showing child 0.
		 */
		public boolean isList() {

			return viewFlipper.getDisplayedChild() == 0;
		}

		/**
		 * One holder class serves both layouts. List rows fill the text views, imageViewFull and
		 * imageProfilePic, while grid cells fill imageView, imageViewResponse and imagePrivate.
		 */
		class ViewHolder {
			TextView textName, textCaption, textDuration, totalReviewCount;
			ImageView imageView, imageViewFull, imageViewResponse,
					imagePrivate, imageProfilePic;
		}
	}

}
