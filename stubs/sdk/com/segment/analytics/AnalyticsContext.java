// Stand-in for the maker's fork of Segment's analytics-android (com.segment.analytics), not the real library.
package com.segment.analytics;

/** Values sent along with every event (e.g. the signed-in user). */
public class AnalyticsContext extends ValueMap {

    @Override
    public synchronized Object put(String key, Object value) {
        return super.put(key, value);
    }
}
