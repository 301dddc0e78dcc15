package com.renreto.ble.network;

/**
 * NetworkClient posts both methods to the main thread.
 */
public interface NetworkClientCallback {
	/**
	 * Callback after receiving data
	 */
	void receivedData(String data);
	
	/**
	 * Callback after failing.
	 * @param message The response body or the text of the exception
	 */
	void failed(String message);
}
