/*
 * Wraps the app's private "ZIKR" SharedPreferences file, which holds the user id, push
 * registration id, profile image path, Facebook id, email, image-saving flag and Tumblr and
 * Twitter tokens. The constructor stores the preferences in a static field shared by every
 * instance, so a PreferenceUtil must be constructed before any getter or setter is used. Each
 * setter opens a new editor, puts its values and applies them asynchronously. Getters return a
 * default when a key is absent.
 */
package com.gartarix.zikr.util;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

public final class PreferenceUtil {
	/**
	 * Static, so each construction rebinds it for all instances; they all point at the same named
	 * file.
	 */
	public static SharedPreferences sharedPreferences;
	/**
	 * Each setter replaces this with a fresh editor, so it only reflects the most recent write.
	 */
	public static SharedPreferences.Editor editor;
	public static String PREF_NAME = "ZIKR";
	public static String USERID_TAG = "ID";
	public static String USER_REG_ID = "REGID";
	public static String PROFILE_URL = "PHOTOPATH";
	public static String FACEBOOK_ID = "Facebook_id";

	public static String TUMBLR_TOKEN = "tumblr_token";
	public static String TUMBLR_TOKEN_SECRET = "tumblr_token_secret";

	public static final String EXTERNAL_SAVE = "externalSave";
	public static final String EMAIL_ADDRESS = "email";
	
	// TWITTER
	private static final String ACCESS_TOKEN = "access_token";
	private static final String ACCESS_TOKEN_SECRET = "access_token_secret";

	public PreferenceUtil(Context context) {
		sharedPreferences = context
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

	}

	public void setUserID(Context context, int UserID) {
		editor = sharedPreferences.edit();
		editor.putInt(USERID_TAG, UserID);
		editor.apply();
	}

	public int getUserID() {
		// Returns 0 when no user id has been saved.
		return sharedPreferences.getInt(USERID_TAG, 0);
	}

	public void setRegID(Context context, String regID) {
		editor = sharedPreferences.edit();
		editor.putString(USER_REG_ID, regID);
		editor.apply();
	}

	public String getRegID() {
		return sharedPreferences.getString(USER_REG_ID, "");
	}

	/********************************************
	 * ZICKR PREFERNCES
	 *******************************************/
	// Do you want to save image on your SD or not.
	public void setSaveImageOnDevice(Context context, boolean externalSave) {
		editor = sharedPreferences.edit();
		editor.putBoolean(EXTERNAL_SAVE, externalSave);
		editor.apply();
	}

	public boolean getExternalDiskSaving() {
		// Defaults to true, so images are saved externally until this is explicitly set to false.
		return sharedPreferences.getBoolean(EXTERNAL_SAVE, true);
	}

	// Email Address
	public void setEmailAddress(Context context, String email) {
		editor = sharedPreferences.edit();
		editor.putString(EMAIL_ADDRESS, email);
		editor.apply();
	}

	public String getEmailAddress() {
		return sharedPreferences.getString(EMAIL_ADDRESS, "");
	}

	public void clearAllPreferenceDetail() {
		editor = sharedPreferences.edit();
		editor.clear();
		// commit writes synchronously, unlike the setters' apply, so the file is empty on disk
		// when this returns.
		editor.commit();
	}

	// Tumblr
	// SET TOKEN and TOKEN Secret
	public void setTumblrTokenSecret(Context context, String token, String tokenSecret) {
		editor = sharedPreferences.edit();
		editor.putString(TUMBLR_TOKEN, token);
		editor.putString(TUMBLR_TOKEN_SECRET, tokenSecret);
		editor.apply();
	}

	// Get Tumblr Token
	public String getTumblrToken() {
		return sharedPreferences.getString(TUMBLR_TOKEN, "");
	}
	// Get Tumblr Token Secret
	public String getTumblrTokenSecret() {
		return sharedPreferences.getString(TUMBLR_TOKEN_SECRET, "");
	}
	// Check the preference for key values for tumbler
	public boolean containsTumblerCredencials() {
		// Both keys must exist. Because putString with null removes a key, storing a null token or
		// secret makes this false, while a stored empty string still counts.
		if (sharedPreferences.contains(TUMBLR_TOKEN) && sharedPreferences.contains(TUMBLR_TOKEN_SECRET)) {
			return true;
		}
		return false;
	}

	// USER profile image.
	public String getProfileURL() {
		return sharedPreferences.getString(PROFILE_URL, "");
	}

	public void setProfileURL(Context context, String URL) {
		editor = sharedPreferences.edit();
		editor.putString(PROFILE_URL, URL);
		editor.apply();
	}

	// FOR TWITTET
	/**
     * SAVE TOKEN
     * @param accessToken
     */
    public void saveAccessToken(AccessToken accessToken) {
        editor = sharedPreferences.edit();
        // The token and secret are stored together under separate keys and read back by the two
        // getters below; accessToken must be non-null.
        editor.putString(ACCESS_TOKEN, accessToken.getToken());
        editor.putString(ACCESS_TOKEN_SECRET, accessToken.getTokenSecret());
        editor.apply();
    }

    
    public String getTwitterAccessToken() {
    	return sharedPreferences.getString(ACCESS_TOKEN, "");
    }
    
    public String getTwitterAccessTokenSecret() {
    	return sharedPreferences.getString(ACCESS_TOKEN_SECRET, "");
    }
    
	// IF USer login using FB or using Zickr
	public boolean isLoggedInUserIsFromFacebook() {
		String id = sharedPreferences.getString(FACEBOOK_ID, "");
		// Any non-empty saved Facebook id counts as a Facebook login; clearAllPreferenceDetail
		// resets this to false.
		if (!id.isEmpty())
			return true;
		return false;
	}

	public void setFaceBookDetails(Context context, String userID) {
		editor = sharedPreferences.edit();
		editor.putString(FACEBOOK_ID, userID);
		editor.apply();
	} 
}
