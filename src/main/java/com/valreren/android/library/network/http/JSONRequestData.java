package com.valreren.android.library.network.http;

/**
 * Request body sent with Content-Type application/json when data is set.
 */
public class JSONRequestData extends RequestData {
    /** This is the content type for POST JSON Data */
    public static final String APPLICATION_JSON = "application/json";

    public JSONRequestData(Object data) {
        super(data);
    }

    @Override
    public String getContentType() {
        return JSONRequestData.APPLICATION_JSON;
    }

}
