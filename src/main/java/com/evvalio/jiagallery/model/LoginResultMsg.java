/*
 * Login response: LoginResultMsg extends RSABaseResult and adds msg_encrypted, a LoginMsg.
 * LoginMsg holds the cost time, message, response code, status code and the LoginResult user
 * record. Each of the three levels overrides toString and concatenates the next level's toString,
 * so printing the outer object prints the whole chain. Any null field appears as the text null.
 */
package com.evvalio.jiagallery.model;

import java.io.Serializable;

/**
 * 登录应答（加密数据）
 */
public class LoginResultMsg extends RSABaseResult {

    private static final long serialVersionUID = -2593362104255489297L;
    public LoginMsg msg_encrypted;

    /**
     * Only msg_encrypted appears, because super.toString is never called and nothing from the
     * superclass is printed.
     */
    @Override
    public String toString() {
        return "LoginResultMsg [msg_encrypted=" + msg_encrypted + "]";
    }

    public static class LoginMsg
            implements Serializable {

        private static final long serialVersionUID = 5378427295768816696L;
        public int costTime;
        public String msg;
        public int respcode;
        public LoginResult result;
        public String statusCode;

        @Override
        public String toString() {
            return "LoginMsg [costTime=" + costTime + ", msg=" + msg + ", respcode=" + respcode + ", result=" + result
                    + ", statusCode=" + statusCode + "]";
        }

        public static class LoginResult implements Serializable {

            private static final long serialVersionUID = 6734606253020128065L;
            public String app_id;
            public String id;
            public String last_login_ip;
            public String last_login_time;
            public String login_name;
            public String old_id;
            public String mobile;
            public String mobile_status;
            public String face_image_url;
            public String absolute_face_image_url;

            /**
             * Lists eight of the ten fields; face_image_url and absolute_face_image_url are left
             * out.
             */
            @Override
            public String toString() {
                return "LoginResult [app_id=" + app_id + ", id=" + id + ", last_login_ip=" + last_login_ip
                        + ", last_login_time=" + last_login_time + ", login_name=" + login_name + ", old_id=" + old_id
                        + ", mobile=" + mobile + ", mobile_status=" + mobile_status + "]";
            }
        }
    }
}
