// Stand-in for the maker's fork of Segment's analytics-android (com.segment.analytics), not the real library.
// It sends nothing anywhere: track logs each event and keeps it in TRACKED.
package com.segment.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Analytics {

    /** One tracked event: its name, its properties and a copy of the context at that time. */
    public static class TrackedEvent {
        public final String event;
        public final Properties properties;
        public final AnalyticsContext context;
        public final String sessionId;

        TrackedEvent(String event, Properties properties, AnalyticsContext context, String sessionId) {
            this.event = event;
            this.properties = properties;
            this.context = context;
            this.sessionId = sessionId;
        }
    }

    /** Every event tracked by any instance, in order. */
    public static final List<TrackedEvent> TRACKED = Collections.synchronizedList(new ArrayList<TrackedEvent>());

    private static final String TAG = "Analytics";

    private final String writeKey;
    private final String sessionId;
    private final AnalyticsContext analyticsContext = new AnalyticsContext();

    Analytics(String writeKey, String sessionId) {
        this.writeKey = writeKey;
        this.sessionId = sessionId;
    }

    public AnalyticsContext getAnalyticsContext() {
        return analyticsContext;
    }

    public void track(String event, Properties properties) {
        AnalyticsContext context = new AnalyticsContext();
        synchronized (analyticsContext) {
            context.putAll(analyticsContext);
        }
        Log.i(TAG, "track [" + writeKey + "] " + event + " " + properties);
        TRACKED.add(new TrackedEvent(event, properties, context, sessionId));
    }

    public static class Builder {
        private final String writeKey;
        private String sessionId;

        public Builder(Context context, String writeKey) {
            this.writeKey = writeKey;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Analytics build() {
            return new Analytics(writeKey, sessionId);
        }
    }
}
