/*
 * Parses a top-level JSON array of reviewer records into GetImageReviewModel objects, one per
 * array element, read by getOneReview. Besides copying profile fields, getOneReview turns the
 * numeric Review value into a color resource and a drawable resource. No status check is made
 * here, so the array must be the root value.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.R;
import com.gartarix.zikr.model.GetImageReviewModel;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GetImageReviewParser extends ReadStream<GetImageReviewModel> {
	private ArrayList<GetImageReviewModel> arrayList;

	public GetImageReviewParser(String gettedURL, Context context) {
		super(gettedURL, context);
	}

	@Override
	public ArrayList<GetImageReviewModel> Reader()throws MalformedURLException, IOException {
		JsonReader reader = ParseReader();
		arrayList = new ArrayList<GetImageReviewModel>();
		// The root must be an array; an empty array gives an empty list.
		reader.beginArray();
		while (reader.hasNext()) {
			arrayList.add(getOneReview(reader));
		}
		reader.endArray();
		if (reader != null) {
			reader.close();
		}
		return arrayList;
	}

	private GetImageReviewModel getOneReview(JsonReader reader)
			throws IOException {
		GetImageReviewModel userReview = new GetImageReviewModel();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("ID")) {
				userReview.ID = reader.nextInt(); }
			else if (name.equals("FirstName")) {
				userReview.FirstName = reader.nextString();}
			else if (name.equals("Phone")) {
				userReview.Phone = reader.nextString();}
			else if (name.equals("LastName")) {
				userReview.LastName = reader.nextString();}
			else if (name.equals("DOB")) {
				// DOB is the only member that accepts JSON null. It becomes an empty string, and
				// the null token is consumed with skipValue so the reader stays aligned.
				if(reader.peek()!= JsonToken.NULL)
				{
					userReview.DOB = reader.nextString();
				}
				else
				{
					userReview.DOB ="";
					reader.skipValue();
				}
			}else if (name.equals("Gender")) {
				userReview.Gender = reader.nextString();}
			else if (name.equals("Status")) {
				userReview.Status = reader.nextInt();}
			else if (name.equals("IsActive")) {
				userReview.IsActive = reader.nextBoolean();}
			else if (name.equals("PhotoPath")) {
				userReview.PhotoPath = reader.nextString();}
			else if (name.equals("IsFriend")) {
				userReview.IsFriend = reader.nextBoolean();}
			else if (name.equals("ProfileViewble")) {
				userReview.ProfileViewble = reader.nextInt();}
			else if (name.equals("ReceivePrivateMsg")) {
				userReview.ReceivePrivateMsg = reader.nextInt();}
			else if (name.equals("Review")) {
				// Review stores resource ids, not the raw score: 1 maps to red, 2 to yellow, 3 to
				// green, and any other value, such as 0 or 4, to the white drawable with
				// tabBarbackGorundColor text. For example, {"Review":2} sets reviewTextColor to
				// R.color.reviewYellow and Review to R.drawable.review_yellow.
				int reviewValue = reader.nextInt();
				if(reviewValue == 1)
				{
					userReview.reviewTextColor = R.color.reviewRed;
					userReview.Review = R.drawable.review_red;
				}
				else if(reviewValue == 2)
				{
					userReview.reviewTextColor = R.color.reviewYellow;
					userReview.Review = R.drawable.review_yellow;
				}
				else if(reviewValue == 3)
				{
					userReview.reviewTextColor = R.color.reviewGreen;
					userReview.Review = R.drawable.review_green;
				}
				else
				{
					userReview.reviewTextColor = R.color.tabBarbackGorundColor;
					userReview.Review = R.drawable.review_white;
				}
			} 
			else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return userReview;
	}

}
