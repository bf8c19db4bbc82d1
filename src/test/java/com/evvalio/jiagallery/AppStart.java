package com.evvalio.jiagallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start command (see README): Robolectric creates JiaApplication from the manifest, the
 * launcher activity is started as Android would, with the stub server of stubs/ running, and
 * what the first screen shows is printed. JobTest starts the server before the application, whose
 * start-up syncs the guide and asks for the latest version.
 */
public class AppStart extends JobTest {

    @Test
    public void start() throws Exception {
        // The launcher is taken from the manifest rather than named, so the test follows whichever
        // activity the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ComponentName component = launch.getComponent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(component.getClassName());
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher activity: " + component.getClassName());
        // Waits for the start-up version request, so that its answer is printed and is no longer
        // pending while the screen is created.
        waitFor("the version check", () -> app.getVersionResult() != null);
        System.out.println("Version check: " + app.getVersionResult());
        // Only create() runs here, so the first URL printed is what onCreate loaded; start and
        // resume come afterwards.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).create();
        WebView webView = controller.get().findViewById(R.id.handlewebview);
        ShadowWebView shadow = shadowOf(webView);
        System.out.println("Loaded page: " + shadow.getLastLoadedUrl());
        System.out.println("Headers: " + shadow.getLastAdditionalHttpHeaders());
        controller.start().resume();
        // Printed again to show whether resuming loads another page.
        System.out.println("On resume: " + shadow.getLastLoadedUrl());
    }
}
