/*
 * Holds a user's settings: privacy levels as ints, on/off options for sharing, notifications and
 * friend features, plus Status and Response as strings from the server.
 */
package com.gartarix.zikr.model;

public class GetUserSettingModel 
{
	public int ID;
	public int UserID;	
	public boolean FriendsReview;	
	public boolean PrivateMsg;
	public int ProfileView;
	public boolean Magazine;
	public int ReceiveMsg;
	public boolean FriendRequest;
	public boolean SaveImg;
	public int Zikr;
	public boolean FriendsMagazine;
	public boolean PushNotification;
	public boolean FriendsZikr;
	public int Reviews;
	public boolean TwitterShare;
	public boolean TumblrShare;
	public boolean FacebookShare;	
	public String Response;
	public String Status;
	
	public boolean publicMsg;
}
