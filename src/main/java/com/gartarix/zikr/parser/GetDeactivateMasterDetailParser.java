/*
 * Reads an object envelope and, when checkStausResponse returns true, an array of items inside it.
 * Each item is mapped to a GetMasterAbuseReport holding an ID and a Descript. When the check
 * returns false, no array is read and the list stays empty.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;

import com.gartarix.zikr.model.GetMasterAbuseReport;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GetDeactivateMasterDetailParser extends ReadStream<GetMasterAbuseReport>{
	/**
	 * Public and reassigned on every Reader call, so after a call it holds the same list that
	 * Reader returned.
	 */
	public ArrayList<GetMasterAbuseReport> arrayList;
	public GetDeactivateMasterDetailParser(String url, Context cntx) {
		super(url, cntx);
	}

	@Override
	public ArrayList<GetMasterAbuseReport> Reader() throws MalformedURLException, IOException {
		JsonReader jsonReader = ParseReader();
		arrayList=new ArrayList<GetMasterAbuseReport>();
		
		jsonReader.beginObject();
		// When this returns true, the reader must sit at the start of an array, because beginArray
		// follows at once. When it returns false, the reader must be left where endObject can
		// close the outer object.
		if(checkStausResponse(jsonReader)){
			jsonReader.beginArray();
			while(jsonReader.hasNext()){
				arrayList.add(getoneReportMessage(jsonReader));
			}
			jsonReader.endArray();
		}
		jsonReader.endObject();

		if (jsonReader != null) {
			jsonReader.close();
		}
		return arrayList;
		
	}
	/**
	 * Consumes one object and keeps only ID and Descript; any other key is skipped as a whole
	 * value.
	 */
	private GetMasterAbuseReport getoneReportMessage(JsonReader jsonReader)
			throws IOException {
		GetMasterAbuseReport mymodel = new GetMasterAbuseReport();

		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			if (name.equals("ID")) {
				mymodel.ID = jsonReader.nextInt();
			} 
			else if(name.equals("Descript")){
				mymodel.Descript = jsonReader.nextString();
			} 
			
			else {
				jsonReader.skipValue();
			}

		}
		jsonReader.endObject();

		return mymodel;
	}
}
