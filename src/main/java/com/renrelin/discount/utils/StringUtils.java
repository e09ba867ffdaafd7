/*
 * Regex checks for mobile numbers and email addresses; null input gives false.
 */
package com.renrelin.discount.utils;

public class StringUtils {

    /**
     * 11位手机号
     */
    public static boolean isMobileNum(String mobile) {
        // matches needs the whole string: a 1, then a digit from 3 to 9, then nine digits, making
        // eleven in total.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmailStr(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }
}
