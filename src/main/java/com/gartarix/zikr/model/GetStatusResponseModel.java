/*
 * Holds a server reply as an int status code and a response string.
 */
package com.gartarix.zikr.model;

public class GetStatusResponseModel 
{
	public int Status;
    public String Response;
}
