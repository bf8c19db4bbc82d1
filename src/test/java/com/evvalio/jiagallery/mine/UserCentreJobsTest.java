/*
 * Drives the user centre screen end to end and checks what its entries do: clearing cached files
 * behind a confirm dialog, the version popup with the update download and install, the about,
 * feedback and share screens, the partner app links, and the entries that send a signed-out user
 * to a login screen. Each test opens the screen through openUserCentre and reaches list rows
 * through item, so both rely on the rows being laid out. Popups are read back from the
 * application's shadow after each click. State set up before opening, such as files, the offered
 * version or a login, is what the screen then reads.
 */
package com.evvalio.jiagallery.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evvalio.jiagallery.JobTest;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.login.LoginSwitchActivity;
import com.evvalio.jiagallery.login.MineLoginActivity;
import com.evvalio.jiagallery.other.AboutActivity;
import com.evvalio.jiagallery.other.FeedbackActivity;
import com.evvalio.jiagallery.other.ShareActivity;
import com.evvalio.jiagallery.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.evvalio.jiagallery.stubserver.StubServer;
import com.evvalio.jiagallery.utils.DownloadService;
import com.evvalio.jiagallery.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * A tall screen lets the list lay out a child view for every row, since a ListView only creates
 * views for rows that fit, and item reads those child views directly.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class UserCentreJobsTest extends JobTest {

    /**
     * Opening through the action intent and then idling the main looper runs the work posted
     * during setup, so rows and views exist before a test clicks them.
     */
    private NewMineActivity openUserCentre() {
        NewMineActivity a = Robolectric.buildActivity(NewMineActivity.class,
                new Intent("com.evvalio.jiagallery.action.MINE")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The list item of the user centre (0 clear cache, 1 version, 2 feedback, 3 about, 4 share). */
    private static View item(NewMineActivity a, int position) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.PullToRefreshListView)).getRefreshableView();
        // Child indexes count from the first visible row and one row sits ahead of the items, so
        // position 2 with first visible position 0 gives child 3; a row out of view gives null.
        return list.getChildAt(1 + position - list.getFirstVisiblePosition());
    }

    /**
     * Reads the most recent popup on each call, so after a dismissal the same window comes back
     * and its isShowing turns false.
     */
    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void clearCacheDeletesTheCachedFiles() throws Exception {
        // One file sits in a subfolder of the internal cache and one at the top of the external
        // cache, so the clear must reach both roots and nested paths.
        File inner = new File(app.getCacheDir(), "images/a.png");
        File outer = new File(app.getExternalCacheDir(), "b.png");
        inner.getParentFile().mkdirs();
        Files.write(inner.toPath(), new byte[] {1, 2});
        Files.write(outer.toPath(), new byte[] {3});
        NewMineActivity a = openUserCentre();
        item(a, 0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(inner.exists());
        assertFalse(outer.exists());
    }

    /** The server offers this version from now on; the app learns it at its next start. */
    private void latestVersion(int code, String description) {
        StubServer.setLatestVersion(code, description);
        // The fetch is not done when onCreate returns, so waitFor polls until a result with this
        // exact code has arrived.
        app.onCreate();
        waitFor("version " + code, () -> app.getVersionResult() != null && app.getVersionResult().versionCode == code);
    }

    @Test
    public void checkVersionWithoutNewerSaysSo() {
        // With code 1 offered, the popup shows the up-to-date text instead of the description, and
        // its button closes it without starting a download.
        latestVersion(1, "当前版本");
        NewMineActivity a = openUserCentre();
        item(a, 1).performClick();
        View content = popup().getContentView();
        assertTrue(popup().isShowing());
        assertEquals("当前已是最新版本", text(content, R.id.info));
        content.findViewById(R.id.done).performClick();
        assertFalse(popup().isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void checkVersionDownloadsAndInstallsTheNewerOne() throws Exception {
        // Code 2 counts as newer here, so the popup shows the server's description and the update
        // label on its button.
        latestVersion(2, "修复了若干问题");
        NewMineActivity a = openUserCentre();
        item(a, 1).performClick();
        View content = popup().getContentView();
        assertEquals("修复了若干问题", text(content, R.id.info));
        assertEquals("立即更新", text(content, R.id.done));
        content.findViewById(R.id.done).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // The captured service intent is run synchronously on the test thread, so the apk is on
        // disk and the install activity started when handleIntent returns.
        Robolectric.buildIntentService(DownloadService.class, service).create().handleIntent();
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "jiagallery_update.apk");
        assertArrayEquals(StubServer.latestApk(), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());

        // The same download intent is replayed after a server reset, and this time the download
        // fails.
        StubServer.reset();
        Robolectric.buildIntentService(DownloadService.class, service).create().handleIntent();
        // Idling the main looper runs what the service posted, such as the failure toast, before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // The earlier install intent was already taken above, so this null shows the failed run
        // left no apk and started no install.
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        NewMineActivity a = openUserCentre();
        item(a, 3).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        Activity about = start(AboutActivity.class, next);
        assertEquals("家图库", text(about, R.id.tv_app_name));
        assertEquals("版本：1.0", text(about, R.id.tv_version));
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndStoredWhenGiven() {
        // A signed-in user is needed, since the stored entry must carry that user's id and
        // nickname.
        String id = logIn("13800000001", "小明");
        NewMineActivity a = openUserCentre();
        item(a, 2).performClick();
        Activity feedback = start(FeedbackActivity.class, shadowOf(a).getNextStartedActivity());
        // Whitespace-only text counts as empty, so this submit is refused with a toast and nothing
        // is sent; the size check at the end proves only one entry reached the server.
        type(feedback, R.id.et_opinion, "   ");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_opinion, "图片加载太慢");
        type(feedback, R.id.et_contact, "qq 12345");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        // The answer comes asynchronously; the screen finishes once it arrives, and the success
        // toast is checked after that.
        waitFor("the answer", feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> stored = StubServer.feedback().get(0);
        assertEquals(id, stored.get("user_id"));
        assertEquals("小明", stored.get("user_name"));
        assertEquals("qq 12345", stored.get("contact_info"));
        assertEquals("图片加载太慢", stored.get("content"));
        assertEquals("330", stored.get("app_id"));
        assertEquals(1, StubServer.feedback().size());
    }

    @Test
    public void shareAppSendsTheWebPageToWeChat() {
        // The sent-request list is static, so requests left by earlier tests are dropped before
        // reading from index 0.
        WXAPIFactory.SENT_REQUESTS.clear();
        NewMineActivity a = openUserCentre();
        item(a, 4).performClick();
        Activity share = start(ShareActivity.class, shadowOf(a).getNextStartedActivity());
        ImageView code = share.findViewById(R.id.dimensional_code);
        assertEquals(R.drawable.dimensional, shadowOf(code.getDrawable()).getCreatedFromResId());
        share.findViewById(R.id.btn_share).performClick();
        // Picking WeChat in the share popup closes it and starts the entry activity, whose setup
        // sends the request.
        popup().getContentView().findViewById(R.id.btn_wechat).performClick();
        assertFalse(popup().isShowing());
        Intent wx = nextStarted(share);
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // The stats server records the page URL with the weixin source parameter, while the
        // message sent below carries the bare page URL.
        assertTrue(StubServer.sharedUrls().get(0).startsWith("http://m.share-site.example/gallery?_jiashare_source=weixin"));
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://m.share-site.example/gallery", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void partnerAppsOpenTheInstalledAppOrItsWebPage() {
        // The first partner is installed with a launcher activity, so its entry launches that
        // activity; the next two entries are not installed and open their web pages by
        // ACTION_VIEW, in the order of pages.
        ComponentName main = new ComponentName("com.qijia.o2o", "com.qijia.o2o.MainActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = main.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = main.getPackageName();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        NewMineActivity a = openUserCentre();
        ViewGroup apps = a.findViewById(R.id.ll_apps);
        apps.getChildAt(0).performClick();
        assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
        String[] pages = {"http://m.vendor.example/huoban", "http://m.vendor.example/"};
        for (int i = 0; i < pages.length; i++) {
            apps.getChildAt(i + 1).performClick();
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(pages[i], web.getDataString());
        }
    }

    @Test
    public void itemsNeedingLoginOpenTheLoginScreen() {
        // Two passes: first with nobody ever signed in, then after a login whose user id is
        // cleared, which keeps the nickname around.
        for (String nickname : new String[] {null, "小明"}) {
            if (nickname != null) {
                logIn("13800000002", nickname);
                app.clearUserId();
            }
            NewMineActivity a = openUserCentre();
            ViewGroup items = a.findViewById(R.id.ll_item_container);
            View[] views = {a.findViewById(R.id.my_info), a.findViewById(R.id.ll_to_be_designer),
                    items.getChildAt(0), items.getChildAt(1), items.getChildAt(2)};
            for (View v : views) {
                v.performClick();
                // Every entry must start its login screen for result with request code 100: the
                // plain login screen with a null login_name when nobody signed in before, the
                // switch screen with the kept nickname otherwise.
                ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
                assertEquals(100, login.requestCode);
                assertEquals((nickname == null ? MineLoginActivity.class : LoginSwitchActivity.class).getName(),
                        login.intent.getComponent().getClassName());
                assertEquals(nickname, login.intent.getStringExtra("login_name"));
            }
        }
    }
}
