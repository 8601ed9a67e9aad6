/*
 * Holds one conversation entry: a user's name and photo, a message with its dates, ids, an unread
 * count and a friend flag.
 */
package com.gartarix.zikr.model;

public class GetAllConversationList
{
	public String FirstName;
	public String LastName;
	
	public String PhotoPath;
	
	public String CreateDate;
	public String ModCreateDate;
	public String Msg;
	
	public int Status;
	public int ConversationID;
	public int UserID;
	public int UnreadCount;
	public int ReceivedMessage;
	
	public boolean IsFriend;
	
}
