/*
 * Holds one notification: its type, text, image id and path, read flag and button state.
 */
package com.gartarix.zikr.model;

public class GetUserNotificationModel
{
	
	/**
	 * Here the value is 1, not the 4 used in SearchUserModel and GetContactModel.
	 */
	public static final int REQUEST_ACCEPT_REJECT = 1;
	public int NotifID;

	public int UserID;

	public String strCreateDate;

	public int ImgID;

	public int TypeID;

	public String Descript;
	
	public String imgPath;
	
	public boolean IsRead;
	public int btn_state;
	
	
}
