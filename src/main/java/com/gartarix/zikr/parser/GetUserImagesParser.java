/*
 * Parses a top-level JSON array of a user's images into GetUserImages objects, one per element,
 * through getOneImage. Each element carries the image and owner ids, caption and description,
 * state and visibility flags, owner name and photo, like and comment counts, and full and
 * thumbnail paths. Reader wraps the walk in try/finally, so the reader is closed even when a
 * member has an unexpected type. The sample comment at the end of the class shows the expected
 * shape.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.GetUserImages;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GetUserImagesParser extends ReadStream<GetUserImages> {
	/**
	 * Replaced on each Reader call, so it holds only the latest result.
	 */
	private ArrayList<GetUserImages> arrayList;

	public GetUserImagesParser(String gettedURL, Context context) {
		super(gettedURL, context);
	}

	@Override
	public ArrayList<GetUserImages> Reader() throws MalformedURLException,IOException {
		JsonReader reader = ParseReader();
		try {
			arrayList = new ArrayList<GetUserImages>();
			// The root must be an array; an empty array [] gives an empty list.
			reader.beginArray();
			while (reader.hasNext()) {
				arrayList.add(getOneImage(reader));
			}
			reader.endArray();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return arrayList;
	}

	/**
	 * Copies each recognized member into a new model and consumes the object's closing brace. For
	 * the sample element, ID becomes 464, UserID 802, Caption "test" and IsZikr true.
	 */
	private GetUserImages getOneImage(JsonReader reader)throws IOException {
		GetUserImages userImage = new GetUserImages();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("ID")) {
				userImage.ID = reader.nextInt();
			} else if (name.equals("UserID")) {
				userImage.UserID = reader.nextInt();
			} else if (name.equals("Caption")) {
				userImage.Caption = reader.nextString();
			} else if (name.equals("Descript")) {
				userImage.Descript = reader.nextString();
			} else if (name.equals("MagazineID")) {
				userImage.MagazineID = reader.nextInt();
			}else if (name.equals("IsActive")) {
				userImage.IsActive = reader.nextBoolean();
			} else if (name.equals("IsDeleted")) {
				userImage.IsDeleted = reader.nextBoolean();
			}else if (name.equals("IsPublic")) {
				userImage.IsPublic = reader.nextBoolean();
			} else if (name.equals("IsZikr")) {
				userImage.IsZikr = reader.nextBoolean();
			}else if (name.equals("IsImgLike")) {
				userImage.IsImgLike = reader.nextBoolean();
			} else if (name.equals("FirstName")) {
				userImage.FirstName = reader.nextString();
			}else if (name.equals("LastName")) {
				userImage.LastName = reader.nextString();
			} else if (name.equals("PhotoPath")) {
				userImage.PhotoPath = reader.nextString();
			}else if (name.equals("TotalComment")) {
				userImage.TotalComment = reader.nextInt();
			}
			else if (name.equals("TotalLikes")) {
				userImage.TotalLikes = reader.nextInt();
			}
			else if (name.equals("IsFriend")) {
				userImage.IsFriend = reader.nextBoolean();
			}
			else if (name.equals("ImageThumbPath")) {
				userImage.ImageThumbPath = reader.nextString();
			}
			else if (name.equals("ImagePath")) {
				userImage.ImagePath = reader.nextString();
			}
			else if (name.equals("strCreateDate")) {
				// strCreateDate is the only member here that accepts JSON null; it is stored as an
				// empty string and the null is consumed with skipValue. A missing strCreateDate,
				// as in the sample, leaves the field at its initial value rather than the empty
				// string.
				if(reader.peek() != JsonToken.NULL)
				{
				userImage.strCreateDate = reader.nextString();
				}
				else
				{
					userImage.strCreateDate = "";
					reader.skipValue();
				}
			}
				else {
				// Members not matched above, including nested values, are skipped whole.
				reader.skipValue();
			}
		}
		reader.endObject();
		return userImage;
	}

	/**
	 * [{"ID":464,"UserID":802,"Caption":"test","Descript":"Updated Desc","MagazineID":0,"IsActive":false,"IsDeleted":false,"IsPublic":true,"IsZikr":true,"IsImgLike":false,"TotalComment":0,"TotalLikes":0,"IsFriend":true}]
	 **/

}
