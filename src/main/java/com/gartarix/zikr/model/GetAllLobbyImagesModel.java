/*
 * Holds one lobby image entry: image and thumbnail paths, caption, description and message, the
 * owner's name and photo, comment, like and three review totals, and flags such as IsImgLike,
 * IsFriend, IsAlreadyReported and IsReviewedByMe.
 */
package com.gartarix.zikr.model;

public class GetAllLobbyImagesModel
{
	public  boolean IsActive;

	public  boolean IsDeleted;

	public  int ID;

	public  int UserID;

	public  String FirstName;

	public  String Descript;

	public  String ImagePath;

	public  String LastName;

	public  String PhotoPath;

	public  String Caption;

	public  String ProfileURL;

	public  boolean IsImgLike;

	public  boolean IsZikr;

	public  String Message;

	public  int TotalComment;

	public  int TotalLikes;

	public int TotalReview1;

	public int TotalReview2;

	public int TotalReview3;

	public String ImageThumbPath;

	public int PushNotificationType;

	/**
	 * The creation date is kept as a plain string.
	 */
	public String strCreateDate;
	public boolean IsFriend;
	public int ReviewID;
	public boolean IsAlreadyReported;

	public int ProfileViewable;
	public boolean IsReviewable;
	public boolean IsPublic;
	public boolean IsReviewedByMe;

}
