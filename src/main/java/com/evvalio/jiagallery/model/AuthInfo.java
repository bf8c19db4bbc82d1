/*
 * Holds the device id, app key and session id sent back in a response; sessionid starts as an
 * empty string rather than null.
 */
package com.evvalio.jiagallery.model;

import java.io.Serializable;

/**
 * Login answer verification information 登录应答里认证信息
 *
 */
public class AuthInfo implements Serializable {


    private static final long serialVersionUID = -7836059088159374950L;
    /**
     * 设备唯一标示
     */
    public String deviceid;
    public String appkey;
    public String sessionid = "";
}
