/*
 * Process-wide setup and shared state. onCreate publishes the singleton, configures the image
 * loader, tracking, sharing and the Volley queue, then fires the version check. addToRequestQueue
 * is the common way into the queue: it applies the default retry policy and records the start of
 * each request in JiaTrack, and GsonRequest records the end. The signed-in user is read lazily
 * from SharedPreferences as JSON and cached. Every change to the user rewrites the whole object to
 * SharedPreferences.
 */
package com.evvalio.jiagallery;

import android.app.Application;
import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evvalio.jiagallery.model.UserInfo;
import com.evvalio.jiagallery.model.VersionResult;
import com.evvalio.jiagallery.model.VertifyModel;
import com.evvalio.jiagallery.network.GsonRequest;
import com.evvalio.jiagallery.utils.EncodeParamUtil;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.utils.Util;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.selsavex.android.guide.Guide;
import com.selsavex.android.track.JiaTrack;
import com.selsavex.share.core.ShareUtils;

import java.util.HashMap;

public class JiaApplication extends Application {
    private static final String PREFS_USER = "user";
    private static final String KEY_USER_INFO = "user_info";
    private static final int DEFAULT_TIMEOUT_MS = 10000;

    /**
     * Set in onCreate, so getInstance returns null for any code that runs before
     * Application.onCreate.
     */
    private static JiaApplication instance;

    private RequestQueue mRequestQueue;
    private JiaTrack track;
    private UserInfo userInfo;
    private VersionResult versionResult;
    /**
     * One Gson instance both reads and writes the stored user JSON, so both directions use the
     * same field mapping.
     */
    private final Gson gson = new Gson();

    private DisplayImageOptions defaultLoadImageOptions;
    private DisplayImageOptions defaultAvatarOptions;
    private DisplayImageOptions defaultAddAvatarOptions;

    public static JiaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else because later steps reach the app through getInstance; for
        // example, GsonRequest's end tracking for the version request calls
        // JiaApplication.getInstance().getTrack().
        instance = this;
        initImageLoader();
        Guide.init(this);
        track = JiaTrack.create(this);
        ShareUtils.shareInit(this);
        mRequestQueue = Volley.newRequestQueue(this);
        // Must stay after track and mRequestQueue are set, because addToRequestQueue calls
        // track.trackUrlStart and mRequestQueue.add.
        requestVersion();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    private void initImageLoader() {
        // The three option sets differ only in their placeholder drawable. The load options also
        // become the loader's default, so any display call without its own options uses them.
        defaultLoadImageOptions = buildOptions(R.drawable.image_empty_default);
        defaultAvatarOptions = buildOptions(R.drawable.icon_avatar);
        defaultAddAvatarOptions = buildOptions(R.drawable.icon_photo_add);
        // Lowered thread priority; LIFO makes the most recently requested images load first; one
        // decoded size per image in memory; MD5 of the URI as disk file name.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultLoadImageOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * The placeholder is shown while loading, for an empty URI and on failure. Images are cached
     * in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel and has no alpha.
     */
    private static DisplayImageOptions buildOptions(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showStubImage(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public DisplayImageOptions getDefaultLoadImageOptions() {
        return defaultLoadImageOptions;
    }

    public DisplayImageOptions getDefaultAvatarOptions() {
        return defaultAvatarOptions;
    }

    public DisplayImageOptions getDefaultAddAvatarOptions() {
        return defaultAddAvatarOptions;
    }

    public DisplayImageOptions getDefaultAddImageOptions() {
        return defaultLoadImageOptions;
    }

    public JiaTrack getTrack() {
        return track;
    }

    /**
     * Queues a request and records its start in JiaTrack.
     *
     * @param setDefaultPolicy true: the app's default retry policy; false: the request keeps its own
     */
    public <T> void addToRequestQueue(Request<T> request, boolean setDefaultPolicy) {
        if (setDefaultPolicy) {
            // 10000 ms timeout with 0 retries, so the backoff multiplier never applies and a
            // single timeout fails the request.
            request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        // The start is recorded before the request is queued, so it comes before the matching end
        // that GsonRequest records on delivery.
        track.trackUrlStart(request.getUrl(), methodName(request.getMethod()));
        mRequestQueue.add(request);
    }

    /**
     * Only POST, PUT and DELETE get their own label; GET and any other method, such as HEAD or
     * PATCH, are labelled "get".
     */
    private static String methodName(int method) {
        switch (method) {
            case Request.Method.POST:
                return "post";
            case Request.Method.PUT:
                return "put";
            case Request.Method.DELETE:
                return "delete";
            default:
                return "get";
        }
    }

    /**
     * The answer of the version check made at start; null until it arrives.
     */
    public VersionResult getVersionResult() {
        return versionResult;
    }

    /**
     * The auth info JSON goes in as the auth_info parameter and EncodeParamUtil builds the query
     * string. On error the failure is only logged, so versionResult stays null for the rest of the
     * process.
     */
    private void requestVersion() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth_info", Util.getAuthInfJson());
        String url = EncodeParamUtil.encodeParam("http://203.0.113.10/api/sys/version?", params);
        GsonRequest<VersionResult> req = new GsonRequest<VersionResult>(url, VersionResult.class,
                new Response.Listener<VersionResult>() {
                    @Override
                    public void onResponse(VersionResult response) {
                        // Volley delivers on the main thread, so readers on the main thread see
                        // this value once it is set.
                        versionResult = response;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(error);
            }
        });
        addToRequestQueue(req, true);
    }

    /**
     * The stored user; never null, nor is its designer.
     */
    public UserInfo getUserInfo() {
        // Loads only while nothing is cached. If no JSON has been stored yet, a new empty UserInfo
        // is used; it is not written until some store happens.
        if (userInfo == null) {
            String json = getSharedPreferences(PREFS_USER, MODE_PRIVATE).getString(KEY_USER_INFO, null);
            userInfo = json != null ? gson.fromJson(json, UserInfo.class) : new UserInfo();
        }
        // Checked on every call, not only after loading, so a UserInfo handed to saveUserInfo
        // without a designer gets one on its next read.
        if (userInfo.designer == null) {
            userInfo.designer = new VertifyModel.Designer();
        }
        return userInfo;
    }

    public void saveUserInfo(UserInfo info) {
        // With null, storeUserInfo goes through getUserInfo, which reloads the previously stored
        // JSON and writes it back, so the stored user stays unchanged.
        userInfo = info;
        storeUserInfo();
    }

    /**
     * Saves one property RequestUtil reads from the server on the stored user.
     */
    public void saveUserProperty(String key, String value) {
        UserInfo info = getUserInfo();
        // The designer_* keys and "photo" write into the nested designer, which getUserInfo has
        // just made non-null. "avatar" sets photo_url, while "photo" sets designer.photo. An
        // unknown key changes nothing, but the user is still rewritten.
        switch (key) {
            case "identity":
                info.identity = value;
                break;
            case "user_name":
                info.nickname = value;
                break;
            case "email":
                info.mail = value;
                break;
            case "avatar":
                info.photo_url = value;
                break;
            case "city":
                info.city = value;
                break;
            case "designer_user_id":
                info.designer.user_id = value;
                break;
            case "photo":
                info.designer.photo = value;
                break;
            case "account_name":
                info.designer.account_name = value;
                break;
            case "designer_city":
                info.designer.city = value;
                break;
        }
        storeUserInfo();
    }

    /**
     * Logout: the stored user loses its user_id (the mobile and nickname stay for the switch login).
     */
    public void clearUserId() {
        // Only user_id is cleared; every other field is written back as it was.
        getUserInfo().user_id = null;
        storeUserInfo();
    }

    private void storeUserInfo() {
        // Going through getUserInfo guarantees a non-null object. commit writes synchronously on
        // the calling thread and returns when the write is done.
        UserInfo info = getUserInfo();
        getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit()
                .putString(KEY_USER_INFO, gson.toJson(info))
                .commit();
    }
}
