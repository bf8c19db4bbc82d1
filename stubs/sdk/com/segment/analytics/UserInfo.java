// Stand-in for the maker's fork of Segment's analytics-android (com.segment.analytics), not the real library.
package com.segment.analytics;

import android.content.Context;

/** The signed-in user. */
public class UserInfo extends ValueMap {

    public static final String OBJECT_ID = "object_id";
    public static final String USER_ROLE = "user_role";

    public static UserInfo create(Context context) {
        return new UserInfo();
    }

    public UserInfo putObjectId(String objectId) {
        put(OBJECT_ID, objectId);
        return this;
    }

    public UserInfo putUserRole(String userRole) {
        put(USER_ROLE, userRole);
        return this;
    }
}
