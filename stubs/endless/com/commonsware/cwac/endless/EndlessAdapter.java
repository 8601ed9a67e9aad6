// Stand-in for CommonsWare's com.commonsware.cwac.endless.EndlessAdapter (cwac-endless), which no
// registry here serves: a small working replacement. It wraps a ListAdapter and is one itself.
// While more data may come, one extra row at the end shows getPendingView; when that row is shown,
// cacheInBackground runs off the main thread, then appendCachedData runs on it. Loading stops when
// cacheInBackground returns false or throws; restartAppending starts it again.
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {

	private final ListAdapter wrapped;
	private boolean keepOnAppending = true;
	private boolean loading;
	/** Counts restarts, so that a load begun before one does not append to the restarted list. */
	private int generation;

	public EndlessAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** The row shown at the end while the next data loads. */
	protected abstract View getPendingView(ViewGroup parent);

	/** Runs off the main thread; true when more data may follow. */
	protected abstract boolean cacheInBackground() throws Exception;

	/** Runs on the main thread after cacheInBackground succeeded. */
	protected abstract void appendCachedData();

	/** Shows the pending row again, so that the next data loads. Call on the main thread. */
	public void restartAppending() {
		keepOnAppending = true;
		generation++;
		notifyDataSetChanged();
	}

	private boolean isPending(int position) {
		return keepOnAppending && position == wrapped.getCount();
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return isPending(position) ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPending(position) ? -1 : wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		// The pending row is never recycled into the wrapped adapter's rows, nor they into it.
		return isPending(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPending(position) && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPending(position))
			return wrapped.getView(position, convertView, parent);
		View pendingView = getPendingView(parent);
		if (!loading)
			load();
		return pendingView;
	}

	private void load() {
		loading = true;
		final int started = generation;
		new AsyncTask<Void, Void, Exception>() {
			private boolean more;

			@Override
			protected Exception doInBackground(Void... params) {
				try {
					more = cacheInBackground();
					return null;
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception e) {
				loading = false;
				if (started == generation) {
					if (e != null) {
						Log.w("EndlessAdapter", "cacheInBackground failed", e);
						keepOnAppending = false;
					} else {
						keepOnAppending = more;
						appendCachedData();
					}
				}
				// Also after a restart, so that the pending row asks again.
				notifyDataSetChanged();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
