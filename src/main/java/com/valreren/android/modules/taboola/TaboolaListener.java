package com.valreren.android.modules.taboola;

/**
 * Taboola calls taboolaLoaded before it builds the rows. It calls taboolaFailed with "Ads not
 * available" when a reply has no valid data. The click index is the zero-based row position.
 */
public interface TaboolaListener {

	/**
	 * Override to receive Taboola data loaded callback.
	 *  
	 */
	void taboolaLoaded();

	/**
	 * Override to receive item click callback.
	 * 
	 * @param index the position of the item that was clicked.
	 * @param url the original url of the item.  
	 * @return true if override implementation is provided and false if default implementation should be executed.
	 */
	boolean taboolaOnClick(int index, String url);

	/**
	 * Override to receive error callback.
	 * 
	 * @param msg a message that describe the error reason.
	 */
	void taboolaFailed(String msg);
}
