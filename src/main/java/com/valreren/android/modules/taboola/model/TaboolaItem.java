/*
 * Plain data holder for one recommended item with public mutable fields; the text fields default
 * to empty strings, while origin, views, created and categories start null.
 */
package com.valreren.android.modules.taboola.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaboolaItem {

    /**
     * Keys into each thumbnails map; Utils.getBestImageUrl reads the url as a String and width and
     * height as Integer values.
     */
    public final static String THUMBNAIL_URL = "url";
    public final static String THUMBNAIL_HEIGHT = "height";
    public final static String THUMBNAIL_WIDTH = "width";

    public String id = "";

    /*
     *  Brand name/tag
     */
    public String branding = "";

    /*
     * Type, video/text
     */
    public String type = "";

    /*
     * BaseFeedItem title
     */
    public String name = "";

    public String description = "";

    /*
     * Click url
     */
    public String url = "";

    public List<HashMap<String, Object>> thumbnails = new ArrayList<HashMap<String, Object>>();

    /*
     * Publisher
     */
    public String origin;

    /*
     * Video views
     */
    public String views;

    /*
     * Publish date
     */
    public String created;

    /*
     * Video categories
     */
    public List<String> categories;


    /**
     * Prints branding, type, name, description, thumbnails and url only; id and the later fields
     * are not printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Taboola Item: ")
                .append("branding: " + branding)
                .append(", type: " + type)
                .append(", name: " + name)
                .append(", description: " + description)
                .append(", thumbnails: " + thumbnails)
                .append(", url: " + url);

        return sb.toString();
    }
}
