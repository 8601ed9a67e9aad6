/*
 * Reads a settings response shaped like {"Status": ..., "Response": {...}} into a single
 * GetUserSettingModel, returned in a one-element list. Reader only creates the list and closes the
 * reader. getUserSetting does the walk: it stores Status and reads the nested Response object only
 * when Status equals "1". Inside Response every field turns a JSON null into 0 or false, and
 * unknown names at either level are skipped. The Status test depends on key order, so Status has
 * to come before Response in the JSON.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.GetUserSettingModel;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GetUserSettingParser extends ReadStream<GetUserSettingModel> {

	// Member variable declaration
	private ArrayList<GetUserSettingModel> arrayList;

	/*********************************************************************
	 * Constructor to initialize the value
	 * 
	 * @param myurl
	 *            - URL from which the data stream is fetched
	 *********************************************************************/
	public GetUserSettingParser(String myurl, Context context) {
		super(myurl, context);
	}

	/*********************************************************************
	 * Function to find the keys and values according to keywords
	 * 
	 * @return object ArrayList<GetUserSettingModel> -- the parsed user
	 *         setting
	 * @throws MalformedURLException
	 *             , IOException
	 *********************************************************************/
	@Override
	public ArrayList<GetUserSettingModel> Reader()
			throws MalformedURLException, IOException {
		// ParseReader runs outside the try, so a failure to open the stream reaches the caller
		// with no reader to close.
		JsonReader reader = ParseReader();
		try {
			arrayList = new ArrayList<GetUserSettingModel>();
			// getUserSetting consumes the whole top-level object, so Reader has nothing left to
			// read before closing.
			arrayList.add(getUserSetting(reader));
		} finally {
			if (reader != null) {
				reader.close();
			}
		}

		return arrayList;
	}

	/*********************************************************************
	 * Implementation of stream Reading
	 * 
	 * @param reader
	 *            - reader positioned at the setting object
	 * @return Object val -- single User Setting
	 *********************************************************************/
	private GetUserSettingModel getUserSetting(JsonReader reader)
			throws IOException {
		// Keys that are absent or skipped leave the model's own default values in place.
		GetUserSettingModel obj = new GetUserSettingModel();

		reader.beginObject();
		while (reader.hasNext()) {
			String str = reader.nextName();
			if (str.equals("Status"))
				obj.Status = reader.nextString();
			else if (obj.Status.equalsIgnoreCase("1")) {
				if (str.equals("Response")) {
					// A null Response is skipped, which leaves every setting field at its default.
					if (reader.peek() != JsonToken.NULL) {
						reader.beginObject();
						// The inner loop runs until Response has no more names, reusing str for
						// the inner keys.
						while (reader.hasNext()) {
							str = reader.nextName();
							if (str.equals("ID")) {
								// Each inner field follows the same pattern: a JSON null is
								// consumed by skipValue and replaced by 0 for numbers or false for
								// flags. For example "UserID": null gives UserID 0.
								if (reader.peek() != JsonToken.NULL)
									obj.ID = reader.nextInt();
								else {
									obj.ID = 0;
									reader.skipValue();
								}
							} else if (str.equals("UserID")) {
								if (reader.peek() != JsonToken.NULL)
									obj.UserID = reader.nextInt();
								else {
									obj.UserID = 0;
									reader.skipValue();
								}
							} else if (str.equals("PushNotification")) {
								if (reader.peek() != JsonToken.NULL)
									obj.PushNotification = reader.nextBoolean();
								else {
									obj.PushNotification = false;
									reader.skipValue();
								}
							} else if (str.equals("Magazine")) {
								if (reader.peek() != JsonToken.NULL)
									obj.Magazine = reader.nextBoolean();
								else {
									obj.Magazine = false;
									reader.skipValue();
								}
							} else if (str.equals("Zikr")) {
								if (reader.peek() != JsonToken.NULL)
									obj.Zikr = reader.nextInt();
								else {
									obj.Zikr = 0;
									reader.skipValue();
								}
							} else if (str.equals("Reviews")) {
								if (reader.peek() != JsonToken.NULL)
									obj.Reviews = reader.nextInt();
								else {
									obj.Reviews = 0;
									reader.skipValue();
								}
							} else if (str.equals("FriendsMagazine")) {
								if (reader.peek() != JsonToken.NULL)
									obj.FriendsMagazine = reader.nextBoolean();
								else {
									obj.FriendsMagazine = false;
									reader.skipValue();
								}
							} else if (str.equals("FriendsZikr")) {
								if (reader.peek() != JsonToken.NULL)
									obj.FriendsZikr = reader.nextBoolean();
								else {
									obj.FriendsZikr = false;
									reader.skipValue();
								}
							} else if (str.equals("FriendsReview")) {
								if (reader.peek() != JsonToken.NULL)
									obj.FriendsReview = reader.nextBoolean();
								else {
									obj.FriendsReview = false;
									reader.skipValue();
								}
							} else if (str.equals("PrivateMsg")) {
								if (reader.peek() != JsonToken.NULL)
									obj.PrivateMsg = reader.nextBoolean();
								else {
									obj.PrivateMsg = false;
									reader.skipValue();
								}
							} else if (str.equals("FriendRequest")) {
								if (reader.peek() != JsonToken.NULL)
									obj.FriendRequest = reader.nextBoolean();
								else {
									obj.FriendRequest = false;
									reader.skipValue();
								}
							} else if (str.equals("ProfileView")) {
								if (reader.peek() != JsonToken.NULL)
									obj.ProfileView = reader.nextInt();
								else {
									obj.ProfileView = 0;
									reader.skipValue();
								}
							} else if (str.equals("SaveImg")) {
								if (reader.peek() != JsonToken.NULL)
									obj.SaveImg = reader.nextBoolean();
								else {
									obj.SaveImg = false;
									reader.skipValue();
								}
							} else if (str.equals("ReceiveMsg")) {
								if (reader.peek() != JsonToken.NULL)
									obj.ReceiveMsg = reader.nextInt();
								else {
									obj.ReceiveMsg = 0;
									reader.skipValue();
								}
							} // share
							else if (str.equals("FacebookShare")) {
								if (reader.peek() != JsonToken.NULL)
									obj.FacebookShare = reader.nextBoolean();
								else {
									obj.FacebookShare = false;
									reader.skipValue();
								}
							} else if (str.equals("TwitterShare")) {
								if (reader.peek() != JsonToken.NULL)
									obj.TwitterShare = reader.nextBoolean();
								else {
									obj.TwitterShare = false;
									reader.skipValue();
								}
							} else if (str.equals("TumblrShare")) {
								if (reader.peek() != JsonToken.NULL)
									obj.TumblrShare = reader.nextBoolean();
								else {
									obj.TumblrShare = false;
									reader.skipValue();
								}
							} else
								reader.skipValue();
						}
						// Closes Response so the outer loop can go on with the next top-level
						// name.
						reader.endObject();
					} else
						reader.skipValue();
				} else
					reader.skipValue();
			} else
			   reader.skipValue();
		}
		// After this the top-level object is fully consumed and the populated model is returned.
		reader.endObject();
		return obj;
	}
}
