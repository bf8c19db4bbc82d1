/*
 * Base for the app's screens: after the platform onCreate it caches the application object, its
 * JiaTrack and the resources, so subclasses can use them once super.onCreate has run.
 */
package com.evvalio.jiagallery;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import com.selsavex.android.track.JiaTrack;

public class BaseActivity extends Activity {
    protected JiaApplication app;
    protected JiaTrack track;
    protected Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (JiaApplication) getApplication();
        track = app.getTrack();
        res = getResources();
    }
}
