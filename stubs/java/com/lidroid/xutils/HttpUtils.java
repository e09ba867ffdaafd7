/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves. Real HTTP with
 * HttpURLConnection on a worker thread: query, form and multipart parameters, downloads, a short
 * cache for GET answers (per session), cookies kept in the store handed in, and callbacks on the main looper.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Map<String, Object[]> GET_CACHE = new ConcurrentHashMap<String, Object[]>();
    private static final long DEFAULT_CACHE_EXPIRY = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int timeout;
    private long cacheExpiry = DEFAULT_CACHE_EXPIRY;
    private CookieStore cookieStore;

    public HttpUtils() {
        this(15000);
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        this.cacheExpiry = expiry;
        return this;
    }

    public HttpUtils configCookieStore(CookieStore store) {
        this.cookieStore = store;
        return this;
    }

    public <T> void send(final HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        start(callBack, new Runnable() {
            @Override
            public void run() {
                String fullUrl = withQuery(url, params);
                String cacheKey = cookies(fullUrl) + " " + fullUrl;
                Object[] cached = method == HttpMethod.GET ? GET_CACHE.get(cacheKey) : null;
                if (cached != null && (Long) cached[0] > System.currentTimeMillis()) {
                    succeed(callBack, cached[1], 200);
                    return;
                }
                try {
                    HttpURLConnection conn = open(fullUrl, method);
                    writeBody(conn, method, params, callBack);
                    byte[] body = readAll(conn, callBack);
                    int code = conn.getResponseCode();
                    String text = new String(body, "UTF-8");
                    if (code >= 300) {
                        fail(callBack, new HttpException(code, conn.getResponseMessage()), text);
                        return;
                    }
                    if (method == HttpMethod.GET && cacheExpiry > 0) {
                        GET_CACHE.put(cacheKey, new Object[]{System.currentTimeMillis() + cacheExpiry, text});
                    }
                    succeed(callBack, text, code);
                } catch (IOException e) {
                    fail(callBack, new HttpException(e), e.getMessage());
                }
            }
        });
    }

    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        start(callBack, new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url, HttpMethod.GET);
                    byte[] body = readAll(conn, callBack);
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        fail(callBack, new HttpException(code, conn.getResponseMessage()), new String(body, "UTF-8"));
                        return;
                    }
                    File file = new File(target);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                    succeed(callBack, file, code);
                } catch (IOException e) {
                    fail(callBack, new HttpException(e), e.getMessage());
                }
            }
        });
    }

    private void start(final RequestCallBack<?> callBack, Runnable work) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(work);
    }

    private HttpURLConnection open(String url, HttpMethod method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method.name());
        conn.setUseCaches(false);
        String cookies = cookies(url);
        if (cookies.length() > 0) {
            conn.setRequestProperty("Cookie", cookies);
        }
        return conn;
    }

    private String cookies(String url) {
        StringBuilder cookies = new StringBuilder();
        if (cookieStore != null) {
            for (HttpCookie cookie : cookieStore.get(URI.create(url))) {
                cookies.append(cookies.length() == 0 ? "" : "; ").append(cookie.getName()).append('=').append(cookie.getValue());
            }
        }
        return cookies.toString();
    }

    private static String withQuery(String url, RequestParams params) {
        if (params == null || params.queryParams.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + encode(params.queryParams);
    }

    private static String encode(List<String[]> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] pair : pairs) {
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private void writeBody(HttpURLConnection conn, HttpMethod method, RequestParams params,
                           RequestCallBack<?> callBack) throws IOException {
        if (method != HttpMethod.POST || params == null
                || (params.bodyParams.isEmpty() && params.fileParams.isEmpty())) {
            return;
        }
        conn.setDoOutput(true);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (params.fileParams.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            body.write(encode(params.bodyParams).getBytes("UTF-8"));
        } else {
            String boundary = "----xutils" + System.nanoTime();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (String[] pair : params.bodyParams) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair[0]
                        + "\"\r\n\r\n" + pair[1] + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> file : params.fileParams.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + file.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file.getValue());
                try {
                    copy(in, body);
                } finally {
                    in.close();
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        OutputStream out = conn.getOutputStream();
        out.write(body.toByteArray());
        out.close();
        loading(callBack, body.size(), body.size(), true);
    }

    private byte[] readAll(HttpURLConnection conn, RequestCallBack<?> callBack) throws IOException {
        int code = conn.getResponseCode();
        if (cookieStore != null) {
            URI uri = URI.create(conn.getURL().toString());
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                // header names are case-insensitive (the JDK server sends "Set-cookie")
                if (!"Set-Cookie".equalsIgnoreCase(field.getKey())) continue;
                for (String header : field.getValue()) {
                    for (HttpCookie cookie : HttpCookie.parse(header)) {
                        cookieStore.add(uri, cookie);
                    }
                }
            }
        }
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                copy(in, out);
            } finally {
                in.close();
            }
        }
        loading(callBack, out.size(), out.size(), false);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private void loading(final RequestCallBack<?> callBack, final long total, final long current,
                         final boolean uploading) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, uploading);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void succeed(final RequestCallBack<T> callBack, final Object result, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>((T) result, code));
            }
        });
    }

    private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
