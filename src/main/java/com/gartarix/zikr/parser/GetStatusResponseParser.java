/*
 * Reads a single JSON object holding a Status code and a Response text into one
 * GetStatusResponseModel, then returns it wrapped in a list. When parsing succeeds, the list has
 * exactly one element, even if the object has none of the expected keys.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.GetStatusResponseModel;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.util.ArrayList;

public class GetStatusResponseParser extends ReadStream<GetStatusResponseModel> {

	private ArrayList<GetStatusResponseModel> arrayList;
	
	public GetStatusResponseParser(String gettedURL, Context context) {
		super(gettedURL, context);
	}
	@Override
	public ArrayList<GetStatusResponseModel> Reader() throws IOException {
		JsonReader reader = ParseReader();
		arrayList = new ArrayList<GetStatusResponseModel>();
		reader.beginObject();
		// Created before the loop, so missing keys leave the model's initial values; an empty
		// object {} still yields one model.
		GetStatusResponseModel response = new GetStatusResponseModel();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("Status")) {
				response.Status = reader.nextInt();
			} else if (name.equals("Response")) {
				// A JSON null Response is stored as an empty string, so callers see "" rather than
				// null in that case.
				if(reader.peek()!= JsonToken.NULL)
				{
					response.Response = reader.nextString();
				}
				else
				{
					response.Response = "";
					reader.skipValue();
				}
			} else {
				reader.skipValue();
			}
		}
		// Added before endObject; this is the list's only element.
		arrayList.add(response);
		reader.endObject();
		if (reader != null) {
			reader.close();
		}
		return arrayList;
	}

}
