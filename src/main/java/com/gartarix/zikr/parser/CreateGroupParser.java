/*
 * Parses the reply to a group operation into a single GetUserGroup, returned in a one-element
 * list. Its fields sit at the top level beside Status, so there is no Response nesting and no
 * Status check. A null GroupName becomes "" and a null UserID becomes 0, and the reader is closed
 * in finally.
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

public class CreateGroupParser extends ReadStream<GetUserGroup>{
	private ArrayList<GetUserGroup> arrayList;
	
	public CreateGroupParser(String url,Context cntx) {
		super(url,cntx);
	}
	
	@Override
	public ArrayList<GetUserGroup> Reader() throws MalformedURLException, IOException {
		arrayList=new ArrayList<GetUserGroup>();
		JsonReader jsonReader = ParseReader();
		try {
			jsonReader.beginObject();
			// Created after beginObject; if the stream does not start with an object, beginObject
			// throws and no model is added.
			GetUserGroup mymodel = new GetUserGroup();
		
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (name.equals("Status")) {
					mymodel.Status = jsonReader.nextInt();
				} 
				else if(name.equals("GroupName")) {
					if(jsonReader.peek() != JsonToken.NULL)
						mymodel.GroupName = jsonReader.nextString();
					else{
						mymodel.GroupName = "";
						jsonReader.skipValue();
						}
				}
				else if(name.equals("UserID")) {
					if(jsonReader.peek() != JsonToken.NULL)
						mymodel.UserID = jsonReader.nextInt();
					else{
						mymodel.UserID = 0;
						jsonReader.skipValue();
						}
				}
				else if (name.equals("ID")) {
					// Unlike GroupName and UserID, ID has no null handling, so the reply must
					// carry it as a number.
					mymodel.ID = jsonReader.nextInt();
				}
				else
					jsonReader.skipValue();
			}
			arrayList.add(mymodel);
			jsonReader.endObject();
		
		} finally {
			if(jsonReader!=null){
				jsonReader.close();
			}
		}
		return arrayList;
	}
}
