/*
 * Builds every activity declared in the manifest through create, start and resume, with a stored
 * user and one intent carrying every extra the app's screens are started with. Failures are
 * collected instead of thrown, so each screen is tried and the final assertion names all that
 * failed.
 */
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

    @Test
    public void everyScreenIsCreated() throws Exception {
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
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Guards against a pass in which no activity was checked at all.
        assertTrue("no activity in the manifest", activities.length > 0);
        for (ActivityInfo info : activities) {
            // Each screen gets the same set of extras, whichever ones it actually reads.
            Intent intent = new Intent().setClassName(app, info.name)
                    .putExtra("path", "/design-case/1?id=1").putExtra("userId", "1")
                    .putExtra("returnUrl", "tukuapp%3A%2F%2Factivity_finish").putExtra("query", "houseDetailId=1&cityName=x")
                    .putExtra("shareModel", share).putExtra("uuid", "u");
            try {
                // setup runs create, start, postCreate, resume and makes the screen visible.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
            } catch (Throwable e) {
                failures.add(info.name + ": " + e);
            }
        }
        // Comparing against an empty list makes a failure message show every failing screen with
        // its exception.
        assertEquals(new ArrayList<String>(), failures);
    }
}
