/*
 * Integer codes naming outcomes of network, login, registration and sync operations, numbered 1 to
 * 21 with no value repeated.
 */
package com.peldevo.library.comm;

public class IFResponseCode {
	
	/**
	 * The fields are static but not final, so any code can reassign a value, and switch statements
	 * cannot use them as case labels.
	 */
	public static int NETWORK_ERROR = 1; 
	public static int SERVER_ERROR = 2;
	public static int UNREGISTERED_USER = 3;
	public static int FAILED_REG = 4;	
	public static int FAILED_LOGIN = 5;
	public static int SUCCESSFUL_LOGIN = 6;
	public static int SUCCESSFUL_REG = 7;
	public static int UNKNOWN_RESPONSE = 8;
	public static int SYNCUP_FAILED = 9;
	public static int SYNCUP_OK = 10;
	public static int SYNCDOWN_EMPTY = 11;
	public static int SYNCDOWN_OK = 12;
	public static int INVALID_JSON = 13;
	public static int SYNCACK_OK = 14;
	public static int SYNCACK_FAILED = 15;
	public static int SYNC_USRAVG_OK = 16;
	public static int SYNC_USRAVG_EMPTY = 17;
	public static int FB_AUTH_OK = 18;
	public static int FB_AUTH_ERROR = 19;
	public static int UNREGISTERED_DEVICE = 20;
	public static int WRONG_PASSWD = 21;
}
