/*
 * Checks a password against one precompiled regular expression; null is always invalid.
 */
package com.velrivex.youyu.lib.util;

import java.util.regex.Pattern;

/**
 * Password rule of registration and reset: 6 to 20 characters, letters and digits only, with at
 * least one of each.
 */
public class PasswordValidator
{
    /**
     * Two lookaheads require a digit and a letter, and the class limits every character, so
     * "abc123" passes and "abcdef" fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,20}$");

    public static boolean isValid(String password)
    {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
