/*
 * Holds one user group: id, user id, name, status and an isChecked selection flag.
 */
package com.gartarix.zikr.model;

public class GetUserGroup
{
	public int ID;

	public int Status;

	public int UserID;

	public String GroupName;
	
	public boolean isChecked;
}
