/*
 * Reads one JSON object from the stream that ParseReader supplies and turns it into a single
 * GetImageCommentModel, returned in a one-element list. The top-level Status is read into the
 * model. The nested Response object is unpacked into the same model only if Status was already 1
 * when Response is reached. Unknown keys at both levels are skipped, and the reader is closed in a
 * finally block even when parsing throws.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.GetImageCommentModel;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class AddCommentParser extends ReadStream<GetImageCommentModel>{
	/**
	 * Rebuilt on every Reader call, and holds exactly one model on normal return.
	 */
	private ArrayList<GetImageCommentModel> arrayList;
	
	public AddCommentParser(String url,Context cntx) {
		super(url,cntx);
	}
	
	@Override
	public ArrayList<GetImageCommentModel> Reader() throws MalformedURLException, IOException {
		JsonReader jsonReader = ParseReader();
		try {
			arrayList=new ArrayList<GetImageCommentModel>();
			// One model collects both the envelope Status and the comment fields, so callers read
			// the outcome from this same object.
			GetImageCommentModel mymodel = new GetImageCommentModel();
		
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (name.equals("Status")) {
					mymodel.Status = jsonReader.nextInt();
				} 
				else if (mymodel.Status==1 && name.equals("Response")) {
					// A null Response is consumed with skipValue so the outer loop stays aligned
					// on the next key name.
					if(jsonReader.peek() != JsonToken.NULL){
						jsonReader.beginObject();
						while (jsonReader.hasNext()) {
							name = jsonReader.nextName();
							if(name.equals("ID")) {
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
			// Added whatever the Status is, so the list is never empty on normal return and
			// callers tell success apart by Status.
			arrayList.add(mymodel);
		
		} finally {
			if(jsonReader!=null){
				jsonReader.close();
			}
		}
		return arrayList;
	}
}
