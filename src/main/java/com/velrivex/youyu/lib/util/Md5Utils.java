/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hexadecimal
 * characters.
 */
package com.velrivex.youyu.lib.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	
	public static String appKey = "YOUR_APP_KEY";
	
	/**
	 * 32位小写十六进制
	 * @param src 需要加密的内容
	 */
	public static String md5( String src ) {
		MessageDigest md5;
		String esrc = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			// A null src throws NullPointerException, which is not caught here.
			md5.update(src.getBytes("UTF-8"));
			byte[] md5Digest = md5.digest();
			StringBuffer buf = new StringBuffer();
			
			for ( int i = 0; i < md5Digest.length; i++ ) {
				
				// toHexString drops leading zeros, so byte 0x0a gives "a" and gets a "0" in front;
				// 16 bytes of two characters each give 32.
				if(Integer.toHexString(0xff & md5Digest[i]).length()==1){
					buf.append("0").append(Integer.toHexString(0xff & md5Digest[i]));
				}else{
					buf.append(Integer.toHexString(0xff & md5Digest[i]));
				}
			}
			
			esrc = buf.toString();
		} catch ( NoSuchAlgorithmException e ) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// null only when MD5 or UTF-8 is unavailable.
		return esrc;
	}
}
