/*
 * Holds one review entry: a user's profile details, an int Review value and an int reviewTextColor
 * kept with it.
 */
package com.gartarix.zikr.model;

public class GetImageReviewModel
{
	public int ID;

	public int Status;

	public String FirstName;

	public String LastName;

	public String PhotoPath;

	public String DOB;

	public String Phone;

	public String Gender;

	public boolean IsActive;
	
	public boolean IsFriend;

	public int ProfileViewble;

	public int ReceivePrivateMsg;
	
	public int Review;
	
	public int reviewTextColor;

}
