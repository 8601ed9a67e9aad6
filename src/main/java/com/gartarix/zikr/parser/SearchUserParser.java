/*
 * Parses a user search response into a list of SearchUserModel. Reader opens the outer object and
 * lets checkStausResponse decide whether a result array follows. It reads each array item with
 * getOneUser, then closes the object and the reader. If the check returns false, the list comes
 * back empty.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.SearchUserModel;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class SearchUserParser extends ReadStream<SearchUserModel> {

	private ArrayList<SearchUserModel> arrayList;

	public SearchUserParser(String myurl, Context context) {
		super(myurl, context);
	}

	@Override
	public ArrayList<SearchUserModel> Reader() throws MalformedURLException,
			IOException {

		JsonReader reader = ParseReader();

		try {
			arrayList = new ArrayList<SearchUserModel>();

			reader.beginObject();
			// When checkStausResponse returns true, the next token must start an array, because
			// beginArray is called right after; when false, no users are read.
			if (checkStausResponse(reader)) {
				reader.beginArray();
				while (reader.hasNext()) {
					arrayList.add(getOneUser(reader));
				}
				reader.endArray();
			}

			// endObject requires the outer object to have no names left, so every outer name must
			// already be consumed by this point.
			reader.endObject();

		} finally {
			if (reader != null)
				reader.close();
		}

		return arrayList;

	}

	private SearchUserModel getOneUser(final JsonReader reader)
			throws IOException {
		SearchUserModel obj = new SearchUserModel();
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
			} else if (str.equals("Type")) {
				obj.Type = reader.nextInt();
			} else if (str.equals("IsFriendRequestSent")) {
				obj.IsFriendRequestSent = reader.nextBoolean();
			} else if (str.equals("IsFriendRequestReceived")) {
				obj.IsFriendRequestReceived = reader.nextBoolean();
			} else if (str.equals("IsFriend")) {
				obj.IsFriend = reader.nextBoolean();
			} else if (str.equals("PhotoPath")) {
				obj.PhotoPath = reader.nextString();
			} else if (str.equals("ProfileViewble")) {
				// Only ProfileViewble accepts null, as 0; the other fields are read directly, and
				// a null there makes JsonReader throw.
				if (reader.peek() != JsonToken.NULL)
					obj.ProfileViewble = reader.nextInt();
				else {
					obj.ProfileViewble = 0;
					reader.skipValue();
				}
			} else {
				reader.skipValue();
			}
		}
		// Leaves the reader at the next array element or the array end, which the hasNext loop in
		// Reader relies on.
		reader.endObject();
		return obj;
	}
}
