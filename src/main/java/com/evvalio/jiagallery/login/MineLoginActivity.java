/*
 * Full login screen where the user types a name and password, with links to registration and
 * password recovery. Login validates the input, builds a LoginRequest, waits for Util.getQOPENMsg,
 * RSA-encrypts the request JSON, Base64-encodes it and sends it through RequestUtil.login. On
 * success the returned user is saved, a reload broadcast is sent and the screen finishes with
 * RESULT_OK. The same result coming back from the register or recovery screen is passed up in the
 * same way, so the caller sees success whichever path the user took.
 */
package com.evvalio.jiagallery.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class MineLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText passEditText;

    private Button btnLogin, btnRegistration;

    /**
     * Rebuilt on each login click and read later inside the asynchronous success callback, so the
     * latest click's request is the one encrypted.
     */
    private LoginRequest loginRequest;

    private ProgressDialog mProgressDialog;
    public boolean isLoadMore;
    private TextView tvLostPassWord;
    private EditText userNameEditText;
    private TextView tvTitelBar;
    public static String TEST_IMAGE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_login);
        setupViews();
        Guide.onPageStart(this, "登陆页面");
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
        passEditText = (EditText) findViewById(R.id.login_password);
        tvTitelBar=(TextView)findViewById(R.id.title_bar);
        tvTitelBar.setText(R.string.login_logintext);
        btnLogin= (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        btnRegistration= (Button) findViewById(R.id.btn_registration);
        btnRegistration.setOnClickListener(this);
        tvLostPassWord = (TextView) findViewById(R.id.tv_lost_password);
        tvLostPassWord.setOnClickListener(this);
        userNameEditText= (EditText) findViewById(R.id.login_username);
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        // Created at the end of setupViews. clickLoginBtn shows it, and whichever callback ends
        // the attempt dismisses it.
        mProgressDialog=new ProgressDialog(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.tv_lost_password:
                clickForgetBtn();
                track.trackButton("forget_password");
                break;
            case R.id.btn_login:
                clickLoginBtn();
                track.trackButton("login");
                break;
            case R.id.btn_registration:
                clickRegisterBtn();
                track.trackButton("register");
                break;
        }
    }

    public void clickLoginBtn() {
        // The name is trimmed but the password is not. Each is rejected only when empty, and the
        // name is checked first, so an empty name hides an empty-password error.
        String name = userNameEditText.getText().toString().trim();
        String password = passEditText.getText().toString();
        if(name.equals("")){
            ToastUtil.showToast(this,R.string.login_name_nullerror,Toast.LENGTH_SHORT);
        }else if(password.equals("")){
            ToastUtil.showToast(this,R.string.login_password_nullerror,Toast.LENGTH_SHORT);
        }else{
            loginRequest = new LoginRequest();
            loginRequest.app_id = "330";
            loginRequest.login_name = name;
            loginRequest.password = password;
            loginRequest.last_login_ip = Util.getHostIp();
            // Checked after the request is built. When offline, only a toast appears and the
            // dialog stays hidden.
            if (!Util.isNetworkAvailable()) {
                ToastUtil.showToast(this, "无网络链接，请设置网络");
            } else {
                mProgressDialog.show();
                // The encrypted login is only sent once this call succeeds. Its failure closes the
                // dialog and shows a network error instead.
                Util.getQOPENMsg(new CallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        // Serializes the full request, password included, and encrypts the bytes
                        // with the public key. getBytes uses the platform default charset.
                        byte[] msg_byte = RSAUtil.encryptByPublicKey(Util
                                .objectToJson(loginRequest).getBytes(), URLConstant.public_key);
                            String msg_encrypted = Base64Util.encode(msg_byte);

                            // The dialog stays open here; login's callbacks close it.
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
                // Everything stored comes from the response, not from the typed fields. The
                // nickname is the server's login_name, and identity is never set from the
                // response.
                UserInfo info = new UserInfo();
                info.mobile = loginResultMsg.msg_encrypted.result.mobile;
                info.user_id = loginResultMsg.msg_encrypted.result.id;
                info.session = loginResultMsg.auth_info.sessionid;
                info.nickname = loginResultMsg.msg_encrypted.result.login_name;
                info.photo_url = loginResultMsg.msg_encrypted.result.absolute_face_image_url;
                app.saveUserInfo(info);
                RequestUtil.login_TK(info.user_id, null);
                // Sent only after saveUserInfo, so the new user is stored before the broadcast
                // goes out.
                Intent intent = new Intent("com.evvalio.jiagallery.action.LOADJS");
                sendBroadcast(intent);
                // LoginSwitchActivity opens this screen for a result and finishes itself when it
                // receives RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
                track.setUser(info.user_id, info.identity);
                track.trackUserAction("Login", ObjectInfo.create(app).putValue("action", "登录"));
            }


            @Override
            public void onFailed(Object object) {
                mProgressDialog.dissmiss();
                // A failure object of any other type closes the dialog without a message.
                if (object instanceof LoginResultMsg) {
                    ToastUtil.showToast(MineLoginActivity.this, ((LoginResultMsg) object).msg_encrypted.msg);
                }
            }
        });
    }
    public void clickRegisterBtn() {
        Intent intent = new Intent(MineLoginActivity.this, RegisterActivity.class);
        // Same target as clickForgetBtn; only the action ("1" versus "2") and request code differ.
        intent.setAction("1");
        startActivityForResult(intent, 1001);
    }

    public void clickForgetBtn() {

        Intent intent = new Intent(MineLoginActivity.this, RegisterActivity.class);
        intent.setAction("2");
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1000 and 1001 are not told apart, so any RESULT_OK ends this screen too.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
