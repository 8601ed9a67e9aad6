/*
 * Gives list views page-by-page loading. The adapter wraps itself in the inner Endless, a CWAC
 * EndlessAdapter; when the user scrolls to the end, that adapter shows a pending row, calls the
 * subclass's cacheInBackground on a background thread for the next page, and then appendCachedData
 * on the UI thread adds that page to arrayList. The list view must be given getEndless(), not this
 * adapter. pageNumber starts at 1 and goes up once per loaded page, so subclasses can read it in
 * cacheInBackground. Loading stops after a page shorter than pageSize, and clearAdapter starts
 * again from page 1.
 */
package com.gartarix.zikr.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.gartarix.zikr.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * Use to show endless scroll for any view inside container
 * 
 */
public abstract class EndlessBaseAdapter<T> extends BaseAdapter {

	protected LayoutInflater inflater;
	/**
	 * The adapter to set on the list view; it wraps this one.
	 */
	private EndlessBaseAdapter<T>.Endless endless;
	/**
	 * Hands the last fetched page from the background step to appendCachedData.
	 */
	private ArrayList<T> arrayPerPage;
	protected ArrayList<T> arrayList;
	private Class<?> feedParser;



	
	
	/**
	 * page size
	 */
	protected int pageSize;

	/**
	 * page number
	 */
	protected int pageNumber;

	private boolean pauseOnScroll = false; // or true
	private boolean pauseOnFling = true; // or false

	/**
	 * Uses a page size of 10.
	 */
	public EndlessBaseAdapter(Context cont) {
		init(cont, 10,null);
	}

	public EndlessBaseAdapter(Context cont, int pageSize) {
		init(cont, pageSize,null);
	}
	public EndlessBaseAdapter(Context cont,Class<?> feedParser) {
		init(cont,pageSize,feedParser);
	}

	public EndlessBaseAdapter(Context cont, int pageSize,Class<?> feedParser) {
		init(cont, pageSize,feedParser);	
		}

	public void init(Context cont, int pageSize,Class<?> feedParser) {
		arrayList = new ArrayList<T>();
		// The context must be an Activity; any other Context throws ClassCastException here.
		inflater = ((Activity) cont).getLayoutInflater();
		this.pageSize = pageSize;
		endless = new Endless();
		this.feedParser=feedParser;
	}
	
	public EndlessAdapter getEndless(){
		return endless;
	}
	
	public void setPageSize(int size){
		pageSize=size;
	}
	
	public void setPageNumber(int num){
		pageNumber=num;
	}
	
	public ArrayList<T> getArrayList() {
		return arrayList;
	}

	protected abstract View getView(int position, View convertView,ViewGroup parent, T list);

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public T getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All ids are 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position,convertView, parent, arrayList.get(position));
	}

	public void addData(ArrayList<T> arrayList) {
		// A null or empty page is ignored and no change is notified.
		if ((arrayList != null) && (arrayList.size() > 0)) {
			this.arrayList.addAll(arrayList);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Resets to page 1 and re-enables appending, so Endless fetches the first page again on the
	 * next scroll to the end.
	 */
	public void clearAdapter() {
		
		this.arrayList.clear();
		pageNumber=1;
		endless.restartAppending();
		
		notifyDataSetChanged();
	}

	
	 protected abstract ArrayList<T> cacheInBackground();


	private class Endless extends EndlessAdapter {
		/**
		 * One pending view is inflated and reused for every load.
		 */
		private View pendingView = inflater.inflate(R.layout.endless_view, null,false);

		public Endless() {
			super(EndlessBaseAdapter.this);
			// Runs from init, so each construction starts at page 1.
			pageNumber=1;
		}

		@Override
		protected View getPendingView(ViewGroup paramViewGroup) {
			return pendingView;
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			arrayPerPage = EndlessBaseAdapter.this.cacheInBackground();
			/**
			 * Return -
			 * <code>true</code> to indicate that you probably have more
			 * data to be cached after this execution has completed; return
			 * <code>false</code> to indicate that all data has already been
			 * cached
			 * 
			 * @get return value
			 */
			return (arrayPerPage != null && arrayPerPage.size() > 0 && arrayPerPage.size() >= pageSize);
		}

		@Override
		protected void appendCachedData() {
		
			 
			// Only an empty first page calls onNoDataReceived; an empty later page just ends
			// loading.
			if ((pageNumber == 1) && ((arrayPerPage == null)||(arrayPerPage != null && arrayPerPage.size() == 0))) {
				onNoDataReceived();
			}

			// Goes up even for an empty page, since addData ignores null and empty lists.
			pageNumber++;
			EndlessBaseAdapter.this.addData(arrayPerPage);
		}
	}
	public PauseOnScrollListener getPauseOnScrollListener(){
		// With these flags, image loading pauses only during a fling, not during a slow scroll.
		return new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
	}

	//when no data received. you can override to do something
	protected void onNoDataReceived(){}
}
