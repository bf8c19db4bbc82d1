/*
 * Wraps a HashMap keyed by fixed field names, with typed accessors for id, category, url, name and
 * referer plus generic put and get for any other key. All accessors read and write the same map,
 * so put("name", x) and putName(x) overwrite each other's value.
 */
package com.selsavex.android.track;

import java.util.HashMap;
import java.util.Map;

/**
 * Event properties kept in a map and handed to the tracking thread.
 */
public class Properties {
    private static final String ID = "id";
    private static final String CATEGORY = "category";
    private static final String URL = "url";
    private static final String NAME = "name";
    private static final String REFERER = "referer";
    private Map<String, Object> delegete;

    Properties() {
        delegete = new HashMap<String, Object>();
    }

    void putId(String id) {
        delegete.put(ID, id);
    }

    String getId() {
        return (String) delegete.get(ID);
    }

    void putCategory(String category) {
        delegete.put(CATEGORY, category);
    }

    String getCategory() {
        return (String) delegete.get(CATEGORY);
    }

    void putUrl(String url) {
        delegete.put(URL, url);
    }

    String getUrl() {
        return (String) delegete.get(URL);
    }

    void putName(String name) {
        delegete.put(NAME, name);
    }

    String getName() {
        // Uses toString rather than a cast, so a missing name throws NullPointerException, where
        // getId would return null.
        return delegete.get(NAME).toString();
    }

    void putReferer(String referer) {
        delegete.put(REFERER, referer);
    }

    String getReferer() {
        return delegete.get(REFERER).toString();
    }

    void put(String key, Object value) {
        delegete.put(key, value);
    }

    Object get(String key) {
        return delegete.get(key);
    }

    /**
     * Returns the live map itself rather than a copy, so changes made through it show up in every
     * getter.
     */
    Map<String, Object> getDelegete() {
        return delegete;
    }

}
