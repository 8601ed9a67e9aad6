/*
 * Runs a full-size WebView with JavaScript enabled inside a dialog with no title, and watches its
 * navigation through webViewClient. The answered flag makes answer a one-shot: the first callback
 * redirect or load error dismisses the dialog and calls the listener, and any later one is
 * dropped.
 */
package com.gartarix.zikr.social;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Twitter's authorisation page in a WebView. When the page sends the browser to the
 * callback address, that address (it carries oauth_verifier) goes to onComplete; a failed load
 * goes to onError. Either way the dialog closes, and only one answer is given.
 */
public class TwitterDialog extends Dialog {

	/**
	 * The callback address TwitterShare hands to retrieveRequestToken.
	 */
	static final String CALLBACK_URL = "https://www.google.com/";

	private String url;
	private TwDialogListener listener;
	/**
	 * Set by the first answer; redirects or errors that come after it are ignored.
	 */
	private boolean answered;

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	public TwitterDialog(Context context, String url, TwDialogListener listener) {
		super(context);
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can't be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
	}

	private void answer(String value, boolean complete) {
		if (answered)
			return;
		answered = true;
		// The dialog closes before the listener runs, so the listener already sees it gone.
		dismiss();
		if (complete)
			listener.onComplete(value);
		else
			listener.onError(value);
	}

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Matching is by prefix, so the callback address with any query string counts.
			// Returning true stops the WebView from loading that address.
			if (url.startsWith(CALLBACK_URL)) {
				answer(url, true);
				return true;
			}
			// Returning false lets the WebView load every other address itself.
			return false;
		}

		// Called for the main page only, so a missing image on it is no error.
		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// description is the WebView's own error text, passed to onError unchanged.
			answer(description, false);
		}
	};
}
