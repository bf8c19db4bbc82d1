/*
 * Base for responses carrying response_code, response_desc and auth_info; SaltRsaResult and
 * CityListResult extend it.
 */
package com.evvalio.jiagallery.model;

import java.io.Serializable;

public class MD5BaseResult implements Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * 响应码
     */
    public String response_code;
    /**
     * 响应码描述
     */
    public String response_desc;

    public AuthInfo auth_info;


}
