// Stand-in for the maker's fork of Segment's analytics-android (com.segment.analytics), not the real library.
package com.segment.analytics;

import java.util.LinkedHashMap;

/** A map of event values; the base of Properties, ObjectInfo, ButtonInfo, UserInfo and AnalyticsContext. */
public class ValueMap extends LinkedHashMap<String, Object> {
}
