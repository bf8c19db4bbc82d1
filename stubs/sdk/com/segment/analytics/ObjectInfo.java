// Stand-in for the maker's fork of Segment's analytics-android (com.segment.analytics), not the real library.
package com.segment.analytics;

import android.content.Context;

/** What a user action acted on. */
public class ObjectInfo extends ValueMap {

    public static final String ACTION = "action";
    public static final String ENTITY = "entity";
    public static final String OBJECT_ID = "object_id";

    public static ObjectInfo create(Context context) {
        return new ObjectInfo();
    }

    public ObjectInfo putAction(String action) {
        return putValue(ACTION, action);
    }

    public ObjectInfo putEntity(String entity) {
        return putValue(ENTITY, entity);
    }

    public ObjectInfo putObjectId(String objectId) {
        return putValue(OBJECT_ID, objectId);
    }

    public ObjectInfo putValue(String key, Object value) {
        put(key, value);
        return this;
    }
}
