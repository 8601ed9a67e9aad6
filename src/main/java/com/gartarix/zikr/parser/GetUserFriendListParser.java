/*
 * Parses a status-wrapped object whose payload is an array of friends into GetUserFriend entries
 * holding an ID, names and a photo path. Reader opens the outer object. Only if the inherited
 * checkStausResponse returns true does it read the array, calling getOneFriend per element; a
 * failed check yields an empty list.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;

import com.gartarix.zikr.model.GetUserFriend;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GetUserFriendListParser extends ReadStream<GetUserFriend> {
	ArrayList<GetUserFriend> arrayList; 
	public GetUserFriendListParser(String gettedURL, Context context) {
		super(gettedURL, context);
	}

	@Override
	public ArrayList<GetUserFriend> Reader() throws MalformedURLException,
			IOException {
		JsonReader reader = ParseReader();
		arrayList = new ArrayList<GetUserFriend>();
		reader.beginObject();
		if (checkStausResponse(reader)) {
			// Expects the next value, after whatever the status check consumed, to be the friend
			// array.
			reader.beginArray();
			while (reader.hasNext()) {
				arrayList.add(getOneFriend(reader));
			}
			reader.endArray();
		}
		reader.endObject();
		if (reader != null) {
			reader.close();
		}
		return arrayList;
	}

	
	/**
	 * Fills one GetUserFriend from the current object and skips keys other than ID, FirstName,
	 * PhotoPath and LastName. For example, {"ID":7,"FirstName":"A","Age":3} gives ID 7 and
	 * FirstName "A", and Age is ignored.
	 */
	private GetUserFriend  getOneFriend(JsonReader reader) throws IOException
	{
		GetUserFriend getUserFriend = new GetUserFriend();
		reader.beginObject();
		while(reader.hasNext())
		{ 
			String name = reader.nextName();
			if(name.equals("ID"))
	    	{
				getUserFriend.ID = reader.nextInt();
	    	}
	    	else if(name.equals("FirstName"))
	    	{
	    		getUserFriend.FirstName = reader.nextString();
	    	}
	    	else if(name.equals("PhotoPath"))
	    	{
	    		getUserFriend.PhotoPath = reader.nextString();
	    	}
	    	else if(name.equals("LastName"))
	    	{
	    		getUserFriend.LastName = reader.nextString();
	    	}
			else
	    	{
	    		reader.skipValue();
	    	}		
		}
		reader.endObject();
		return getUserFriend;
	}
}
