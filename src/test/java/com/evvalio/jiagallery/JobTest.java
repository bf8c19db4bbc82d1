package com.evvalio.jiagallery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.jiagallery.model.UserInfo;
import com.evvalio.jiagallery.stubserver.StubServer;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs a job of the app under Robolectric against the stub server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected JiaApplication app;

    /** What the screen openStarted() set up was started with. */
    private IntentForResult started;

    /** Started before the first test's application, whose start asks the server for the latest version. */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void resetServer() {
        // Each test starts from an empty stub server, so users and favourites from earlier tests
        // do not carry over; Robolectric gives each test a new application.
        StubServer.reset();
        app = (JiaApplication) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper, where Volley and the loaders answer, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // 15 s deadline. The condition is checked only after an idle, so even one that is already
        // true costs one pass.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Volley and the loaders post their answers to the main looper, which Robolectric runs
            // only when idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Lets the network and stub server threads make progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; later sleeps then return at once, so the loop runs
                // without pausing until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A new user of the stub server, stored as the app stores the user who logged in; its id. */
    protected String logIn(String mobile, String nickname) {
        UserInfo info = new UserInfo();
        // The password is fixed. Nothing is sent to log in; the user is only stored locally, as
        // after a login.
        info.user_id = StubServer.addUser(mobile, "123456");
        info.mobile = mobile;
        info.nickname = nickname;
        app.saveUserInfo(info);
        return info.user_id;
    }

    /** Makes the user a designer of that name on the stub server. */
    protected static void makeDesigner(String userId, String name) throws IOException {
        // userId and name go into the JSON unescaped, so they must hold no quote or backslash.
        serverCall("/shejishi/designer/create", "{\"designer\":{\"user_id\":\"" + userId + "\",\"account_name\":\"" + name + "\"}}");
        serverCall("/yonghu/user/updateinfo", "{\"user_id\":\"" + userId + "\",\"param_name\":\"identity\",\"param_value\":\"1\"}");
    }

    /** Asks the stub server (a path of gallery-service.example or a whole URL), posting the json unless null. */
    protected static byte[] serverCall(String path, String json) throws IOException {
        // Relative paths go to the gallery-service.example host; anything starting with "http" is
        // used as given.
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : "http://gallery-service.example" + path).openConnection();
        if (json != null) {
            // Writing a body turns the request into a POST; with null json it stays a GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // An HTTP error status makes getInputStream throw an IOException, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** A small real PNG in the pictures folder the photo picker lists. */
    protected static File photo(String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result is ignored; mkdirs is also false when the folder already exists.
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The colour depends on the name length, so names of different lengths give different
        // pixels.
        b.eraseColor(Color.rgb(200, 80 + name.length(), 40));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Creates, starts and resumes the screen with (a copy of) the intent. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The copy keeps the screen's changes to its intent away from the caller's intent. setup()
        // creates, starts and resumes the screen and makes it visible.
        return Robolectric.buildActivity(type, new Intent(intent)).setup().get();
    }

    /** Sets up the screen the activity last started for a result. */
    protected Activity openStarted(Activity parent) {
        // This consumes the entry and keeps it for back(). The intent must name its component, so
        // an implicit one fails here.
        started = shadowOf(parent).getNextStartedActivityForResult();
        try {
            return start(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen openStarted() set up to finish and hands its result back. */
    protected void back(Activity parent, Activity screen) {
        // Waits until finish() has been called, then delivers its result code and data to parent
        // for the original request.
        waitFor("the screen's answer", screen::isFinishing);
        shadowOf(parent).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps the item, types the input into the editor screen it starts and submits it; the editor. */
    protected Activity edit(Activity parent, int item, String input) {
        parent.findViewById(item).performClick();
        Activity editor = openStarted(parent);
        // The editor layouts differ: et_edit is used when the screen has it, otherwise et.
        type(editor, editor.findViewById(R.id.et_edit) != null ? R.id.et_edit : R.id.et, input);
        editor.findViewById(R.id.tv_right).performClick();
        return editor;
    }

    /** The next screen of the app the activity started (others, such as the share clients' screens, are passed over). */
    protected static Intent nextStarted(Activity activity) {
        // A one-element array is used because the lambda can only capture effectively final
        // locals.
        Intent[] found = new Intent[1];
        waitFor("next screen", () -> {
            // Drains the started list until it reaches one of the app's own screens; the others
            // are consumed and lost.
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent().getPackageName().equals(activity.getPackageName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The view of that id in a window (such as a popup) the activity shows. */
    protected static View popupButton(Activity activity, int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // Every window root is searched, and the first view with that id wins.
        for (View root : windows.getViews()) {
            View button = root.findViewById(id);
            if (button != null) {
                return button;
            }
        }
        throw new AssertionError("no share popup shown");
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, the app's prompt toast or a plain one. */
    protected static String promptToast() {
        Toast t = ShadowToast.getLatestToast();
        // The app's prompt toast has a custom view whose text is in tv_toast, while a plain toast
        // has no view. This fails when no toast was shown.
        return t.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** The properties of the user actions of that ActionId tracked so far. */
    protected static List<Properties> trackedUserActions(String actionId) {
        List<Properties> found = new ArrayList<Properties>();
        // Iterates while holding TRACKED's lock, so writers that also lock it cannot change it
        // mid-loop.
        synchronized (Analytics.TRACKED) {
            for (Analytics.TrackedEvent e : Analytics.TRACKED) {
                if ("user_action".equals(e.event) && actionId.equals(e.properties.get("ActionId"))) {
                    found.add(e.properties);
                }
            }
        }
        return found;
    }
}
