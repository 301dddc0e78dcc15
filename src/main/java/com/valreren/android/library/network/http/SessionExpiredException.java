package com.valreren.android.library.network.http;

/**
 * SessionExpiredException signifies that an HTTP request failed because the session has expired
 * 
 */

public class SessionExpiredException extends Exception {
    private static final long serialVersionUID = 7077915713456236786L;
    /**
     * Holds the raw response body so callers can inspect what the server sent when the session
     * expired.
     */
    public String mResponseBody;
    
    /**
     * Constructor
     * 
     * @param responseBody The text of the response body
     */

    public SessionExpiredException(String responseBody) {
        super("Session Expired Exception");
        mResponseBody = responseBody;
    }
    
    /**
     * Gets the exception's string value, including the response body.
     * @return The exception's string value.
     */

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // A null response body shows up here as the text "null".
        builder.append("SessionExpiredError [mResponseBody=").append(mResponseBody).append(", toString()=").append(super.toString()).append("]");
        return builder.toString();
    }
}
