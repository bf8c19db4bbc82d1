/*
 * Drives one screen that registers a new account (action 1), resets a forgotten password (action
 * 2) or binds a mobile number (action 3), chosen by the numeric action of the launch intent. The
 * send button checks the number, calls Util.getQOPENMsg, then asks the server for a code or
 * initial password; on success a once-a-second Timer decrements runTime and posts to a main-thread
 * Handler that redraws the button until the count reaches zero. The submit button checks the input
 * and, if URLConstant.public_key is empty, first calls Util.getQOPENMsg and continues only on its
 * success. It then RSA-encrypts a JSON request with that key, Base64-encodes it and sends it. A
 * successful register or reset saves the returned user, returns RESULT_OK and finishes; an
 * "exitLogin" broadcast also closes the screen.
 */
package com.evvalio.jiagallery.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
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

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Accepts exactly 11 digits: a leading 1, then one of 3, 5, 8 or 4, then nine more digits;
     * e.g. 13812345678 matches, while 12812345678 fails on its second digit.
     */
    final private String MOBILE = "^1([3584][0-9])\\d{8}$";
    /**
     * Message.what value that VerifyTask sends and the handler checks before redrawing the button.
     */
    final private int SUCCESS = 1;
    final private static String TAG = "RegisterActivity";
    /**
     * Countdown length in timer ticks of about one second each, so the send button stays locked
     * for roughly a minute after a code is sent.
     */
    private int RE_TIME = 60;

    LoginRequest loginRequest;

    private Button verifyButton;
    private EditText mobileEditText;
    private EditText passwordEditText;
    /**
     * Written by the timer thread in VerifyTask and read on the main thread in updateHandlerData,
     * hence volatile.
     */
    private volatile int runTime = 0;
    private Timer timer;
    /**
     * True from startTimer until the countdown reaches zero; while set, clickVerifyBtn only shows
     * a wait toast and sends nothing.
     */
    private Boolean runing = false;
    private TextView titleBar;
    private TextView titleComplete;
    /**
     * Mode from the launch intent's action: 1 register, 2 forgot password, 3 bind mobile; stays 0
     * when the intent has no action, which matches no case in the switches below.
     */
    private int action;
    private ProgressDialog mProgressDialog;
    private View userSelectView;
    private CheckBox usercCheckBox;
    private TextView tvUserProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_register);
        setSwitchView();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, new IntentFilter("exitLogin"));
        // Must come after setSwitchView, because mobileEditText is read at this call and is only
        // assigned there.
        showKeyboard(this, mobileEditText);
        mProgressDialog = new ProgressDialog(this);

        Guide.onPageStart(this, "注册页面");

        track.onPageCreate("RegisterPage");
    }


    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("RegisterPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("RegisterPage");
    }

    /**
     * 更新界面数据
     */
    protected void updateHandlerData(Message msg) {
        // At zero or below, stops the timer, clears runing and restores the label for the current
        // mode; otherwise shows the remaining count, e.g. 60, 59, 58 and so on.
        if (runTime <= 0) {
            timer.cancel();
            runing = false;
            if (action == 3) {
                verifyButton.setText(
                        getResources().getString(R.string.register_yanzhen));
            } else {
                verifyButton.setText(getResources().getString(R.string.register_defaultpasswrod));
            }
        } else {
            verifyButton.setText(String.valueOf(runTime));
        }
    }

    /**
     * Created as a field initializer on the main thread, so handleMessage runs there and may
     * change views; VerifyTask posts to it from the timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    updateHandlerData(msg);
                    break;
            }
        }
    };

    private void setSwitchView() {
        String actionString = getIntent().getAction();
        // Integer.valueOf throws NumberFormatException for a non-numeric action, so this screen
        // must be started with an action such as "1", "2" or "3".
        if (actionString != null)
            action = Integer.valueOf(actionString);

        titleBar = (TextView) findViewById(R.id.title_bar);
        titleComplete = (TextView) findViewById(R.id.title_complete);
        titleComplete.setVisibility(View.VISIBLE);
        titleComplete.setText(R.string.submit);
        titleComplete.setOnClickListener(onSubmitClickListener);

        mobileEditText = (EditText) findViewById(R.id.register_mobile);
        passwordEditText = (EditText) findViewById(R.id.register_text);
        verifyButton = (Button) findViewById(R.id.register_getpwbtn);
        verifyButton.setOnClickListener(this);
        userSelectView = findViewById(R.id.user_protocol);
        usercCheckBox = (CheckBox) findViewById(R.id.user_check);
        tvUserProtocol = (TextView) findViewById(R.id.tv_toUserProtocol);
        tvUserProtocol.setOnClickListener(this);
        findViewById(R.id.ibtn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Mode 1 shows the user agreement row that doNext later checks, mode 2 prefills the saved
        // mobile, and mode 3 turns the second field into a code field.
        switch (action) {
            case 1:
                titleBar.setText(R.string.login_register);
                userSelectView.setVisibility(View.VISIBLE);
                break;
            case 2:
                titleBar.setText(R.string.login_forget);
                mobileEditText.setText(app.getUserInfo().mobile);
                break;
            case 3:
                titleBar.setText(R.string.login_bindmobile);
                passwordEditText.setHint(R.string.register_input_code);
                verifyButton.setText(R.string.register_yanzhen);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_getpwbtn:
                clickVerifyBtn();
                track.trackButton("get_initial_password");
                break;
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.tv_toUserProtocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                track.trackButton("register_protocol");
                break;
        }
    }

    /**
     * 发送验证码按钮点击事件处理
     */
    public void clickVerifyBtn() {
        // Blocks a second request while the countdown from the previous one is still running.
        if (runing) {
            ToastUtil.showToast(this, "请稍等...", Toast.LENGTH_SHORT);
        } else {
            final String mobile = mobileEditText.getText().toString();
            // An empty number gets its own message before the regex check; both failure paths
            // return before any network call.
            if (mobile.equals("")) {
                // 手机号码为空
                ToastUtil.showToast(this, R.string.register_mobile_error1, Toast.LENGTH_SHORT);
            } else if (!isMobile(mobile)) {
                // 手机号码不正确
                ToastUtil.showToast(this, R.string.register_mobile_error2, Toast.LENGTH_SHORT);
            } else {
                // Dismissed later by getPwdByMobile's callbacks, or by onFailed below if the QOPEN
                // call fails.
                mProgressDialog.show();
                Util.getQOPENMsg(new CallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        // Maps the mode to the pwd_type string sent to the server.
                        switch (action) {
                            case 1:
                                getPwdByMobile("1");//注册获取密码
                                break;
                            case 2:
                                getPwdByMobile("2");//重置密码
                                break;
                            case 3:
                                getPwdByMobile("3");//绑定手机获取验证码
                                break;
                        }
                    }

                    @Override
                    public void onFailed(Object object) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dissmiss();
                        }
                        ToastUtil.showToast(getApplicationContext(), R.string.not_null_network);
                    }
                });
            }
        }
    }


    /**
     * Submit handler: validates the number, then the password or code, then the network, and only
     * then sends, fetching via getQOPENMsg first when no public key is set yet.
     */
    View.OnClickListener onSubmitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String mobile = mobileEditText.getText().toString();
            final String password = passwordEditText.getText().toString();

            // An empty number also fails the regex, so it lands here with the same message that
            // clickVerifyBtn uses for an empty field.
            if (!isMobile(mobile)) {
                // 手机号没有输入正确
                ToastUtil.showToast(RegisterActivity.this, R.string.register_mobile_error1, Toast.LENGTH_SHORT);
                return;
            } else if (password.length() <= 0) {
                // 密码为空
                if (action == 1 || action == 2) {
                    ToastUtil.showToast(RegisterActivity.this, "初始密码不能为空", Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT);
                }
                return;
            } else if (!Util.isNetworkAvailable()) {
                ToastUtil.showToast(RegisterActivity.this, "无网络链接，请设置网络");
                return;
            }

            // With a key already present, the request is sent at once without the extra round
            // trip.
            if (Util.stringIsNotEmpty(URLConstant.public_key)) {
                doNext(mobile, password);
            } else {
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                // doNext runs only after this call succeeds, using the mobile and password
                // captured before it.
                Util.getQOPENMsg(new CallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dissmiss();
                        }
                        doNext(mobile, password);
                    }

                    @Override
                    public void onFailed(Object object) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dissmiss();
                        }
                        ToastUtil.showToast(getApplicationContext(), R.string.not_null_network);
                    }
                });
            }

        }
    };

    /**
     * Only modes 2 and 1 send anything here; each serialises a request object to JSON, encrypts
     * its bytes with URLConstant.public_key through RSAUtil and Base64-encodes the result as the
     * body.
     */
    private void doNext(String mobile, String password) {
        switch (action) {
            case 2:
                // 忘记密码
                loginRequest = new LoginRequest();
                loginRequest.app_id = "330";
                loginRequest.mobile = mobile;
                loginRequest.pwd = password;
                byte[] init_msg_byte = RSAUtil.encryptByPublicKey(Util.objectToJson(loginRequest).getBytes(), URLConstant.public_key);
                String init_msg_encrypted = Base64Util.encode(init_msg_byte);
                initPassword(init_msg_encrypted);
                break;
            case 1:
                // 注册
                if (!usercCheckBox.isChecked()) {
                    ToastUtil.showToast(this, "请仔细阅读用户协议并同意");
                    return;
                }
                RegisterFlter flter = new RegisterFlter();
                flter.register_ip = Util.getHostIp();
                flter.app_id = "330";
                // Reads the fields again rather than using the parameters; both hold the same text
                // unless it was edited while the key request was pending.
                flter.mobile = mobileEditText.getText().toString();
                flter.pwd = passwordEditText.getText().toString();
                flter.source = "android app";
                byte[] msg_byte = RSAUtil.encryptByPublicKey(Util.objectToJson(flter).getBytes(), URLConstant.public_key);
                String msg_encrypted = Base64Util.encode(msg_byte);
                userRegister(msg_encrypted);
                break;
        }

    }

    /**
     * Request body for registration, filled in doNext and converted to JSON before encryption.
     */
    class RegisterFlter {
        /**
         * 注册IP
         */
        public String register_ip;
        /**
         * app id
         */
        public String app_id;
        /**
         * 手机号
         */
        public String mobile;
        /**
         * 密码
         */
        public String pwd;
        /**
         * 来源
         */
        public String source;
    }

    /**
     * 返回上一个Activity
     */
    public void goBack(View v) {
        finish();
    }

    /**
     * 判断手机号码是否合法
     *
     * @param phone
     * @return
     */
    private boolean isMobile(String phone) {
        return phone.matches(MOBILE);
    }

    /**
     * 通过手机号获取验证码
     *
     * @param type
     */
    private void getPwdByMobile(String type) {
        // Reads the number again; clickVerifyBtn already checked it against MOBILE before calling
        // getQOPENMsg.
        String mobile = mobileEditText.getText().toString();
        String client_ip = Util.getHostIp();
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.mobile = mobile;
        Log.e("loginRequest.mobile", mobile);
        loginRequest.client_ip = client_ip;
        Log.e("loginRequest.client_ip  ", client_ip);
        loginRequest.pwd_type = type;
        Log.e("loginRequest.pwd_type", type);
        // Without a network the dialog opened in clickVerifyBtn is closed here, since no callback
        // will close it.
        if (!Util.isNetworkAvailable()) {
            if (mProgressDialog != null) {
                mProgressDialog.dissmiss();
            }
            ToastUtil.showToast(this, "无网络链接，请设置网络");
        } else {
            byte[] msg_byte = RSAUtil.encryptByPublicKey(Util.objectToJson(loginRequest).getBytes(), URLConstant.public_key);
            String pwd_msg_encrypted = Base64Util.encode(msg_byte);
            RequestUtil.getPwdByMobile(pwd_msg_encrypted, new CallBack() {
                @Override
                public void onSuccess(Object object) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dissmiss();
                    }
                    // Only a successful send starts the countdown and locks the button.
                    startTimer();
                }

                @Override
                public void onFailed(Object object) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dissmiss();
                    }
                    // Failure objects of any other type are ignored apart from closing the dialog.
                    if (object instanceof LoginResultMsg) {
                        LoginResultMsg loginResultMsg = (LoginResultMsg) object;
                        ToastUtil.showToast(RegisterActivity.this, loginResultMsg.msg_encrypted.msg, Toast.LENGTH_SHORT);
                    }
                }
            });

        }
    }


    private void startTimer() {
        // A daemon Timer, so it does not keep the process alive; the first tick runs at once and
        // then every 1000 ms.
        timer = new Timer(true);
        timer.schedule(new VerifyTask(), 0, 1000);
        runing = true;
        runTime = RE_TIME;
        verifyButton.setText(String.valueOf(runTime));
    }

    /**
     * 倒记时
     */
    class VerifyTask extends TimerTask {
        /**
         * Runs on the timer's thread, so it only decrements the counter and hands the redraw to
         * the handler, since views may only be changed on the main thread.
         */
        public void run() {
            Message msg = new Message();
            msg.what = SUCCESS;
            runTime--;
            handler.sendMessage(msg);
        }
    }

    private void userRegister(String msg_encrypted) {
        mProgressDialog.show();
        RequestUtil.mobileRegist(msg_encrypted, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                mProgressDialog.dissmiss();
                // Copies the server's user fields into a new UserInfo, stores it through app and
                // calls login_TK before returning RESULT_OK to the caller.
                LoginResultMsg loginResultMsg = (LoginResultMsg) object;
                UserInfo info = new UserInfo();
                info.mobile = loginResultMsg.msg_encrypted.result.mobile;
                info.user_id = loginResultMsg.msg_encrypted.result.id;
                info.session = loginResultMsg.auth_info.sessionid;
                info.nickname = loginResultMsg.msg_encrypted.result.login_name;
                info.photo_url = loginResultMsg.msg_encrypted.result.absolute_face_image_url;
                app.saveUserInfo(info);
                RequestUtil.login_TK(info.user_id, null);

                setResult(RESULT_OK);
                finish();

                // Runs after finish(); finish only schedules the close, so this tracking code
                // still executes.
                track.setUser(info.user_id, info.identity);
                track.trackUserAction("Register", ObjectInfo.create(app).putValue("action", "注册"));
            }

            @Override
            public void onFailed(Object object) {
                mProgressDialog.dissmiss();
                if (object instanceof LoginResultMsg) {
                    LoginResultMsg loginResultMsg = (LoginResultMsg) object;
                    ToastUtil.showToast(RegisterActivity.this, loginResultMsg.msg_encrypted.msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 重置密码
     */
    private void initPassword(String msg_encrypted) {
        mProgressDialog.show();
        // Same success handling as userRegister, without the tracking calls.
        RequestUtil.initPassword(msg_encrypted, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                mProgressDialog.dissmiss();
                LoginResultMsg loginResultMsg = (LoginResultMsg) object;
                UserInfo info = new UserInfo();
                info.mobile = loginResultMsg.msg_encrypted.result.mobile;
                info.user_id = loginResultMsg.msg_encrypted.result.id;
                info.session = loginResultMsg.auth_info.sessionid;
                info.nickname = loginResultMsg.msg_encrypted.result.login_name;
                info.photo_url = loginResultMsg.msg_encrypted.result.absolute_face_image_url;
                app.saveUserInfo(info);
                RequestUtil.login_TK(info.user_id, null);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(Object object) {
                mProgressDialog.dissmiss();
                if (object instanceof LoginResultMsg) {
                    LoginResultMsg loginResultMsg = (LoginResultMsg) object;
                    ToastUtil.showToast(RegisterActivity.this, loginResultMsg.msg_encrypted.msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        // timer stays null if no code was ever sent; cancelling stops further ticks, so no
        // messages reach the handler after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "exitLogin");
            // Reads this activity's own launch action, not the broadcast's; whatever it holds, the
            // screen finishes.
            String actionString = getIntent().getAction();
            if (actionString != null) {
                switch (actionString) {
                    case "wallet":
                        break;
                }
            }
            finish();
        }
    };

    /**
     * 显示键盘
     * @param activity
     * @param editText 输入框
     */
    public void showKeyboard(final Activity activity, final EditText editText){
        // A local one-shot Timer, separate from the countdown field: after 500 ms it asks the
        // input method service to show the keyboard for the field, then cancels itself so its
        // thread ends.
        final Timer timer=new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 500);
    }
}
