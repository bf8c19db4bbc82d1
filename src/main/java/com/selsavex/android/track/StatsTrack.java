/*
 * Turns queued tracking events into analytics events. Page and request start events wait in a map
 * keyed by id until the matching end arrives; the end computes the time between them, removes the
 * entry and sends one "page_end" or "api_request" event. Button clicks and user actions are not
 * paired and go out at once. Pages and requests share the one map, so a page id equal to a URL
 * would collide.
 */
package com.selsavex.android.track;

import com.segment.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

class StatsTrack {
    static final String LOAD_DURATION = "load_duration";
    static final String TIME = "time";
    static final String PAGE_STATUS = "pagestatus";
    static final String PAGE_DESTROYTIME = "destroytime";
    static final String APP_PAGE_ID = "app_page_id";
    private static final String APP_PAGE_DURATION = "app_page_duration";
    /**
     * Pending start events by id; a plain HashMap, used only from JiaTrack's track thread.
     */
    private Map<String, Properties> delegate;

    private Analytics analytics = null;

    private static class EventType {
        static final String PAGEEND = "page_end";
        static final String URL = "api_request";
        static final String BUTTON = "button_click";
        static final String USER_ACTION = "user_action";
    }

    StatsTrack(Analytics analytics) {
        this.analytics = analytics;
        this.delegate = new HashMap<String, Properties>();
    }

    void performScreenStart(Properties properties) {
        Log.d("performScreenStart");
        delegate.put(properties.getId(), properties);
    }

    /**
     * With no recorded create, the loaded event becomes the entry, so the later duration counts
     * from load. Otherwise load time goes on the saved entry: created at 1000 and loaded at 1350
     * gives load_duration 350, which the page_end event does not include.
     */
    void performScreenLoaded(Properties properties) {
        Log.d("performScreenLoaded");
        Properties pageSave = delegate.get(properties.getId());
        if (pageSave == null) {
            delegate.put(properties.getId(), properties);
            properties.put(TIME, properties.get(TIME));
        } else {
            pageSave.put(LOAD_DURATION, (Long) properties.get(TIME) - (Long) pageSave.get(TIME));
        }
    }

    /**
     * Duration runs from the saved entry's time to the pause time, for example 1000 to 6000 gives
     * 5000. The entry is removed, so a second pause with the same id only logs.
     */
    void performScreenEnd(Properties properties) {
        Log.d("performScreenEnd");
        Properties pageSave = delegate.get(properties.getId());
        if (pageSave == null) {
            Log.d("JiaTrack", "the screen your loaded id = " + properties.getId() + " is not exist");
        } else {
            long pageloaded = (Long) pageSave.get(TIME);
            long pagedestroy = (Long) properties.get(TIME);
            long duration = pagedestroy - pageloaded;
            Map<String, Object> pageinfo = new HashMap<String, Object>();
            pageinfo.put(APP_PAGE_ID, pageSave.getId());
            pageinfo.put(APP_PAGE_DURATION, duration);
            com.segment.analytics.Properties event = new com.segment.analytics.Properties();
            event.put("PageInfo", pageinfo);
            delegate.remove(properties.getId());
            analytics.track(EventType.PAGEEND, event);
        }
    }

    void performUrlStart(Properties properties) {
        Log.d("performUrlStart");
        delegate.put(properties.getId(), properties);
    }

    void performUrlEnd(Properties urlproperties) {
        Log.d("performUrlEnd");
        Properties propertiesSave = delegate.get(urlproperties.getId());
        if (propertiesSave == null) {
            Log.e("JiaTrack", "the url " + urlproperties.getId() + " is not start");
        } else {
            // For example start 2000 and end 2450 give duration 450; both times are sent as well.
            long duration = (Long) urlproperties.get(TIME) - (Long) propertiesSave.get(TIME);
            Map<String, Object> urlInfo = new HashMap<String, Object>();
            // the end event carries only the id; the url was stored with the start event
            urlInfo.put("url", propertiesSave.get("url"));
            urlInfo.put("begin_time", propertiesSave.get(TIME));
            urlInfo.put("end_time", urlproperties.get(TIME));
            urlInfo.put("duration", duration);
            urlInfo.put("type", propertiesSave.get("type"));
            urlInfo.put("status_code", urlproperties.get("status_code"));
            com.segment.analytics.Properties event = new com.segment.analytics.Properties();
            event.put("urlInfo", urlInfo);
            delegate.remove(urlproperties.getId());
            analytics.track(EventType.URL, event);
        }
    }

    void performButtonClick(Properties buttonproperties) {
        Log.d("performButtonClick");
        com.segment.analytics.Properties event = new com.segment.analytics.Properties();
        // The whole payload is copied into the event unchanged.
        event.putAll(buttonproperties.getDelegete());
        analytics.track(EventType.BUTTON, event);
    }

    void performUserAction(Properties useractionproperties) {
        Log.d("performUserAction");
        com.segment.analytics.Properties event = new com.segment.analytics.Properties();
        event.putAll(useractionproperties.getDelegete());
        analytics.track(EventType.USER_ACTION, event);
    }

}
