/*
 * Holds one image entry with its paths, caption, description and message, the poster's name and
 * photo, comment, like and three review totals, a push notification type, and public, review and
 * like flags.
 */
package com.gartarix.zikr.model;

public class GetFriendsCoverstoryModel
{
	public int ID;
	public int UserID;
	public String Caption;
	public String Descript;
	public String ImagePath;
	public String LastName;
	public String ImageThumbPath;
	public String FirstName;
	public String PhotoPath;
	public String ProfileURL;
	public String Message;
	public String strCreateDate;
	public int TotalComment;
	public int TotalLikes;
	public int PushNotificationType;
	public int TotalReview1;
	public int TotalReview2;
	public int TotalReview3;
	public boolean IsActive;
	public boolean IsPublic;
	public boolean IsDeleted;
	public boolean IsReviewable;
	public boolean IsReviewedByMe;
	public boolean IsImgLike;
}
