/*
 * Plain holder for one recommended document's fields, filled by OutbrainAd.
 */
package com.valreren.android.modules.outbrain;

public class OutbrainItem {
	public String source_name;
	public String adv_name;
	public String url;
	public String content;
	public String thumbnail;
}
