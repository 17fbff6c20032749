/*
 * Tells whether a string has an e-mail address's shape by one precompiled pattern; null gives
 * false.
 */
package com.velnono.lib.base.utils;

import java.util.regex.Pattern;

public class RegularUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
