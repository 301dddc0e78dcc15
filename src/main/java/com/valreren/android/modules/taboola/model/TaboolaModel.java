/*
 * Holds one feed response, made up of its id, session and item list, and checks whether it is
 * complete enough to use.
 */
package com.valreren.android.modules.taboola.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TaboolaModel {
    /*
     * BaseFeedItem List
     */
    public List<TaboolaItem> items = new ArrayList<TaboolaItem>();

    public String id = "";

    public String session = "";

    /**
     * True only when id and session are non-empty, at least one item exists, and every item has a
     * non-empty id, name and url. TextUtils.isEmpty treats null as empty, and the loop stops at
     * the first bad item.
     */
    public boolean isValid() {
        boolean isValid = true;

        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(session) || items.size() <= 0) {
            isValid = false;
        }

        if(isValid) {
            for (TaboolaItem item : items) {
                if(TextUtils.isEmpty(item.id) || TextUtils.isEmpty(item.name) || TextUtils.isEmpty(item.url)) {
                    isValid = false;
                    break;
                }
            }
        }
        return isValid;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TABOOLA DATA: ")
                .append("id: " + id)
                .append(", session: " + session)
                .append("ITEMS: " + items);
        return sb.toString();
    }
}
