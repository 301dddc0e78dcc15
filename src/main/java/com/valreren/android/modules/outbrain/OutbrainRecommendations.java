/*
 * Wraps the list of parsed items; the constructor starts it empty, never null.
 */
package com.valreren.android.modules.outbrain;

import java.util.ArrayList;
import java.util.List;

public class OutbrainRecommendations {
	
	public List<OutbrainItem> items = null;
	
	public OutbrainRecommendations(){
		items = new ArrayList<OutbrainItem>();
	}
}
