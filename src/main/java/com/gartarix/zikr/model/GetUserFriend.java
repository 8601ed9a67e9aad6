/*
 * Holds one user in a friend list: profile fields, friend and request flags, a msg string, and
 * isChecked for selection. Gender is an int here, while several other models keep it as a String.
 */
package com.gartarix.zikr.model;

public class GetUserFriend
{
	public boolean IsActive;

	public int Status;

	public String ProfileViewble;

	public int Type;

	public String Phone;

	public String PhotoPath;

	public String LastName;

	public String FacebookID;

	public int ID;

	public int Gender;

	public String DOB;

	public String ReceivePrivateMsg;

	public String Email;

	public String FirstName;
	
	public boolean IsFriend;
	
	public boolean IsFriendRequestSent;
	
	public boolean IsFriendRequestReceived;
	
	public String msg;
	
	public boolean isChecked;
}
