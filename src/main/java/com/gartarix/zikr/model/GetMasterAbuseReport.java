/*
 * Holds one abuse-report option as an id and its description.
 */
package com.gartarix.zikr.model;

public class GetMasterAbuseReport
{
	public int ID;

	public String Descript;
}
