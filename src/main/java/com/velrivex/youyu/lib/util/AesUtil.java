/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding and returns the ciphertext as
 * uppercase hex, or null when anything fails.
 */
package com.velrivex.youyu.lib.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil
{
    public static String encrypt(String content, String key)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            byte[] byteContent = content.getBytes("utf-8");
            // The key's bytes come from the platform default charset and must number 16, 24 or 32;
            // otherwise init throws and encrypt returns null.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] result = cipher.doFinal(byteContent);

            return bytesToHex(result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private static String bytesToHex(byte[] data)
    {
        StringBuffer stringBuffer = new StringBuffer();
        String temp = null;
        for (int i = 0; i < data.length; i++)
        {
            // Masking with 0xFF stops negative bytes from sign-extending, and one-digit results
            // get a leading zero, so 10 becomes 0A.
            temp = Integer.toHexString(data[i] & 0xFF);
            if (temp.length() == 1)
            {
                temp = "0" + temp;
            }
            stringBuffer.append(temp.toUpperCase());
        }
        return stringBuffer.toString();
    }
}
