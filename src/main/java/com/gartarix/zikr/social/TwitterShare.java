/*
 * Posts a text status to Twitter for the user, first running the OAuth 1.0a browser login when no
 * access token is stored in preferences. With a stored token, updateStatus and updateStatusAndWait
 * build a twitter4j client and post. Otherwise authenticateAndUpdateStatus fetches a request token
 * in the background and opens TwitterDialog on the authorize URL. The dialog listener passes the
 * returned callback URL to retriveAccessToken, which swaps the verifier for an access token, saves
 * it, and then posts or reports success. Results go out as sticky TwitterShareResponseEvent posts,
 * and progress as sticky PDEvent posts, on the default EventBus.
 */
package com.gartarix.zikr.social;

import android.content.Context;
import android.os.AsyncTask;

import com.gartarix.zikr.util.BaseActivity.PDEvent;
import com.gartarix.zikr.util.PreferenceUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterShare {

	private Context context;
	private PreferenceUtil preferenceUtil;

	private Twitter twitter;
	private String tweet;

	private CommonsHttpOAuthConsumer mHttpOauthConsumer;
	private OAuthProvider mHttpOauthprovider;
	private static final String TWITTER_SHARE_TAG = "twitter_share";
	private static final boolean ENABLE_LOG = false;
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String SECRET_KEY = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Set by authenticateUser and cleared by each status update. When true, a finished login
	 * reports RESPONSE_AUTH_SUCESS instead of posting the tweet.
	 */
	private boolean authenticateOnly;

	/**
	 * PreferenceUtil built from this context is where the access token and its secret are read and
	 * saved.
	 */
	public TwitterShare(Context context) {
		this.context = context;
		preferenceUtil = new PreferenceUtil(context);
	}

	/**
	 * UpdateStatus and generate responce event
	 * 
	 * @param message
	 */
	public void updateStatus(String message) {
		// A null message is dropped with no event posted, so no response arrives for it.
		if (message != null) {
			tweet = message;
			authenticateOnly = false;
			if (hasAccessToken()) {
				initTwitter();
				postStatusAsync();
			} else { // first authenticate
				authenticateAndUpdateStatus();
			}
		}
	}

	/**
	 * UpdateStatus and and return result. use this while on background thread
	 * and not on UI
	 * 
	 * @param message
	 */
	public void updateStatusAndWait(String message) {
		// Posts on the calling thread, so the result event is posted before this returns, but only
		// when a token is already stored; otherwise the login runs on AsyncTasks and this returns
		// at once.
		if (message != null) {
			tweet = message;
			authenticateOnly = false;
			if (hasAccessToken()) {
				initTwitter();
				postStatus();
			} else { // first authenticate
				authenticateAndUpdateStatus();
			}
		}
	}

	/**
	 * To authenticate the user from twitter if not already authonticated. if
	 * already authonticated then the auth success event is posted.
	 * 
	 */
	public void authenticateUser() {
		// With a token already stored, no network call is made and success is reported straight
		// away.
		if (!hasAccessToken()) { // first authenticate
			authenticateOnly = true;
			authenticateAndUpdateStatus();
		} else {
			responseCallback(TwitterShareResponseEvent.RESPONSE_AUTH_SUCESS,
					null);
		}
	}

	/**
	 * Only the token is checked; a stored token with an empty secret still counts as logged in.
	 */
	private boolean hasAccessToken() {
		if (!preferenceUtil.getTwitterAccessToken().isEmpty())
			return true;
		else
			return false;
	}

	/**
	 * Must run before postStatus, which uses the twitter field this assigns.
	 */
	private void initTwitter() {
		String token = preferenceUtil.getTwitterAccessToken();
		String secret = preferenceUtil.getTwitterAccessTokenSecret();

		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(CONSUMER_KEY);
		builder.setOAuthConsumerSecret(SECRET_KEY);
		builder.setOAuthAccessToken(token);
		builder.setOAuthAccessTokenSecret(secret);

		Configuration configuration = builder.build();

		TwitterFactory factory = new TwitterFactory(configuration);
		twitter = factory.getInstance();
	}

	private void postStatusAsync() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The progress event is shown before the blocking post, and the empty PDEvent
				// afterwards hides it.
				EventBus.getDefault().postSticky(
						new PDEvent("Authonticated. posting...", false));
				postStatus();
				EventBus.getDefault().postSticky(new PDEvent()); // hide
				return null;
			}
		}.execute();
	}

	private void postStatus() {
		PrintLog("posting on twitter --> " + tweet);
		try {
			// Blocking network call, so postStatus must not run on the UI thread.
			twitter.updateStatus(tweet);
			responseCallback(TwitterShareResponseEvent.RESPONSE_SUCCESS, null);
		} catch (TwitterException e) {
			e.printStackTrace();
			// A duplicate tweet is detected by the word "duplicate" in the exception text; any
			// other failure reports RESPONSE_ERROR.
			if (e != null && e.toString().contains("duplicate")) {
				PrintLog("cant post duplicate tesxt on twitter --> " + tweet);
				responseCallback(TwitterShareResponseEvent.RESPONSE_DUPLICATE,
						null);
			} else { // general error
				PrintLog("error in posting on twitter --> ");
				responseCallback(TwitterShareResponseEvent.RESPONSE_ERROR, null);
			}
		}
	}

	/**
	 * With a null context no dialog opens and no response event is posted.
	 */
	private void showLoginDialog(String url) {
		if (context != null)
			new TwitterDialog(context, url, dialogListener).show();
	}

	private void authenticateAndUpdateStatus() {
		// A new consumer and provider are made for each login, and retriveAccessToken must use
		// this same pair because the consumer keeps the request token secret.
		EventBus.getDefault().postSticky(new PDEvent("authenticating", true));
		mHttpOauthConsumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY,
				SECRET_KEY);
		mHttpOauthprovider = new DefaultOAuthProvider(
				"https://api.twitter.com/oauth/request_token",
				"https://api.twitter.com/oauth/access_token",
				"https://api.twitter.com/oauth/authorize");

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				PrintLog("getting authentication url");
				String authUrl = null;
				try {
					// Any failure leaves authUrl null, which onPostExecute reports as
					// RESPONSE_AUTH_FAIL.
					authUrl = mHttpOauthprovider.retrieveRequestToken(
							mHttpOauthConsumer, TwitterDialog.CALLBACK_URL);
				} catch (Exception e) {
					e.printStackTrace();
					PrintLog("error in getting authentication url");
				}
				return authUrl;
			}

			@Override
			protected void onPostExecute(String authUrl) {
				EventBus.getDefault().postSticky(new PDEvent()); // hide
				// onPostExecute runs on the UI thread, which is why the login dialog is opened
				// here.
				if (authUrl == null || authUrl.isEmpty()) {
					responseCallback(TwitterShareResponseEvent.RESPONSE_AUTH_FAIL,
							null);
				} else {
					showLoginDialog(authUrl);
				}
			}
		}.execute();
	}

	/**
	 * Called from the dialog's onComplete with the callback URL Twitter redirected to.
	 */
	private void retriveAccessToken(String twitterResponse) {
		EventBus.getDefault().postSticky(
				new PDEvent("authenticated.processing...", false));
		new AsyncTask<String, Void, AccessToken>() {
			@Override
			protected AccessToken doInBackground(String... params) {
				PrintLog("retriving access token");
				AccessToken accessToken = null;
				String oauthVerifier = getVerifier(params[0]);
				try {
					// On success the consumer now holds the access token and secret; they are
					// copied into the AccessToken and also used to build the twitter client, so
					// postStatusAsync needs no initTwitter call.
					mHttpOauthprovider.retrieveAccessToken(mHttpOauthConsumer,
							oauthVerifier);
					accessToken = new AccessToken(
							mHttpOauthConsumer.getToken(),
							mHttpOauthConsumer.getTokenSecret());

					ConfigurationBuilder builder = new ConfigurationBuilder();
					builder.setOAuthConsumerKey(CONSUMER_KEY);
					builder.setOAuthConsumerSecret(SECRET_KEY);
					builder.setOAuthAccessToken(mHttpOauthConsumer.getToken());
					builder.setOAuthAccessTokenSecret(mHttpOauthConsumer
							.getTokenSecret());

					Configuration configuration = builder.build();

					TwitterFactory factory = new TwitterFactory(configuration);
					twitter = factory.getInstance();

				} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
				} catch (OAuthNotAuthorizedException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				}
				return accessToken;
			}

			@Override
			protected void onPostExecute(AccessToken accesToken) {
				EventBus.getDefault().postSticky(new PDEvent()); // hide
				if (accesToken != null) {
					// The token is saved before posting, so later calls skip the login.
					preferenceUtil.saveAccessToken(accesToken);
					if (authenticateOnly) {
						responseCallback(
								TwitterShareResponseEvent.RESPONSE_AUTH_SUCESS,
								null);
					} else {
						postStatusAsync();
					}
				} else {
					PrintLog("error in retriving access token");
					responseCallback(TwitterShareResponseEvent.RESPONSE_AUTH_FAIL,
							null);
				}
			}
		}.execute(twitterResponse);
	}

	/**
	 * onError hides the progress indicator and reports an auth failure; onComplete continues the
	 * login with the returned URL.
	 */
	private TwitterDialog.TwDialogListener dialogListener = new TwitterDialog.TwDialogListener() {
		@Override
		public void onError(String value) {
			PrintLog("web dialog error ??");
			EventBus.getDefault().postSticky(new PDEvent());
			responseCallback(TwitterShareResponseEvent.RESPONSE_AUTH_FAIL, null);
		}

		@Override
		public void onComplete(String value) {
			retriveAccessToken(value);
		}
	};

	private String getVerifier(String callbackUrl) {
		String verifier = "";
		try {
			callbackUrl = callbackUrl.replace("twitterapp", "http");
			URL url = new URL(callbackUrl);
			String query = url.getQuery();
			String array[] = query.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				if (URLDecoder.decode(v[0], "utf-8").equals("oauth_verifier")) {
					verifier = URLDecoder.decode(v[1], "utf-8");
					break;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return verifier;
	}

	/**
	 * Sticky posts keep the last result, so a subscriber that registers later still receives it.
	 */
	private static final void responseCallback(int responceTyp,
			String errorMessage) {
		EventBus.getDefault().postSticky(
				new TwitterShareResponseEvent(responceTyp, errorMessage));
	}

	/**
	 * responceType holds one of the RESPONSE_ constants below; every call in this class passes a
	 * null errorMessage.
	 */
	public static class TwitterShareResponseEvent {
		public int responceType;
		public String errorMessage;
		public final static int RESPONSE_ERROR = 90210;
		public final static int RESPONSE_SUCCESS = 90211;
		public final static int RESPONSE_AUTH_FAIL = 90212;
		public final static int RESPONSE_AUTH_SUCESS = 90213;
		public final static int RESPONSE_DUPLICATE = 90214;

		public TwitterShareResponseEvent(int responceTyp, String errorMessage) {
			responceType = responceTyp;
			this.errorMessage = errorMessage;
		}
	}

	private static final void PrintLog(String text) {}

}
