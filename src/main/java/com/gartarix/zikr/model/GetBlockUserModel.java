/*
 * Holds one user record in a block list, with profile details, friend and request flags, an
 * isBlock flag, and msg, Status and Type alongside them.
 */
package com.gartarix.zikr.model;

public class GetBlockUserModel
{
	public int ID;
	public String FirstName;
	public String LastName;
	public String PhotoPath;
	public String DOB;
	public String Email;
	public String Gender;
	public String Phone;
	public String FacebookID;
	public boolean IsActive;
	public boolean IsFriend;
	public int ProfileViewble;
	public boolean IsFriendRequestSent;
	public int ReceivepublicMsg;
	public boolean IsFriendRequestReceived;
	public boolean isBlock;

	public String msg;
	public int Status;
	public int Type;

}
