/*
 * Reads one JSON object from the registration or user-check request into a CheckUserExistModel,
 * wrapped in a one-element list. Known keys are copied, a null Phone or DOB becomes "", and other
 * keys are skipped. The reader is closed in a finally block.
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

public class RegistrationParser extends ReadStream<CheckUserExistModel> {

	ArrayList<CheckUserExistModel> arrayList;

	public RegistrationParser(String myurl, Context context) {
		super(myurl, context);
	}

	/**
	 * Passes an extra form string to the ReadStream constructor; parsing is the same with either
	 * constructor.
	 */
	public RegistrationParser(String myurl, String form, Context context) {
		super(myurl, form, context);
	}

	@Override
	public ArrayList<CheckUserExistModel> Reader()
			throws MalformedURLException, IOException {
		// The model and list are built before ParseReader, so if opening the stream throws,
		// nothing is returned.
		CheckUserExistModel obj = new CheckUserExistModel();
		arrayList = new ArrayList<CheckUserExistModel>();
		JsonReader reader = ParseReader();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String str = reader.nextName();
				if (str.equals("ID"))
					obj.ID = reader.nextInt();
				else if (str.equals("FirstName"))
					obj.FirstName = reader.nextString();
				else if (str.equals("LastName"))
					obj.LastName = reader.nextString();
				else if (str.equals("Phone")) {
					// A JSON null is consumed with skipValue and replaced by "", so Phone is never
					// left pointing at a skipped value.
					if (reader.peek() != JsonToken.NULL)
						obj.Phone = reader.nextString();
					else {
						obj.Phone = "";
						reader.skipValue();
					}
				}

				else if (str.equals("Email"))
					obj.Email = reader.nextString();
				else if (str.equals("Type"))
					obj.Type = reader.nextInt();
				else if (str.equals("DOB")) {
					if (reader.peek() != JsonToken.NULL)
						obj.DOB = reader.nextString();
					else {
						obj.DOB = "";
						reader.skipValue();
					}
				}

				else if (str.equals("Gender"))
					obj.Gender = reader.nextString();
				else if (str.equals("FacebookID"))
					obj.FacebookID = reader.nextString();
				else if (str.equals("Status"))

					obj.Status = reader.nextInt();
				else if (str.equals("FacebookID"))
					obj.FacebookID = reader.nextString();
				else
					reader.skipValue();

			}
			// One model is added even when no key matched, keeping the model's defaults.
			arrayList.add(obj);
			reader.endObject();
		} finally {
			if (reader != null)
				reader.close();
		}

		return arrayList;
	}

}
