/*
 * Reads a top-level JSON array of conversation objects into a list of GetAllConversationList
 * models, one per array element and in array order. Reader walks the array and passes each element
 * to getOneConversation. That helper consumes exactly one object from beginObject to endObject, so
 * the next hasNext sees the following element. An empty array yields an empty list, and no Status
 * envelope is expected.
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

public class GetAllConversationListParser extends ReadStream<GetAllConversationList>{
	private ArrayList<GetAllConversationList> arrayList;
	
	public GetAllConversationListParser(String url,Context cntx) {
		super(url,cntx);
	}
	
	@Override
	public ArrayList<GetAllConversationList> Reader() throws MalformedURLException, IOException {
		JsonReader jsonReader = ParseReader();
		arrayList=new ArrayList<GetAllConversationList>();
		
		jsonReader.beginArray();
		while (jsonReader.hasNext()) {
			// getOneConversation must leave the reader just past the object's closing brace, or
			// this loop falls out of step with the array.
			arrayList.add(getOneConversation(jsonReader));
		}
		jsonReader.endArray();
		
		if(jsonReader!=null){
			jsonReader.close();
		}
		return arrayList;
	}
	
	/**
	 * Copies the known keys of one object into a fresh model and skips the rest, nested values
	 * included.
	 */
	private GetAllConversationList getOneConversation(JsonReader jsonReader)
			throws IOException {
		GetAllConversationList mymodel = new GetAllConversationList();

		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			if (name.equals("ConversationID")) {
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
				// ModCreateDate is the only field here that tolerates null; it is stored as ""
				// after the null token is consumed.
				if(jsonReader.peek() != JsonToken.NULL)
					mymodel.ModCreateDate = jsonReader.nextString();
				else{
					mymodel.ModCreateDate = "";
					jsonReader.skipValue();
					}
			}
			else if(name.equals("IsFriend")) {
				// The other fields are read with typed calls, so each must arrive with the
				// matching JSON type; for example, IsFriend must be true or false.
				mymodel.IsFriend = jsonReader.nextBoolean();
			}
			else if(name.equals("ReceivedMessage")) {
				mymodel.ReceivedMessage = jsonReader.nextInt();
			}
			else
				jsonReader.skipValue();
		}

		jsonReader.endObject();
		
		return mymodel;
	}
}
