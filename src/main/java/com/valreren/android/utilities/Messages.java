package com.valreren.android.utilities;

/**
 * This class is used to store static constants used when sending messages This
 * allows any object to send messages without importing the original object
 */
public abstract class Messages {

	/**
	 * Groups are spaced by BASE: screen messages start at 300, network at 400 and errors at 1000.
	 * A group's offsets must stay below 100 to avoid running into the next block; SCREEN_ERROR
	 * uses 399, the last screen slot. START_MAIN and UPGRADE are plain 100 and 101, below every
	 * group, so they never clash with the derived values.
	 */
	private static final int BASE = 100;

	// SCREEN MESSAGES: SHARED ON ANY SCREEN
	/** Message used to mark the beginning of screen messages */
	public static final int SCREEN_BASE = BASE * 3;
	/** Message used to ask for the 'initial' screen information, etc. */
	public static final int GET_INITIAL = SCREEN_BASE + 0;
	/** Shared Screen Message: SELECT (demographics) SCREEN CITIES */
	public static final int SELECT_CITIES = SCREEN_BASE + 7;
	/** Shared Screen Message: update screen UI */
	public static final int SHOW_ITEMS = SCREEN_BASE + 8;
	/** Shared Screen Message: display screen error */
	public static final int SCREEN_ERROR = SCREEN_BASE + 99;
	/** Shared Screen Message: hide (refresh) screen UI */
	public static final int HIDE_ITEMS = SCREEN_BASE + 10;
	/** Shared Screen Message:Message used to allow refresh buttons to be shown */
	public static final int REFRESH_ON = SCREEN_BASE + 11;
	/** Shared Screen Message: turn off refresh buttons */
	public static final int REFRESH_OFF = SCREEN_BASE + 12;

	// ERROR MESSAGES:
	/** Message used to mark the beginning of error messages */
	public static final int ERROR_BASE = BASE * 10;
	/** Error Message used when network is down */
	public static final int NETWORK_DOWN = ERROR_BASE + 0;
	/** Error Message used for network errors - retry */
	public static final int NETWORK_ERROR = ERROR_BASE + 1;
	/** Error Message used to process data errors */
	public static final int DATA_ERROR = ERROR_BASE + 2;
	
	// NETWORK MESSAGES: (intent/servlet type) 
	/** Message used to mark the beginning of network messages */
	public static final int NETWORK_BASE = BASE * 4;
	/** Network Message: Send a GET to GET_CITIES */ 
	public static final int GET_CITIES = NETWORK_BASE + 2;
	
	/** Used to reset the dismiss flag for the version update dialog */
	public static final int START_MAIN = 100;
	/** Trigger possible upgrade processing */
	public static final int UPGRADE = 101;
}
