/*
 * Reads a Status/Response envelope whose Response is an array of user objects, producing one
 * GetAllUsersByID per element in array order. Status is kept in a local variable and must already
 * be 1 when Response is reached. Otherwise Response is skipped and an empty list is returned. A
 * null Response is likewise skipped, also giving an empty list.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.GetAllUsersByID;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GetAlluserIDsParser extends ReadStream<GetAllUsersByID>{
	private ArrayList<GetAllUsersByID> arrayList;
	
	public GetAlluserIDsParser(String url,Context cntx) {
		super(url,cntx);
	}
	
	@Override
	public ArrayList<GetAllUsersByID> Reader() throws MalformedURLException, IOException {
		JsonReader jsonReader = ParseReader();
		arrayList=new ArrayList<GetAllUsersByID>();
		
		// Starts at 0, so a reply that lacks Status, or places it after Response, leaves the
		// Response array unread.
		int status = 0;
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			if (name.equals("Status")) {
				status = jsonReader.nextInt();
			} 
			
			else if (status==1 && name.equals("Response")) {
				if(jsonReader.peek() != JsonToken.NULL){
					jsonReader.beginArray();
					while (jsonReader.hasNext()) {
						jsonReader.beginObject();
						// A fresh model for each array element; only ID, FirstName, LastName and
						// PhotoPath are copied, and any other keys are skipped.
						GetAllUsersByID mymodel = new GetAllUsersByID();
							while (jsonReader.hasNext()) {
								name = jsonReader.nextName();
								if(name.equals("ID")) {
									mymodel.ID = jsonReader.nextInt();
								} 
								else if(name.equals("FirstName")) {
									mymodel.FirstName = jsonReader.nextString();
								}
								else if(name.equals("LastName")) {
									mymodel.LastName = jsonReader.nextString();
								}
								else if(name.equals("PhotoPath")) {
									mymodel.PhotoPath = jsonReader.nextString();
								}else
									jsonReader.skipValue();
							}
							// Each element is appended in array order once its keys are exhausted.
							arrayList.add(mymodel);
						jsonReader.endObject();
					}
					jsonReader.endArray();
				}else
					jsonReader.skipValue();
			}
			else
				jsonReader.skipValue();
		}
		jsonReader.endObject();
		
		if(jsonReader!=null){
			jsonReader.close();
		}
		return arrayList;
	}
}
