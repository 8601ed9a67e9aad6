/*
 * Parses a single-object reply into one GetAllConversationList entry, returned in a one-element
 * list. The Status field gates the nested Response object: its conversation fields are copied only
 * if Status was already read as 1. Keys outside the handled set are skipped at both levels, and
 * the reader is closed in finally.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.GetAllConversationList;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class AddConversionMessage extends ReadStream<GetAllConversationList>{
	private ArrayList<GetAllConversationList> arrayList;
	
	public AddConversionMessage(String url,Context cntx) {
		super(url,cntx);
	}
	
	@Override
	public ArrayList<GetAllConversationList> Reader() throws MalformedURLException, IOException {
		JsonReader jsonReader = ParseReader();
		try {
			arrayList=new ArrayList<GetAllConversationList>();
			// A single holder for both the envelope Status and the conversation fields.
			GetAllConversationList mymodel = new GetAllConversationList();
		
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (name.equals("Status")) {
					mymodel.Status = jsonReader.nextInt();
				} 
				else if (mymodel.Status==1 && name.equals("Response")) {
					if(jsonReader.peek() != JsonToken.NULL){
						jsonReader.beginObject();
						while (jsonReader.hasNext()) {
							name = jsonReader.nextName();
							if(name.equals("ConversationID")) {
								mymodel.ConversationID = jsonReader.nextInt();
							} 
							else if(name.equals("UserID")) {
								mymodel.UserID = jsonReader.nextInt();
							}
							else if(name.equals("FirstName")) {
								mymodel.FirstName = jsonReader.nextString();
							}
							else if(name.equals("LastName")) {
								mymodel.LastName = jsonReader.nextString();
							}
							else if(name.equals("PhotoPath")) {
								mymodel.PhotoPath = jsonReader.nextString();
							}
							else if(name.equals("Msg")) {
								mymodel.Msg = jsonReader.nextString();
							}
							else if(name.equals("UnreadCount")) {
								mymodel.UnreadCount = jsonReader.nextInt();
							}
							else if(name.equals("ModCreateDate")) {
								// A null ModCreateDate is stored as an empty string. The null
								// token must still be consumed with skipValue, or the next
								// nextName call would find a value instead of a name.
								if(jsonReader.peek() != JsonToken.NULL)
									mymodel.ModCreateDate = jsonReader.nextString();
								else{
									mymodel.ModCreateDate = "";
									jsonReader.skipValue();
									}
							}else
								jsonReader.skipValue();
						}
						jsonReader.endObject();
					}else
						jsonReader.skipValue();
				}
				else
					jsonReader.skipValue();
			}
			jsonReader.endObject();
			// Added regardless of Status, so a reply with Status other than 1 yields one model
			// with only Status set.
			arrayList.add(mymodel);
		
		} finally {
			if(jsonReader!=null){
				jsonReader.close();
			}
		}
		return arrayList;
	}
}
