/*
 * Parses a status-wrapped object whose payload is an array of groups into GetUserGroup entries.
 * Reader opens the outer object, runs the inherited status check, then calls getOneGroup once per
 * array element. The try/finally around the whole walk closes the reader whether parsing finishes
 * or throws.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.GetUserGroup;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GetUserGroupListParser extends ReadStream<GetUserGroup> {
	ArrayList<GetUserGroup> arrayList; 
	public GetUserGroupListParser(String gettedURL, Context context) {
		super(gettedURL, context);
	}

	@Override
	public ArrayList<GetUserGroup> Reader() throws MalformedURLException,
			IOException {
		JsonReader reader = ParseReader();
		try {
			arrayList = new ArrayList<GetUserGroup>();
			reader.beginObject();
			// A false status leaves the list empty, and endObject still runs on the outer object.
			if (checkStausResponse(reader)) {
				reader.beginArray();
				while (reader.hasNext()) {
					arrayList.add(getOneGroup(reader));
				}
				reader.endArray();
			}
			reader.endObject();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return arrayList;
	}

	
	private GetUserGroup  getOneGroup(JsonReader reader) throws IOException
	{
		GetUserGroup getUserGroup = new GetUserGroup();
		reader.beginObject();
		while(reader.hasNext())
		{ 
			String name = reader.nextName();
			if(name.equals("ID"))
	    	{
				getUserGroup.ID = reader.nextInt();
	    	}
	    	else if(name.equals("GroupName"))
	    	{
	    		getUserGroup.GroupName = reader.nextString();
	    	}
	    	else if(name.equals("UserID"))
	    	{
	    		getUserGroup.UserID = reader.nextInt();
	    	}
	    	else if(name.equals("Status"))
	    	{
	    		// A JSON null Status is stored as 0 and the null is consumed, so a group with a
	    		// null status reads the same as one with status 0.
	    		if(reader.peek()!= JsonToken.NULL)
	    		{
	    			getUserGroup.Status = reader.nextInt();
	    		}
	    		else
	    		{
	    			getUserGroup.Status =0;
	    			reader.skipValue();
	    		}
	    	}
			else
	    	{
	    		// Skipping unknown members keeps the reader positioned at the next name, so the
	    		// loop stays aligned.
	    		reader.skipValue();
	    	}		
		}
		reader.endObject();
		return getUserGroup;
	}
}
