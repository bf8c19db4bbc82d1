/*
 * Covers sharing to WeChat friends and timeline, Sina Weibo and QZone, plus Sina sign-in and the
 * lottery's WeChat sign-in, both through ShareUtils and from the app's detail screens. A share
 * first registers its link with the stats server, visible in StubServer.sharedUrls, then starts a
 * platform activity whose setup hands the request to the client library's recorded list. The
 * client's answer is then delivered as a new intent or an activity result, and the callback's
 * outcome lands in results. The static request lists and tracked events are cleared before each
 * test so indexes start at zero.
 */
package com.selsavex.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebView;

import com.evvalio.jiagallery.JobTest;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.designcase.CollectionDetailActivity;
import com.evvalio.jiagallery.designcase.DesignCaseDetailActivity;
import com.evvalio.jiagallery.designcase.InspirationDetailActivity;
import com.evvalio.jiagallery.lottery.EventLuckActivity;
import com.evvalio.jiagallery.model.UserInfo;
import com.evvalio.jiagallery.stubserver.StubServer;
import com.evvalio.jiagallery.wxapi.WXEntryActivity;
import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.selsavex.share.core.JiaQZoneUI;
import com.selsavex.share.core.JiaSinaUI;
import com.selsavex.share.core.ShareUtils;
import com.selsavex.share.obj.AuthCallBack;
import com.selsavex.share.obj.MSG;
import com.selsavex.share.obj.ShareCallBack;
import com.selsavex.share.obj.ShareModel;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShareJobsTest extends JobTest {

    /**
     * Appended to the share link for stats; %s is the platform source, such as weixin, tsina or
     * qzone, and screens add user and page-name parameters after it.
     */
    private static final String STATS_QUERY = "?_jiashare_source=%s&_jiashare_platform=APP_Android&_jiashare_app_name=家图库";

    /**
     * Outcomes written by callback(): success, or failed followed by the message type and text.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void clearStandIns() {
        WXAPIFactory.SENT_REQUESTS.clear();
        WeiboShareSDK.SENT_REQUESTS.clear();
        Tencent.QZONE_SHARE_REQUESTS.clear();
        Analytics.TRACKED.clear();
    }

    @Test
    public void designCaseSharedToFriendsTracksShareOnWechatOk() throws Exception {
        UserInfo user = new UserInfo();
        // A saved user makes the stats link carry _jiashare_user with this id.
        user.user_id = "10001";
        app.saveUserInfo(user);
        Intent open = new Intent("com.evvalio.jiagallery.action.DESIGNCASEDETAIL")
                .putExtra("path", "/design-case/88").putExtra("userId", "10001")
                .putExtra("returnUrl", "tukuapp%3A%2F%2Fdesign_case_list_return");
        DesignCaseDetailActivity detail = Robolectric.buildActivity(DesignCaseDetailActivity.class, open).setup().get();
        WebView web = detail.findViewById(R.id.handlewebview);
        // The page asks for a share by loading a tukuapp URL with the image and title as one
        // encoded query, and the client must claim it by returning true.
        String query = URLEncoder.encode("imageUrl=" + StubServer.pictureUrl(3) + "&title=北欧客厅", "utf-8");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tukuapp://design_case_share?" + query));
        popupButton(detail, R.id.btn_wechat).performClick();

        Intent started = nextStarted(detail);
        assertEquals(WXEntryActivity.class.getName(), started.getComponent().getClassName());
        // Exactly one stats link, with the user id and the page name after the source.
        assertEquals(List.of("http://mobile-share.example/qjtk" + String.format(STATS_QUERY, "weixin")
                + "&_jiashare_user=10001&_jiashare_page_name=案例详情页"), StubServer.sharedUrls());
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, started).setup();
        SendMessageToWX.Req req = onlyWechatRequest(SendMessageToWX.Req.WXSceneSession);
        assertEquals("最美装修-北欧客厅", req.message.title);
        assertEquals("最美装修-北欧客厅", req.message.description);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        // The 120x90 picture is scaled to fit 50x50: width 50 gives the factor 50/120, and 90
        // times that is 37.5, which comes out as 38.
        assertEquals("thumb: the downloaded 120x90 image within 50x50", "50x38", thumb.getWidth() + "x" + thumb.getHeight());
        // No share event yet, since a friends share is tracked only after WeChat reports success.
        assertTrue(trackedUserActions("Share").isEmpty());

        // Delivering ERR_OK as the client's answer finishes the entry activity and then tracks the
        // share with the case id from the path, 88.
        wx.newIntent(wechatAnswer(req, BaseResp.ErrCode.ERR_OK));
        assertTrue(wx.get().isFinishing());
        waitFor("Share tracked", () -> !trackedUserActions("Share").isEmpty());
        ValueMap object = (ValueMap) trackedUserActions("Share").get(0).get("ObjectInfo");
        assertEquals("88", object.get("object_id"));
        assertEquals("分享案例", object.get("action"));
    }

    @Test
    public void circleSharesFromTheThreeScreensSendTimelineMessages() throws Exception {
        // Path used by both inspiration screens, holding the picture list query as JSON.
        String inspiration = "/{\"id\":1,\"pageIndex\":0,\"pageSize\":10,\"pictureIndex\":0}";
        // Each row holds the screen class, action, path, expected link base, page-name suffix and
        // expected title, where a null title means the app's default title with the logo as thumb.
        Object[][] screens = {
                {DesignCaseDetailActivity.class, "com.evvalio.jiagallery.action.DESIGNCASEDETAIL", "/design-case/7",
                        "http://mobile-share.example/qjtk", "&_jiashare_page_name=案例详情页", "最美装修-书房"},
                {InspirationDetailActivity.class, "com.evvalio.jiagallery.action.INSPIRATION", inspiration,
                        "http://m.share-site.example/gallery", "&_jiashare_page_name=灵感图详情", null},
                {CollectionDetailActivity.class, "com.evvalio.jiagallery.action.single_inspirition", inspiration,
                        "http://m.gallery.example/qjtk", "&_jiashare_page_name=灵感图详情", null},
        };
        String appTitle = app.getString(R.string.share_app_default);
        for (Object[] s : screens) {
            // Reset per row so sharedUrls and the request list hold only this screen's entries.
            StubServer.reset();
            WXAPIFactory.SENT_REQUESTS.clear();
            Analytics.TRACKED.clear();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) s[0];
            Activity screen = Robolectric.buildActivity(type, new Intent((String) s[1]).putExtra("path", (String) s[2])).setup().get();
            // The design case share starts from its web page, the other screens from the top-right
            // button.
            if (screen instanceof DesignCaseDetailActivity) {
                WebView web = screen.findViewById(R.id.handlewebview);
                String query = URLEncoder.encode("imageUrl=" + StubServer.pictureUrl(4) + "&title=书房", "utf-8");
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tukuapp://design_case_share?" + query);
            } else {
                screen.findViewById(R.id.ibtn_right).performClick();
            }
            popupButton(screen, R.id.btn_wechatmoments).performClick();
            Intent started = nextStarted(screen);
            // With no user saved in this test, the expected link carries no _jiashare_user part.
            assertEquals(List.of(s[3] + String.format(STATS_QUERY, "weixin") + s[4]), StubServer.sharedUrls());
            WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, started).setup().get();
            SendMessageToWX.Req req = onlyWechatRequest(SendMessageToWX.Req.WXSceneTimeline);
            assertEquals(s[3], ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals(s[5] == null ? appTitle : s[5], req.message.title);
            if (s[5] == null) {
                assertArrayEquals("thumb from the logo", logoPng(), req.message.thumbData);
            }
            // The timeline share finishes the entry activity during setup, without waiting for an
            // answer.
            assertTrue(wx.isFinishing());
            if (screen instanceof DesignCaseDetailActivity) {
                // Unlike the friends share, the design case tracks a timeline share without any
                // client answer.
                waitFor("Share tracked at once for the circle", () -> !trackedUserActions("Share").isEmpty());
            }
        }
    }

    @Test
    public void wechatCancelOrDenialAndUnreachableStatsServerFailTheShare() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Each client error code maps to a failure type and text, and the callback must stay
        // silent until the answer arrives.
        Object[][] answers = {
                {BaseResp.ErrCode.ERR_USER_CANCEL, "failed 4 分享取消"},
                {BaseResp.ErrCode.ERR_AUTH_DENIED, "failed 3 分享失败"},
        };
        for (Object[] a : answers) {
            results.clear();
            ShareUtils.shareToWeChatFriends(host, model("http://m.share-site.example/a"), callback());
            Intent started = nextStarted(host);
            ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, started).setup();
            // Removing the request keeps the list empty for the next round.
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.remove(0);
            assertTrue(results.isEmpty());
            wx.newIntent(wechatAnswer(req, (Integer) a[0]));
            assertEquals(List.of(a[1]), results);
        }

        results.clear();
        // The old port is kept so the finally block can put it back for later tests.
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // the stats server cannot be reached
        try {
            ShareUtils.shareToWeChatFriends(host, model("http://m.share-site.example/b"), callback());
            // The failure arrives later, so it is awaited rather than read at once.
            waitFor("stats failure", () -> !results.isEmpty());
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        assertEquals(List.of("failed 3 获取统计链接失败"), results);
        // A failed stats link stops the share before any WeChat activity is started or request
        // sent.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(WXAPIFactory.SENT_REQUESTS.isEmpty());
    }

    @Test
    public void circleShareOfAMissingImageOrWithoutModelIsNoSuccess() {
        Activity host = Robolectric.setupActivity(Activity.class);
        ShareModel model = new ShareModel();
        // A local image path that does not exist, with no link or title set.
        model.imagePath = "/no/such/image.jpg";
        ShareUtils.shareToWeChatCircle(host, model, callback());
        Robolectric.buildActivity(WXEntryActivity.class, nextStarted(host)).setup();
        ShareUtils.shareToWeChatCircle(host, model, callback());
        Intent started = nextStarted(host);
        // The second round drops the model extra, so the entry activity starts with no model at
        // all.
        started.removeExtra("shareModel");
        Robolectric.buildActivity(WXEntryActivity.class, started).setup();
        // Neither round may report success or send anything to WeChat.
        assertFalse(results.contains("success"));
        assertTrue(WXAPIFactory.SENT_REQUESTS.isEmpty());
    }

    @Test
    public void sinaAndQzoneSharesAndSinaAuthReachTheirClientsAndCallBack() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        ShareModel model = model("http://m.share-site.example/c");
        ShareUtils.shareToSinaWB(host, model, callback());
        Intent started = nextStarted(host);
        ActivityController<JiaSinaUI> sina = Robolectric.buildActivity(JiaSinaUI.class, started).setup();
        assertEquals(1, WeiboShareSDK.SENT_REQUESTS.size());
        SendMultiMessageToWeiboRequest weibo = WeiboShareSDK.SENT_REQUESTS.get(0);
        // The Weibo text is the model title, which model() derives from the last path segment of
        // the link.
        assertEquals("c-title", weibo.multiMessage.textObject.text);
        assertEquals("http://m.share-site.example/c", ((WebpageObject) weibo.multiMessage.mediaObject).actionUrl);
        assertTrue(weibo.multiMessage.mediaObject.thumbData.length > 0);
        // An answer with error code 1 is reported as a cancel with failure type 4.
        sina.newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, 1));
        assertEquals(List.of("failed 4 分享取消"), results);

        results.clear();
        ShareUtils.sinaAuth(host, new AuthCallBack() {
            @Override
            public void authBack(MSG msg) {
                results.add(msg.type + " " + msg.msg + " " + msg.mAuthBackInfo.token + " " + msg.mAuthBackInfo.uid);
            }
        });
        // The auth screen hands off to the Weibo client for a result, and the token, expiry and
        // uid it returns become a type 2 success message.
        JiaSinaUI auth = Robolectric.buildActivity(JiaSinaUI.class, nextStarted(host)).setup().get();
        Intent client = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals(SsoHandler.WEIBO_PACKAGE, client.getComponent().getPackageName());
        shadowOf(auth).receiveResult(client, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "tok-1").putExtra("expires_in", "3600").putExtra("uid", "u-9"));
        assertEquals(List.of("2 授权成功 tok-1 u-9"), results);

        results.clear();
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        // With the QQ package installed, the QZone share goes through the client's activity for
        // result.
        shadowOf(app.getPackageManager()).installPackage(qq);
        ShareUtils.shareToQzone(host, model, callback());
        JiaQZoneUI qzone = Robolectric.buildActivity(JiaQZoneUI.class, nextStarted(host)).setup().get();
        assertEquals("http://m.share-site.example/c", Tencent.QZONE_SHARE_REQUESTS.get(0).getString("targetUrl"));
        shadowOf(qzone).receiveResult(shadowOf(qzone).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, 0).putExtra(Tencent.EXTRA_RESPONSE, "{\"ret\":0}"));
        assertEquals(List.of("success"), results);
        // Only the two shares registered stats links, in call order; the sign-in added none.
        assertEquals(List.of("http://m.share-site.example/c" + String.format(STATS_QUERY, "tsina"),
                "http://m.share-site.example/c" + String.format(STATS_QUERY, "qzone")), StubServer.sharedUrls());
    }

    @Test
    public void lotteryRewardLinkAsksWechatSignIn() {
        Intent open = new Intent("com.evvalio.jiagallery.action.EVENT_LUCK_EVENT_INDEX").putExtra("path", "/event/lucky")
                .putExtra("returnUrl", "tukuapp%3A%2F%2Factivity_finish");
        EventLuckActivity luck = Robolectric.buildActivity(EventLuckActivity.class, open).setup().get();
        WebView web = luck.findViewById(R.id.handlewebview);
        // The reward link's code becomes the state of a WeChat sign-in request asking for the
        // user-info scope.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tukuapp://event_get_reward?code=st-4711"));
        assertEquals(1, WXAPIFactory.SENT_REQUESTS.size());
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.SENT_REQUESTS.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("st-4711", req.state);
    }

    private ShareModel model(String url) {
        ShareModel model = new ShareModel();
        // The title is the last path segment plus a suffix, so a link ending in /c gives c-title.
        model.title = url.substring(url.lastIndexOf('/') + 1) + "-title";
        model.shareUrl = url;
        model.imageUrl = StubServer.pictureUrl(1);
        model.applogoId = R.drawable.ic_launcher;
        return model;
    }

    private ShareCallBack callback() {
        return new ShareCallBack() {
            @Override
            public void shareSuccess() {
                results.add("success");
            }

            @Override
            public void shareFailed(MSG msg) {
                results.add("failed " + msg.type + " " + msg.msg);
            }
        };
    }

    /**
     * Asserts that exactly one WeChat request was sent and that it targets the given scene.
     */
    private static SendMessageToWX.Req onlyWechatRequest(int scene) {
        assertEquals(1, WXAPIFactory.SENT_REQUESTS.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(0);
        assertEquals(scene, req.scene);
        return req;
    }

    private static Intent wechatAnswer(SendMessageToWX.Req req, int errCode) {
        // Builds the client's reply to a request, carrying the error code, the request's
        // transaction and command type 2, delivered to the entry activity as a new intent.
        return new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode)
                .putExtra("_wxapi_baseresp_transaction", req.transaction).putExtra("_wxapi_command_type", 2);
    }

    private byte[] logoPng() {
        // The logo is decoded and re-encoded as PNG at quality 100, and the thumb must match these
        // bytes exactly.
        Bitmap logo = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
