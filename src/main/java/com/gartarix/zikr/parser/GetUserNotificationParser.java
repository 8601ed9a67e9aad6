/*
 * Parses a top-level JSON array of notifications into GetUserNotificationModel objects, one per
 * element, through getOneNotification. Each notification carries a user id, an image id and path,
 * a notification id and type, a creation time string, an optional description and a read flag.
 * Reader closes the JsonReader in a finally block, so it is closed even when parsing throws.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.GetUserNotificationModel;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GetUserNotificationParser extends ReadStream<GetUserNotificationModel> {
	private ArrayList<GetUserNotificationModel> arrayList;
	public GetUserNotificationParser(String gettedURL, Context context) {
		super(gettedURL, context);
	}

	@Override
	public ArrayList<GetUserNotificationModel> Reader() throws MalformedURLException,IOException {
		JsonReader reader = ParseReader();
		try {
			arrayList = new ArrayList<GetUserNotificationModel>();
			// The root must be an array; an empty array gives an empty list.
			reader.beginArray();
			while (reader.hasNext()) {
				arrayList.add(getOneNotification(reader));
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
	 * Reads one object member by member. For the sample element, UserID becomes 859, NotifID 1226,
	 * ImgID 257, TypeID 1 and IsRead true.
	 */
	private GetUserNotificationModel getOneNotification(JsonReader reader)throws IOException
	{
		GetUserNotificationModel notification = new GetUserNotificationModel();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("UserID")) {
		    	 notification.UserID = reader.nextInt();
				
			} else if (name.equals("imgPath")) {
				 notification.imgPath = reader.nextString();
			} else if (name.equals("NotifID")) {
				notification.NotifID = reader.nextInt();
			} else if(name.equals("ImgID")) {
				notification.ImgID = reader.nextInt();
			} else if (name.equals("TypeID")) {
				notification.TypeID = reader.nextInt();
			}
			else if (name.equals("strCreateDate")) {
				notification.strCreateDate = reader.nextString();
			}	
			
			else if(name.equals("Descript")) {
						
					// Descript is the only member here that accepts JSON null; it is stored as an
					// empty string after skipValue consumes the null. A missing Descript, as in
					// the sample, leaves the field untouched.
					if(reader.peek()!= JsonToken.NULL)
					{
						 notification.Descript = reader.nextString();
					}
					else
					{
						notification.Descript ="";
						reader.skipValue();
					}
				
			}
			
			else if (name.equals("IsRead")) {
				notification.IsRead = reader.nextBoolean();
			}	else {
				// Unrecognized keys are skipped whole, so the loop keeps reading names in order.
				reader.skipValue();
			}
		}
		reader.endObject();
		return notification;
		
	}

/**
 * [{"UserID":859,"imgPath":"Picture/859_20131219221320.png","NotifID":1226,"ImgID":257,"TypeID":1,"strCreateDate":"15:59","IsRead":true}]
 * 
 * **/
	
}
