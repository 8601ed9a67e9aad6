/*
 * Parses a JSON array of lobby image entries into a list of GetAllLobbyImagesModel, one element
 * per array item in the same order. Reader opens the array and calls getOneLobbyImage for each
 * object. That method copies known keys, turns a null IsZikr into false and a null Descript into
 * "", and converts the numeric ReviewID into a drawable resource id. The reader is closed in a
 * finally block.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.R;
import com.gartarix.zikr.model.GetAllLobbyImagesModel;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class LobbyImageParser extends ReadStream<GetAllLobbyImagesModel> {

	/**
	 * Rebuilt on each Reader call and handed straight back to the caller.
	 */
	ArrayList<GetAllLobbyImagesModel> arrayList;

	public LobbyImageParser(String myurl, Context context) {
		super(myurl, context);
	}

	@Override
	public ArrayList<GetAllLobbyImagesModel> Reader()
			throws MalformedURLException, IOException {
		JsonReader reader = ParseReader();
		try {
			arrayList = new ArrayList<GetAllLobbyImagesModel>();

			// The top level must be an array; an empty array yields an empty list.
			reader.beginArray();
			while (reader.hasNext()) {
				arrayList.add(getOneLobbyImage(reader));
			}
			reader.endArray();

		} finally {
			if (reader != null) {
				reader.close();
			}
		}

		return arrayList;
	}

	private GetAllLobbyImagesModel getOneLobbyImage(final JsonReader reader)
			throws IOException {
		GetAllLobbyImagesModel obj = new GetAllLobbyImagesModel();
		reader.beginObject();
		while (reader.hasNext()) {
			String str = reader.nextName();
			if (str.equals("ID")) {
				obj.ID = reader.nextInt();
			} else if (str.equals("UserID")) {
				obj.UserID = reader.nextInt();
			} else if (str.equals("Message")) {
				obj.Message = reader.nextString();
			} else if (str.equals("strCreateDate")) {
				obj.strCreateDate = reader.nextString();
			} else if (str.equals("ImagePath")) {
				obj.ImagePath = reader.nextString();
			} else if (str.equals("IsZikr")) {
				// The IsZikr value from the JSON is stored in the model's IsImgLike field.
				if (reader.peek() != JsonToken.NULL)
					obj.IsImgLike = reader.nextBoolean();
				else {
					obj.IsImgLike = false;
					reader.skipValue();
				}
			} else if (str.equals("IsPublic")) {
				obj.IsPublic = reader.nextBoolean();
			} else if (str.equals("IsReviewable")) {
				obj.IsReviewable = reader.nextBoolean();
			} else if (str.equals("IsReviewedByMe")) {
				obj.IsReviewedByMe = reader.nextBoolean();
			} else if (str.equals("TotalComment")) {
				obj.TotalComment = reader.nextInt();
			} else if (str.equals("PushNotificationType")) {
				obj.PushNotificationType = reader.nextInt();
			} else if (str.equals("Descript")) {
				if (reader.peek() != JsonToken.NULL)
					obj.Descript = reader.nextString();
				else {
					obj.Descript = "";
					reader.skipValue();
				}
			} else if (str.equals("TotalReview1")) {
				obj.TotalReview1 = reader.nextInt();
			} else if (str.equals("TotalReview2")) {
				obj.TotalReview2 = reader.nextInt();
			} else if (str.equals("PhotoPath")) {
				obj.PhotoPath = reader.nextString();
			} else if (str.equals("TotalReview3")) {
				obj.TotalReview3 = reader.nextInt();
			} else if (str.equals("ImageThumbPath")) {
				obj.ImageThumbPath = reader.nextString();
			} else if (str.equals("ReviewID")) {
				int reviewValue = reader.nextInt();
				// Maps the review value to a drawable: 1 to red, 2 to yellow, 3 to green, and any
				// other number, such as 0 or 4, to white. So ReviewID holds a resource id, not the
				// server's number.
				if (reviewValue == 1) {

					obj.ReviewID = R.drawable.review_red;

				} else if (reviewValue == 2) {

					obj.ReviewID = R.drawable.review_yellow;

				} else if (reviewValue == 3) {

					obj.ReviewID = R.drawable.review_green;
				} else {

					obj.ReviewID = R.drawable.review_white;
				}
			} else if (str.equals("FirstName")) {
				obj.FirstName = reader.nextString();
			} else if (str.equals("LastName")) {
				obj.LastName = reader.nextString();
			} else {
				// Unknown keys are skipped with their whole value so new server fields do not
				// break parsing.
				reader.skipValue();
			}
		}

		// Leaves the reader at the next array element or the array's end, which hasNext in Reader
		// then checks.
		reader.endObject();
		return obj;
	}
}
