package com.evvalio.jiagallery.network;

/**
 * The RSA public key (Base64, X.509) and the salt the server hands out, set by RequestUtil.getSaltValue.
 */
public class URLConstant {
    public static String public_key;
    public static String salt_key;
}
