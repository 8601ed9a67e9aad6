/*
 * Holds one user's profile: name, contact, photo, bio and link, friend and request flags, block
 * flag, privacy ints, and btn_state for the action button.
 */
package com.gartarix.zikr.model;

public class GetUserProfileModel
{
	public int ID;

	public String FirstName;

	public String LastName;

	public boolean IsActive;

	public String PhotoPath;

	public String Phone;

	public String Email;

	public String Gender;

	public String DOB;

	public int Status;

	public String FacebookID;

	public int Type;

	public String ProfileLink;

	public String Bio;

	public boolean IsFriend;
	
	public boolean IsFriendRequestReceived;
	
	public boolean IsFriendRequestSent;
	
	public String msg;
	
	public int btn_state;
	public int ProfileViewble;
	public int ReceivePrivateMsg;
	
	 public boolean IsBlock;
}
