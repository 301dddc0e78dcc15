/*
 * Callback contract for receiving a loaded response as a string.
 */
package com.valreren.android.modules.taboola.network;

public interface RequestLoaderInterface {
    void receivedData(String data);
}
