/*
 * Lets a user whose account is already stored sign in again with only a password, or move on to
 * another login, registration or password recovery. The stored mobile number is shown masked and
 * is also sent as the login name. A login click builds a request, waits for Util.getQOPENMsg to
 * succeed, then RSA-encrypts and Base64-encodes the request JSON and passes it to login. On
 * success, login saves the returned user, sends a reload broadcast and finishes with RESULT_OK. A
 * RESULT_OK from any screen opened here also closes this one with RESULT_OK, so success anywhere
 * reaches the caller.
 */
package com.evvalio.jiagallery.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selsavex.android.guide.Guide;
import com.segment.analytics.ObjectInfo;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.model.LoginRequest;
import com.evvalio.jiagallery.model.LoginResultMsg;
import com.evvalio.jiagallery.model.UserInfo;
import com.evvalio.jiagallery.network.CallBack;
import com.evvalio.jiagallery.network.RequestUtil;
import com.evvalio.jiagallery.network.URLConstant;
import com.evvalio.jiagallery.utils.Base64Util;
import com.evvalio.jiagallery.utils.RSAUtil;
import com.evvalio.jiagallery.utils.ToastUtil;
import com.evvalio.jiagallery.utils.Util;
import com.evvalio.jiagallery.widget.ProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

public class LoginSwitchActivity extends BaseActivity implements View.OnClickListener {

    private TextView loginTextView;
    private TextView loginSwitchTextView;
    private TextView titleBar;
    private Button login;
    /**
     * Read from the app in onCreate. Its mobile gives both the masked text and the login name, so
     * it and its mobile must be set before setupViews runs.
     */
    private UserInfo info;
    private Button register;
    private TextView forgetBtnTextView;
    private BroadcastReceiver receiver;
    /**
     * Rebuilt on each login click and read later by the asynchronous success callback, so the
     * callback encrypts whichever request was built most recently.
     */
    private LoginRequest loginRequest;
    private EditText passwEditText;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_switch);
        // Must come before setupViews, which reads info.mobile.
        info = app.getUserInfo();
        setupViews();
        mProgressDialog = new ProgressDialog(this);
        // Must follow setupViews, because passwEditText is only assigned at its end and would be
        // null before it.
        showKeyboard(this,passwEditText);
        Guide.onPageStart(this, "用户切换");
        track.onPageCreate("LoginPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("LoginPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("LoginPage");
    }

    private void setupViews() {
        titleBar = (TextView) findViewById(R.id.title_bar);
        loginTextView = (TextView) findViewById(R.id.user_name);
        loginSwitchTextView = (TextView) findViewById(R.id.tv_login_switch);
        forgetBtnTextView = (TextView) findViewById(R.id.clickForgetBtn_tv);
        login = (Button) findViewById(R.id.submit_btn);
        register = (Button) findViewById(R.id.login_register_btn);
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        loginSwitchTextView.setOnClickListener(this);
        forgetBtnTextView.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        // Mask the middle digits of the stored mobile number
        StringBuffer sb = new StringBuffer();
        // Indexes 4 through 9 become stars, so 13812345678 shows as 1381******8. A number of four
        // or fewer characters shows unchanged.
        for (int i = 0; i < info.mobile.length(); i++) {
            if (i > 3 && i < 10) {
                sb.append("*");
            } else {
                sb.append(info.mobile.charAt(i));
            }
        }
        loginTextView.setText(sb.toString());
        titleBar.setText(R.string.login_text);
        passwEditText = (EditText) findViewById(R.id.login_password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are not checked. RESULT_OK from the switch, register or forgot-password
        // screen each closes this screen and passes RESULT_OK on.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.tv_login_switch:
                clickSwitchBtn();
                track.trackButton("switch_user");
                break;
            case R.id.clickForgetBtn_tv:
                clickForgetBtn();
                track.trackButton("forget_password");
                break;
            case R.id.submit_btn:
                clickLoginBtn();
                track.trackButton("login");
                break;
            case R.id.login_register_btn:
                clickRegisterBtn();
                track.trackButton("register");
                break;
        }
    }

    public void clickSwitchBtn() {
        startActivityForResult(new Intent(this, MineLoginActivity.class), 0);
    }

    public void clickRegisterBtn() {
        Intent intent = new Intent(LoginSwitchActivity.this, RegisterActivity.class);
        // The two RegisterActivity launches differ only in action ("1" here, "2" for a forgotten
        // password) and request code. onActivityResult ignores both.
        intent.setAction("1");
        startActivityForResult(intent, 1001);

    }

    public void clickForgetBtn() {

        Intent intent = new Intent(LoginSwitchActivity.this, RegisterActivity.class);
        intent.setAction("2");
        startActivityForResult(intent, 1000);
    }


    /**
     * Has the single-View signature that layout onClick attributes need, and does the same as the
     * back button.
     */
    public void goBack(View v) {
        LoginSwitchActivity.this.finish();
    }

    public void clickLoginBtn() {

        String name =info.mobile;
        String password = passwEditText.getText().toString();
        // Only an empty string is rejected; a whitespace-only password is sent as typed.
        if(password.equals("")){
            ToastUtil.showToast(this,R.string.login_password_nullerror,Toast.LENGTH_SHORT);
        }else{
            loginRequest = new LoginRequest();
            loginRequest.app_id = "330";
            loginRequest.login_name = name;
            loginRequest.password = password;
            loginRequest.last_login_ip = Util.getHostIp();
            // Checked after the request is built. When offline, only the toast appears and the
            // progress dialog is never shown.
            if (!Util.isNetworkAvailable()) {
                ToastUtil.showToast(this, "无网络链接，请设置网络");
            } else {
                mProgressDialog.show();
                // Encryption waits for this call to succeed. On failure the dialog is closed, a
                // network error toast is shown and login is never called.
                Util.getQOPENMsg(new CallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        // The whole request, password included, goes to JSON and is encrypted with
                        // the public key. getBytes uses the platform default charset.
                        byte[] msg_byte = RSAUtil.encryptByPublicKey(Util
                                .objectToJson(loginRequest).getBytes(), URLConstant.public_key);
                        String msg_encrypted = Base64Util.encode(msg_byte);

                        // Leaves the progress dialog open; login's callbacks close it.
                        login(msg_encrypted);

                    }

                    @Override
                    public void onFailed(Object object) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dissmiss();
                        }
                        ToastUtil.showToast(getApplicationContext(),R.string.not_null_network);
                    }
                });
            }
        }
    }

    public void login(String msg_encrypted) {
        RequestUtil.login(msg_encrypted, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                mProgressDialog.dissmiss();
                LoginResultMsg loginResultMsg = (LoginResultMsg) object;
                // This local info shadows the field, so the field still holds the old user while
                // the new one is saved. identity is not set from the response.
                UserInfo info = new UserInfo();
                info.mobile = loginResultMsg.msg_encrypted.result.mobile;
                info.user_id = loginResultMsg.msg_encrypted.result.id;
                info.session = loginResultMsg.auth_info.sessionid;
                info.nickname = loginResultMsg.msg_encrypted.result.login_name;
                info.photo_url = loginResultMsg.msg_encrypted.result.absolute_face_image_url;
                app.saveUserInfo(info);
                RequestUtil.login_TK(info.user_id, null);
                // Sent after saveUserInfo, so the new user is already stored when the broadcast
                // goes out.
                Intent intent = new Intent("com.evvalio.jiagallery.action.LOADJS");
                sendBroadcast(intent);
                // MineLoginActivity and this class both finish on a child's RESULT_OK, so this
                // result closes the whole chain of login screens.
                setResult(Activity.RESULT_OK);
                finish();
                // finish only schedules the close, so these tracking calls still run.
                track.setUser(info.user_id, info.identity);
                track.trackUserAction("Login", ObjectInfo.create(app).putValue("action", "登录"));
            }

            @Override
            public void onFailed(Object object) {
                mProgressDialog.dissmiss();
                // A failure object that is not a LoginResultMsg closes the dialog with no message.
                if (object instanceof LoginResultMsg) {
                    ToastUtil.showToast(LoginSwitchActivity.this, ((LoginResultMsg) object).msg_encrypted.msg);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }


    /**
     * Schedules a one-shot task 500 ms later that asks the input method to show for editText. The
     * task cancels its own Timer, so the timer thread ends after one run. The request runs on that
     * timer thread, not the main thread.
     */
    public void showKeyboard(final Activity activity, final EditText editText) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 500);
    }
}
