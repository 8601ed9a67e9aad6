/*
 * Holds a user's id, status, first and last name and photo path.
 */
package com.gartarix.zikr.model;

public class GetAllUsersByID
{
    public int ID;

    public int Status;

    public String FirstName;

    public String LastName;

    public String PhotoPath;
}
