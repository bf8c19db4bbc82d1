/*
 * User profile fields, including session, identity and city, plus a VertifyModel.Designer record.
 */
package com.evvalio.jiagallery.model;

public class UserInfo {
    public String user_id;
    public String nickname;
    public String photo_url;
    public String mobile;
    public String session;
    public String mail;
    public String identity;
    public VertifyModel.Designer designer;
    public String city;
}
