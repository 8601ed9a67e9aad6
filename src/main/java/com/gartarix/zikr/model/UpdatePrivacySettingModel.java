/*
 * Holds a privacy update for one user, with GetUserSettingModel's setting fields except publicMsg,
 * Status and Response.
 */
package com.gartarix.zikr.model;

public class UpdatePrivacySettingModel 
{
	
	public int UserID;
	public int ProfileView;
	public int ReceiveMsg;
	public int Zikr;
	public int Reviews;
	public boolean FriendsMagazine;
	public boolean FriendsReview;
	public boolean FriendsZikr;
	public boolean PushNotification;
	public boolean Magazine;
	public boolean FriendRequest;
	public boolean TwitterShare;
	public boolean TumblrShare;
	public boolean FacebookShare;
	public boolean SaveImg;
	public int ID;
	
	public boolean PrivateMsg;
}
