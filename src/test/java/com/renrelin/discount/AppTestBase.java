package com.renrelin.discount;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.utils.MyHttpUtils;
import com.renrelin.discount.utils.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.AccountRoutes;
import stubserver.BackendServer;
import stubserver.ContentRoutes;
import stubserver.ShopRoutes;
import stubserver.SiteRoutes;
import stubserver.Store;
import stubserver.UserRoutes;

/** Starts the backend replacement with a fresh store and gives the tests a bounded wait on the main looper. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    /** Each test is a fresh app process: the backend is reseeded and the HTTP stand-in's static GET cache emptied. */
    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
        Store.reset();
        BackendServer.LOG.clear();
        httpCache().clear();
    }

    /** Puts back every route a test replaced. */
    @After
    public void restoreRoutes() {
        AccountRoutes.register();
        UserRoutes.register();
        SiteRoutes.register();
        ContentRoutes.register();
        ShopRoutes.register();
    }

    /** Makes the route fail as an unreachable server would (HTTP 500: the app's onFailure) until the routes are restored. */
    public static void failing(String route) {
        BackendServer.route(route, req -> { throw new IllegalStateException("server down"); });
    }

    /** The HTTP stand-in's cache, which keeps every GET answer as it arrives. */
    @SuppressWarnings("unchecked")
    public static Map<String, ?> httpCache() throws Exception {
        Field f = HttpUtils.class.getDeclaredField("GET_CACHE");
        f.setAccessible(true);
        return (Map<String, ?>) f.get(null);
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Logs a seeded user in (password 123456) through the app's own HTTP client and cookie store; returns the uid. */
    public static String loginAs(String phone) throws Exception {
        final String[] uid = new String[1];
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("phone", phone);
        params.addQueryStringParameter("password", "123456");
        new MyHttpUtils().getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop.example/passport/phoneLogin",
                params, new RequestCallBack<String>() {
                    public void onSuccess(ResponseInfo<String> info) {
                        uid[0] = JSON.parseObject(info.result).getJSONObject("data").getString("uid");
                    }

                    public void onFailure(HttpException e, String msg) {
                        uid[0] = "";
                    }
                });
        waitFor("login of " + phone, new Callable<Boolean>() {
            public Boolean call() {
                return uid[0] != null;
            }
        });
        UserUtil.saveUserID(TApplication.mApp, uid[0]);
        return uid[0];
    }

    /** The last request the app sent to the route, as "scheme METHOD target"; fails if none. */
    public static String sent(String route) {
        synchronized (BackendServer.LOG) {
            for (int i = BackendServer.LOG.size() - 1; i >= 0; i--) {
                if (BackendServer.LOG.get(i).replaceFirst("\\?.*", "").endsWith("/" + route)) {
                    return BackendServer.LOG.get(i);
                }
            }
        }
        fail("nothing sent to " + route);
        return null;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Pulls the list as a finger would: the library marks it refreshing, then calls the listener the screen set. */
    @SuppressWarnings("unchecked")
    public static void pull(PullToRefreshListView lv, boolean down) throws Exception {
        lv.setRefreshing(false);
        Field f2 = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2"), f = PullToRefreshBase.class
                .getDeclaredField("mOnRefreshListener");
        f2.setAccessible(true);
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l2 = (PullToRefreshBase.OnRefreshListener2<ListView>) f2.get(lv);
        if (l2 == null) {
            ((PullToRefreshBase.OnRefreshListener<ListView>) f.get(lv)).onRefresh(lv);
        } else if (down) {
            l2.onPullDownToRefresh(lv);
        } else {
            l2.onPullUpToRefresh(lv);
        }
    }

    /** The texts of every shown TextView under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Waits until the activity's window shows the text. */
    public static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor("\"" + text + "\" on screen", new Callable<Boolean>() {
            public Boolean call() {
                return texts(activity.getWindow().getDecorView()).toString().contains(text);
            }
        });
    }
}
