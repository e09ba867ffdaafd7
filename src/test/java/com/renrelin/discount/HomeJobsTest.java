/*
 * Drives the app's home feed, discount tab, detail screens, coupon screens and map screens under
 * Robolectric, checking both what each screen shows and what it reads from or writes to the Store
 * backend. Each test builds an activity from an intent, taps views, then waits for text or a toast
 * before asserting on views, launched intents or Store rows. The helpers at the top carry the
 * shared steps. start and open launch screens. started drains the application's queue of launched
 * intents so each check sees only the newest launch. rowsOf, insert and has move rows in and out
 * of the Store as JSON text. Some tests change process-wide state (network info, installed
 * packages, a system property), and only the system property is put back, in a finally block.
 */
package com.renrelin.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrelin.discount.activity.*;
import com.renrelin.discount.superdiscount.MultiPointButton;
import com.renrelin.discount.utils.PathUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store;
import uk.co.senab.photoview.PhotoView;

/** The jobs of the Home and Discount tabs (issue 8), each run from its screen against the backend replacement. */
public class HomeJobsTest extends AppTestBase {

    // ---- helpers ----

    static <T extends Activity> T start(Class<T> c, String... extras) {
        // Extras are read as key/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException at extras[k + 1]; all values go in as strings.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        // setup() drives the activity through create, start and resume to a visible state before
        // returning it, so views and first loads already exist.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The last activity the app started (the queue is emptied). */
    static Intent started() {
        Intent last = null;
        // Pulls intents until the queue returns null and keeps only the last one. Earlier launches
        // are discarded, and the result is null when nothing was started, which tests use to
        // assert that no launch happened.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    static Intent started(Class<?> c) {
        Intent i = started();
        assertNotNull("nothing started, expected " + c.getSimpleName(), i);
        // Compares fully qualified names, so the two MapActivity classes in different packages are
        // told apart.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Starts the screen the app asked for, with the app's intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Class<T> c) {
        // Reusing the launched intent passes on exactly the extras the previous screen set; this
        // also consumes the queue, like started().
        return Robolectric.buildActivity(c, started(c)).setup().get();
    }

    static String shown(Activity a) {
        // texts() gives a collection of the view tree's strings; its toString joins them into one
        // string that assertInOrder and contains can search.
        return texts(a.getWindow().getDecorView()).toString();
    }

    static void waitToast(final String text) throws Exception {
        // Only the most recent toast is compared, so a later toast that replaces the expected one
        // keeps this wait from matching.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the first view under root with the given text (or its nearest clickable parent, as a tap would). */
    static boolean clickText(View root, String text) {
        // Depth-first search in child order, so the first matching TextView in layout order is the
        // one tapped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!v.isClickable()) v = (View) v.getParent();
            return v.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    static View dialog() {
        // Takes the most recently created dialog, so it must be called after the tap that opens
        // the dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static Adapter rows(ListView lv) {
        Adapter a = lv.getAdapter();
        // A ListView with header views wraps its adapter in HeaderViewListAdapter; unwrapping it
        // makes counts and getView calls address data rows only, without header rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int rowCount(PullToRefreshListView lv) {
        Adapter a = rows(lv.getRefreshableView());
        // A list with no adapter yet counts as zero rows, so waitFor can poll before the first
        // page arrives.
        return a == null ? 0 : a.getCount();
    }

    static int resId(ImageView v) {
        // Icon states are compared by the drawable resource each ImageView was created from, e.g.
        // the red follow icon versus the plain one.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static void assertInOrder(String text, String... parts) {
        // at holds the start index of the previous match; -1 lets the first part match at index 0.
        int at = -1;
        for (String p : parts) {
            // Each part is searched from one past the previous match's start. For text "a b a"
            // with parts "a","a", the first match is at 0 and the second at 4, so the parts must
            // appear in the given order.
            int i = text.indexOf(p, at + 1);
            assertTrue(p + " after position " + at + " in " + text, i > at);
            at = i;
        }
    }

    /** The backend's rows (its own JSON classes live outside the sandbox, so rows cross as text). */
    static List<JSONObject> rowsOf(String table, String key, String value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        // Each backend object is turned into text with toString and parsed again by fastjson into
        // this test's own JSONObject.
        for (Object o : (List<?>) Store.get().findAll(table, key, value)) out.add(JSON.parseObject(o.toString()));
        return out;
    }

    static void insert(String table, JSONObject row) {
        // Overwrites any id the row carried with the table's next id and mutates the caller's
        // object, so callers can read the new id back afterwards (as the coupon setup does).
        row.put("id", Store.get().nextId(table));
        Store.get().insert(table, row.toJSONString());
    }

    static JSONObject json(String... kv) {
        JSONObject o = new JSONObject();
        // Values are always strings, matching how the Store rows are compared elsewhere; an odd
        // number of arguments throws.
        for (int k = 0; k < kv.length; k += 2) o.put(kv[k], kv[k + 1]);
        return o;
    }

    static boolean has(String table, String k1, String v1, String k2, String v2) {
        // Filters by the first key in the Store, then checks the second field; calling equals on
        // v2 means rows lacking k2 simply fail the check.
        for (JSONObject o : rowsOf(table, k1, v1)) if (v2.equals(o.getString(k2))) return true;
        return false;
    }

    static MainActivity home() throws Exception {
        // Waits for a feed section heading so the home feed has loaded before the caller inspects
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForText(main, "达人推荐");
        return main;
    }

    // ---- jobs ----

    @Test
    public void homeFeedShowsSectionsInServerOrderAndReplaysTheCacheOffline() throws Exception {
        MainActivity main = home();
        // Strings taken from each feed section in turn (slider, topics, editor picks, daily hot,
        // talents); assertInOrder checks that they appear in this order.
        String[] order = {"爱购物的小鹿", "3个SHOW", "99惠", "心斋桥美妆满1万日元减1000", "话题精选", "秋季日本药妆必买清单",
                "小编推荐", "今日最热", "美妆", "达人推荐", "折扣达人阿杰", "2个show"};
        assertInOrder(shown(main), order);
        ViewGroup slider = (ViewGroup) main.findViewById(R.id.home_viewpager);
        // The slider adapter reports Integer.MAX_VALUE pages, so paging never reaches an end.
        assertEquals(Integer.MAX_VALUE, ((ViewPager) slider.getChildAt(0)).getAdapter().getCount());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next MainActivity run offline: it must show the network
        // toast and still render the same sections in the same order from its cache.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitToast("请检查网络！");
        assertInOrder(shown(offline), order);

        // the page built again in the same fragment lists its talents again
        android.support.v4.app.FragmentManager fm = main.getSupportFragmentManager();
        android.support.v4.app.Fragment home = fm.findFragmentByTag("main");
        // Detaching and attaching the fragment rebuilds its view; the wait checks that the talent
        // list is filled again rather than left empty.
        fm.beginTransaction().detach(home).commitNow();
        fm.beginTransaction().attach(home).commitNow();
        waitForText(main, "折扣达人阿杰");
    }

    @Test
    public void homeOfflineWithNothingCachedEndsItsLoading() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline on a fresh install, with no cached feed to fall back on.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Captured right after setup, while the loading dialog is the latest one; it must be
        // closed once the network toast appears.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitToast("请检查网络！");
        assertFalse(loading.isShowing());
        View dots = offline.findViewById(R.id.pager_index_group);
        // The page-index dots must fit within the window width; the message shows the measured
        // width on failure.
        assertTrue(dots.getMeasuredWidth() + "px", dots.getMeasuredWidth() <= offline.getWindow().getDecorView().getWidth());
    }

    @Test
    public void sliderTapsOpenTheScreenOfTheSlideType() throws Exception {
        MainActivity main = home();
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_viewpager)).getChildAt(0);
        Class<?>[] targets = {DiscountDetailActivity.class, TopicDetailActivity.class, EventDetailActivity.class, HomeRollActivity.class};
        // Extras expected per slide, as key and value, in the same order as targets.
        String[][] extras = {{"id", "1"}, {"topticuid", "3"}, {"eventuid", "3"}, {"roll_url", "http://api.shop.example/event/page?id=4"}};
        for (int p = 0; p < 4; p++) {
            // Clears any intents left from the previous slide so started(targets[p]) sees only
            // this tap's launch.
            started();
            ((View) pager.getAdapter().instantiateItem(pager, 8 + p)).performClick();
            assertEquals(extras[p][1], started(targets[p]).getStringExtra(extras[p][0]));
        }
    }

    @Test
    public void recommendedUserIsFollowedAndUnfollowedFromHome() throws Exception {
        // Logged out, tapping follow leads to the login screen instead of sending a request.
        home().findViewById(R.id.ib_focus).performClick();
        started(LoginActivity.class);

        String me = loginAs("13800000004");
        MainActivity main = home();
        final ImageView focus = (ImageView) main.findViewById(R.id.ib_focus);
        String name = ((TextView) main.findViewById(R.id.tv_user_nickname)).getText().toString();
        // The user's uid is looked up in the Store by the nickname shown on screen, so the
        // assertions check the row for the same user.
        String uid = rowsOf("users", "nickname", name).get(0).getString("uid");
        assertEquals(R.drawable.home_user_focus_red, resId(focus));
        focus.performClick();
        // The wait also requires the button to be enabled again, so the request must have
        // finished, not only the icon swapped.
        waitFor("followed", () -> resId(focus) == R.drawable.home_user_focus && focus.isEnabled());
        assertTrue(has("follows", "uid", me, "follow_uid", uid));
        focus.performClick();
        waitFor("unfollowed", () -> resId(focus) == R.drawable.home_user_focus_red && focus.isEnabled());
        assertFalse(has("follows", "uid", me, "follow_uid", uid));
    }

    @Test
    public void h5SlidePageLoadsItsUrlAndDownloadsTheLinkedImage() throws Exception {
        String url = "http://api.shop.example/event/page?id=4";
        HomeRollActivity roll = start(HomeRollActivity.class, "roll_url", url, "roll_title", "数码新品体验周");
        assertEquals(url, shadowOf((WebView) roll.findViewById(R.id.wv_roll)).getLastLoadedUrl());
        assertTrue(shown(roll).contains("数码新品体验周"));
        // The \A delimiter matches only at the start of input, so next() returns the whole page
        // body in one token.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Pulls out the argument of the page's clickListener.clickEvent('...') call; the test then
        // calls the same activity method directly, as the page script would.
        Matcher m = Pattern.compile("clickListener\\.clickEvent\\('([^']+)'\\)").matcher(page);
        assertTrue(page, m.find());

        roll.clickEvent(m.group(1));
        waitToast("下载成功,请从图库中查看邀请函");
        assertTrue(ShadowToast.showedToast("开始下载"));
        File[] files = new File(PathUtil.IMAGE_CACHE_PATH).listFiles();
        // The image cache directory must hold exactly one file, whose name ends with the name
        // PathUtil derives from the URL and which is not empty.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(PathUtil.getName(m.group(1))) && files[0].length() > 0);
        // The first broadcast must be a media-scanner request for the saved file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // A URL with no file behind it must end with the failure toast instead of a saved image.
        roll.clickEvent("http://api.shop.example/none/missing.png");
        waitToast("下载失败");
    }

    @Test
    public void dailyHotAndEditorPicksPageOnPull() throws Exception {
        HomeHotActivity hot = start(HomeHotActivity.class);
        final PullToRefreshListView hl = (PullToRefreshListView) hot.findViewById(R.id.lv_more_hot);
        // The first page holds 10 rows, and pulling adds a second page that brings the total to
        // 12.
        waitFor("page 1 of daily hot", () -> rowCount(hl) == 10);
        assertTrue(shown(hot).contains("今日最热"));
        pull(hl, true);
        waitFor("page 2 of daily hot", () -> rowCount(hl) == 12);

        // Inserts copies of topics 1 to 8 with recomm set, each under a fresh id, so the
        // editor-picks list has enough rows for two pages.
        for (int i = 1; i <= 8; i++) {
            JSONObject t = rowsOf("topics", "id", "" + i).get(0);
            t.put("recomm", "1");
            insert("topics", t);
        }
        RecommendActivity rec = start(RecommendActivity.class);
        final PullToRefreshListView rl = (PullToRefreshListView) rec.findViewById(R.id.lv_more_recommend);
        waitFor("page 1 of editor picks", () -> rowCount(rl) == 10);
        pull(rl, true);
        waitFor("page 2 of editor picks", () -> rowCount(rl) == 12);
    }

    @Test
    public void eventDetailShowsLikesCommentsSharesAndClaimsItsCoupon() throws Exception {
        String me = loginAs("13800000004");
        EventDetailActivity ev = start(EventDetailActivity.class, "eventuid", "1");
        waitForText(ev, "银座药妆本店全场9折");
        // The event detail must show, in order: publisher, coupon button, a comment, the
        // related-picks heading, a related event, and the like count.
        assertInOrder(shown(ev), "小惠官方", "领取优惠券", "昨天去用了，店员很热情。", "相关推荐", "心斋桥夏季清仓8折", "2赞");
        assertEquals(View.VISIBLE, ev.findViewById(R.id.eventdetail1_obtain2).getVisibility());

        ev.findViewById(R.id.iv_detail_like).performClick();
        // The like count moves from 2 to 3, and a likes row for this user and topic must exist.
        waitForText(ev, "3赞");
        assertTrue(has("likes", "uid", me, "topic_id", "1"));

        ev.findViewById(R.id.tv_detail_share).performClick();
        // The share button opens a dialog; tapping one share target must give the success toast.
        dialog().findViewById(R.id.iv_share_to_weinxin).performClick();
        waitToast("分享成功");

        ev.findViewById(R.id.eventdetail1_obtain2).performClick();
        waitToast("领取成功！");
        // Claiming writes a user_coupons row linking this user to coupon 1.
        assertTrue(has("user_coupons", "uid", me, "coupon_id", "1"));

        ev.findViewById(R.id.qiang_btn).performClick();
        // This button opens the full comment list for the same event id.
        assertEquals("1", started(MoreCommentActivity.class).getStringExtra("comm_id"));
        AdapterView<?> grid = (AdapterView<?>) ev.findViewById(R.id.gv_eventdetail_recommend);
        grid.getChildAt(0).findViewById(R.id.iv_topic_recommend).performClick();
        // The first related-picks tile opens another event detail, for event 6.
        assertEquals("6", started(EventDetailActivity.class).getStringExtra("eventuid"));
    }

    @Test
    public void discountTabListsRegionsClaimsCouponsAndOpensRows() throws Exception {
        String me = loginAs("13800000004");
        MainActivity main = home();
        main.findViewById(R.id.imgDiscount).performClick();
        waitForText(main, "心斋桥夏季清仓8折");
        final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.news);
        assertInOrder(shown(main), "日本", "韩国", "香港", "泰国", "心斋桥夏季清仓8折", "心斋桥美妆满1万日元减1000");
        // The default region (the first tab) lists 3 rows.
        assertEquals(3, rowCount(list));
        // The badge is the second child of rel_badge's parent; it stays hidden until a coupon is
        // claimed and then reads 1.
        final TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.rel_badge).getParent()).getChildAt(1);
        assertEquals(View.GONE, badge.getVisibility());

        ListView lv = list.getRefreshableView();
        View row = null;
        // Finds the drawn row holding the coupon title; row stays null if that row is not laid
        // out.
        for (int i = 0; i < lv.getChildCount(); i++) if (texts(lv.getChildAt(i)).contains("心斋桥美妆满1万日元减1000")) row = lv.getChildAt(i);
        final MultiPointButton claim = (MultiPointButton) row.findViewById(R.id.shopinfo_is_get);
        assertEquals("立即领取", claim.getText().toString());
        claim.performClick();
        waitToast("领取成功！");
        // After a claim the same button switches to its use state, and the next tap opens the
        // claimed coupon instead of claiming again.
        waitFor("use state", () -> "去使用".equals(claim.getText().toString()));
        assertTrue(has("user_coupons", "uid", me, "coupon_id", "2"));
        assertEquals("1", badge.getText().toString());
        claim.performClick();
        assertEquals("2", started(MyCouponDetailActivity.class).getStringExtra("couponuid"));
        // Position 1 is the first data row, since the ListView's own positions include its header
        // view.
        lv.performItemClick(null, 1, 0);
        assertEquals("6", started(DiscountDetailActivity.class).getStringExtra("id"));

        clickText(main.findViewById(R.id.select), "韩国");
        waitForText(main, "明洞时尚广场85折优惠卡");
        clickText(main.findViewById(R.id.select), "香港");
        waitForText(main, "铜锣湾数码城新品体验周");
        // The region shown third has a single row, and that row is an event, so tapping it opens
        // ShopDetailActivity rather than a discount detail.
        assertEquals(1, rowCount(list));
        lv.performItemClick(null, 1, 0);
        assertEquals("4", started(ShopDetailActivity.class).getStringExtra("id"));
        pull(list, true);
        // Refreshing must finish and leave the same single row, not append duplicates.
        waitFor("region list refreshed", () -> !list.isRefreshing() && rowCount(list) == 1);
    }

    @Test
    public void shopEventDetailShowsPageLikesAndComments() throws Exception {
        // Adds one event comment on topic 4 so the comment count and its text can be checked.
        insert("comments", json("topic_id", "4", "type", "event", "uid", "10002", "content", "贴膜很实用", "time", "2015-10-25 10:00"));
        ShopDetailActivity shop = start(ShopDetailActivity.class, "id", "4");
        waitForText(shop, "贴膜很实用");
        assertInOrder(shown(shop), "1赞", "评论1");
        assertEquals("http://api.shop.example/event/page?id=4",
                shadowOf((WebView) shop.findViewById(R.id.wv_event)).getLastLoadedUrl());
        shop.findViewById(R.id.tv_detail_share).performClick();
        dialog().findViewById(R.id.iv_share_to_sina).performClick();
        waitToast("分享成功");

        // Id 99 has no event: the not-found toast must appear and the loading dialog must be
        // closed.
        start(ShopDetailActivity.class, "id", "99");
        Dialog loading = ShadowDialog.getLatestDialog();
        waitToast("活动不存在");
        assertFalse(loading.isShowing());
    }

    @Test
    public void discountDetailOpensAroundListsAndTheirDetails() throws Exception {
        DiscountDetailActivity d = start(DiscountDetailActivity.class, "id", "1");
        waitForText(d, "Ginza Drug Main Store");
        d.findViewById(R.id.tv_around_food).performClick();
        FoodListActivity food = open(FoodListActivity.class);
        waitForText(food, "Ginza Tempura");
        final PullToRefreshListView foods = (PullToRefreshListView) food.findViewById(R.id.main_list);
        int shown = rowCount(foods);
        pull(foods, true);
        // Refresh must end with the same row count as before, so it replaces the list instead of
        // adding to it.
        waitFor("food list refreshed", () -> !foods.isRefreshing() && rowCount(foods) == shown);
        ((PullToRefreshListView) food.findViewById(R.id.main_list)).getRefreshableView().performItemClick(null, 2, 0);
        waitForText(open(ShopAroundDetailActivity.class), "清晨现捕的金枪鱼寿司。");

        d.findViewById(R.id.tv_around_travel).performClick();
        TravelListActivity travel = open(TravelListActivity.class);
        waitForText(travel, "东京塔");
        final PullToRefreshListView sights = (PullToRefreshListView) travel.findViewById(R.id.main_list);
        int listed = rowCount(sights);
        pull(sights, true);
        waitFor("travel list refreshed", () -> !sights.isRefreshing() && rowCount(sights) == listed);

        d.findViewById(R.id.tv_around_traffic).performClick();
        TrafficListActivity traffic = open(TrafficListActivity.class);
        waitForText(traffic, "自驾");
        // Traffic entries are grouped under their kind headings in this order.
        assertInOrder(shown(traffic), "交通", "地铁", "银座站", "JR", "有乐町站", "自驾");
        clickText(traffic.getWindow().getDecorView(), "有乐町站");
        assertEquals("6", started(ShopAroundDetailActivity.class).getStringExtra("aroundID"));
        traffic.findViewById(R.id.map).performClick();
        // The traffic screen's map button passes the parking place's name and coordinates to the
        // map screen.
        Bundle map = started(com.renrelin.discount.superdiscount.MapActivity.class).getExtras();
        assertEquals("银座药妆本店停车场", map.getString("shopName"));
        assertEquals(35.6717, map.getDouble("latitude"), 1e-9);
    }

    @Test
    public void shopMapShowsTheShopAndOffersNavigationApps() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.renrelin.discount.superdiscount.MapActivity.class);
        i.putExtra("shopName", "银座药妆本店").putExtra("shopEnName", "Ginza Drug").putExtra("shopAddr", "4-6-16 Ginza")
                .putExtra("latitude", 35.6717).putExtra("longitude", 139.765);
        Activity map = Robolectric.buildActivity(com.renrelin.discount.superdiscount.MapActivity.class, i).setup().get();
        AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
        // The camera centres on the latitude from the extras at zoom 9, and the first marker takes
        // its title and snippet from the shop name extras.
        assertEquals(35.6717, amap.cameraTarget.latitude, 1e-9);
        assertEquals(9f, amap.zoom, 0f);
        assertEquals("银座药妆本店", amap.markers.get(0).getTitle());
        assertEquals("Ginza Drug", amap.markers.get(0).getSnippet());
        assertInOrder(shown(map), "银座药妆本店", "4-6-16 Ginza");

        map.findViewById(R.id.title_right_btn).performClick();
        clickText(dialog(), "高德地图");
        // With no navigation app installed, picking one only shows a toast asking to install it.
        assertEquals("请先安装高德地图", ShadowToast.getTextOfLatestToast());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(map.getPackageManager()).installPackage(baidu);
        // Idling the main looper runs any work posted while the package was being installed,
        // before the next tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        map.findViewById(R.id.title_right_btn).performClick();
        clickText(dialog(), "百度地图");
        Intent nav = started();
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        // The navigation intent targets the installed package and its URI carries the origin and
        // the shop's coordinates and name.
        assertTrue(nav.toUri(0), nav.toUri(0).contains("origin=Renmin-Square&destination=latlng:35.6717,139.765|name:银座药妆本店"));

        // Clearing this property makes the location lookup fail; the old value is restored in
        // finally so later tests still get a location.
        String fix = System.getProperty(LocationManagerProxy.SETTING);
        System.clearProperty(LocationManagerProxy.SETTING);
        try {
            Activity unplaced = Robolectric.buildActivity(com.renrelin.discount.superdiscount.MapActivity.class, i).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            unplaced.findViewById(R.id.title_right_btn).performClick();
            clickText(dialog(), "百度地图");
            assertEquals("定位当前位置失败，请检查网络", ShadowToast.getTextOfLatestToast());
            // When no location is found, the failure toast appears and no navigation intent is
            // sent.
            assertNull(started());
        } finally {
            System.setProperty(LocationManagerProxy.SETTING, fix);
        }
    }

    @Test
    public void myCouponsShowThreeRowKindsBadgesAndPages() throws Exception {
        loginAs("13800000002");
        // Six more claimed copies of coupon 1 give the list enough rows for two pages.
        for (int k = 0; k < 6; k++) insert("user_coupons", json("uid", "10002", "coupon_id", "1", "code", "0010000" + k, "used", "0"));
        for (String type : new String[]{"4", "3"}) {
            // Adds two coupons of types 4 and 3 for event 5 and links each to the user; c reads
            // back the id that insert gave it.
            JSONObject c = json("event_id", "5", "type", type, "name", "旧券" + type, "discount", "9", "start_date", "2015-01-01", "end_date", "2015-02-01");
            insert("coupons", c);
            insert("user_coupons", json("uid", "10002", "coupon_id", c.getString("id"), "code", "0090000" + type, "used", "0"));
        }
        MyMoreCouponActivity mine = start(MyMoreCouponActivity.class);
        final PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.lv_morecoupon);
        waitFor("page 1", () -> rowCount(list) == 10);
        pull(list, true);
        waitFor("page 2", () -> rowCount(list) == 12);
        Adapter a = rows(list.getRefreshableView());
        View[] row = new View[12];
        // Each row is built fresh with a null convertView, so its badges reflect only its own
        // data.
        for (int i = 0; i < 12; i++) row[i] = a.getView(i, null, list.getRefreshableView());
        assertTrue(texts(row[8]).contains("100泰铢代金券") && texts(row[9]).contains("8.5折优惠卡"));
        // Each entry is row index, badge view id, and the expected drawable, or 0 where the badge
        // must be hidden.
        int[][] badges = {{0, R.id.type, R.drawable.coupon_isexpired}, {1, R.id.type, R.drawable.coupon_isexpired},
                {2, R.id.coupon_type, 0}, {8, R.id.type, 0}, {9, R.id.type, 0},
                {10, R.id.coupon_type, R.drawable.coupon_isused}, {11, R.id.coupon_type, R.drawable.coupon_isexpired}};
        for (int[] b : badges) {
            ImageView badge = (ImageView) row[b[0]].findViewById(b[1]);
            // A hidden badge counts as 0, so one comparison covers both the icon and the
            // visibility.
            assertEquals("row " + b[0], b[2], badge.getVisibility() == View.VISIBLE ? resId(badge) : 0);
        }
        // Row 11 is drawn into row 2's view, which had no badge; the badge must become visible
        // again, so reused views reset their visibility.
        View recycled = a.getView(11, row[2], list.getRefreshableView());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.coupon_type).getVisibility());
        // valid voucher and card rows drawn into expired ones lose the gray
        int voucher = row[0].findViewById(R.id.rlyt_money) != null ? 0 : 1;
        View validVoucher = a.getView(8, row[voucher], list.getRefreshableView());
        // A valid voucher drawn into an expired voucher's view must get back the normal background
        // and arrow.
        assertEquals(R.drawable.coupon_voucher, shadowOf(validVoucher.findViewById(R.id.rlyt_money).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.more_coupon, resId((ImageView) validVoucher.findViewById(R.id.right_arrow)));
        View validCard = a.getView(9, row[1 - voucher], list.getRefreshableView());
        assertEquals(R.drawable.more_coupon, resId((ImageView) validCard.findViewById(R.id.right_arrow)));
        row[10].findViewById(R.id.ll_item_coupon).performClick();
        // Row 10's body opens the code coupon's detail, and row 9's block opens the card screen.
        assertEquals("2", started(MyCouponDetailActivity.class).getStringExtra("couponuid"));
        row[9].findViewById(R.id.coupon_block_group).performClick();
        assertEquals("3", started(CouponBlockActivity.class).getStringExtra("couponuid"));
    }

    @Test
    public void couponCodeDetailShowsCodeShopAndPage() throws Exception {
        loginAs("13800000002");
        MyCouponDetailActivity c = start(MyCouponDetailActivity.class, "couponuid", "2");
        waitForText(c, "Shinsaibashi Beauty Hall");
        assertInOrder(shown(c), "心斋桥美妆馆", "002234560003");
        assertNotNull(((ImageView) c.findViewById(R.id.iv_coupon_detail)).getDrawable());
        assertEquals("http://api.shop.example/event/page?id=2", shadowOf((WebView) c.findViewById(R.id.wv_coupon)).getLastLoadedUrl());
        c.findViewById(R.id.iv_coupon_discount).performClick();
        assertEquals("2", started(DiscountDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void couponCodeImagesDecodeBackToTheirCodes() throws Exception {
        // Each case is phone login, coupon id, and the code the screen must show and the image
        // must encode.
        String[][] cases = {{"13800000002", "2", "002234560003"}, {"13800000003", "1", "001123450001"}};
        for (String[] k : cases) {
            loginAs(k[0]);
            MyCouponDetailActivity c = start(MyCouponDetailActivity.class, "couponuid", k[1]);
            waitForText(c, k[2]);
            Bitmap b = ((BitmapDrawable) ((ImageView) c.findViewById(R.id.iv_coupon_detail)).getDrawable()).getBitmap();
            int[] px = new int[b.getWidth() * b.getHeight()];
            // Copies the bitmap's ARGB pixels into one int array row by row, the layout
            // RGBLuminanceSource expects.
            b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
            // Decoding the shown image must yield exactly the coupon's code.
            assertEquals(k[2], new MultiFormatReader().decode(bin).getText());
        }
    }

    @Test
    public void discountCardShowsNameTextsValidityZoomableImageAndLink() throws Exception {
        loginAs("13800000002");
        CouponBlockActivity card = start(CouponBlockActivity.class, "couponuid", "3");
        waitForText(card, "有效期:2015-10-01至2030-12-31");
        assertInOrder(shown(card), "明洞时尚广场85折卡", "出示此卡全场85折。", "有效期内可多次使用。");
        final PhotoView image = (PhotoView) card.findViewById(R.id.image_logo);
        // The card image loads after the text, so the test waits for a drawable before checking
        // that it can zoom.
        waitFor("card image", () -> image.getDrawable() != null);
        assertTrue(image.canZoom());
        card.findViewById(R.id.event_detail).performClick();
        assertEquals("3", started(DiscountDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void mapDemoOpensTheNavigationChooser() throws Exception {
        com.renrelin.discount.activity.MapActivity demo = start(com.renrelin.discount.activity.MapActivity.class);
        demo.findViewById(R.id.image_map).performClick();
        // The chooser dialog must show its title and both navigation choices.
        assertTrue(texts(dialog()).toString(), texts(dialog()).containsAll(java.util.Arrays.asList("选择导航", "百度地图", "高德地图")));
        clickText(dialog(), "百度地图");
        assertEquals("请先安装百度地图", ShadowToast.getTextOfLatestToast());
        // Without the app installed, the choice shows a toast and launches nothing.
        assertNull(started());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(demo.getPackageManager()).installPackage(baidu);
        demo.findViewById(R.id.image_map).performClick();
        clickText(dialog(), "百度地图");
        // Once the package is installed, the same choice launches an intent addressed to it.
        assertEquals("com.baidu.BaiduMap", started().getPackage());
    }
}
