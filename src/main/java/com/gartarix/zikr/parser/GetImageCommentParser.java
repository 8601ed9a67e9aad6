/*
 * Parses a top-level JSON array of comment objects into a list of GetImageCommentModel, one per
 * element in order. Reader drives the array, and getOneComment consumes each object whole, copying
 * its IDs, text, name and photo fields, flags and dates. It reads the same fields as
 * AddCommentParser, but straight from array elements with no Status or Response wrapper. An empty
 * array returns an empty list.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;

import com.gartarix.zikr.model.GetImageCommentModel;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GetImageCommentParser extends ReadStream<GetImageCommentModel>{
	private ArrayList<GetImageCommentModel> arrayList;
	
	public GetImageCommentParser(String url,Context cntx) {
		super(url,cntx);
	}
	
	@Override
	public ArrayList<GetImageCommentModel> Reader() throws MalformedURLException, IOException {
		JsonReader jsonReader = ParseReader();
		arrayList=new ArrayList<GetImageCommentModel>();
		
		jsonReader.beginArray();
		while (jsonReader.hasNext()) {
			// Each call must end just after the object's closing brace, so that hasNext then sees
			// the next element or the end of the array.
			arrayList.add(getOneComment(jsonReader));
		}
		jsonReader.endArray();
		
		if(jsonReader!=null){
			jsonReader.close();
		}
		return arrayList;
	}
	
	/**
	 * Reads one object into a fresh model. None of its fields tolerates null, so each key present
	 * must hold a value of the matching JSON type.
	 */
	private GetImageCommentModel getOneComment(JsonReader jsonReader)
			throws IOException {
		GetImageCommentModel mymodel = new GetImageCommentModel();

		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			if (name.equals("ID")) {
				mymodel.ID = jsonReader.nextInt();
			} 
			else if(name.equals("UserID")) {
				mymodel.UserID = jsonReader.nextInt();
			}
			else if(name.equals("ImgGalleryID")) {
				mymodel.ImgGalleryID = jsonReader.nextInt();
			}
			else if(name.equals("Descipt")) {
				mymodel.Descipt = jsonReader.nextString();
			}
			else if(name.equals("IsActive")) {
				mymodel.IsActive = jsonReader.nextBoolean();
			}
			else if(name.equals("IsDeleted")) {
				mymodel.IsDeleted = jsonReader.nextBoolean();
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
			else if(name.equals("OwnerID")) {
				mymodel.OwnerID = jsonReader.nextInt();
			}
			else if(name.equals("IsDeletable")) {
				mymodel.IsDeletable = jsonReader.nextBoolean();
			}
			else if(name.equals("CreateDate")) {
				mymodel.CreateDate = jsonReader.nextString();
			}
			else if(name.equals("strCreateDate")) {
				mymodel.strCreateDate = jsonReader.nextString();
			}
			
			else
				jsonReader.skipValue();
		}

		// hasNext turned false at the closing brace; endObject consumes it so the caller's loop
		// resumes at array level.
		jsonReader.endObject();
		
		return mymodel;
	}

}
