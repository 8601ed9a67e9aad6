/*
 * Holds one drawer row: an int resource, its text and a selected flag.
 */
package com.gartarix.zikr.model;

public class DrawerListModel {
	
	public int selectedResource;
	public String strText;
	public boolean isSelected;

}
