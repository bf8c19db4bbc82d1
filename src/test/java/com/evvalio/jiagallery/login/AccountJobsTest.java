/*
 * Drives the app's account screens end to end under Robolectric against StubServer: login from the
 * home page's web view, refused logins, switching accounts, registering, resetting a forgotten
 * password, binding a mobile, changing the password and logging out, and the user centre's name.
 * Robolectric only records the activities a screen starts, so each test builds the next screen
 * itself with start, fills fields with type and clicks. It then hands results back by hand with
 * receiveResult. Asynchronous server replies are awaited with waitFor. Outcomes are checked on the
 * stub server's records, on app.getUserInfo(), and on the toasts and broadcasts the app produced.
 */
package com.evvalio.jiagallery.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.evvalio.jiagallery.JobTest;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.designcase.HomeActivity;
import com.evvalio.jiagallery.mine.MyInfoActivity;
import com.evvalio.jiagallery.mine.MyUpdatePasswordActivity;
import com.evvalio.jiagallery.mine.NewMineActivity;
import com.evvalio.jiagallery.network.URLConstant;
import com.evvalio.jiagallery.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends JobTest {

    /**
     * Mobile used for every account in these tests; with 11 digits it shows masked as 1380******1
     * on the switch screen.
     */
    private static final String MOBILE = "13800001111";
    /**
     * Broadcast action the login, switch and logout flows are expected to send; loadJsSent looks
     * for it.
     */
    private static final String LOADJS = "com.evvalio.jiagallery.action.LOADJS";

    /** Clicks the view of that id and waits for the toast it brings. */
    private static String toastOf(Activity a, int id) {
        // The count is taken before the click so that a toast left over from an earlier step
        // cannot end the wait.
        final int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        // Only the newest toast's text is returned, so a click that raises two toasts yields the
        // second.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Clicks the view and waits for the activity to finish, then fails unless it set RESULT_OK,
     * the result callers later pass on with receiveResult.
     */
    private static void finishes(Activity a, int id) {
        a.findViewById(id).performClick();
        waitFor(a.getClass().getSimpleName() + " to finish", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    private boolean loadJsSent() {
        // Robolectric keeps every broadcast sent during the test, so this is true if any step so
        // far sent LOADJS, not just the latest one.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (LOADJS.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginFromHomePage() {
        // addUser returns the new user's id, which the app must end up storing.
        String id = StubServer.addUser(MOBILE, "secret1");
        HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
        WebView web = home.findViewById(R.id.handlewebview);
        // Feeds the login scheme URL to the page's web view client as if the page had navigated to
        // it; with nobody logged in, the client starts the plain login screen for a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tukuapp://login");
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.evvalio.jiagallery.action.LOGIN", started.intent.getAction());

        // The login screen is built here from the intent the home page recorded.
        MineLoginActivity login = start(MineLoginActivity.class, started.intent);
        type(login, R.id.login_username, MOBILE);
        type(login, R.id.login_password, "secret1");
        finishes(login, R.id.btn_login);
        assertEquals(id, app.getUserInfo().user_id);
        assertEquals(MOBILE, app.getUserInfo().mobile);
        assertTrue(loadJsSent());
        // identity is only filled in after the login screen has finished, hence the wait instead
        // of an assertion.
        waitFor("identity from login_TK", () -> "0".equals(app.getUserInfo().identity));
        assertEquals(MOBILE, StubServer.user(MOBILE).get("nickname"));

        // Passing the login result back to the home page makes it call the page's appLogin with
        // the new id; for id 7 the last URL is javascript:appLogin(7).
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:appLogin(" + id + ")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void loginRefusals() {
        StubServer.addUser(MOBILE, "secret1");
        MineLoginActivity login = start(MineLoginActivity.class, new Intent("com.evvalio.jiagallery.action.LOGIN"));
        // Refusals come in field order: an empty username is reported first, then an empty
        // password, then the server's wrong password message.
        assertEquals(app.getString(R.string.login_name_nullerror), toastOf(login, R.id.btn_login));
        type(login, R.id.login_username, MOBILE);
        assertEquals(app.getString(R.string.login_password_nullerror), toastOf(login, R.id.btn_login));
        type(login, R.id.login_password, "wrong12");
        assertEquals("用户名或密码错误", toastOf(login, R.id.btn_login));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even the right password is refused, with the no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, R.id.login_password, "secret1");
        assertEquals("无网络链接，请设置网络", toastOf(login, R.id.btn_login));
        // None of the four attempts logged anyone in or closed the screen.
        assertNull(app.getUserInfo().user_id);
        assertTrue(!login.isFinishing());
    }

    @Test
    public void switchLogin() {
        // logIn leaves a user the app remembers; clearing only the id makes the web view start the
        // switch screen, unlike loginFromHomePage where no user was ever known.
        String id = logIn(MOBILE, MOBILE);
        app.clearUserId();
        HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
        WebView web = home.findViewById(R.id.handlewebview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tukuapp://login");
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.evvalio.jiagallery.action.SWITCHLOGIN", intent.getAction());

        LoginSwitchActivity sw = start(LoginSwitchActivity.class, intent);
        // The mobile is masked: 13800001111 keeps its first four digits and its last digit, with
        // six stars between them.
        assertEquals("1380******1", text(sw, R.id.user_name));
        // tv_login_switch leads to the full login screen, for signing in with another account.
        sw.findViewById(R.id.tv_login_switch).performClick();
        assertEquals(MineLoginActivity.class.getName(),
                shadowOf(sw).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // 123456 is also the password changePasswordRefusals expects logIn's user to keep.
        type(sw, R.id.login_password, "123456");
        finishes(sw, R.id.submit_btn);
        assertEquals(id, app.getUserInfo().user_id);
        assertTrue(loadJsSent());
    }

    @Test
    public void register() {
        MineLoginActivity login = start(MineLoginActivity.class, new Intent("com.evvalio.jiagallery.action.LOGIN"));
        login.findViewById(R.id.btn_registration).performClick();
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The registration button starts RegisterActivity with action 1; forgottenPassword reaches
        // it with 2 and bindMobileSendsACode uses 3.
        assertEquals("1", started.intent.getAction());

        RegisterActivity reg = start(RegisterActivity.class, started.intent);
        // An 11-digit number that the app refuses before any code is requested.
        type(reg, R.id.register_mobile, "12345678901");
        assertEquals(app.getString(R.string.register_mobile_error2), toastOf(reg, R.id.register_getpwbtn));
        type(reg, R.id.register_mobile, MOBILE);
        reg.findViewById(R.id.register_getpwbtn).performClick();
        // Once the code has been requested, the button text becomes the countdown's digits.
        waitFor("the countdown", () -> text(reg, R.id.register_getpwbtn).matches("\\d+"));
        // The stub keeps the last initial password it sent to each mobile; that value is the code
        // typed next.
        String sent = StubServer.lastPassword(MOBILE);
        assertTrue(sent != null);

        type(reg, R.id.register_text, sent);
        ((CheckBox) reg.findViewById(R.id.user_check)).setChecked(false);
        // Without the agreement ticked, completion is refused and no account exists on the stub.
        assertEquals("请仔细阅读用户协议并同意", toastOf(reg, R.id.title_complete));
        assertNull(StubServer.user(MOBILE));

        ((CheckBox) reg.findViewById(R.id.user_check)).setChecked(true);
        // With it ticked, completion creates the user with the sent code as its password and logs
        // that user in.
        finishes(reg, R.id.title_complete);
        String id = StubServer.user(MOBILE).get("id");
        assertEquals(sent, StubServer.user(MOBILE).get("password"));
        assertEquals(id, app.getUserInfo().user_id);

        // The registration result passed back makes the login screen finish with RESULT_OK too, so
        // its own caller sees a login.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void forgottenPassword() {
        String id = logIn(MOBILE, MOBILE);
        app.clearUserId();
        // The forgotten-password link starts RegisterActivity with action 2, prefilled with the
        // remembered mobile.
        LoginSwitchActivity sw = start(LoginSwitchActivity.class, new Intent("com.evvalio.jiagallery.action.SWITCHLOGIN"));
        sw.findViewById(R.id.clickForgetBtn_tv).performClick();
        Intent intent = shadowOf(sw).getNextStartedActivityForResult().intent;
        assertEquals("2", intent.getAction());

        RegisterActivity reg = start(RegisterActivity.class, intent);
        assertEquals(MOBILE, text(reg, R.id.register_mobile));
        reg.findViewById(R.id.register_getpwbtn).performClick();
        // No countdown check here; the wait is on the stub having sent an initial password.
        waitFor("the initial password", () -> StubServer.lastPassword(MOBILE) != null);
        String sent = StubServer.lastPassword(MOBILE);
        URLConstant.public_key = null; // as after a restart of the app: submit fetches the key again
        type(reg, R.id.register_text, sent);
        finishes(reg, R.id.title_complete);
        // The reset sets the account's password to the sent code and logs the same user id back
        // in.
        assertEquals(sent, StubServer.user(MOBILE).get("password"));
        assertEquals(id, app.getUserInfo().user_id);
    }

    @Test
    public void bindMobileSendsACode() {
        // Action 3 also sends a code and starts the countdown; the form is not completed here.
        RegisterActivity reg = start(RegisterActivity.class, new Intent(app, RegisterActivity.class).setAction("3"));
        type(reg, R.id.register_mobile, MOBILE);
        reg.findViewById(R.id.register_getpwbtn).performClick();
        waitFor("the countdown", () -> text(reg, R.id.register_getpwbtn).matches("\\d+"));
        assertTrue(StubServer.lastPassword(MOBILE) != null);
    }

    @Test
    public void registerAndResetRefusals() {
        StubServer.addUser(MOBILE, "secret1");
        String[][] table = {
                // action, mobile, initial password typed (null: ask for one), server message
                {"1", MOBILE, null, "该手机号已注册"},
                {"2", "13900002222", null, "该手机号未注册"},
                {"2", MOBILE, "000000x", "初始密码错误"},
        };
        // Each row gets a fresh screen, so one refusal leaves no state behind for the next row.
        for (String[] row : table) {
            RegisterActivity reg = start(RegisterActivity.class, new Intent(app, RegisterActivity.class).setAction(row[0]));
            type(reg, R.id.register_mobile, row[1]);
            // Rows with no password are refused when a code is requested; the other row is refused
            // at completion.
            if (row[2] == null) {
                assertEquals(row[3], toastOf(reg, R.id.register_getpwbtn));
            } else {
                reg.findViewById(R.id.register_getpwbtn).performClick();
                waitFor("the initial password", () -> StubServer.lastPassword(MOBILE) != null);
                type(reg, R.id.register_text, row[2]);
                assertEquals(row[3], toastOf(reg, R.id.title_complete));
            }
            assertTrue(!reg.isFinishing());
        }
        // None of the rows changed the existing password or logged anyone in.
        assertEquals("secret1", StubServer.user(MOBILE).get("password"));
        assertNull(app.getUserInfo().user_id);
    }

    @Test
    public void changePasswordAndLogout() {
        logIn(MOBILE, MOBILE);
        MyInfoActivity info = start(MyInfoActivity.class, new Intent(app, MyInfoActivity.class).putExtra("status", 0));
        info.findViewById(R.id.item_password).performClick();
        // The password item starts the change screen plainly, not for a result.
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(MyUpdatePasswordActivity.class.getName(), intent.getComponent().getClassName());

        MyUpdatePasswordActivity pw = start(MyUpdatePasswordActivity.class, intent);
        type(pw, R.id.me_old_password, "123456");
        type(pw, R.id.me_new_password, "newpass2");
        type(pw, R.id.me_confirm_password, "newpass2");
        // On success the screen toasts and finishes itself, and the stub holds the new password.
        assertEquals(app.getString(R.string.password_success), toastOf(pw, R.id.button));
        assertTrue(pw.isFinishing());
        assertEquals("newpass2", StubServer.user(MOBILE).get("password"));

        info.findViewById(R.id.exit_login).performClick();
        // Logout asks for confirmation in a dialog; its positive button clears the user id, sends
        // LOADJS and closes My info.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertNull(app.getUserInfo().user_id);
        assertTrue(loadJsSent());
        assertTrue(info.isFinishing());
    }

    @Test
    public void changePasswordRefusals() {
        logIn(MOBILE, MOBILE);
        MyUpdatePasswordActivity pw = start(MyUpdatePasswordActivity.class, new Intent(app, MyUpdatePasswordActivity.class));
        // Each row gives old, new and confirm passwords and the expected toast: 5 and 17
        // characters are refused for length, while the 8-character newpass2 passes that check; a
        // mismatched confirmation and a wrong old password get their own messages.
        String[][] table = {
                {"123456", "12345", "12345", app.getString(R.string.password_length_error)},
                {"123456", "12345678901234567", "12345678901234567", app.getString(R.string.password_length_error)},
                {"secret", "newpass2", "newpass3", app.getString(R.string.password_error)},
                {"secret2", "newpass2", "newpass2", "原密码错误"},
        };
        for (String[] row : table) {
            type(pw, R.id.me_old_password, row[0]);
            type(pw, R.id.me_new_password, row[1]);
            type(pw, R.id.me_confirm_password, row[2]);
            // The row's old and new passwords label the assertion when it fails.
            assertEquals(row[0] + "/" + row[1], row[3], toastOf(pw, R.id.button));
        }
        // All four rows left the password as logIn set it.
        assertEquals("123456", StubServer.user(MOBILE).get("password"));
        assertTrue(!pw.isFinishing());
    }

    @Test
    public void userCentreShowsNicknameThenDesignerName() throws Exception {
        StubServer.addUser(MOBILE, "secret1");
        // Built with a controller so the test can pause and resume the user centre while the login
        // screen comes and goes.
        ActivityController<NewMineActivity> c = Robolectric.buildActivity(NewMineActivity.class,
                new Intent("com.evvalio.jiagallery.action.MINE")).setup();
        NewMineActivity mine = c.get();
        // Logged out, the name slot shows the login-or-register prompt, and my_info starts the
        // login screen for a result.
        assertEquals(app.getString(R.string.login_and_regidter), text(mine, R.id.tv_name));
        mine.findViewById(R.id.my_info).performClick();
        IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
        // Paused while the login screen is on top and resumed after the result, as on a device;
        // the name is checked only after the resume.
        c.pause();
        MineLoginActivity login = start(MineLoginActivity.class, started.intent);
        type(login, R.id.login_username, MOBILE);
        type(login, R.id.login_password, "secret1");
        finishes(login, R.id.btn_login);
        shadowOf(mine).receiveResult(started.intent, Activity.RESULT_OK, null);
        c.resume();
        assertEquals(MOBILE, text(mine, R.id.tv_name));

        waitFor("identity from login_TK", () -> "0".equals(app.getUserInfo().identity));
        // makeDesigner changes the account on the stub only; another pause and resume is what lets
        // the user centre show the designer's name in the small line.
        makeDesigner(app.getUserInfo().user_id, "王设计");

        c.pause().resume();
        waitFor("the designer's name", () -> "设计师：王设计".equals(text(mine, R.id.tv_change_small)));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_change_status).getVisibility());
        assertEquals(MOBILE, text(mine, R.id.tv_name));
    }
}
