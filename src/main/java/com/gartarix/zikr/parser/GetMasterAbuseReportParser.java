/*
 * Parses a top-level JSON array of abuse report entries into GetMasterAbuseReport objects, each
 * keeping only its ID and Descript. Reader walks the array and hands each element to
 * getoneReportMessage.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;

import com.gartarix.zikr.model.GetMasterAbuseReport;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GetMasterAbuseReportParser extends
		ReadStream<GetMasterAbuseReport> {
	/**
	 * Public and replaced on each Reader call, so it holds the list from the most recent parse.
	 */
	public ArrayList<GetMasterAbuseReport> arrayList;

	public GetMasterAbuseReportParser(String gettedURL, Context context) {
		super(gettedURL, context);
	}

	@Override
	public ArrayList<GetMasterAbuseReport> Reader()
			throws MalformedURLException, IOException {
		JsonReader reader = ParseReader();
		arrayList = new ArrayList<GetMasterAbuseReport>();
		reader.beginArray();
		while (reader.hasNext()) {
			arrayList.add(getoneReportMessage(reader));
		}
		reader.endArray();
		if (reader != null) {
			reader.close();
		}
		return arrayList;
	}

	private GetMasterAbuseReport getoneReportMessage(JsonReader reader) throws IOException {
		GetMasterAbuseReport abuseReport = new GetMasterAbuseReport();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// For {"ID":3,"Descript":"Spam","Extra":1}, the result has ID 3 and Descript "Spam",
			// and Extra is skipped.
			if (name.equals("ID")) {
				abuseReport.ID = reader.nextInt();
			} 
			else if(name.equals("Descript")) {
				abuseReport.Descript = reader.nextString();
			}
			else {
				// Every other member is skipped, so only ID and Descript are filled.
				reader.skipValue();
			}
		}
		reader.endObject();
		return abuseReport;
	}

}
