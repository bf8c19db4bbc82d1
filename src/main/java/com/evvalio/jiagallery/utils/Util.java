/*
 * Static helpers shared across the app: they build the auth JSON that requests carry from the
 * device id, the fixed app id and the stored session, look up single keys in JSON text, query the
 * device and the network, validate nickname and e-mail input against precompiled patterns, and
 * start the edit and photo-picker screens. The one Gson instance and the two patterns are built
 * once and reused by every call. Each screen-starting helper uses startActivityForResult, so the
 * caller gets the answer in its onActivityResult under the requestCode it passed in.
 */
package com.evvalio.jiagallery.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.evvalio.jiagallery.JiaApplication;
import com.evvalio.jiagallery.mine.EditMainMsgActivity;
import com.evvalio.jiagallery.mine.EditMinorMsgActivity;
import com.evvalio.jiagallery.model.AuthInfo;
import com.evvalio.jiagallery.network.CallBack;
import com.evvalio.jiagallery.network.RequestUtil;
import com.evvalio.jiagallery.other.PickPhotoActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.segment.analytics.Utils;

import java.io.StringReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class Util {
    /** the app's id at the API server, as the login requests send it */
    private static final String APP_ID = "330";
    /**
     * The pattern is anchored at both ends and uses +, so the whole string must match and an empty
     * string fails: "jia_01" matches, while "jia 01" fails on the space.
     */
    private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * objectToJson serializes through this single instance, so no Gson is built per call.
     */
    private static final Gson GSON = new Gson();

    /**
     * Both null and "" give false; a string made only of spaces counts as not empty.
     */
    public static boolean stringIsNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) JiaApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // reports false instead of throwing.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * AuthInfo (device id, app key, the user's session) as JSON.
     */
    public static String getAuthInfJson() {
        AuthInfo authInfo = new AuthInfo();
        authInfo.deviceid = getDeviceId();
        authInfo.appkey = APP_ID;
        // The session is copied only when one is stored; otherwise sessionid keeps whatever value
        // AuthInfo starts with.
        String session = JiaApplication.getInstance().getUserInfo().session;
        if (session != null) {
            authInfo.sessionid = session;
        }
        return objectToJson(authInfo);
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * The value under key in a JSON object: a string, or the JSON text of an object or array;
     * null when absent or not JSON.
     */
    public static String getJsonValueByKey(String json, String key) {
        if (json == null) {
            return null;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(json));
            // Lenient parsing also accepts unquoted keys and single quotes, so "{a:'b'}" looked up
            // with key "a" gives "b".
            reader.setLenient(true);
            JsonElement root = JsonParser.parseReader(reader);
            // A root that is an array or a bare value, such as "[1]", has no keys, so the result
            // is null.
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            JsonElement value = object.get(key);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            // Primitives come back as their text: 5 gives "5" and true gives "true". Objects and
            // arrays come back as JSON text, so {"x":1} gives "{\"x\":1}".
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (RuntimeException e) {
            Log.e(e);
            return null;
        }
    }

    /**
     * The device's IPv4 address ("" when it has none).
     */
    public static String getHostIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // The null check covers getNetworkInterfaces returning null when the device reports no
            // interfaces.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // The first non-loopback IPv4 address in enumeration order wins. IPv6
                    // addresses are skipped, so a device that has only IPv6 addresses gets "".
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(e);
        }
        return "";
    }

    /**
     * ANDROID_ID, or the analytics' device id when the device has none.
     */
    public static String getDeviceId() {
        Context context = JiaApplication.getInstance();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // isEmpty treats both null and "" as missing, and either one falls back to the analytics
        // library's id.
        return TextUtils.isEmpty(id) ? Utils.getDeviceId(context) : id;
    }

    /**
     * The app's versionCode.
     */
    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
            // 0 stands for "version unknown" whenever the package lookup fails.
            return 0;
        }
    }

    public static int getDeviceWidth(Context context) {
        // This is the width of the current display metrics, so it changes when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void resetViewSize(View view, int width, int height) {
        // Precondition: the view already has layout params, as it does once it has been inflated
        // into a parent. Without them lp is null and the next line throws.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flag 0 asks for a plain hide with no extra conditions. The token is taken from the
        // view's window, so the view should be attached.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Chinese characters, letters, digits and underscore */
    public static boolean isNickName(String s) {
        return s != null && NICKNAME.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /**
     * Fetches the salt and the RSA public key (kept in URLConstant) and hands on the answer.
     */
    public static void getQOPENMsg(CallBack callBack) {
        RequestUtil.getSaltValue(callBack);
    }

    /**
     * Starts EditMainMsgActivity (nickname, e-mail or contact) for a result.
     */
    public static void editMainMsg(Activity activity, int requestCode, String title, String name, int id,
                                   String msg, int status, boolean isSubmit) {
        Intent intent = new Intent(activity, EditMainMsgActivity.class);
        // The keys are the target screen's own constants, so the extras are written under the same
        // names that screen defines.
        intent.putExtra(EditMainMsgActivity.TAG_ITEM_TITLE, title);
        intent.putExtra(EditMainMsgActivity.TAG_ITEM_NAME, name);
        intent.putExtra(EditMainMsgActivity.TAG_ITEM_ID, id);
        intent.putExtra(EditMainMsgActivity.TAG_ITEM_MSG, msg);
        intent.putExtra(EditMainMsgActivity.TAG_STATUS, status);
        intent.putExtra(EditMainMsgActivity.TAG_ITEM_IS_SUBMIT, isSubmit);
        // The edited value comes back to the caller's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts EditMinorMsgActivity (self introduction or design idea) for a result.
     */
    public static void editMinorMsg(Activity activity, int requestCode, String oldMsg, int id, boolean isSubmit) {
        Intent intent = new Intent(activity, EditMinorMsgActivity.class);
        intent.putExtra(EditMinorMsgActivity.TAG_ID, id);
        intent.putExtra(EditMinorMsgActivity.TAG_OLD_MSG, oldMsg);
        intent.putExtra(EditMinorMsgActivity.TAG_IS_SUBMIT, isSubmit);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the photo picker for a result.
     *
     * @param unused the callers pass -1
     * @param count  how many photos may be picked
     */
    public static void pickPhotos(Activity activity, int requestCode, int unused, int count) {
        Intent intent = new Intent(activity, PickPhotoActivity.class);
        // Only the count is sent, under the literal key "count".
        intent.putExtra("count", count);
        activity.startActivityForResult(intent, requestCode);
    }
}
