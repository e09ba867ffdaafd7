/*
 * Implements java.net.CookieStore on a private SharedPreferences file named cookies, with one
 * entry per cookie name. add writes; get and getCookies read every entry back and drop expired
 * ones as they go; remove and removeAll delete entries. Each write is committed synchronously.
 */
package com.renrelin.discount.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 持久化的cookie, 存在SharedPreferences里(每次请求都会新建)。
 * 所有域名都是同一个后台, 所以不分域名: get返回全部未过期的cookie。
 */
public class PersistentCookieStore implements CookieStore {
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
    }

    /**
     * 保存为"过期时间(毫秒, -1为会话cookie)|值"
     */
    @Override
    public void add(URI uri, HttpCookie cookie) {
        // Max-age 0 deletes the cookie by name instead of storing it.
        if (cookie.getMaxAge() == 0) {
            prefs.edit().remove(cookie.getName()).commit();
            return;
        }
        // Relative max-age in seconds becomes an absolute time in ms, e.g. max-age 3600 at now =
        // 1000 gives 3601000.
        long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
        prefs.edit().putString(cookie.getName(), expiry + "|" + cookie.getValue()).commit();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return getCookies();
    }

    @Override
    public List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String stored = String.valueOf(entry.getValue());
            int bar = stored.indexOf('|');
            // The part before the first bar is the expiry; the rest, which may itself hold bars,
            // is the value.
            long expiry = Long.parseLong(stored.substring(0, bar));
            // Session entries (-1) are always returned; timed ones only before their expiry.
            // Expired entries stay stored.
            if (expiry < 0 || expiry > now) {
                HttpCookie cookie = new HttpCookie(entry.getKey(), stored.substring(bar + 1));
                if (expiry > 0) {
                    // Remaining whole seconds, rounded down, e.g. 2500 ms left gives max-age 2.
                    cookie.setMaxAge((expiry - now) / 1000);
                }
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public List<URI> getURIs() {
        return new ArrayList<URI>();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        boolean had = prefs.contains(cookie.getName());
        prefs.edit().remove(cookie.getName()).commit();
        return had;
    }

    @Override
    public boolean removeAll() {
        boolean had = !prefs.getAll().isEmpty();
        prefs.edit().clear().commit();
        return had;
    }
}
