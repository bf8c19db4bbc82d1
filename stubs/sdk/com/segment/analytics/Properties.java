// Stand-in for the maker's fork of Segment's analytics-android (com.segment.analytics), not the real library.
package com.segment.analytics;

public class Properties extends ValueMap {

    public Properties putValue(String key, Object value) {
        put(key, value);
        return this;
    }
}
