/*
 * Turns custom-scheme URLs coming from the app's web pages into native actions. handUri ignores
 * every scheme except "tukuapp" and switches on the URL host. Some hosts are handled in place:
 * they close the page, call share or image methods on a specific activity subclass, start a screen
 * for result, or record tracking events. The rest pick an intent action and an optional return
 * URL, then share one block that packs the user id, return URL, path and query into extras and
 * starts the activity. The boolean result tells the caller whether the URL was consumed.
 */
package com.evvalio.jiagallery.html;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.selsavex.android.track.JiaTrack;
import com.segment.analytics.ObjectInfo;
import com.evvalio.jiagallery.JiaApplication;
import com.evvalio.jiagallery.designcase.DesignCaseDetailActivity;
import com.evvalio.jiagallery.designcase.DesignerDetailActivity;
import com.evvalio.jiagallery.designcase.HtmlBaseActivity;
import com.evvalio.jiagallery.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HandleUtil {
	/**
	 * Returns true when the URL was handled natively and false when the caller should load it
	 * normally. A null activity or an empty URL gives false.
	 */
	public static boolean handUri(HtmlBaseActivity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
        String path = uri.getPath();
		// The query stays percent-encoded and is passed on as it is, both to the share and image
		// methods and in the extras.
		String query = uri.getEncodedQuery();
		String returnUrl = null;
		if ("tukuapp".equals(scheme)) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			String action = null;
			// Cases that break only choose the action and returnUrl. The intent itself is built
			// once, after the switch.
			switch (host) {
				case "user_center":
					action = "com.evvalio.jiagallery.action.MINE";
					break;
				case "design_case_detail":
					returnUrl = "tukuapp://design_case_list_return";
					action = "com.evvalio.jiagallery.action.DESIGNCASEDETAIL";
					break;
				case "designer_detail":
					returnUrl = "tukuapp://design_case_detail_return";
					action = "com.evvalio.jiagallery.action.DESIGNERDETAIL";
					break;
				case "bid_myself":
					returnUrl = "tukuapp://design_case_list_return";
					action = "com.evvalio.jiagallery.action.recommendation.designer";
					break;
				case "create_require_option":
					returnUrl = "tukuapp://design_case_list_return";
					action = "com.evvalio.jiagallery.action.submit.requirement";
					break;
				case "chat":
					returnUrl = "tukuapp://design_case_list_return";
					action = "com.evvalio.jiagallery.action.CHAT";
					break;
				case "create_bid":
					returnUrl = "tukuapp://design_case_list_return";
					action = "com.evvalio.jiagallery.action.BidRequirement";
					break;
				case "comment":
					returnUrl = "tukuapp://design_case_detail_return";
					action = "com.evvalio.jiagallery.action.DESIGNERDETAIL";
					break;
				case "more_design_case":
					returnUrl = "tukuapp://designer_return";
					action = "com.evvalio.jiagallery.action.MOREDESIGNCASE";
					break;
				// These casts assume the calling page is that specific activity type. The raw
				// query is that method's only input.
				case "designer_share":
					((DesignerDetailActivity) activity).share(query);
					return true;
				case "design_case_share":
					((DesignCaseDetailActivity) activity).share(query);
					return true;
				case "design_case_image":
					((DesignCaseDetailActivity) activity).showImage(query);
					return true;
				case "inspiration":
					returnUrl = "tukuapp://design_case_list_return";
					action = "com.evvalio.jiagallery.action.INSPIRATION";
					break;
				case "message_center":
					returnUrl = "tukuapp://design_case_list_return";
					action = "com.evvalio.jiagallery.action.MESSAGECENTER";
					break;
				// Return hosts and the account-section hosts below only close the current page.
				case "activity_finish":
				case "design_case_list_return":
				case "design_case_detail_return":
				case "designer_return":
				case "user_center_return":
					activity.finish();
					return true;
				case "decoration_detail":
					returnUrl = "tukuapp://design_case_list_return";
					action = "com.evvalio.jiagallery.action.DECORATIONDETAIL";
					break;
				case "my_collection":
				case "my_cared_designer":
				case "my_comment":
				case "my_design":
				case "my_info":
					activity.finish();
					return true;
                // No extras are added here; the result comes back to the calling activity under
                // request code 2.
                case "get_city-house_search":
                    action = "com.evvalio.jiagallery.action.GETCITY";
                    intent.setAction(action);
                    activity.startActivityForResult(intent, 2);
                    return true;
				case "create_require":
					returnUrl = "tukuapp://user_center_return";
					action = "com.evvalio.jiagallery.action.CREATEREQUIRE";
					break;
				// Tracker URLs carry a JSON payload in the URL itself. It is always consumed here
				// and never opens a screen.
				case "tracker":
                    JiaTrack track = JiaApplication.getInstance().getTrack();
					// The JSON is taken to start at the first "{" anywhere in the URL, and its
					// "Object" member holds the event fields.
					String json = url.substring(url.indexOf("{"));
					String objectJson = Util.getJsonValueByKey(json,"Object");
                    String entity;
                    String object_id;
					// The URL path selects the event. The string "is_favorite" value becomes a
					// tracked favorite or unfavorite only through Boolean.parseBoolean, so any
					// value other than "true" counts as unfavorite.
					if (path.equals("/favorite")) {
                        entity = Util.getJsonValueByKey(objectJson, "entity");
                        object_id = Util.getJsonValueByKey(objectJson, "object_id");
						String is_favorite = Util.getJsonValueByKey(objectJson, "is_favorite");
                        if (Boolean.parseBoolean(is_favorite)) {
                            track.trackUserAction("Favoriate", ObjectInfo.create(activity).putAction("收藏案例").
                                putEntity(entity).putObjectId(object_id));
                        } else {
                            track.trackUserAction("Favoriate", ObjectInfo.create(activity).putAction("取消收藏").
                                    putEntity(entity).putObjectId(object_id));
                        }
                    }
                    if (path.equals("/follow")) {
                        entity = Util.getJsonValueByKey(objectJson, "entity");
                        object_id = Util.getJsonValueByKey(objectJson, "object_id");
                        String isFollow = Util.getJsonValueByKey(objectJson, "is_follow");
                        if (Boolean.parseBoolean(isFollow)) {
                            track.trackUserAction("Follow", ObjectInfo.create(activity).putAction("关注设计师").
                                    putEntity(entity).putObjectId(object_id));
                        } else {
                            track.trackUserAction("Follow", ObjectInfo.create(activity).putAction("取消关注设计师").
                                    putEntity(entity).putObjectId(object_id));
                        }
                    }
                    if (path.equals("/comment")) {
                        entity = Util.getJsonValueByKey(objectJson, "entity");
                        String to_id = Util.getJsonValueByKey(objectJson, "to_id");
                        String from_id = Util.getJsonValueByKey(objectJson, "from_id");
                        track.trackUserAction("Comment", ObjectInfo.create(activity).putAction("给设计师发私信").
                                putEntity(entity).putValue("to_id", to_id).putValue("from_id", from_id));
                    }

                    if (path.equals("/open_tender")) {
                        track.trackUserAction("Open_Tender", ObjectInfo.create(activity).putAction("发起招标"));
                    }

                    if (path.equals("/choose_tender")) {

                    }
					return true;
				case "bid_require_list":
					returnUrl = "tukuapp://user_center_return";
					action = "com.evvalio.jiagallery.action.user.complete_degreea";
					break;
				// No return URL is set for this host, so the extras carry no "returnUrl".
				case "house_upload-create_bid":
					action = "com.evvalio.jiagallery.action.HOUSEUPLOAD";
					break;
				case "house_detail":
					returnUrl = "tukuapp://user_center_return";
					action = "com.evvalio.jiagallery.action.HOUSEDETAIL";
					break;
				default:
					// any host containing "login" opens the login screen
					if (host.contains("login")) {
                        // A non-empty nickname means someone is already signed in, so the
                        // account-switch screen opens instead of the plain login screen.
                        if (JiaApplication.getInstance().getUserInfo().nickname != null && JiaApplication.getInstance().getUserInfo().nickname.length() > 0) {
                            action = "com.evvalio.jiagallery.action.SWITCHLOGIN";
                        } else {
                            action = "com.evvalio.jiagallery.action.LOGIN";
                        }
                        intent.setAction(action);
                        activity.startActivityForResult(intent, 2);
                        return true;
					}
					break;
			}
			// A host that matched no case leaves action null and falls through to return false.
			if (action != null) {
				bundle.putString("userId", JiaApplication.getInstance().getUserInfo().user_id);
				if (returnUrl != null)
					try {
						bundle.putString("returnUrl", URLEncoder.encode(returnUrl, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						bundle.putString("returnUrl", returnUrl);
						e.printStackTrace();
					}
				// The path is rebuilt with its query, so a path "/list" with the query "id=5" is
				// stored as "/list?id=5"; with no query the path alone is stored.
				bundle.putString("path", path + (query == null ? "" : "?" + query));
				bundle.putString("query", query);
				intent.setAction(action);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				return true;
			}
		}
		return false;
	}
}
