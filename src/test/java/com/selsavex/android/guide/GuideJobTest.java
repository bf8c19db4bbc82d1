/*
 * Checks the page guide: the server lists pages with a time window and an on switch, Guide.init
 * syncs that list and downloads each image on threads of the guide package, and opening a listed
 * page then lays an image over its window. A touch or the back key removes the overlay, and that
 * page is not guided again. Other tests cover the first-run upload of page names from resources
 * and the manifest lookup behind GuideConfig. Tests join running guide threads first so an earlier
 * sync does not run alongside the state they set up.
 */
package com.selsavex.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvalio.jiagallery.JobTest;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.designcase.DesignCaseDetailActivity;
import com.evvalio.jiagallery.designcase.InspirationDetailActivity;
import com.evvalio.jiagallery.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

public class GuideJobTest extends JobTest {

    private static final String APP = "家图库";

    @Test
    public void syncedPageShowsOverlayUntilTouchOrBackKey() throws Exception {
        // The application's own start already launched a sync; joining it first keeps it from
        // running alongside the setup below.
        joinGuideThreads();
        // Times are in seconds; a window from a minute ago to an hour ahead keeps now inside it.
        long now = System.currentTimeMillis() / 1000;
        StubServer.setGuidePage(APP, "案例详情", now - 60, now + 3600, "on");
        StubServer.setGuidePage(APP, "灵感详情", now - 60, now + 3600, "on");
        Guide.init(app);
        // Joining again waits for the sync and image downloads that init started before any page
        // opens.
        joinGuideThreads();

        Activity detail = designCase();
        ImageView overlay = overlay(detail);
        assertNotNull("guide overlay on 案例详情", overlay);
        Bitmap image = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        assertEquals("the downloaded small image", "36x64", image.getWidth() + "x" + image.getHeight());
        // Runs main-thread tasks due within the next 500 ms before the touch is dispatched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long t = SystemClock.uptimeMillis();
        detail.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNull(overlay(detail));
        // A fresh design case screen shows no overlay, so the dismissed page has been dropped from
        // the guide.
        assertNull("page forgotten", overlay(designCase()));

        Activity inspiration = Robolectric.buildActivity(InspirationDetailActivity.class, inspirationIntent()).setup().get();
        assertNotNull("guide overlay on 灵感详情", overlay(inspiration));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        inspiration.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(overlay(inspiration));
        // The back key only closes the overlay and does not finish the screen.
        assertFalse(inspiration.isFinishing());
        assertNull("page forgotten",
                overlay(Robolectric.buildActivity(InspirationDetailActivity.class, inspirationIntent()).setup().get()));

        assertThrows(NullPointerException.class, () -> Guide.onPageStart(detail, "不在列表的页"));
    }

    @Test
    public void firstRunUploadsThePageNames() throws Exception {
        joinGuideThreads();
        // After a server reset, init uploads the names of the guide_page array, compared here in
        // their resource order.
        StubServer.reset();
        Guide.init(app);
        joinGuideThreads();
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.guide_page)),
                StubServer.uploadedGuidePages(APP));
    }

    @Test
    public void manifestWithoutThePagesEntryListsNoPages() throws Exception {
        joinGuideThreads();
        // Edits the installed application info in place; an empty metaData bundle and no bundle at
        // all must both make contains false.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        assertFalse(GuideConfig.contains("案例详情"));
        info.metaData = null;
        assertFalse(GuideConfig.contains("案例详情"));
    }

    private static Activity designCase() {
        Intent open = new Intent("com.evvalio.jiagallery.action.DESIGNCASEDETAIL").putExtra("path", "/design-case/5");
        return Robolectric.buildActivity(DesignCaseDetailActivity.class, open).setup().get();
    }

    private static Intent inspirationIntent() {
        return new Intent("com.evvalio.jiagallery.action.INSPIRATION")
                .putExtra("path", "/{\"id\":1,\"pageIndex\":0,\"pageSize\":10,\"pictureIndex\":0}");
    }

    /**
     * Returns the first ImageView directly under the decor view, which is where the guide overlay
     * appears, or null when there is none.
     */
    private static ImageView overlay(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
        }
        return null;
    }

    /** Waits for the guide's sync and download threads (the app's own start runs one too). */
    private static void joinGuideThreads() throws InterruptedException {
        // Only threads whose class lives in the guide package are joined, each for at most 15 s,
        // and one still running after that is left behind.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("com.selsavex.android.guide.")) {
                t.join(15000);
            }
        }
    }
}
