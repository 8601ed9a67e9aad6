/*
 * Gives subclasses shared setup: onCreate loads PreferenceUtil, the stored user id into ID and the
 * support fragment manager, and attachBaseContext wraps the context for Calligraphy. Between
 * onResume and onPause the activity is a sticky EventBus subscriber; onPause unregisters it and
 * hides both dialogs. Two non-cancelable ProgressDialogs are made on first use: one with a
 * message, for PDEvent and full loading, and one plain spinner for spinner-only loading.
 */
package com.gartarix.zikr.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.gartarix.zikr.servercomm.Communicator;

import de.greenrobot.event.EventBus;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's activities: the stored user, the fragment manager, toasts and the progress
 * dialogs. While resumed it is registered on EventBus, so the progress events of Communicator and
 * PDEvent, and the onEventMainThread methods of subclasses, reach it. The action bar's Up arrow
 * closes the screen.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Read once in onCreate, so a later sign-in or sign-out doesn't change it for a screen that is
	 * already running.
	 */
	protected int ID;
	protected PreferenceUtil preferenceUtil;
	protected FragmentManager fm;
	protected FragmentTransaction ft;

	private ProgressDialog progressDialog;
	private ProgressDialog spinnerProgressDialog;

	/** Shows the progress dialog with a message; made with no argument it hides it. */
	public static class PDEvent {
		public String message;
		/**
		 * Read only when show is true.
		 */
		public boolean cancelable;
		public boolean show;

		public PDEvent() {
			show = false;
		}

		public PDEvent(String message) {
			this(message, false);
		}

		public PDEvent(String message, boolean cancelable) {
			this.message = message;
			this.cancelable = cancelable;
			show = true;
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferenceUtil = new PreferenceUtil(this);
		ID = preferenceUtil.getUserID();
		fm = getSupportFragmentManager();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// registerSticky also delivers the latest sticky event of each subscribed type right away,
		// so a sticky event posted while the screen was paused is handled on return.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		// Both dialogs are hidden here, because no event that would hide them can arrive while the
		// activity is unregistered.
		dismissProgressDialog();
		dismissSpinnerProgressDialog();
		super.onPause();
	}

	public void onEventMainThread(PDEvent event) {
		if (event.show) {
			showProgressDialog(event.message);
			// The cancelable flag stays on the shared dialog, so a later Communicator loader that
			// reuses it keeps the last PDEvent's setting.
			progressDialog.setCancelable(event.cancelable);
		} else {
			dismissProgressDialog();
		}
	}

	public void onEventMainThread(Communicator.MainProgressShowAsyncLoader event) {
		// Any response other than RESPONSE_START hides both dialogs, whichever one was shown.
		if (event.responseType == Communicator.Response.RESPONSE_START) {
			if (event.progress_dialog_type == Communicator.PROGRESS_DIALOG_TYPE_ONLY_SPINNER) {
				if (spinnerProgressDialog == null) {
					spinnerProgressDialog = new ProgressDialog(this);
					spinnerProgressDialog.setCancelable(false);
				}
				spinnerProgressDialog.show();
			} else {
				// Other dialog types reuse the message dialog, so it and PDEvent overwrite each
				// other's message.
				showProgressDialog("Loading...");
			}
		} else {
			dismissProgressDialog();
			dismissSpinnerProgressDialog();
		}
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		// When the dialog is already showing, only its message changes; nothing is shown while the
		// screen is finishing.
		if (!progressDialog.isShowing() && !isFinishing())
			progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	public void dismissSpinnerProgressDialog() {
		if (spinnerProgressDialog != null && spinnerProgressDialog.isShowing())
			spinnerProgressDialog.dismiss();
	}

	/** Hides the status and navigation bars; a swipe shows them for a moment only. */
	public void setImmersiveModeEnableForAllTime() {
		// The LAYOUT flags lay the content out behind the bars, so it doesn't jump when the bars
		// appear.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
