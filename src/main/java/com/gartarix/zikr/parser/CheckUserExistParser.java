/*
 * Reads one flat JSON object about a user lookup into a CheckUserExistModel and returns it in a
 * single-element list. No Status gate applies: every recognised key is read wherever it appears in
 * the object. Each handled field tolerates null and stores 0, an empty string or false in its
 * place, so callers get no null for these keys from the reply.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.CheckUserExistModel;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class CheckUserExistParser extends ReadStream<CheckUserExistModel>{
	ArrayList<CheckUserExistModel> arrayList;

	public CheckUserExistParser(String url,Context cntx) {
		super(url,cntx);
	}

	/**
	 * Passes the extra form argument through to ReadStream along with the URL and context.
	 */
	public CheckUserExistParser(String url,String form,Context cntx) {
		super(url,form,cntx);
	}

	@Override
	public ArrayList<CheckUserExistModel> Reader() throws MalformedURLException, IOException {
		CheckUserExistModel checkUserModel = new CheckUserExistModel();
		arrayList=new ArrayList<CheckUserExistModel>();
		JsonReader jsonReader = ParseReader();

		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String Name = jsonReader.nextName();
			if (Name.equals("ID")){

				// peek comes before nextInt because nextInt cannot read a null token; in the null
				// case skipValue consumes it and ID is set to 0.
				if(jsonReader.peek() != JsonToken.NULL){
					checkUserModel.ID = jsonReader.nextInt();
				}else{
					checkUserModel.ID = 0;
					jsonReader.skipValue();
				}

			}
			else if (Name.equals("Status")){

				if(jsonReader.peek() != JsonToken.NULL){
					checkUserModel.Status = jsonReader.nextInt();
				}else{
					checkUserModel.Status = 0;
					jsonReader.skipValue();
				}

			}

			else if (Name.equals("Email")){

				if(jsonReader.peek() != JsonToken.NULL){
					checkUserModel.Email = jsonReader.nextString();
				}else{
					checkUserModel.Email = "";
					jsonReader.skipValue();
				}

			}
			else if (Name.equals("IsDeleted")){

				if(jsonReader.peek() != JsonToken.NULL){
					checkUserModel.IsDeleted = jsonReader.nextBoolean();
				}else{
					checkUserModel.IsDeleted = false;
					jsonReader.skipValue();
				}

			}

			else if (Name.equals("IsActive")){

				if(jsonReader.peek() != JsonToken.NULL){
					checkUserModel.IsActive = jsonReader.nextBoolean();
				}else{
					checkUserModel.IsActive = false;
					jsonReader.skipValue();
				}
			}

			else if (Name.equals("FacebookID")){

				if(jsonReader.peek() != JsonToken.NULL){
					checkUserModel.FacebookID = jsonReader.nextString();
				}else{
					checkUserModel.FacebookID = "";
					jsonReader.skipValue();
				}
			}
			else
				jsonReader.skipValue();
		}
		// Exactly one model is produced per call; keys that are missing from the reply leave the
		// model's initial values in place.
		arrayList.add(checkUserModel);
		jsonReader.endObject();
		if(jsonReader!=null){
			jsonReader.close();
		}
		return arrayList;
	}
}
