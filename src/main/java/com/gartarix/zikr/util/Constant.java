/*
 * Holds app-wide constants: OS name, IDENTITY_INT, default page size, temporary photo file names
 * and a no-op print helper.
 */
package com.gartarix.zikr.util;

public class Constant {

	public static final String OS = "Android";
	public static final int IDENTITY_INT=99;
	public static final int PAGESIZE=30;
	public static final void Printf(String msg) {}


	public static String TEMP_PHOTO_FILE_NAME = "photo.jpeg"; // download temp file .
	
	public static String TEMP_PHOTO_UPLOAD_FILE = "upload.jpeg"; // Upload temp file .
 
}
