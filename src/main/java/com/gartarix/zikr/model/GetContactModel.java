/*
 * Holds one contact list row: a row type, header text, a person's name, phone, photo and id,
 * friend and request flags, and a button state.
 */
package com.gartarix.zikr.model;

public class GetContactModel {

    public static final int HEADER_ROW = 1;
    public static final int UN_FRIEND = 2;
    public static final int ADD_FRIEND = 1;
    public static final int REQUEST_SEND = 3;
    public static final int REQUEST_ACCEPT_REJECT = 4;
    /**
     * NOT_IN_DB and IN_DB share the values 2 and 3 with UN_FRIEND and REQUEST_SEND, so compare a
     * field only against the constants meant for it.
     */
    public static final int NOT_IN_DB = 2;
    public static final int IN_DB = 3;

    public int btn_state; // 1 friend add ,2 unfreind
    // 3 request send
    // 4 accept or reject

    public String photoPath;

    public String header;

    public boolean isFriend;

    public boolean IsFriendRequestSent;

    public boolean IsFriendRequestReceived;

    public String firstName;

    public String lastName;

    public int id;

    public String phoneNumber;


    public int rowType;
}
