package com.evvalio.jiagallery.designcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvalio.jiagallery.JobTest;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.message.MessageCenterActivity;
import com.evvalio.jiagallery.mine.NewMineActivity;
import com.evvalio.jiagallery.model.UserInfo;
import com.evvalio.jiagallery.utils.Util;
import com.segment.analytics.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebScreensTest extends JobTest {

    /**
     * Every implicit action is this prefix plus a SCREENS key, for example
     * "com.evvalio.jiagallery.action.CHAT".
     */
    private static final String ACTION_PREFIX = "com.evvalio.jiagallery.action.";
    private static final String DOMAIN = "http://gallery-wap.example";
    /**
     * Screens receive this link as their returnUrl extra in URL-encoded form. Following it closes
     * the screen.
     */
    private static final String FIN = "tukuapp://activity_finish";
    /**
     * The asset page a screen loads when its own page fails or there is no network; it also gets
     * session_id appended.
     */
    private static final String ERROR_PAGE = "file:///android_asset/error_page.html";

    /** key (action, HOME or mine.* started by class from NewMineActivity), the activity, its page path */
    private static final String[][] SCREENS = {
            {"HOME", "Home", "/index"},
            {"DESIGNCASEDETAIL", "DesignCaseDetail", "/design-case/12"},
            {"DESIGNERDETAIL", "DesignerDetail", "/designer/5"},
            {"DECORATIONDETAIL", "DecorationDetail", "/decoration/2"},
            {"HOUSESEARCH", "HouseSearch", "/house/search?keyword=a"},
            {"HOUSEDETAIL", "HouseDetail", "/house/detail/3"},
            {"CREATEREQUIRE", "CreateRequire", "/require/create"},
            {"submit.requirement", "SubmitRequirement", "/require/option?type=1"},
            {"recommendation.designer", "RecommendationDesidner", "/bid/myself/4"},
            {"BidRequirement", "BidRequirement", "/bid/create"},
            {"MESSAGECENTER", "MessageCenter", "/message"},
            {"CHAT", "Chat", "/chat/5"},
            {"COMMENTS", "SysComments", "/comment/1"},
            {"BIDDETAIL", "BidDetail", "/bid/detail/6"},
            {"EVENT_INDEX", "EventIndex", "/event/index"},
            {"EVENT_INDEX_DESIGNER", "EventDesigner", "/event/designer"},
            {"EVENT_INDEX_DESIGNER_CASE_DETAIL", "EventDesignerCase", "/event/design-case/8"},
            {"EVENT_LUCK_EVENT_INDEX", "EventLuck", "/event/lucky"},
            {"MOREDESIGNCASE", "MyDesignCase", "/designer/my-designCase?designerId=7"},
            {"mine.DesignerMyDesignActivity", "DesignerMyDesign", "/designer-my-design?designerId=7"},
            {"mine.NewMineCollectionActivity", "NewMineCollection", "/favorites/7"},
            {"mine.AttentionDesignerActivity", "AttentionDesigner", "/user-center/attention-designer/7"},
    };

    /**
     * Runs before each test so intent() always has a user id. Id 7 matches the ids in the SCREENS
     * paths and the userId that assertRoutes expects.
     */
    @Before
    public void storeUser() {
        login("7", null);
    }

    /**
     * Replaces the stored user. login(null, null) stores a user with no id, which the login test
     * uses so the login link opens the login screen.
     */
    private void login(String id, String nickname) {
        UserInfo user = new UserInfo();
        user.user_id = id;
        user.nickname = nickname;
        app.saveUserInfo(user);
    }

    /**
     * Form encoding turns ":" and "/" into %3A and %2F, so FIN becomes
     * "tukuapp%3A%2F%2Factivity_finish", which is the form screens pass as returnUrl.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "utf-8");
    }

    /**
     * A linear search by key; an unknown key throws, so a misspelt row fails at once.
     */
    private static String[] screen(String key) {
        for (String[] s : SCREENS) {
            if (s[0].equals(key)) {
                return s;
            }
        }
        throw new IllegalArgumentException(key);
    }

    /** The intent the app starts the screen with. */
    private Intent intent(String key) throws Exception {
        // HOME uses the package's launch intent, which also checks that Home is the launcher
        // activity. "mine." keys are set by class name, and all other keys use their implicit
        // action. Each intent carries the table path, the current user's id and the encoded FIN.
        if (key.equals("HOME")) {
            return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        Intent i = key.startsWith("mine.") ? new Intent().setClassName(app, "com.evvalio.jiagallery." + key) : new Intent(ACTION_PREFIX + key);
        return i.putExtra("path", screen(key)[2]).putExtra("userId", app.getUserInfo().user_id).putExtra("returnUrl", enc(FIN));
    }

    /**
     * Resolves the intent as the system would. The non-null assert turns an unregistered action
     * into a readable failure instead of a NullPointerException.
     */
    private Class<? extends Activity> resolve(Intent i) throws Exception {
        ResolveInfo r = app.getPackageManager().resolveActivity(i, 0);
        assertNotNull("nothing resolves " + i, r);
        return Class.forName(r.activityInfo.name).asSubclass(Activity.class);
    }

    /**
     * Only create() runs. The page load that tests check happens there, and the home test shows
     * resuming loads a further javascript URL.
     */
    private Activity open(Intent i) throws Exception {
        return Robolectric.buildActivity(resolve(i), i).create().get();
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.handlewebview);
    }

    /**
     * Runs the client's override directly, as if the page followed the link, without any real
     * network load.
     */
    private static void click(Activity a, String link) {
        shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), link);
    }

    /**
     * The URL a screen is expected to load: session_id holding the tracker's device id, joined
     * with "&" if the URL already has a query and with "?" otherwise. For example, "/designer/5"
     * becomes "/designer/5?session_id=<id>", while "/design-case/12?from=index" gets
     * "&session_id=<id>".
     */
    private String session(String url) {
        return url + (url.contains("?") ? "&" : "?") + "session_id=" + app.getTrack().getDeviceId(app);
    }

    private static String pageUrl(String[] screen) {
        // Only the two event screens add deviceId. "?" is right here because their table paths
        // carry no query.
        return DOMAIN + screen[2] + (screen[1].matches("EventDesignerCase|EventLuck") ? "?deviceId=" + Util.getDeviceId() : "");
    }

    /**
     * The header map is compared as a whole, so a missing or extra header fails. from-app is
     * always "y", userId is left out for the message center, and returnUrl is left out for Home,
     * so any value passed for Home's returnUrl is ignored.
     */
    private void assertPage(Activity a, String url, String userId, String returnUrl) {
        ShadowWebView w = shadowOf(web(a));
        String name = a.getClass().getSimpleName();
        assertEquals(name, session(url), w.getLastLoadedUrl());
        Map<String, String> headers = new HashMap<>();
        headers.put("from-app", "y");
        if (!(a instanceof MessageCenterActivity)) {
            headers.put("userId", userId);
        }
        if (!(a instanceof HomeActivity)) {
            headers.put("returnUrl", returnUrl);
        }
        assertEquals(name, headers, w.getLastAdditionalHttpHeaders());
    }

    private IntentForResult next(Activity a, String what) {
        // Each call takes the next started activity off the shadow, so calls in sequence see
        // screens in the order they were started.
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(what + " started nothing", started);
        return started;
    }

    /** Rows: source screen, link after tukuapp://, action, activity it resolves to, returnUrl host (F: activity_finish, -: none), path if not the link's. */
    private void assertRoutes(String... rows) throws Exception {
        for (String row : rows) {
            String[] r = row.split(" ");
            // A fresh source screen is opened for each row, so activities started by earlier rows
            // are never taken for this one.
            Activity from = open(intent(r[0]));
            String link = "tukuapp://" + r[1], what = r[0] + " " + link;
            click(from, link);
            Intent sent = next(from, what).intent;
            Uri u = Uri.parse(link);
            assertEquals(what, ACTION_PREFIX + r[2], sent.getAction());
            assertEquals(what, "7", sent.getStringExtra("userId"));
            assertEquals(what, r.length > 5 ? r[5] : u.getPath() + (u.getQuery() == null ? "" : "?" + u.getEncodedQuery()),
                    sent.getStringExtra("path"));
            assertEquals(what, u.getEncodedQuery(), sent.getStringExtra("query"));
            assertEquals(what, r[4].equals("-") ? null : enc(r[4].equals("F") ? FIN : "tukuapp://" + r[4]), sent.getStringExtra("returnUrl"));
            assertEquals(what, r[3] + "Activity", resolve(sent).getSimpleName());
        }
    }

    @Test
    public void homeLinksLeadThroughTheScreensEachLoadingItsPage() throws Exception {
        // The controller is built but not yet created, so resolving the launch intent is checked
        // separately from the page load.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent("HOME"));
        assertEquals(HomeActivity.class, resolve(intent("HOME")));
        home.create();
        // Checked right after create, because resume then loads a javascript URL that replaces the
        // last loaded URL.
        assertPage(home.get(), DOMAIN + "/index", "7", null);
        home.start().resume();
        // On resume, Home tells the page who is logged in by loading this script URL with the
        // stored id.
        assertEquals("javascript:appLogin(7)", shadowOf(web(home.get())).getLastLoadedUrl());

        // Each step opens the screen the previous link started; the link's query must reach the
        // next page's URL unchanged.
        click(home.get(), "tukuapp://design_case_detail/design-case/12?from=index");
        Activity caseDetail = open(next(home.get(), "case").intent);
        assertPage(caseDetail, DOMAIN + "/design-case/12?from=index", "7", enc(FIN));
        click(caseDetail, "tukuapp://designer_detail/designer/5");
        Activity designer = open(next(caseDetail, "designer").intent);
        assertPage(designer, DOMAIN + "/designer/5", "7", enc(FIN));
        click(designer, "tukuapp://chat/chat/5");
        Activity chat = open(next(designer, "chat").intent);
        assertPage(chat, DOMAIN + "/chat/5", "7", enc(FIN));
        // a page of another site gets neither the device id nor the app's headers
        click(chat, "http://other.example/help");
        assertEquals("http://other.example/help", shadowOf(web(chat)).getLastLoadedUrl());
        assertNull(shadowOf(web(chat)).getLastAdditionalHttpHeaders());
        // FIN closes the current screen, whichever screen opened it.
        click(chat, FIN);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void linksStartTheScreensOfTheirActions() throws Exception {
        // Most links from ordinary screens pass the encoded FIN as returnUrl. user_center and
        // house_upload links pass no returnUrl. Links from BidRequirement get a return host that
        // depends on the link. Action strings are written exactly as the app declares them, which
        // is not always the link's host in upper case.
        assertRoutes(
                "HOME user_center/mine MINE NewMine -",
                "HOME designer_detail/designer/5?tab=1 DESIGNERDETAIL DesignerDetail F",
                "HOME message_center/message MESSAGECENTER MessageCenter F",
                "HOME inspiration_detail/inspiration/3 INSPIRATION InspirationDetail F",
                "HOME create_bid/bid/create BidRequirement BidRequirement F",
                "HOME decoration_detail/decoration/2 DECORATIONDETAIL DecorationDetail F",
                "HOME event_index/event/index EVENT_INDEX EventIndex F",
                "DESIGNERDETAIL design_case_detail/design-case/12 DESIGNCASEDETAIL DesignCaseDetail F",
                "DESIGNERDETAIL decoration_detail/decoration/2 DECORATIONDETAIL DecorationDetail F",
                "DECORATIONDETAIL bid_require_list/bid/list user.complete_degreea BidRequirement F",
                "DECORATIONDETAIL designer_detail/designer/5 DESIGNERDETAIL DesignerDetail F",
                "DECORATIONDETAIL design_case_detail/design-case/12 DESIGNCASEDETAIL DesignCaseDetail F",
                "DECORATIONDETAIL message_center/message MESSAGECENTER MessageCenter F",
                "DECORATIONDETAIL bid_myself/bid/myself/4 recommendation.designer RecommendationDesidner F",
                "HOUSESEARCH house_upload-create_bid/bid/create?cityName=%E4%B8%8A%E6%B5%B7 HOUSEUPLOAD UploadFloorPlans - /bid/create",
                "HOUSESEARCH house_detail/house/detail/3?from=search HOUSEDETAIL HouseDetail F /house/detail/3",
                "HOUSEDETAIL create_bid/bid/create?houseDetailId=9 BidRequirement BidRequirement F /bid/create",
                "HOUSEDETAIL message_center/message MESSAGECENTER MessageCenter F",
                "CREATEREQUIRE create_require_option/require/option?type=1 submit.requirement SubmitRequirement F",
                "submit.requirement create_bid/bid/create BidRequirement BidRequirement F",
                "recommendation.designer message_center/message MESSAGECENTER MessageCenter F",
                "recommendation.designer decoration_detail/decoration/2 DECORATIONDETAIL DecorationDetail F",
                "MESSAGECENTER chat/chat/5 CHAT Chat F",
                "MESSAGECENTER comment/comment/1 COMMENTS SysComments F",
                "COMMENTS bid_detail/bid/detail/6 BIDDETAIL BidDetail F",
                "COMMENTS design_case_detail/design-case/12 DESIGNCASEDETAIL DesignCaseDetail F",
                "COMMENTS create_bid/bid/create BidRequirement BidRequirement F",
                "BIDDETAIL message_center/message MESSAGECENTER MessageCenter F",
                "BIDDETAIL bid_require_list/bid/list user.complete_degreea BidRequirement F",
                "BIDDETAIL designer_detail/designer/5 DESIGNERDETAIL DesignerDetail F",
                "BIDDETAIL design_case_detail/design-case/12 DESIGNCASEDETAIL DesignCaseDetail F",
                "EVENT_INDEX event_designer-event_index/event/designer EVENT_INDEX_DESIGNER EventDesigner F",
                "EVENT_INDEX event_lucky-event_index/event/lucky EVENT_LUCK_EVENT_INDEX EventLuck F",
                "EVENT_INDEX create_bid/bid/create BidRequirement BidRequirement F",
                "EVENT_INDEX_DESIGNER event_design_case-event_designer/event/design-case/8 EVENT_INDEX_DESIGNER_CASE_DETAIL EventDesignerCase F",
                "MOREDESIGNCASE design_case_detail/design-case/12 DESIGNCASEDETAIL DesignCaseDetail F",
                "mine.DesignerMyDesignActivity decoration_detail/decoration/2 DECORATIONDETAIL DecorationDetail F",
                "mine.NewMineCollectionActivity design_case_detail/design-case/12 DESIGNCASEDETAIL DesignCaseDetail F",
                "mine.NewMineCollectionActivity inspiration_detail/inspiration/3 single_inspirition CollectionDetail F",
                "mine.AttentionDesignerActivity designer_detail/designer/5 DESIGNERDETAIL DesignerDetail F",
                "mine.AttentionDesignerActivity design_case_detail/design-case/12 DESIGNCASEDETAIL DesignCaseDetail design_case_list_return",
                // BidRequirementActivity routes through HandleUtil
                "BidRequirement user_center/mine MINE NewMine -",
                "BidRequirement design_case_detail/design-case/12 DESIGNCASEDETAIL DesignCaseDetail design_case_list_return",
                "BidRequirement designer_detail/designer/5 DESIGNERDETAIL DesignerDetail design_case_detail_return",
                "BidRequirement bid_myself/bid/myself/4 recommendation.designer RecommendationDesidner design_case_list_return",
                "BidRequirement create_require_option/require/option?type=1 submit.requirement SubmitRequirement design_case_list_return",
                "BidRequirement chat/chat/5 CHAT Chat design_case_list_return",
                "BidRequirement create_bid/bid/create BidRequirement BidRequirement design_case_list_return",
                "BidRequirement comment/designer/5 DESIGNERDETAIL DesignerDetail design_case_detail_return",
                "BidRequirement more_design_case/designer/my-designCase?designerId=5 MOREDESIGNCASE MyDesignCase designer_return",
                "BidRequirement inspiration/inspiration/3 INSPIRATION InspirationDetail design_case_list_return",
                "BidRequirement message_center/message MESSAGECENTER MessageCenter design_case_list_return",
                "BidRequirement decoration_detail/decoration/2 DECORATIONDETAIL DecorationDetail design_case_list_return",
                "BidRequirement create_require/require/create CREATEREQUIRE CreateRequire user_center_return",
                "BidRequirement bid_require_list/bid/list user.complete_degreea BidRequirement user_center_return",
                "BidRequirement house_upload-create_bid/bid/create?cityName=x HOUSEUPLOAD UploadFloorPlans -",
                "BidRequirement house_detail/house/detail/3 HOUSEDETAIL HouseDetail user_center_return");

        // the bid page opened from a house keeps the house it binds
        Activity house = open(intent("HOUSEDETAIL"));
        // This is a separate check because assertRoutes only compares the path extra, not the URL
        // the started screen loads.
        click(house, "tukuapp://create_bid/bid/create?houseDetailId=9");
        // The started bid page must keep houseDetailId in the URL it loads.
        assertPage(open(next(house, "bid").intent), DOMAIN + "/bid/create?houseDetailId=9", "7", enc(FIN));
    }

    @Test
    public void linksWithoutAHostAreLeftToTheWebView() throws Exception {
        // A mailto link has no tukuapp host to route on, so each screen must let its WebView load
        // it. session() adds "?session_id=" because the link has no query.
        for (String key : new String[] {"HOME", "DESIGNCASEDETAIL", "DESIGNERDETAIL", "DECORATIONDETAIL"}) {
            Activity a = open(intent(key));
            click(a, "mailto:jia@gallery.example");
            assertEquals(key, session("mailto:jia@gallery.example"), shadowOf(web(a)).getLastLoadedUrl());
        }
    }

    @Test
    public void eventPagesAddTheDeviceIdToTheQueryOfTheirLink() throws Exception {
        // Both links carry a query, so deviceId must be joined with "&" rather than the "?" that
        // pageUrl uses for the bare paths.
        String[][] rows = { // screen, link after tukuapp://
                {"EVENT_INDEX_DESIGNER", "event_design_case-event_designer/event/design-case/8?from=list"},
                {"EVENT_INDEX", "event_lucky-event_index/event/lucky?round=2"},
        };
        for (String[] r : rows) {
            Activity from = open(intent(r[0]));
            click(from, "tukuapp://" + r[1]);
            // Cutting at the first '/' drops the host, for example leaving "/event/lucky?round=2"
            // and expecting "/event/lucky?round=2&deviceId=<id>".
            String path = r[1].substring(r[1].indexOf('/'));
            assertPage(open(next(from, r[1]).intent), DOMAIN + path + "&deviceId=" + Util.getDeviceId(), "7", enc(FIN));
        }
    }

    @Test
    public void decorationPageGivenANewIntentLoadsItsPath() throws Exception {
        // The screen is created with one intent and then handed another with a different path and
        // user. The page must reload from the new intent, with userId 8 in the headers.
        ActivityController<DecorationDetailActivity> c = Robolectric.buildActivity(DecorationDetailActivity.class, intent("DECORATIONDETAIL")).create();
        c.newIntent(intent("DECORATIONDETAIL").putExtra("path", "/decoration/3").putExtra("userId", "8"));
        assertPage(c.get(), DOMAIN + "/decoration/3", "8", enc(FIN));
    }

    @Test
    public void userCenterItemsOpenTheMineScreensWithTheirPages() throws Exception {
        // A null identity and identity "1" map the same item positions to different screens; item
        // 1 for the null identity puts the user id into the bid path.
        String[][] rows = { // identity, item, screen, path
                {null, "0", "NewMineCollectionActivity", "/favorites/7"},
                {null, "1", "BidRequirementActivity", "/bid/user/requirement?userId=7"},
                {null, "2", "AttentionDesignerActivity", "/user-center/attention-designer/7"},
                {"1", "0", "MyDesignCaseActivity", "/designer/my-designCase?designerId=7"},
                {"1", "2", "DesignerMyDesignActivity", "/designer-my-design?designerId=7"},
        };
        for (String[] r : rows) {
            UserInfo user = app.getUserInfo();
            // The identity is saved before the screen is built, so the screen reads it when it
            // creates its items.
            user.identity = r[0];
            app.saveUserInfo(user);
            // setup() runs the whole start-up lifecycle, so the item container is filled and can
            // take clicks.
            Activity mine = Robolectric.buildActivity(NewMineActivity.class, new Intent(ACTION_PREFIX + "MINE")).setup().get();
            ((ViewGroup) mine.findViewById(R.id.ll_item_container)).getChildAt(Integer.parseInt(r[1])).performClick();
            Intent sent = shadowOf(mine).getNextStartedActivity();
            assertEquals(r[2], resolve(sent).getSimpleName());
            // Screens started from the user center receive FIN unencoded as their returnUrl,
            // unlike screens opened through intent().
            assertPage(open(sent), DOMAIN + r[3], "7", FIN);
        }
    }

    @Test
    public void finishLinksCloseTheirScreens() throws Exception {
        Map<String, String> more = new HashMap<>();
        more.put("DESIGNCASEDETAIL", "design_case_list_return");
        more.put("DESIGNERDETAIL", "http://gallery-home.example/");
        more.put("BidRequirement", "design_case_list_return design_case_detail_return designer_return user_center_return"
                + " my_collection my_cared_designer my_comment my_design my_info");
        for (String[] s : SCREENS) {
            // HOME gets no rows. For screens with no extra entry, trim() removes the trailing
            // space, so the split yields just activity_finish.
            for (String host : s[0].equals("HOME") ? new String[0] : ("activity_finish " + more.getOrDefault(s[0], "")).trim().split(" ")) {
                Activity a = open(intent(s[0]));
                click(a, host.contains(":") ? host : "tukuapp://" + host);
                assertTrue(s[0] + " " + host, a.isFinishing());
                // The prefix matches both the designer event screen and its case-detail screen;
                // both must also set RESULT_OK before closing.
                if (s[0].startsWith("EVENT_INDEX_DESIGNER")) {
                    assertEquals(s[0], Activity.RESULT_OK, shadowOf(a).getResultCode());
                }
            }
        }
    }

    @Test
    public void trackerLinksRecordTheUserAction() throws Exception {
        // %s is filled with true or false, so one template covers both favouriting and
        // unfavouriting, each recorded as a different action.
        String fav = "tukuapp://tracker/favorite?{\"Object\":{\"entity\":\"anli\",\"object_id\":\"12\",\"is_favorite\":%s}}";
        String follow = "tukuapp://tracker/follow?{\"Object\":{\"entity\":\"designer\",\"object_id\":\"5\",\"is_follow\":%s}}";
        String comment = "tukuapp://tracker/comment?{\"Object\":{\"entity\":\"designer\",\"to_id\":\"5\",\"from_id\":\"7\"}}";
        String[][] rows = { // screen, link, ActionId, action, a value and what it holds
                {"DESIGNCASEDETAIL", null, "Read", "浏览案例", "object_id", "12"},
                {"DESIGNCASEDETAIL", String.format(fav, true), "Favoriate", "收藏案例", "object_id", "12"},
                {"DESIGNCASEDETAIL", String.format(fav, false), "Favoriate", "取消收藏", "entity", "anli"},
                {"DESIGNERDETAIL", String.format(follow, true), "Follow", "关注设计师", "object_id", "5"},
                {"DESIGNERDETAIL", String.format(follow, false), "Follow", "取消关注设计师", "object_id", "5"},
                {"DECORATIONDETAIL", "tukuapp://tracker/choose_tender?{\"Object\":{\"entity\":\"bid\",\"object_id\":\"3\",\"designer_id\":\"5\"}}",
                        "Choose_Tender", "选择应标设计师", "designer_id", "5"},
                {"CHAT", comment, "Comment", "给设计师发私信", "to_id", "5"},
                {"HOUSEDETAIL", "tukuapp://create_bid/bid/create?houseDetailId=9", "Bound", "绑定房型", "object_id", "9"},
                {"BidRequirement", String.format(fav, false), "Favoriate", "取消收藏", "object_id", "12"},
                {"BidRequirement", String.format(follow, true), "Follow", "关注设计师", "object_id", "5"},
                {"BidRequirement", comment, "Comment", "给设计师发私信", "from_id", "7"},
                {"BidRequirement", "tukuapp://tracker/open_tender?{\"Object\":{}}", "Open_Tender", "发起招标", "action", "发起招标"},
        };
        for (final String[] r : rows) {
            // Records from earlier rows are cleared so they cannot satisfy this row's wait.
            Analytics.TRACKED.clear();
            Activity a = open(intent(r[0]));
            // A null link means opening the screen alone must record the action, as the case
            // detail's Read row does.
            if (r[1] != null) {
                click(a, r[1]);
            }
            // Recording happens asynchronously, so the test polls until some recorded action with
            // this ActionId has an ObjectInfo whose action is r[3] and whose field r[4] holds
            // r[5].
            waitFor(r[0] + " " + r[2] + " " + r[3], () -> {
                for (Map<String, Object> p : trackedUserActions(r[2])) {
                    Map<?, ?> info = (Map<?, ?>) p.get("ObjectInfo");
                    if (r[3].equals(info.get("action")) && r[5].equals(info.get(r[4]))) {
                        return true;
                    }
                }
                return false;
            });
        }
    }

    @Test
    public void loginLinksOpenTheLoginScreenAndReloadOnReturn() throws Exception {
        // Each entry is a screen plus a link host; the message_center entry shows that link also
        // needs a login from the decoration screen.
        for (String row : new String[]{"HOME login", "DESIGNCASEDETAIL login", "DESIGNERDETAIL login", "DECORATIONDETAIL login",
                "DECORATIONDETAIL message_center/message", "EVENT_INDEX login-event_lucky", "EVENT_INDEX login-create_bid", "BidRequirement login"}) {
            String[] r = row.split(" ");
            r[1] = "tukuapp://" + r[1];
            String what = r[0] + " " + r[1];
            // A user with no id makes the screen treat the link as needing a login.
            login(null, null);
            Activity a = open(intent(r[0]));
            click(a, r[1]);
            IntentForResult sent = next(a, what);
            assertEquals(what, ACTION_PREFIX + "LOGIN", sent.intent.getAction());
            assertEquals(what, 2, sent.requestCode);
            assertEquals(what, "MineLoginActivity", resolve(sent.intent).getSimpleName());

            // The new user is stored before the result is delivered, so whatever reloads on return
            // picks up id 42.
            login("42", "jia");
            shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
            // Home and the decoration screen tell the page about the login through a script URL.
            // The others reload their whole page with the new userId header.
            if (r[0].matches("HOME|DECORATIONDETAIL")) {
                assertEquals(what, "javascript:appLogin(42)", shadowOf(web(a)).getLastLoadedUrl());
            } else {
                assertPage(a, pageUrl(screen(r[0])), "42", enc(FIN));
            }

            // With the id cleared again after a login has taken place, the same link must start
            // the switch-login screen instead.
            app.clearUserId();
            click(a, r[1]);
            sent = next(a, what);
            assertEquals(what, ACTION_PREFIX + "SWITCHLOGIN", sent.intent.getAction());
            assertEquals(what, "LoginSwitchActivity", resolve(sent.intent).getSimpleName());
        }
    }

    @Test
    public void eachScreenStartedWithItsActionLoadsItsPageOrTheErrorPage() throws Exception {
        // The original network info is kept, so it can be restored after each screen and the next
        // screen's first load runs online.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        for (String[] s : SCREENS) {
            Intent i = intent(s[0]);
            assertEquals(s[0], s[1] + "Activity", resolve(i).getSimpleName());
            Activity a = open(i);
            assertPage(a, pageUrl(s), "7", s[0].equals("HOME") ? null : enc(FIN));
            // Reporting a load error must make the screen show the error asset page, with
            // session_id added.
            shadowOf(web(a)).getWebViewClient().onReceivedError(web(a), WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", pageUrl(s));
            assertEquals(s[0], session(ERROR_PAGE), shadowOf(web(a)).getLastLoadedUrl());

            // With no active network, a newly opened screen loads the error page straight away;
            // the network is restored before the next row.
            shadowOf(cm).setActiveNetworkInfo(null);
            assertEquals(s[0], session(ERROR_PAGE), shadowOf(web(open(i))).getLastLoadedUrl());
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void homeBackKeyAsksToConfirmLeaving() throws Exception {
        // setup() runs the full lifecycle, so the back key reaches a resumed Home.
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent("HOME")).setup().get();
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.confirm_close_app), shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog and must leave Home open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(home.isFinishing());
    }

    @Test
    public void houseSearchAndBidPagesReloadWithTheChosenCity() throws Exception {
        Activity search = open(intent("HOUSESEARCH"));
        // The city chosen on the returned result is added as cityName. The search path already has
        // a query, so it is joined with "&".
        click(search, "tukuapp://get_city-house_search");
        IntentForResult sent = next(search, "get_city");
        assertEquals("CitySelectedActivity", resolve(sent.intent).getSimpleName());
        shadowOf(search).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("city", "上海"));
        assertPage(search, DOMAIN + "/house/search?keyword=a&cityName=上海", "7", enc(FIN));

        // One path has no query and one does, to check that cityName is joined with "?" and with
        // "&" respectively.
        for (String path : new String[] {"/bid/create", "/bid/create?area=xuhui"}) {
            Activity bid = open(intent("BidRequirement").putExtra("path", path));
            click(bid, "tukuapp://get_city-house_search");
            sent = next(bid, "get_city");
            // City selection uses request code 2, the same code the login link uses below.
            assertEquals(2, sent.requestCode);
            assertEquals("CitySelectedActivity", resolve(sent.intent).getSimpleName());
            shadowOf(bid).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("city", "武汉市"));
            assertPage(bid, DOMAIN + path + (path.contains("?") ? "&" : "?") + "cityName=武汉市", "7", enc(FIN));
        }
        // a login's answer (the same request code) reloads the bid page with the user who logged in
        Activity bid = open(intent("BidRequirement"));
        click(bid, "tukuapp://login");
        sent = next(bid, "login");
        assertEquals(2, sent.requestCode);
        login("9", null);
        // The login result carries no data. The bid page must reload with the new user 9 and
        // without any cityName, even though the request code is the same as the city pick's.
        shadowOf(bid).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertPage(bid, DOMAIN + "/bid/create", "9", enc(FIN));
    }
}
