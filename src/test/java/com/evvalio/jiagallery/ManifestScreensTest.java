package com.evvalio.jiagallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.evvalio.jiagallery.model.UserInfo;
import com.selsavex.share.obj.ShareModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Every activity of the manifest is created (setup) with a stored user and the extras the app starts screens with. */
public class ManifestScreensTest extends JobTest {

    private List<String> createAll(String... packages) throws Exception {
        UserInfo user = new UserInfo();
        user.user_id = "1";
        user.mobile = "13800000000";
        user.nickname = "jia";
        app.saveUserInfo(user);
        ShareModel share = new ShareModel();
        share.title = "t";
        share.applogoId = R.drawable.ic_launcher;
        share.shareUrl = "http://mobile-share.example/qjtk";
        List<String> failures = new ArrayList<>();
        int created = 0;
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            String pkg = info.name.substring(0, info.name.lastIndexOf('.'));
            boolean mine = false;
            for (String p : packages) {
                mine |= pkg.endsWith(p);
            }
            if (!mine) {
                continue;
            }
            Intent intent = new Intent().setClassName(app, info.name)
                    .putExtra("path", "/design-case/1?id=1").putExtra("userId", "1")
                    .putExtra("returnUrl", "tukuapp%3A%2F%2Factivity_finish").putExtra("query", "houseDetailId=1&cityName=x")
                    .putExtra("shareModel", share).putExtra("uuid", "u");
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                created++;
            } catch (Throwable e) {
                failures.add(info.name + ": " + e);
            }
        }
        assertTrue("no activity in " + String.join(",", packages), created + failures.size() > 0);
        return failures;
    }

    @Test
    public void designcaseScreensAreCreated() throws Exception {
        assertEquals(new ArrayList<String>(), createAll(".designcase"));
    }

    @Test
    public void loginOtherAndShareScreensAreCreated() throws Exception {
        assertEquals(new ArrayList<String>(), createAll(".login", ".other", ".wxapi", ".core"));
    }

    @Test
    public void messageAndLotteryScreensAreCreated() throws Exception {
        assertEquals(new ArrayList<String>(), createAll(".message", ".lottery"));
    }

    @Test
    public void mineScreensAreCreated() throws Exception {
        assertEquals(new ArrayList<String>(), createAll(".mine"));
    }
}
