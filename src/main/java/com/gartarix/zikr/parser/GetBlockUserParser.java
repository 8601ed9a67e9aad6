/*
 * Turns a top-level JSON array of user-profile objects into a list of GetBlockUserModel entries in
 * array order. Reader opens the array and calls getOneUserProfile once per element. That helper
 * consumes one whole object, so the loop can test hasNext for the next element. The reader is
 * closed in a finally block, so a malformed element still releases it before the exception
 * propagates. An empty array gives an empty list.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.GetBlockUserModel;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GetBlockUserParser extends ReadStream<GetBlockUserModel>{
	private ArrayList<GetBlockUserModel> arrayList;
	
	public GetBlockUserParser(String url,Context cntx) {
		super(url,cntx);
	}
	
	@Override
	public ArrayList<GetBlockUserModel> Reader() throws MalformedURLException, IOException {
		JsonReader jsonReader = ParseReader();
		try {
			arrayList=new ArrayList<GetBlockUserModel>();
			jsonReader.beginArray();
			while (jsonReader.hasNext()) {
				arrayList.add(getOneUserProfile(jsonReader));
			}
			jsonReader.endArray();
		
		} finally {
			if(jsonReader!=null){
				jsonReader.close();
			}
		}
		return arrayList;
	}
	
	/**
	 * Fills one model from the current object, copying the profile fields and the friend and
	 * request flags and skipping unrecognised keys.
	 */
	private GetBlockUserModel getOneUserProfile(JsonReader jsonReader)
			throws IOException {
		GetBlockUserModel mymodel = new GetBlockUserModel();

		// Parsing and copying data to mymodel object
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			if (name.equals("ID")) {
						mymodel.ID = jsonReader.nextInt();
			}
			else if(name.equals("FirstName")){
						mymodel.FirstName = jsonReader.nextString();
			}
			else if(name.equals("LastName")){
						mymodel.LastName = jsonReader.nextString();
			}
			else if (name.equals("Email")) {
						mymodel.Email = jsonReader.nextString();
			}
			else if(name.equals("IsActive")){
						mymodel.IsActive = jsonReader.nextBoolean();
			}
			else if(name.equals("IsFriendRequestSent")){
						mymodel.IsFriendRequestSent = jsonReader.nextBoolean();
			}
			else if(name.equals("IsFriendRequestReceived")){
						mymodel.IsFriendRequestReceived = jsonReader.nextBoolean();
			}
			else if(name.equals("IsFriend")){
						mymodel.IsFriend = jsonReader.nextBoolean();
			}
			else if (name.equals("Type")) {
						mymodel.Type = jsonReader.nextInt();
			}
			else if (name.equals("Gender")) {
						mymodel.Gender = jsonReader.nextString();
			}
			else if (name.equals("DOB")) {
				// DOB is the only field here that may be null; it becomes "" and the null is
				// consumed so the loop can read the next name.
				if(jsonReader.peek() != JsonToken.NULL)
						mymodel.DOB = jsonReader.nextString();
				else{
						mymodel.DOB = "";
						jsonReader.skipValue();
					}
			}
			else if (name.equals("PhotoPath")) {
						// Like every field above except DOB, PhotoPath must be a non-null string
						// in the reply, since it is read with nextString directly.
						mymodel.PhotoPath = jsonReader.nextString();
			}
			else
				jsonReader.skipValue();
		}

		jsonReader.endObject();

		return mymodel;
	}
}
