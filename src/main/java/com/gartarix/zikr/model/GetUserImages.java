/*
 * Holds one gallery image: paths, caption, description and location, the poster's name and photo,
 * like and comment totals, and flags for visibility, copying, sharing and blocking. MagazineID and
 * CopyParentID refer to related records by id.
 */
package com.gartarix.zikr.model;

public class GetUserImages 
{
	public boolean IsDeleted;
	public int ID;
	public String CreateDate;
	public boolean IsFriend;
	public boolean IsActive;
	public int UserID;
	public String FirstName;
	public String Descript;
	public String ImagePath;
	public String LastName;
	public String Location;
	public String PhotoPath;
	public String Caption;
	public String IsMagazine;
	public boolean IsPublic;
	public String strCreateDate;
	public boolean IsImgLike;
	public int TotalComment;
	public int TotalLikes;
	public String ImageThumbPath;
	public boolean IsViewble;
	public boolean IsZikr;
	public boolean IsCopied;
	
	public int MagazineID;
	public int CopyParentID;	
	public boolean IsSharedWithMe;
	
	public boolean isBlock;
}
