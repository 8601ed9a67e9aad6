/*
 * Turns one JSON object from the stream that ReadStream opens for the given URL into a single
 * GetUserProfileModel, returned as a one-element list. Reader walks the object name by name,
 * copying known keys into the model and skipping unknown ones. It closes the reader in a finally
 * block whether parsing succeeds or throws. A null Gender, Phone, DOB, Bio or ProfileLink becomes
 * an empty string and a null IsBlock becomes false. The other keys are read directly, so a JSON
 * null there makes JsonReader throw.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.GetUserProfileModel;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

/****************************************************************************
 * @name GetUserProfileParser
 * @category Parser
 * @Description This class used for parsing of user detailed profile details
 * 
 *****************************************************************************/

public class GetUserProfileParser extends ReadStream<GetUserProfileModel> {

	// Member variable declaration
	private ArrayList<GetUserProfileModel> arrayList;

	/*********************************************************************
	 * Constructor to initialize the value
	 * 
	 * @param myurl
	 *            - URL from which the data stream is fetched
	 *********************************************************************/
	public GetUserProfileParser(String myurl, Context context) {
		super(myurl, context);
	}

	/*********************************************************************
	 * Function to find the keys and values according to keywords
	 * 
	 * @return object ArrayList<GetUserProfileModel> -- the parsed user profile
	 * @throws MalformedURLException, IOException
	 *********************************************************************/
	@Override
	public ArrayList<GetUserProfileModel> Reader() throws MalformedURLException,
			IOException {
		// ParseReader is called before the try, so if it throws there is no reader to close and
		// the exception goes straight to the caller.
		JsonReader reader = ParseReader();
		try {
			// The list is recreated on every call, so a second Reader call does not return the
			// previous profile.
			arrayList = new ArrayList<GetUserProfileModel>();
			GetUserProfileModel obj = new GetUserProfileModel();
			// The response must be a single top-level object; an array or any other token makes
			// beginObject throw.
			reader.beginObject();
			while (reader.hasNext()) {

				String str = reader.nextName();
				if (str.equals("ID")) {
					obj.ID = reader.nextInt();
				} else if (str.equals("FirstName")) {
					obj.FirstName = reader.nextString();
				} else if (str.equals("LastName")) {
					obj.LastName = reader.nextString();
				} else if (str.equals("Email")) {
					obj.Email = reader.nextString();
				} else if (str.equals("IsActive")) {
					obj.IsActive = reader.nextBoolean();
				} else if (str.equals("Gender")) {
					// A JSON null is consumed with skipValue so the reader moves past it, and the
					// field gets "" instead, for example "Gender": null gives Gender "".
					if (reader.peek() != JsonToken.NULL)
						obj.Gender = reader.nextString();
					else {
						obj.Gender = "";
						reader.skipValue();
					}
				} else if (str.equals("IsBlock")) {
					if (reader.peek() != JsonToken.NULL)
						obj.IsBlock = reader.nextBoolean();
					else {
						obj.IsBlock = false;
						reader.skipValue();
					}
				} else if (str.equals("Phone")) {
					if (reader.peek() != JsonToken.NULL)
						obj.Phone = reader.nextString();
					else {
						obj.Phone = "";
						reader.skipValue();
					}
				} else if (str.equals("IsFriendRequestSent")) {
					obj.IsFriendRequestSent = reader.nextBoolean();
				} else if (str.equals("IsFriendRequestReceived")) {
					obj.IsFriendRequestReceived = reader.nextBoolean();
				} else if (str.equals("IsFriend")) {
					obj.IsFriend = reader.nextBoolean();
				} else if (str.equals("Type")) {
					obj.Type = reader.nextInt();
				} else if (str.equals("DOB")) {
					if (reader.peek() != JsonToken.NULL)
						obj.DOB = reader.nextString();
					else {
						obj.DOB = "";
						reader.skipValue();
					}
				} else if (str.equals("ProfileViewble")) {
					obj.ProfileViewble = reader.nextInt();
				} else if (str.equals("ReceivePrivateMsg")) {
					obj.ReceivePrivateMsg = reader.nextInt();
				} else if (str.equals("PhotoPath")) {
					obj.PhotoPath = reader.nextString();
				} else if (str.equals("Bio")) {
					if (reader.peek() != JsonToken.NULL)
						obj.Bio = reader.nextString();
					else {
						obj.Bio = "";
						reader.skipValue();
					}
				} else if (str.equals("ProfileLink")) {
					if (reader.peek() != JsonToken.NULL)
						obj.ProfileLink = reader.nextString();
					else {
						obj.ProfileLink = "";
						reader.skipValue();
					}
				} else {
					// Names not matched above are skipped along with their whole value, nested
					// objects included, so extra keys from the server do not break parsing.
					reader.skipValue();
				}
			}

			// Exactly one model is added, even for an empty object, in which case it keeps
			// whatever defaults the model declares.
			arrayList.add(obj);
			reader.endObject();
		} finally {
			// Closing in finally releases the reader both on normal return and when parsing
			// throws.
			if (reader != null) {
				reader.close();
			}
		}

		return arrayList;
	}
}
