/*
 * Checks CommonUtils width counting and cutting, the StringUtils phone and e-mail patterns,
 * GsonUtil mapping into UserDataBean and MyCenter, and PersistentCookieStore. The cookie test
 * builds a new store on TApplication.mApp for every add and read, so it passes only if cookies
 * outlive the instance. Its expiring add must come after the first add for the final empty read to
 * show removal.
 */
package com.renrelin.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrelin.discount.bean.MyCenter;
import com.renrelin.discount.bean.UserDataBean;
import com.renrelin.discount.net.PersistentCookieStore;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.StringUtils;

import org.junit.Test;

import java.net.HttpCookie;
import java.net.URI;

/** The rules the account jobs rest on: input limits, phone and e-mail checks, bean mapping, the session cookie. */
public class UserRulesTest extends AppTestBase {

    @Test
    public void wordCountsBehindInputLimitsCountChineseAsTwo() throws Exception {
        // Six Chinese characters count 2 each and four letters count 1 each: 6×2+4 = 16.
        assertEquals(16, CommonUtils.getWordCount("爱购物的小鹿abcd"));
        assertEquals(17, CommonUtils.getWordCount("爱购物的小鹿abcde"));
        assertEquals("爱购物的小鹿abcd", CommonUtils.subStr("爱购物的小鹿abcde", 16));
        // abc counts 3 and 汉 brings the total to 5; 字 would reach 7, past the limit of 6, so it is
        // dropped whole.
        assertEquals("abc汉", CommonUtils.subStr("abc汉字", 6));
    }

    @Test
    public void phoneAndEmailChecks() {
        assertTrue(StringUtils.isMobileNum("13800000001") && StringUtils.isMobileNum("19912345678"));
        // Rejects a second digit of 2, ten or twelve digits, a letter, and the empty string.
        for (String bad : new String[]{"12800000001", "1380000000", "138000000011", "1380000000a", ""}) {
            assertFalse(bad, StringUtils.isMobileNum(bad));
        }
        assertTrue(StringUtils.isEmailStr("me@mail.com") && StringUtils.isEmailStr("a.b+c@x-y.com.cn"));
        for (String bad : new String[]{"me@mail", "mail.com", "me@@mail.com", "me@.com", ""}) {
            assertFalse(bad, StringUtils.isEmailStr(bad));
        }
    }

    @Test
    public void gsonFillsNonStaticInnerBeansAndNumberFields() {
        UserDataBean user = GsonUtil.json2Bean("{\"uid\":\"10002\",\"like_num\":5,\"share\":{\"title\":\"t\",\"link\":\"l\"}}",
                UserDataBean.class);
        assertEquals("10002 5 t l", user.uid + " " + user.like_num + " " + user.share.title + " " + user.share.link);
        MyCenter me = GsonUtil.json2Bean("{\"fans_new\":\"2\",\"coupon_num\":4,\"topic_num\":3}", MyCenter.class);
        assertEquals("2 4 3", me.fans_new + " " + me.coupon_num + " " + me.topic_num);
        // A value that cannot become a number is expected to give null rather than an exception.
        assertNull(GsonUtil.json2Bean("{\"fans_new\":\"many\"}", MyCenter.class));
    }

    @Test
    public void cookieStoreKeepsTheSessionAcrossInstancesAndHosts() {
        new PersistentCookieStore(TApplication.mApp).add(URI.create("http://api.shop.example/passport/phoneLogin"),
                HttpCookie.parse("Set-Cookie: SESSIONID=abc; Path=/").get(0));
        // Another host and https still get the cookie, so matching ignores host and scheme.
        assertEquals("SESSIONID=abc", cookies("https://api.tripdeals.example/user/editUserInfo"));
        new PersistentCookieStore(TApplication.mApp).add(URI.create("https://api.deals-app.example/passport/logout"),
                HttpCookie.parse("Set-Cookie: SESSIONID=deleted; Path=/; Max-Age=0").get(0));
        // The Max-Age=0 cookie of the same name, sent from a third host, must remove the saved
        // session.
        assertEquals("", cookies("http://api.shop.example/"));
    }

    static String cookies(String url) {
        String all = "";
        // Name and value are joined with no separator, which is exact only while one cookie
        // matches; no match gives the empty string.
        for (HttpCookie c : new PersistentCookieStore(TApplication.mApp).get(URI.create(url))) all += c.getName() + "=" + c.getValue();
        return all;
    }
}
