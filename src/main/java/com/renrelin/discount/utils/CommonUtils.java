/*
 * Text and size helpers in which each char below 128 counts as width 1 and any other char as 2.
 */
package com.renrelin.discount.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;

public class CommonUtils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half up: 10 dp at density 1.5 is 15 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 显示宽度: 汉字等算2, ASCII算1
     */
    public static int getWordCount(String s) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            count += s.charAt(i) < 128 ? 1 : 2;
        }
        return count;
    }

    /**
     * 按显示宽度截取, 不超过len
     */
    public static String subStr(String str, int len) throws UnsupportedEncodingException {
        int count = 0;
        int end = 0;
        while (end < str.length()) {
            count += str.charAt(end) < 128 ? 1 : 2;
            // Stops before the char that would pass len, e.g. "ab中" with len 3 gives "ab", since 中
            // would make 4.
            if (count > len) {
                break;
            }
            end++;
        }
        return str.substring(0, end);
    }
}
