/*
 * Gives the app one shared tracking instance that owns an Analytics client and a background
 * HandlerThread. Page, request, button and user-action calls check their input and wrap it in a
 * Properties with an id and a timestamp taken on the caller's thread. dispatch posts it to
 * TrackHandler, which calls the matching StatsTrack method. Because these events pass in order
 * through one looper, StatsTrack's pairing of start and end events runs on a single thread. create
 * must come first, since the constructor is private.
 */
package com.selsavex.android.track;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Base64;

import com.segment.analytics.Analytics;
import com.segment.analytics.ButtonInfo;
import com.segment.analytics.ObjectInfo;
import com.segment.analytics.UserInfo;
import com.segment.analytics.Utils;

import java.util.UUID;

public class JiaTrack {
    private static JiaTrack singleton = null;
    private final Analytics analytics;
    private final Context appContext;
    private final TrackHandler trackHandler;
    /**
     * Codes that dispatch puts in Message.what and TrackHandler switches on, one per StatsTrack
     * method.
     */
    private static final int SCREEN_CREATE = 0;
    private static final int SCREEN_LAODED = 1;
    private static final int SCREEN_DESTROY = 2;
    private static final int URL_START = 3;
    private static final int URL_END = 4;
    private static final int BUTTON_CLICK = 5;
    private static final int USER_ACTION = 6;

    private JiaTrack(Analytics analytics, Context context, TrackHandler trackHandler) {
        this.analytics = analytics;
        this.appContext = context.getApplicationContext();
        this.trackHandler = trackHandler;
    }

    /**
     * Create the shared {@link JiaTrack} object on first use and install the crash handler.
     *
     * @param context the application context
     * @return the shared {@link JiaTrack} object
     */
    public static synchronized JiaTrack create(Context context) {
        // Synchronized with a null check, so only the first call builds anything; later calls
        // return the same instance and ignore their context. Each process gets a new random
        // session id, and "app_begin" goes straight to Analytics, not through the handler.
        if (singleton == null) {
            Analytics analytics = new Analytics.Builder(context, "aaaaaaa")
                    .setSessionId(UUID.randomUUID().toString())
                    .build();
            // Background-priority thread whose looper runs dispatched events one at a time.
            HandlerThread screenThread = new HandlerThread("screenTrack", Process.THREAD_PRIORITY_BACKGROUND);
            screenThread.start();
            TrackHandler trackHandler = new TrackHandler(screenThread.getLooper(), new StatsTrack(analytics));
            singleton = new JiaTrack(analytics, context, trackHandler);
            com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
            properties.put("time", System.currentTimeMillis());
            singleton.analytics.track("app_begin", properties);
            Thread.setDefaultUncaughtExceptionHandler(new JiaExceptionHandler(context, singleton));
        }
        return singleton;
    }

    /**
     * @param userId   商城用户id
     * @param userRole 用户角色
     */
    public void setUser(String userId, String userRole) {

        UserInfo userInfo = UserInfo.create(appContext);
        userInfo.putObjectId(userId);
        userInfo.putUserRole(userRole);
        // The user id and role are stored in the Analytics context under the key "UserInfo", the
        // class's simple name.
        analytics.getAnalyticsContext().put(UserInfo.class.getSimpleName(), userInfo);
    }

    /**
     * @param actionid   事件行为id
     * @param objectInfo 对象信息
     */
    public void trackUserAction(String actionid, ObjectInfo objectInfo) {
        // A null objectInfo, or a null or empty actionid, is only logged and nothing is sent.
        if (objectInfo == null || (actionid == null || actionid.length() == 0)) {
            Log.e("objectInfo or actionid can not be null!");
        } else {
            Properties properties = new Properties();
            properties.put("ObjectInfo", objectInfo);
            properties.put("ActionId", actionid);
            dispatch(properties, USER_ACTION);
        }
    }

    /**
     * 注册事件行为事件
     *
     * @param id 按钮id
     */
    public void trackButton(String id) {
        // Only null is rejected; an empty id is still sent.
        if (id == null) {
            Log.e("button id can not be null");
        } else {
            ButtonInfo buttonInfo = new ButtonInfo();
            buttonInfo.put("Button_Id", id);
            buttonInfo.put("time", System.currentTimeMillis());
            Properties properties = new Properties();
            properties.put("ButtonInfo", buttonInfo);
            dispatch(properties, BUTTON_CLICK);
        }
    }

    /**
     * 注册请求结束事件
     *
     * @param url    请求URL
     * @param status http响应状体码
     */
    public void trackUrlEnd(String url, String status) {
        // The URL is the id that pairs this end with the earlier trackUrlStart, so two overlapping
        // requests to the same URL share one entry and the later start replaces the earlier.
        Properties properties = new Properties();
        properties.putId(url);
        properties.put(StatsTrack.TIME, System.currentTimeMillis());
        properties.put("status_code", status);
        dispatch(properties, URL_END);
    }

    /**
     * 注册请求开始事件
     *
     * @param url  请求URL
     * @param type http请求参数post，get，put，delete
     */
    public void trackUrlStart(String url, String type) {
        // StatsTrack keeps url, type and start time until trackUrlEnd with the same url arrives.
        Properties properties = new Properties();
        properties.putId(url);
        properties.put("url", url);
        properties.put("type", type);
        properties.put(StatsTrack.TIME, System.currentTimeMillis());
        dispatch(properties, URL_START);
    }

    /**
     * Get the Base64-encoded device id.
     *
     * @param context
     * @return the device Id
     */
    public String getDeviceId(Context context) {
        // Base64.DEFAULT adds a line break to the encoded text, and getBytes uses the platform
        // default charset.
        String deviceId = Utils.getDeviceId(context);
        return Base64.encodeToString(deviceId.getBytes(), Base64.DEFAULT);
    }

    /**
     * 注册页面创建事件
     *
     * @param id 页面的id
     */
    public void onPageCreate(String id) {
        // StatsTrack keys page timing on the id, so an event without one is logged and dropped.
        if (id == null || id.length() == 0) {
            Log.e("JiaTrack", "id can not be null");
        } else {
            Properties properties = new Properties();
            properties.putId(id);
            properties.put(StatsTrack.TIME, System.currentTimeMillis());
            dispatch(properties, SCREEN_CREATE);
        }

    }

    /**
     * 注册页面加载完成事件
     *
     * @param id 页面的id
     */
    public void onPageLoaded(String id) {
        if (id == null || id.length() == 0) {
            Log.e("JiaTrack", "id can not be null");
        } else {
            Properties properties = new Properties();
            properties.putId(id);
            properties.put(StatsTrack.TIME, System.currentTimeMillis());
            dispatch(properties, SCREEN_LAODED);
        }

    }

    /**
     * 注册页面销毁事件
     *
     * @param id 页面id
     */
    public void onPagePause(String id) {
        // Sends SCREEN_DESTROY, which closes the entry opened by onPageCreate or onPageLoaded with
        // the same id and emits its duration.
        if (id == null || id.length() == 0) {
            Log.e("JiaTrack", "id can not be null");
        } else {
            Properties properties = new Properties();
            properties.putId(id);
            properties.put(StatsTrack.TIME, System.currentTimeMillis());
            dispatch(properties, SCREEN_DESTROY);
        }

    }

    /**
     * Takes a pooled Message, sets payload and code, and queues it; returns at once, and the track
     * thread handles events in the order sent.
     */
    void dispatch(Properties properties, int code) {
        Message msg = trackHandler.obtainMessage();
        msg.obj = properties;
        msg.what = code;
        trackHandler.sendMessage(msg);
    }

    Analytics getAnalytics() {
        return this.analytics;
    }

    /**
     * True when the calling process or this app holds the permission.
     */
    static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static class TrackHandler extends Handler {
        private StatsTrack statsTrack;

        public TrackHandler(Looper looper, StatsTrack statsTrack) {
            super(looper);
            this.statsTrack = statsTrack;
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the track thread; every payload is a Properties from dispatch, and unknown
            // codes fall to the default no-op.
            Properties properties = (Properties) msg.obj;
            switch (msg.what) {
                case SCREEN_CREATE:
                    statsTrack.performScreenStart(properties);
                    break;
                case SCREEN_LAODED:
                    statsTrack.performScreenLoaded(properties);
                    break;
                case SCREEN_DESTROY:
                    statsTrack.performScreenEnd(properties);
                    break;
                case URL_START:
                    statsTrack.performUrlStart(properties);
                    break;
                case URL_END:
                    statsTrack.performUrlEnd(properties);
                    break;
                case BUTTON_CLICK:
                    statsTrack.performButtonClick(properties);
                    break;
                case USER_ACTION:
                    statsTrack.performUserAction(properties);
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    }

}
