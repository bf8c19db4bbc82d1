/*
 * Lets the signed-in user change their password. The submit button reads three text fields and
 * checks them locally. Only when every check passes does it build a request from the current user
 * id and the old and new passwords. That request waits on a preliminary Util.getQOPENMsg call,
 * whose success callback encrypts it and sends it through RequestUtil.updatePassword. Every final
 * outcome dismisses the shared progress dialog, and the lifecycle methods report the page to Guide
 * and track.
 */
package com.evvalio.jiagallery.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavex.android.guide.Guide;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.model.LoginRequest;
import com.evvalio.jiagallery.model.LoginResultMsg;
import com.evvalio.jiagallery.network.CallBack;
import com.evvalio.jiagallery.network.RequestUtil;
import com.evvalio.jiagallery.network.URLConstant;
import com.evvalio.jiagallery.utils.Base64Util;
import com.evvalio.jiagallery.utils.RSAUtil;
import com.evvalio.jiagallery.utils.ToastUtil;
import com.evvalio.jiagallery.utils.Util;
import com.evvalio.jiagallery.widget.ProgressDialog;

/**
 * One listener serves both the back button and the submit button, dispatching on view id.
 */
public class MyUpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText meOldPassword;
    private EditText meNewPassword;
    private EditText meConfirmPassword;
    /**
     * Shown before the network chain starts; each terminal callback dismisses it again.
     */
    private ProgressDialog mProgressDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_update_password);
        // Must exist before any click, because updatePassword shows it without a null check.
        mProgressDialog = new ProgressDialog(this) ;
        setupViews();
        Guide.onPageStart(this,"修改密码");
        track.onPageCreate("PasswordManagerPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("PasswordManagerPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("PasswordManagerPage");
    }

    /**
     * Must run after setContentView, or findViewById finds none of these views.
     */
    private void setupViews() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("密码管理");

        meOldPassword = (EditText) findViewById(R.id.me_old_password);
        meNewPassword = (EditText) findViewById(R.id.me_new_password);
        meConfirmPassword = (EditText) findViewById(R.id.me_confirm_password);

        findViewById(R.id.button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two registered in setupViews fall through and do nothing.
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.button:
                updatePassword() ;
                // Tracked after updatePassword returns, so it fires even when validation rejects
                // the input.
                track.trackButton("change_password");
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown. Emptiness checks come
     * before length checks, so old "abc" with an empty new password shows the new-password tip,
     * not the length error.
     */
    private void updatePassword() {
        // Inputs are trimmed, so surrounding spaces don't count toward the 6–16 range; " 12345 "
        // becomes "12345", length 5, and is rejected.
        final String oldPassword = meOldPassword.getText().toString().trim();
        String newPassword = meNewPassword.getText().toString().trim();
        String confirmPassword = meConfirmPassword.getText().toString().trim();
        if(oldPassword.equals("")){
            ToastUtil.showToast(this,getString(R.string.old_password_tip));
        } else if(newPassword.equals("")){
            ToastUtil.showToast(this, getString(R.string.new_password_tip));
        } else if(confirmPassword.equals("")){
            ToastUtil.showToast(this, getString(R.string.confirm_password_tip));
        } else if(oldPassword.length() < 6 || oldPassword.length() > 16){
            ToastUtil.showToast(this, getString(R.string.password_length_error));
        } else if(newPassword.length() < 6 || newPassword.length() > 16){
            ToastUtil.showToast(this, getString(R.string.password_length_error));
        } else if(!newPassword.equals(confirmPassword)){
            ToastUtil.showToast(this, getString(R.string.password_error));
        } else {
            // Tested only after local validation passes, and before the dialog is shown.
            if(!Util.isNetworkAvailable()){
                ToastUtil.showToast(this, "无网络链接，请设置网络");
                return;
            }

            // Declared final so the anonymous callbacks below can capture it.
            final LoginRequest loginRequest = new LoginRequest();
            loginRequest.id = app.getUserInfo().user_id;
            loginRequest.app_id = "330";
            loginRequest.password = oldPassword;
            loginRequest.newPassword = newPassword;
            mProgressDialog.show();
            // Encryption and the update request happen only inside this call's success callback;
            // its failure path shows the network error instead.
            Util.getQOPENMsg(new CallBack(){

                @Override
                public void onSuccess(Object object) {
                    // The request is RSA-encrypted with the server's public key, then Base64-encoded
                    byte[] msg_byte = RSAUtil.encryptByPublicKey(Util.objectToJson(loginRequest).getBytes(), URLConstant.public_key);
                    String msg_encrypted = Base64Util.encode(msg_byte);
                    RequestUtil.updatePassword(msg_encrypted, new CallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            if( mProgressDialog!= null ){
                                mProgressDialog.dissmiss();
                            }
                            ToastUtil.showToast(MyUpdatePasswordActivity.this,R.string.password_success);
                            // Success closes the screen; the failure paths leave it open with the
                            // typed input.
                            finish();
                        }

                        @Override
                        public void onFailed(Object object) {
                            if( mProgressDialog != null ){
                                mProgressDialog.dissmiss();
                            }
                            // A LoginResultMsg carries a server message, which is shown as is; any
                            // other failure object gets fixed text.
                            if(object instanceof LoginResultMsg){
                                ToastUtil.showToast(MyUpdatePasswordActivity.this, ((LoginResultMsg)object).msg_encrypted.msg);
                            }else{
                                ToastUtil.showToast(MyUpdatePasswordActivity.this, "密码修改失败");
                            }
                        }
                    });
                }

                @Override
                public void onFailed(Object object) {
                    if(mProgressDialog != null ){
                        mProgressDialog.dissmiss();
                    }
                    ToastUtil.showToast(getApplicationContext(),R.string.not_null_network);
                }
            });


        }
    }
}
