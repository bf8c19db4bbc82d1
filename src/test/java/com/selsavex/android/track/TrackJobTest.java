/*
 * Checks what the tracking layer records in Analytics.TRACKED: timed API requests, button clicks
 * and page ends from the inspiration screen, the user attached after a login, and crashes from
 * uncaught exceptions. Events are sent from a tracking thread, so every check goes through await,
 * which polls the list until a matching event shows up.
 */
package com.selsavex.android.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evvalio.jiagallery.JobTest;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.designcase.InspirationDetailActivity;
import com.evvalio.jiagallery.login.MineLoginActivity;
import com.evvalio.jiagallery.stubserver.StubServer;
import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class TrackJobTest extends JobTest {

    @Before
    public void clearTracked() {
        // The recorded list is static, so it is emptied before each test to keep earlier events
        // from matching.
        Analytics.TRACKED.clear();
    }

    @Test
    public void screenTracksRequestButtonAndPageEnd() throws Exception {
        Intent open = new Intent("com.evvalio.jiagallery.action.INSPIRATION")
                .putExtra("path", "/{\"id\":1,\"pageIndex\":0,\"pageSize\":10,\"pictureIndex\":0}");
        ActivityController<InspirationDetailActivity> screen = Robolectric.buildActivity(InspirationDetailActivity.class, open).setup();
        // The request is timed from start to end, and its method, status code and a non-negative
        // duration are recorded with its URL.
        Map<?, ?> urlInfo = (Map<?, ?>) await("api_request", "inspiration/search").properties.get("urlInfo");
        assertEquals("http://gallery-service.example/anli/anli/inspiration/search", urlInfo.get("url"));
        assertEquals("post", urlInfo.get("type"));
        assertEquals("200", urlInfo.get("status_code"));
        assertTrue((Long) urlInfo.get("duration") >= 0);
        app.getTrack().trackUrlEnd((String) urlInfo.get("url"), "200"); // a second end: its start is spent

        screen.get().findViewById(R.id.ibtn_right).performClick();
        popupButton(screen.get(), R.id.btn_wechatmoments).performClick();
        assertEquals("分享灵感到微信朋友圈", ((Map<?, ?>) await("button_click", "").properties.get("ButtonInfo")).get("Button_Id"));
        // Still exactly one request event after the extra end call, so an end without a matching
        // start records nothing.
        assertEquals(1, Analytics.TRACKED.stream().filter(e -> e.event.equals("api_request")
                && e.properties.toString().contains("inspiration/search")).count());

        // Sleeping 40 ms before the pause gives the page a lower bound for the duration checked
        // below.
        Thread.sleep(40);
        screen.pause();
        Map<?, ?> page = (Map<?, ?>) await("page_end", "InspirationDetailPage").properties.get("PageInfo");
        assertEquals("InspirationDetailPage", page.get("app_page_id"));
        assertTrue("duration " + page.get("app_page_duration"), (Long) page.get("app_page_duration") >= 40);
    }

    @Test
    public void loginSetsTheUserOfLaterEvents() {
        String id = StubServer.addUser("13900000002", "secret88");
        // Clearing the context first means the UserInfo checked later can only come from this
        // login.
        app.getTrack().getAnalytics().getAnalyticsContext().clear();
        MineLoginActivity login = Robolectric.buildActivity(MineLoginActivity.class,
                new Intent("com.evvalio.jiagallery.action.LOGIN")).setup().get();
        type(login, R.id.login_username, "13900000002");
        type(login, R.id.login_password, "secret88");
        login.findViewById(R.id.btn_login).performClick();
        Analytics.TrackedEvent event = await("user_action", "Login");
        assertEquals(id, ((ValueMap) event.context.get("UserInfo")).get("object_id"));
    }

    @Test
    public void uncaughtExceptionIsTrackedAsCrash() throws Exception {
        Thread crashing = new Thread(() -> {
            // Left uncaught, the exception must still be recorded as a crash event whose message
            // names the exception type and text.
            throw new IllegalStateException("boom in the worker");
        });
        crashing.start();
        crashing.join(10000);
        assertTrue(String.valueOf(await("crash", "boom in the worker").properties.get("message")).contains("IllegalStateException: boom in the worker"));
    }

    /** The first event of that name whose properties mention the text, once the tracking thread has sent it. */
    private static Analytics.TrackedEvent await(String name, String text) {
        // A one-slot array lets the lambda hand the match back; the list is locked while iterating
        // because the tracking thread adds to it.
        Analytics.TrackedEvent[] found = new Analytics.TrackedEvent[1];
        waitFor(name, () -> {
            synchronized (Analytics.TRACKED) {
                for (Analytics.TrackedEvent e : Analytics.TRACKED) {
                    if (name.equals(e.event) && e.properties.toString().contains(text)) {
                        found[0] = e;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }
}
