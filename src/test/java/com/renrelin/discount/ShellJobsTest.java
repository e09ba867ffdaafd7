/*
 * Drives the app's main activity under Robolectric and checks the shell: the start tab, tab
 * switching, that every activity declared in the manifest can be built and torn down, usage upload
 * to the stub backend, crash capture, session recording, back-press handling and the push and
 * page-analytics setup. The arrays TABS, SELECTED and FRAGMENTS run in parallel, so index i gives
 * a tab's icon view, its selected drawable and the fragment it shows. Small helpers run the main
 * looper, read the fragment in the content frame and read rows from the auditor content provider.
 * Tests whose work happens on background threads alternate idle() with sleeps or waitFor.
 */
package com.renrelin.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrarex.auditor.model.IncludeDataModel;
import com.fenrarex.auditor.provider.AuditorProvider;
import com.renrelin.discount.activity.MainActivity;
import com.renrelin.discount.fragment.HomeFragment;
import com.renrelin.discount.fragment.MyFragment;
import com.renrelin.discount.fragment.ShowFragment;
import com.renrelin.discount.gallery.GalleryActivity;
import com.renrelin.discount.superdiscount.ShopFragment;
import com.renrelin.discount.superpubilc.model.FeedItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import com.umeng.analytics.MobclickAgent;
import stubserver.Store;

/** Issue 5 (start, tabs, every declared screen) and issue 10 (the shell's jobs around the tabs). */
public class ShellJobsTest extends AppTestBase {
    /**
     * Tab icon views in bar order; index 0 is home, the tab expected at start.
     */
    private static final int[] TABS = {R.id.imgHome, R.id.imgShow, R.id.imgDiscount, R.id.imgMy};
    /**
     * Selected art for each tab, aligned with TABS: assertSelected compares the drawable of
     * TABS[i] against SELECTED[i].
     */
    private static final int[] SELECTED = {R.drawable.bar_home_select, R.drawable.bar_show_select,
            R.drawable.bar_discount_select, R.drawable.bar_my_select};
    /**
     * Fragment class each tab shows, aligned with TABS; the switching test compares the content
     * frame's class against FRAGMENTS[i].
     */
    private static final Class<?>[] FRAGMENTS = {HomeFragment.class, ShowFragment.class, ShopFragment.class,
            MyFragment.class};

    /**
     * Runs the tasks already queued on the paused main looper, so posted UI work such as fragment
     * commits and click results takes effect before an assertion reads the screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment now attached to the shell's content frame; each tab switch replaces it.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /** Each tab icon shows its select art exactly when it is the given tab (-1: none). */
    private static void assertSelected(MainActivity main, int tab) {
        // Checks both directions: for tab 2, index 2 must show its select art and indexes 0, 1 and
        // 3 must not; with -1 no index matches, so every tab must show plain art.
        for (int i = 0; i < TABS.length; i++) {
            // getCreatedFromResId gives the resource the drawable was loaded from, which is how
            // the test tells select art from plain art.
            int res = shadowOf(((ImageView) main.findViewById(TABS[i])).getDrawable()).getCreatedFromResId();
            assertEquals("tab " + i, i == tab, res == SELECTED[i]);
        }
    }

    /**
     * Reads every row of a provider table as strings, with the columns in the order asked, and
     * closes the cursor before returning.
     */
    private static List<String[]> rows(Uri table, String... columns) {
        List<String[]> out = new ArrayList<String[]>();
        Cursor c = TApplication.mApp.getContentResolver().query(table, columns, null, null, null);
        while (c.moveToNext()) {
            String[] row = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Reads by projection position, so row[i] belongs to columns[i]; numeric columns
                // come back as text, which callers parse.
                row[i] = c.getString(i);
            }
            out.add(row);
        }
        c.close();
        return out;
    }

    // ---- issue 5 ----

    @Test
    public void appStartsOnHomeTab() {
        // setup() takes the activity through create, start and resume, so its first fragment
        // commit has already run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The application Robolectric created must be the app's own class, and its static mApp
        // must point at that same instance.
        assertTrue(RuntimeEnvironment.getApplication() instanceof TApplication);
        assertSame(RuntimeEnvironment.getApplication(), TApplication.mApp);
        assertTrue(content(main) instanceof HomeFragment);
        // The home fragment is added under the tag "main".
        assertEquals("main", content(main).getTag());
        assertSelected(main, 0);
    }

    @Test
    public void tabsSwitchFragmentAndIconAndCameraOpensGallery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Visits tabs 1, 2 and 3, then 0, so each switch starts from a different previous tab and
        // the return to home is checked after the other tabs have replaced it.
        for (int i : new int[]{1, 2, 3, 0}) {
            main.findViewById(TABS[i]).performClick();
            // The click's fragment transaction is posted, so the looper must run before the
            // content frame changes.
            idle();
            assertEquals(FRAGMENTS[i], content(main).getClass());
            assertSelected(main, i);
        }
        // The camera button starts GalleryActivity instead of switching tabs; Robolectric records
        // the intent rather than launching it.
        main.findViewById(R.id.imgCamera).performClick();
        assertEquals(new ComponentName(main, GalleryActivity.class),
                shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        // Every screen in this run sees the signed-in user 13800000002.
        loginAs("13800000002");
        // A small real PNG in the cache dir, handed to the photo screens both as a FeedItem path
        // and as a file Uri.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The map screen's extras, coordinates and shop name and address, go in as one Bundle
        // merged with putExtras.
        Bundle map = new Bundle();
        map.putDouble("latitude", 31.23);
        map.putDouble("longitude", 121.47);
        map.putString("shopName", "店");
        map.putString("shopAddr", "地址");
        // Flat pairs of a class-name suffix and what its intent gets: an Object[] is itself flat
        // key/value pairs, a Uri becomes the intent's data, a Bundle is merged whole. A screen not
        // listed starts with an empty intent.
        Object[] extras = {
                "CameraPublicActivity", new Object[]{"feed", new FeedItem(photo.getPath())},
                "CouponBlockActivity", new Object[]{"couponuid", "1"},
                "EventDetailActivity", new Object[]{"eventuid", "1"},
                "FoodListActivity", new Object[]{"shopId", "1", "type", "food"},
                "TrafficListActivity", new Object[]{"shopId", "1", "type", "traffic"},
                "TravelListActivity", new Object[]{"shopId", "1", "type", "travel"},
                "HomeRollActivity", new Object[]{"roll_url", "http://api.shop.example/site/agreement", "roll_title", "t"},
                "MoreCommentActivity", new Object[]{"comm_type", "topic", "comm_id", "1", "comm_like_num", "1"},
                "MyCouponDetailActivity", new Object[]{"couponuid", "1"},
                "MyForgetActivitytwo", new Object[]{"phonenum", "13800000002", "vcode", "1234"},
                "MyMoreLikeActivity", new Object[]{"like_id", "1", "like_type", "topic"},
                "MyTopicDetailActivity", new Object[]{"topticuid", "1"},
                "TopicDetailActivity", new Object[]{"topticuid", "1"},
                "PublicTagActivity", new Object[]{"tag", "美妆"},
                "ShowSearchResultActivity", new Object[]{"tag", "美妆"},
                "ShopDetailActivity", new Object[]{"id", "1"},
                "DiscountDetailActivity", new Object[]{"id", "1"},
                "UserCenterActivity", new Object[]{"user_uid", "10003"},
                "ShopAroundDetailActivity", new Object[]{"aroundID", "1"},
                "ImageDetailActivity", new Object[]{"image_list",
                        new ArrayList<String>(Arrays.asList("http://api.shop.example/img/seed-topic-1.png"))},
                "CropActivity", Uri.fromFile(photo),
                "PhotoProcessActivity", Uri.fromFile(photo),
                "superdiscount.MapActivity", map,
        };
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Lists every activity the manifest declares for the app package, so a newly declared
        // screen is covered without editing this test.
        ActivityInfo[] declared = pm.getPackageInfo("com.renrelin.discount", PackageManager.GET_ACTIVITIES).activities;
        // Keeps an empty or partial activity list from letting the loop pass with nothing checked.
        assertTrue(declared.length > 50);
        List<String> failed = new ArrayList<String>();
        for (ActivityInfo info : declared) {
            Intent intent = new Intent().setClassName("com.renrelin.discount", info.name);
            for (int i = 0; i < extras.length; i += 2) {
                // The leading dot keeps similar names apart: "...activity.MyTopicDetailActivity"
                // does not end with ".TopicDetailActivity", so only the exact screen gets each
                // entry's extras.
                if (!info.name.endsWith("." + extras[i])) {
                    continue;
                }
                if (extras[i + 1] instanceof Uri) {
                    intent.setData((Uri) extras[i + 1]);
                } else if (extras[i + 1] instanceof Bundle) {
                    intent.putExtras((Bundle) extras[i + 1]);
                } else {
                    // Key/value pairs: a String becomes a string extra, an ArrayList a string-list
                    // extra (as image_list is read), and anything else a Serializable extra, such
                    // as the FeedItem.
                    Object[] kv = (Object[]) extras[i + 1];
                    for (int k = 0; k < kv.length; k += 2) {
                        if (kv[k + 1] instanceof String) intent.putExtra((String) kv[k], (String) kv[k + 1]);
                        else if (kv[k + 1] instanceof ArrayList) intent.putStringArrayListExtra((String) kv[k], (ArrayList<String>) kv[k + 1]);
                        else intent.putExtra((String) kv[k], (java.io.Serializable) kv[k + 1]);
                    }
                }
            }
            // Each screen is built, run and torn down inside its own try, so one failure is
            // recorded and the remaining screens still run.
            try {
                @SuppressWarnings("unchecked")
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(info.name), intent).setup();
                // Runs the looper for about 500 ms of wall time, idling every 20 ms, so answers
                // from background network threads reach the screen and any crash they cause lands
                // inside this try.
                long end = System.currentTimeMillis() + 500;
                while (System.currentTimeMillis() < end) {
                    idle();
                    Thread.sleep(20);
                }
                // Pausing, stopping and destroying each screen also runs its teardown code under
                // the same catch.
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                // Keeps at most the first 1500 characters of each trace; a 4000-character trace is
                // cut to 1500 so the final message stays readable.
                failed.add(info.name + ": " + trace.toString().substring(0, Math.min(1500, trace.toString().length())));
            }
        }
        // Reports every failing screen at once, with the count first.
        assertTrue(failed.size() + " failed:\n" + String.join("\n", failed), failed.isEmpty());
    }

    // ---- issue 10 ----

    @Test
    public void usageIsUploadedAfterLocationFixThenCleared() throws Exception {
        // The first start runs with empty auditor tables.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Idle, sleep and idle again give any start-up upload time to run before the analytics
        // table is checked.
        Thread.sleep(500);
        idle();
        assertTrue("no activity rows, nothing sent", Store.get().table("analytics").size() == 0);
        // Destroying this activity records its session row, which becomes the one activity the
        // later report carries.
        first.pause().stop().destroy();

        // Adds one exception row next to that session row, so the next start has both kinds of
        // data to send.
        IncludeDataModel.insertException(TApplication.mApp, "trace", "md5", "30");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The upload happens off the main thread, so the stub store is polled rather than read
        // once.
        waitFor("upload", () -> Store.get().table("analytics").size() == 1);
        // sent(route) gives the scheme, method and path the stub recorded for that route.
        assertEquals("https POST /analytics/clientdata", sent("analytics/clientdata"));
        Object stored = Store.get().table("analytics").get(0);
        // The stored record's data field is itself a JSON string, so it is parsed twice: once for
        // the record, once for the report with its device and data sections.
        JSONObject report = JSON.parseObject(JSON.parseObject(stored.toString()).getString("data"));
        assertEquals("yingyongbao", report.getJSONObject("device").getString("channel"));
        assertEquals(1, report.getJSONObject("data").getJSONArray("activities").size());
        assertEquals("trace", report.getJSONObject("data").getJSONArray("exceptions").getJSONObject(0)
                .getString("exception"));
        // After a successful upload both auditor tables are emptied, so the same rows are not sent
        // twice.
        waitFor("auditor tables cleared", () -> rows(AuditorProvider.ACTIVITY_CONTENT_URL, AuditorProvider.ACTIVITY_END)
                .isEmpty() && rows(AuditorProvider.EXCEPTION_CONTENT_URL, AuditorProvider.EXCEPTION_MD5).isEmpty());
        // A row recorded after the upload, followed by 61 s of looper time, must not lead to a
        // second record in the analytics table.
        IncludeDataModel.insertActivity(TApplication.mApp, "1", "2");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        Thread.sleep(500);
        idle();
        assertEquals("one fix, one upload", 1, Store.get().table("analytics").size());
    }

    @Test
    public void uncaughtCrashIsStoredAndHandedOn() throws Exception {
        // A one-element array lets the anonymous handler record what it is handed.
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        };
        // Saved so the JVM-wide handler can be put back at the end and later tests are not
        // affected.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before the activity starts, so the handler the app sets up during start finds
        // this one as the handler to hand crashes on to.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RuntimeException crash = null;
        try {
            // The click handler throws on the test thread, so the exception surfaces here and is
            // caught by the test itself.
            controller.get().findViewById(R.id.test).performClick();
        } catch (RuntimeException e) {
            crash = e;
        }
        assertNotNull(crash);
        // Hands the crash to the default handler now in place, the app's, which must store it and
        // pass the same Throwable on to the previous handler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);
        List<String[]> stored = rows(AuditorProvider.EXCEPTION_CONTENT_URL, AuditorProvider.EXCEPTION_VALUE,
                AuditorProvider.EXCEPTION_MD5, "created_at");
        assertEquals(1, stored.size());
        // Ties the stored row to this crash by text it must contain.
        assertTrue(stored.get(0)[0].contains("111111111111"));
        // The md5 column must be the lowercase 32-digit hex MD5 of the stored value's UTF-8 bytes;
        // BigInteger(1, ...) keeps the digest positive and %032x keeps leading zeros, so a digest
        // starting 0x0a prints as "0a...".
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(stored.get(0)[0].getBytes("UTF-8")))), stored.get(0)[1]);
        // created_at comes back as text and must parse to a positive number.
        assertTrue(Long.parseLong(stored.get(0)[2]) > 0);
        controller.pause().stop().destroy();
        // After destroy, the default handler is again the one the app replaced.
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void leavingMainRecordsSession() {
        // One full run from create to destroy, with nothing in between, must leave exactly one
        // session row.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        List<String[]> sessions = rows(AuditorProvider.ACTIVITY_CONTENT_URL, AuditorProvider.ACTIVITY_START,
                AuditorProvider.ACTIVITY_END);
        assertEquals(1, sessions.size());
        // The start column holds only digits, a number rather than a formatted date.
        assertTrue("start " + sessions.get(0)[0], sessions.get(0)[0].matches("\\d+"));
        // The end time may equal the start time, since the whole run can take less than one time
        // unit.
        assertTrue(Long.parseLong(sessions.get(0)[1]) >= Long.parseLong(sessions.get(0)[0]));
    }

    @Test
    public void firstBackAsksForSecond() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single back press only shows the toast and leaves the activity running.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeDiscountMoreOpensDiscountTab() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home fragment builds its discount section after its data loads, so the view is
        // polled for.
        waitFor("home discount section", () -> main.findViewById(R.id.rl_home_morediscount) != null);
        // The section's more button switches tabs inside the same activity instead of starting a
        // new screen.
        main.findViewById(R.id.rl_home_morediscount).performClick();
        idle();
        assertTrue(content(main) instanceof ShopFragment);
        assertSelected(main, 2);
    }

    @Test
    public void pushUpdateAndPageAnalyticsAreSetUpAtStart() {
        // Clears the page list and builder 1 first, so the assertions see only what this start
        // sets.
        MobclickAgent.PAGES.clear();
        JPushInterface.setPushNotificationBuilder(1, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Start-up registers notification builder 1 with the app's notify icon.
        assertEquals(R.drawable.notify, JPushInterface.getPushNotificationBuilder(1).statusBarDrawable);
        // Exactly one page, MainActivity, is recorded.
        assertEquals(Arrays.asList("MainActivity"), MobclickAgent.PAGES);
    }
}
