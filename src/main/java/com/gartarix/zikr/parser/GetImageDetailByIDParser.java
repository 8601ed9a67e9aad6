/*
 * Parses one status-wrapped JSON object from the URL given to the constructor into a list of
 * GetAllLobbyImagesModel records. Reader gets a JsonReader from the inherited ParseReader and
 * opens the outer object. Only when the inherited checkStausResponse returns true does it read the
 * remaining values, each through getOneLobbyImage; otherwise the list stays empty.
 * getOneLobbyImage fills one model per JSON object by matching keys exactly and case-sensitively.
 */
package com.gartarix.zikr.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.gartarix.zikr.model.GetAllLobbyImagesModel;
import com.gartarix.zikr.servercomm.ReadStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GetImageDetailByIDParser extends ReadStream<GetAllLobbyImagesModel> {
	/**
	 * Replaced with a new list on every Reader call, so each call returns only the records from
	 * that call.
	 */
	private ArrayList<GetAllLobbyImagesModel> arrayList;

	public GetImageDetailByIDParser(String gettedURL, Context context) {
		super(gettedURL, context);
	}

	@Override
	public ArrayList<GetAllLobbyImagesModel> Reader()throws MalformedURLException, IOException {
		JsonReader reader = ParseReader();
		arrayList = new ArrayList<GetAllLobbyImagesModel>();
		reader.beginObject();
		// When the status check fails, nothing more inside the object is read here, and the method
		// returns an empty list after endObject.
		if (checkStausResponse(reader)) {
			while (reader.hasNext()) {
				arrayList.add(getOneLobbyImage(reader));
			}
		}
		reader.endObject();
		if (reader != null) {
			reader.close();
		}
		return arrayList;
	}

	/**
	 * Reads one JSON object into a new model and consumes every member, so the reader ends just
	 * past the object's closing brace, ready for the caller's next hasNext.
	 */
	private GetAllLobbyImagesModel getOneLobbyImage(JsonReader reader)
			throws IOException {
		GetAllLobbyImagesModel img = new GetAllLobbyImagesModel();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("ID")) {
				img.ID = reader.nextInt();
			} else if (name.equals("UserID")) {
				img.UserID = reader.nextInt();
			} else if (name.equals("ImagePath")) {
				img.ImagePath = reader.nextString();
			} else if (name.equals("Message")) {
				img.Message = reader.nextString();
			} else if (name.equals("strCreateDate")) {
				img.strCreateDate = reader.nextString();
			} else if (name.equals("IsDeleted")) {
				img.IsDeleted = reader.nextBoolean();
			} else if (name.equals("PhotoPath")) {
				img.PhotoPath = reader.nextString();
			} else if (name.equals("IsPublic")) {
				img.IsPublic = reader.nextBoolean();
			} else if (name.equals("IsZikr")) {
				// IsZikr and Descript are the only members here that accept JSON null. nextBoolean
				// or nextString would throw on a null token, so the null is consumed with
				// skipValue and a default is stored instead.
				if(reader.peek()!= JsonToken.NULL)
				{
					img.IsZikr = reader.nextBoolean();
				}
				else
				{
					img.IsZikr = false;
					reader.skipValue();
				}
			} else if (name.equals("TotalLikes")) {
				img.TotalLikes = reader.nextInt();
			} else if (name.equals("IsReviewable")) {
				img.IsReviewable = reader.nextBoolean();
			} else if (name.equals("isReviewedByMe")) {
				// The key starts with a lowercase i while the field uses an uppercase I; because
				// the match is exact, the server key must be spelled exactly this way.
				img.IsReviewedByMe = reader.nextBoolean();
			} else if (name.equals("TotalComment")) {
				img.TotalComment = reader.nextInt();
			} else if (name.equals("IsImgLike")) {
				img.IsImgLike = reader.nextBoolean();
			} else if (name.equals("FirstName")) {
				img.FirstName = reader.nextString();
			}else if (name.equals("LastName")) {
				img.LastName = reader.nextString();
			}
			else if(name.equals("PushNotificationType")) {
							img.PushNotificationType = reader.nextInt();	
			}
			else if(name.equals("Descript")) {
						
				if(reader.peek()!= JsonToken.NULL)
				{
					img.Descript = reader.nextString();
				}
				else
				{
					img.Descript ="";
					reader.skipValue();
				}
			}
			else if (name.equals("TotalReview1")) {
				img.TotalReview1 = reader.nextInt();
			}
			else if (name.equals("TotalReview2")) {
				img.TotalReview2 = reader.nextInt();
			}
			else if (name.equals("TotalReview3")) {
				img.TotalReview3 = reader.nextInt();
			}
			else if (name.equals("ProfileViewable")) {
				img.ProfileViewable = reader.nextInt();
			}
			else if (name.equals("IsFriend")) {
				img.IsFriend = reader.nextBoolean();
			}
			else if (name.equals("ImageThumbPath")) {
				img.ImageThumbPath = reader.nextString();
			}
			else if (name.equals("IsAlreadyReported")) {
				img.IsAlreadyReported = reader.nextBoolean();
			}
			else if (name.equals("ReviewID")) {
				img.ReviewID = reader.nextInt();
			}
			else {
				// Unknown keys, including nested objects or arrays, are skipped whole, so extra
				// server fields do not break parsing.
				reader.skipValue();
			}
		}
		reader.endObject();
		return img;
	}

}
