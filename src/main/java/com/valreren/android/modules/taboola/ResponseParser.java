/*
 * Converts a recommendations JSON reply into a TaboolaModel holding the id, the session and one
 * TaboolaItem per list entry. Each thumbnail is stored as a map of url, width and height. Both
 * overloads always return a model: errors are caught and logged, and whatever was filled in before
 * the error is kept.
 */
package com.valreren.android.modules.taboola;

import com.valreren.android.modules.taboola.model.TaboolaItem;
import com.valreren.android.modules.taboola.model.TaboolaModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
	private static final String ID = "id";
	private static final String SESSION = "session";
	private static final String LIST = "list";
	private static final String BRANDING = "branding";
	private static final String TYPE = "type";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String URL = "url";
	private static final String THUMBNAIL = "thumbnail";
	private static final String THUMBNAIL_URL = "url";
	private static final String THUMBNAIL_WIDTH = "width";
	private static final String THUMBNAIL_HEIGHT = "height";

	public static TaboolaModel getItems(String message) {
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(message);
		} catch (Exception e) {
			Debug.i("Exception: " + e);
		}
		// An unparseable string leaves jobj null; the other overload then fails at its first read
		// and returns an empty model.
		return ResponseParser.getItems(jobj);
	}

	public static TaboolaModel getItems(JSONObject jsonObject) {
		TaboolaModel taboolaData = new TaboolaModel();
		HashMap<String, Object> thumbList = null;
		try {
			taboolaData.id = jsonObject.optString(ID);
			taboolaData.session = jsonObject.optString(SESSION);

			JSONArray list = jsonObject.optJSONArray(LIST);
			// A reply without a list array fails here, giving a model with id and session but no
			// items.
			int listCount = list.length();

			for (int j = 0; j < listCount; j++) {
				JSONObject obj = list.getJSONObject(j);
				TaboolaItem taboolaItem = new TaboolaItem();

				taboolaItem.id = obj.optString(ID);
				taboolaItem.branding = obj.optString(BRANDING);
				taboolaItem.type = obj.optString(TYPE);
				taboolaItem.name = obj.optString(NAME);
				taboolaItem.description = obj.optString(DESCRIPTION);
				taboolaItem.url = obj.optString(URL);

				JSONArray thumbnails = obj.optJSONArray(THUMBNAIL);
				// An item without a thumbnail array stops the loop here, so it and every later
				// item are left out while earlier ones stay.
				int thumbCount = thumbnails.length();

				for (int i = 0; i < thumbCount; i++) {
					JSONObject thumb = thumbnails.optJSONObject(i);
					thumbList = new HashMap<String, Object>();
					thumbList.put(THUMBNAIL_URL, thumb.optString(THUMBNAIL_URL));
					// A missing width or height becomes 0.
					thumbList.put(THUMBNAIL_WIDTH, thumb.optInt(THUMBNAIL_WIDTH));
					thumbList.put(THUMBNAIL_HEIGHT, thumb.optInt(THUMBNAIL_HEIGHT));
					taboolaItem.thumbnails.add(thumbList);
				}
				taboolaData.items.add(taboolaItem);
			}
		} catch (Exception e) {
			Debug.i("Exception: " + e);
		}
		return taboolaData;
	}
}
