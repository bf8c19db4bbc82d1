/*
 * City list response that adds msg_plaintext to the code, description and auth_info inherited from
 * MD5BaseResult.
 */
package com.evvalio.jiagallery.model;

/**
 * {"response_code":"200","response_desc":"success","auth_info":{"deviceid":"","appkey":"<APP_KEY>","sessionid":""},"msg_plaintext":"{\"status\":200,\"result\":[{\"tag\":\"A\",\"areaname\":\"鞍山市/Anshan\",\"area_id\":\"21231\"}]}"}
 */
public class CityListResult extends MD5BaseResult {

    private static final long serialVersionUID = 1L;
    /**
     * In the sample above this arrives as an escaped JSON string, while the field is typed as an
     * object.
     */
    public CityListMsgPlainText msg_plaintext;

}
