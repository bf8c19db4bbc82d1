/*
 * Result wrapping one UserInfo under user_info.
 */
package com.evvalio.jiagallery.model;

public class UserInfoResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public UserInfo user_info;

}
