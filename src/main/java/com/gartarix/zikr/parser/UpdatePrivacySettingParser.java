/*
 * Turns a JSON reply into a list of UpdatePrivacySettingModel objects. Reader opens the stream
 * through ParseReader and expects a top-level array. It hands each element to
 * getUpdatePrivacySetting, which walks one object key by key and copies the keys it knows into the
 * model's int or boolean fields. A JSON null becomes 0 or false, and unknown keys are skipped, so
 * extra fields in the reply do not stop parsing. The list lives in a field that each Reader call
 * replaces.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.UpdatePrivacySettingModel;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class UpdatePrivacySettingParser extends ReadStream<UpdatePrivacySettingModel>{
	/**
	 * Replaced by a fresh list on every Reader call; the list returned to the caller is this same
	 * object.
	 */
	private ArrayList<UpdatePrivacySettingModel> arrayList;
	public UpdatePrivacySettingParser(String url, Context mContext) {
		super(url, mContext);
	}

	/**
	 * The reply must start with '[', or beginArray throws on an object or scalar at top level. An
	 * empty array gives an empty list, not null.
	 */
	@Override
	public ArrayList<UpdatePrivacySettingModel> Reader() throws MalformedURLException, IOException {
		JsonReader reader = ParseReader();
		
		try {
			arrayList =new ArrayList<UpdatePrivacySettingModel>();
			reader.beginArray();
			while (reader.hasNext()) {
				arrayList.add(getUpdatePrivacySetting(reader));
			}
			reader.endArray();
		} finally {
			// The finally block closes the reader whether parsing ends normally or throws. On a
			// malformed element the exception still propagates, so no partial list is returned.
			if(reader!=null) reader.close();
		}
		return arrayList;
	}

	/**
	 * Consumes exactly one object, from '{' to '}', and leaves the reader on the next array
	 * element. Keys are matched case-sensitively. A key that appears twice keeps its last value,
	 * and a key that never appears leaves the field as the model's constructor set it.
	 */
	private UpdatePrivacySettingModel getUpdatePrivacySetting(JsonReader reader)
			throws IOException {
		UpdatePrivacySettingModel updatePrivacySettingModel=new UpdatePrivacySettingModel();
		reader.beginObject();
		while(reader.hasNext())
		{
			String tag=reader.nextName();
			
			if(tag.equals("ID"))
			{
				// A null token must be consumed with skipValue. If it were left in place, the next
				// nextName call would fail because the reader would still sit on that value.
				// Example: "ID": null stores 0.
				if (reader.peek() != JsonToken.NULL) {
					// nextInt also accepts a numeric string such as "12". It throws on a fraction
					// like 1.5 or on non-numeric text, and that aborts the whole Reader call.
					updatePrivacySettingModel.ID = reader.nextInt();
				} else {
					updatePrivacySettingModel.ID = 0;
					reader.skipValue();
				}
			}
			else if(tag.equals("UserID"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.UserID = reader.nextInt();
				} else {
					updatePrivacySettingModel.UserID = 0;
					reader.skipValue();
				}
			}
			
			else if(tag.equals("ReceiverID"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.PushNotification = reader.nextBoolean();
				} else {
					updatePrivacySettingModel.PushNotification = false;
					reader.skipValue();
				}
			}
			else if(tag.equals("Magazine"))
			{
				if (reader.peek() != JsonToken.NULL) {
					// nextBoolean accepts only the JSON literals true and false; a quoted "true"
					// or the number 1 makes it throw.
					updatePrivacySettingModel.Magazine = reader.nextBoolean();
				} else {
					updatePrivacySettingModel.Magazine = false;
					reader.skipValue();
				}
			}
			
			else if(tag.equals("Zikr"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.Zikr = reader.nextInt();
				} else {
					updatePrivacySettingModel.Zikr = 0;
					reader.skipValue();
				}
			}
			else if(tag.equals("Reviews"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.Reviews = reader.nextInt();
				} else {
					updatePrivacySettingModel.Reviews = 0;
					reader.skipValue();
				}
			}
			else if(tag.equals("FriendsMagazine"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.FriendsMagazine = reader.nextBoolean();
				} else {
					updatePrivacySettingModel.FriendsMagazine = false;
					reader.skipValue();
				}
			}
			else if(tag.equals("FriendsZikr"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.FriendsZikr = reader.nextBoolean();
				} else {
					updatePrivacySettingModel.FriendsZikr = false;
					reader.skipValue();
				}
			}
			else if(tag.equals("FriendsReview"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.FriendsReview = reader.nextBoolean();
				} else {
					updatePrivacySettingModel.FriendsReview = false;
					reader.skipValue();
				}
			}
			else if(tag.equals("PrivateMsg"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.PrivateMsg = reader.nextBoolean();
				} else {
					updatePrivacySettingModel.PrivateMsg = false;
					reader.skipValue();
				}
			}
			else if(tag.equals("FriendRequest"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.FriendRequest = reader.nextBoolean();
				} else {
					updatePrivacySettingModel.FriendRequest = false;
					reader.skipValue();
				}
			}
			else if(tag.equals("ProfileView"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.ProfileView = reader.nextInt();
				} else {
					updatePrivacySettingModel.ProfileView = 0;
					reader.skipValue();
				}
			}
			else if(tag.equals("SaveImg"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.SaveImg = reader.nextBoolean();
				} else {
					updatePrivacySettingModel.SaveImg = false;
					reader.skipValue();
				}
			}
			else if(tag.equals("ReceiveMsg"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.ReceiveMsg = reader.nextInt();
				} else {
					updatePrivacySettingModel.ReceiveMsg = 0;
					reader.skipValue();
				}
			}
			else if(tag.equals("FacebookShare"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.FacebookShare = reader.nextBoolean();
				} else {
					updatePrivacySettingModel.FacebookShare = false;
					reader.skipValue();
				}
			}
			else if(tag.equals("TwitterShare"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.TwitterShare = reader.nextBoolean();
				} else {
					updatePrivacySettingModel.TwitterShare = false;
					reader.skipValue();
				}
			}
			else if(tag.equals("TumblrShare"))
			{
				if (reader.peek() != JsonToken.NULL) {
					updatePrivacySettingModel.TumblrShare = reader.nextBoolean();
				} else {
					updatePrivacySettingModel.TumblrShare = false;
					reader.skipValue();
				}
			}
			else
			{
				// The value of any unmatched key is skipped, including whole nested objects or
				// arrays, so the reader stays aligned on the next name.
				reader.skipValue();
			}
		}
		// Succeeds only once every key of the object has been consumed by one of the branches
		// above.
		reader.endObject();
		return updatePrivacySettingModel;
	}

}
