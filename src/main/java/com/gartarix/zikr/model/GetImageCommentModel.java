/*
 * Holds one comment on an image: the writer's name and photo, its text in Descipt, its dates,
 * owner id, status and an IsDeletable flag.
 */
package com.gartarix.zikr.model;

public class GetImageCommentModel
{
	public int ID;

	public int ImgGalleryID;

	public String LastName;

	public String PhotoPath;

	public int UserID;

	public String FirstName;

	public String strCreateDate;

	public boolean IsActive;

	public boolean IsDeleted;

	public String Descipt;

	public String CreateDate;

	public int OwnerID;

	public int Status;
	
	public boolean IsDeletable;
}
