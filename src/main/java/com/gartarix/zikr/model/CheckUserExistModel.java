/*
 * Holds one user record from the user-exist check; the splash screen reads only IsActive and
 * IsDeleted from the first record returned.
 */
package com.gartarix.zikr.model;

public class CheckUserExistModel
{
	public int ID;

	public boolean IsActive;

	public boolean IsDeleted;

	public String Phone;

	public int Type;

	public String FirstName;

	public String LastName;

	public String FacebookID;

	public String Email;

	public String DOB;

	public String Gender;

	public int Status;

	public String ProfileViewble;

	public String ReceivePrivateMsg;

	public String IsFriend;

	public String IsFriendRequestSent;

	public String IsFriendRequestReceived;

	public String PhotoPath;
}
