/*
 * Shows, full screen, the page at the intent's "URL" extra in a WebView with JavaScript and zoom
 * enabled and file access disabled. A WebViewClient shows a loading dialog from page start to
 * finish, shows a toast on load errors and hands vnd.youtube links to another app through
 * ACTION_VIEW. A WebChromeClient accepts JavaScript alerts without showing them, and the home
 * button closes the activity.
 */
package com.gartarix.zikr.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartarix.zikr.R;
import com.gartarix.zikr.util.BaseActivity;

public class WebClientCompact extends BaseActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web_client_compact);
        initControls();
    }

    private void initControls() {
        webView = (WebView) findViewById(R.id.web_view_compact);
        WebSettings webSettings = webView.getSettings();
        webView.setWebViewClient(new NewWebViewClient());
        webView.setWebChromeClient(new NewWebChromeClient());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(getIntent().getStringExtra("URL"));
        webView.requestFocus(View.FOCUS_DOWN);
        // Gives the WebView focus on touch down and up, so page inputs can take keyboard focus.
        // Returning false lets the WebView handle the touch as usual.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isEventConsumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                isEventConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isEventConsumed;
    }

    class NewWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress is not tracked here.
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming and returning true closes the alert without any dialog, so the page's
            // script carries on.
            result.confirm();
            return true;
        }
    }

    class NewWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isUrlOverridden = false;
            // Returning true tells the WebView not to load the link itself, because another app
            // opens it.
            if(url.startsWith("vnd.youtube")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                isUrlOverridden = true;
            } else {
                // Other links open in this same WebView instead of leaving the app.
                view.loadUrl(url);
                isUrlOverridden = false;
            }
            return isUrlOverridden;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown on every page start and dismissed in onPageFinished, so each navigation gets
            // one dialog.
            showProgressDialog("Loading...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showToast("ERROR :: "+description);
        }
    }

}
