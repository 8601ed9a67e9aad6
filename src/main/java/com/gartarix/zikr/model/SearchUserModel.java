/*
 * Holds one user search result: profile fields, friend and request flags, a msg string, an
 * isChecked selection flag and btn_state.
 */
package com.gartarix.zikr.model;

public class SearchUserModel {
	
	/**
	 * These four values match GetContactModel's button constants, so btn_state means the same in
	 * both models.
	 */
	public static final int ADD_FRIEND = 1;
	public static final int UN_FRIEND = 2;
	public static final int REQUEST_SEND = 3;
	public static final int REQUEST_ACCEPT_REJECT = 4;
	
	public int btn_state; //1 friend add ,2 unfreind
							//3 request send
							//4 accept or reject
	
	public boolean IsActive;
	public String PhotoPath;
	public String Phone;
	public String FacebookID;
	public String FirstName;
	public String DOB;
	public int ID;
	public int Status;
	public int Type;
	public int ProfileViewble;
	public int Gender;
	public String Email;
	public boolean IsFriend;
	public String LastName;
	public int ReceivePrivateMsg;
	public boolean IsFriendRequestSent;
	public boolean IsFriendRequestReceived;
	
	
	public boolean isChecked;
	
	public String msg;

}
