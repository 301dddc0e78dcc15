package com.valreren.android.library.network.http;

import com.valreren.android.library.debug.DebugLog;

import java.util.List;

/**
 * RequestData wraps the data for an HTTP request
 * 
 */

public class RequestData {
    public static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";
    
    public Object data;
    
    /**
     * Constructor
     * 
     */

    public RequestData() {
    }
    
    /**
     * Constructor
     * 
     */

    public RequestData(Object data) {
        this.data = data;
    }
    
    /**
     * Gets the content type.
     * @return The content type.
     */

    public String getContentType() {
        return DEFAULT_CONTENT_TYPE;
    }
    
    /**
     * Gets the data's string value
     * @return The data's string value
     */

    @Override
    public String toString() {
        // A List is encoded with HttpUtilities.getParameterString. If encoding throws, the error
        // is logged and the method falls through to the empty string below.
        if (data instanceof List<?>) {
            try {
                return HttpUtilities.getParameterString((List) data);
            }
            catch (Exception ex) {
                DebugLog.ex("Error", ex);
            }
        }
        else if (data != null) {
            return data.toString();
        }
        
        // Null data, or a list that failed to encode, gives "" rather than null.
        return "";
    }
}
