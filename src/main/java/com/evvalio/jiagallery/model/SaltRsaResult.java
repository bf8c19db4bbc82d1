/*
 * Extends MD5BaseResult with private, public and salt key strings.
 */
package com.evvalio.jiagallery.model;

import java.io.Serializable;

/**
 * 包含slat和rsa的应答类
 * 
 *
 */
public class SaltRsaResult extends MD5BaseResult
		implements Serializable {

	private static final long serialVersionUID = 461117673590427901L;
	public String private_key;
	public String public_key;
	public String salt_key;

	/**
	 * Prints only the three key strings; the inherited response fields are not included.
	 */
	@Override
	public String toString() {
		return "SaltRsaResult [private_key=" + private_key + ", public_key=" + public_key + ", salt_key=" + salt_key
				+ "]";
	}
}
