/*
 * Merges login, registration and password-change fields into one class. By extending SaltRsaResult
 * it also carries private_key, public_key and salt_key, plus MD5BaseResult's response_code,
 * response_desc and auth_info. It is Serializable through that chain.
 */
package com.evvalio.jiagallery.model;

public class LoginRequest extends SaltRsaResult {
    private static final long serialVersionUID = -4450875429384824177L;
    public String user_id;//注册时候使用
    public String id;
    public String sessionid;
    public String app_id;
    public String password;//注册时候使用
    public String login_name;
    public String pwd;//修改密码时候使用
    public String newPassword;//修改密码时候使用
    public String pwd_type;
    public String client_ip;
    public String last_login_ip;//设计师登录时用
    public String email;
    public String mobile;
    public String nick_name;
    public String mobile_status;
    public String code;
    public String face_image_url;
    public String absolute_face_image_url;
}
