/*
 * Runs the Show tab's screens (feed, explore, search results, topic detail, comments, user centre,
 * talent and topic lists) against the in-process stub backend, Store, and checks both what each
 * screen shows and what it changes in the backend. Helpers read list rows through the
 * PullToRefreshListView adapters, find views with a predicate, tap through touch events, and edit
 * the backend's rows by reflection. Timing matters: a GET answer is cached for about a second, so
 * cacheExpires() comes before any reload whose answer must differ. answered() and blocks
 * synchronized on the Store fix the moment the backend replies, so a test can change data between
 * a request and its answer.
 */
package com.renrelin.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrelin.discount.activity.*;
import com.renrelin.discount.net.PersistentCookieStore;
import com.renrelin.discount.view.FocusButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import stubserver.Store;

/** The Show tab's jobs (issue 7), each run from its screen against the backend replacement. */
public class ShowJobsTest extends AppTestBase {

    /** The screens' HTTP client keeps a GET answer 1 s (configCurrentHttpCacheExpiry): a user's reload comes later. */
    static void cacheExpires() throws InterruptedException {
        // 1100 ms leaves 100 ms beyond the one-second cache lifetime, so the next GET reaches the
        // backend.
        Thread.sleep(1100);
    }

    static void idle() {
        // Runs the tasks already queued on the main looper, so posted answers and clicks reach the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows of the list's data (its header and footer views left out). */
    static int rows(PullToRefreshListView lv) {
        // With headers or footers, ListView's adapter is a wrapper whose count includes them,
        // hence the subtraction: a count of 12 with one header and one footer is 10 rows. No
        // adapter yet counts as 0, so waitRows simply keeps waiting.
        ListView l = lv.getRefreshableView();
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The row at the position as the list's adapter builds it (headers skipped). */
    static View row(PullToRefreshListView lv, int position) {
        ListView l = lv.getRefreshableView();
        // Asks the adapter for a fresh view with no convertView, so the result reflects the
        // current data and is not attached to the list.
        return l.getAdapter().getView(position + l.getHeaderViewsCount(), null, l);
    }

    static void waitRows(final PullToRefreshListView lv, final int n) throws Exception {
        try {
            // waitFor fails with an AssertionError on timeout; it is replaced by one giving both
            // counts, such as "10 rows expected, 0 shown".
            waitFor(n + " rows", () -> rows(lv) == n);
        } catch (AssertionError e) {
            throw new AssertionError(n + " rows expected, " + rows(lv) + " shown");
        }
    }

    /** The resource of the view's picture: an ImageView's image, else a TextView's left icon, else its background. */
    static int icon(View v) {
        // Any view that is not an ImageView is treated as a TextView; getCompoundDrawables()[0] is
        // its left drawable.
        Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : ((TextView) v).getCompoundDrawables()[0];
        // When there is neither an image nor a left icon, the background's resource is read, as
        // for the header follow button.
        return shadowOf(d == null ? v.getBackground() : d).getCreatedFromResId();
    }

    /** The next activity the screen started, with its "tag" or "topticuid" extra. */
    static String started(Activity from) {
        // Takes the next recorded start off the queue, so consecutive calls see consecutive starts
        // and each check must follow its own click.
        Intent i = shadowOf(from).getNextStartedActivity();
        // Drops everything up to the last dot, so ".activity.TopicDetailActivity" becomes
        // "TopicDetailActivity".
        String name = i.getComponent().getShortClassName().replaceFirst(".*\\.", "");
        // "tag" wins when both extras are present; an intent with neither gives the bare name.
        return i.hasExtra("tag") ? name + ":" + i.getStringExtra("tag")
                : i.hasExtra("topticuid") ? name + ":" + i.getStringExtra("topticuid") : name;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first view under root (depth first) that matches, or null. */
    static View find(View root, Predicate<View> match) {
        // Pre-order: the root is tested before its children, and the first match down the leftmost
        // branch is returned.
        if (match.test(root)) {
            return root;
        }
        // The instanceof test in the loop condition ends the loop at once for a leaf view, before
        // any cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), match);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static View withText(View root, String text) {
        // Only exact text matches; a view whose text merely contains the string is not found.
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** A finger's tap: touch down and up on the view (a disabled or unclickable view clicks nothing). */
    static void tap(View v) {
        // Both events share one down time; the ACTION_UP 50 ms later at the same point (1,1) keeps
        // it a tap inside the view, not a move. Unlike performClick, dispatched touches respect
        // whether the view is enabled and clickable.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // A view runs its click from a task posted on ACTION_UP, so the looper must run before the
        // click has any effect.
        idle();
    }

    /** Adds n copies of row {@code from} of the backend's table with the given fields set ("+id" a new id, "#" in a
     *  value the copy's number); by reflection, as the store's rows are of the JVM's Gson, not the sandbox's. */
    @SuppressWarnings("unchecked")
    static void copyRows(String table, int from, int n, String... fields) throws Exception {
        // The double cast lets the store's rows be treated as a plain Object list so copies can be
        // appended.
        List<Object> rows = (List<Object>) (List<?>) Store.get().table(table);
        for (int i = 0; i < n; i++) {
            // deepCopy is looked up on the row's own class so the copy keeps that class; every
            // copy is made from the same source row, never from the previous copy.
            Object r = rows.get(from).getClass().getMethod("deepCopy").invoke(rows.get(from));
            for (int k = 0; k < fields.length; k += 2) {
                // "+id" takes the table's next id from the store; any other value has each "#"
                // replaced by the copy's index, so "数码 #" over 9 copies yields the suffixes 0 to
                // 8.
                String v = "+id".equals(fields[k + 1]) ? Store.get().nextId(table) : fields[k + 1].replace("#", "" + i);
                // addProperty overwrites a field that is already set, so each listed field
                // replaces the source row's value.
                r.getClass().getMethod("addProperty", String.class, String.class).invoke(r, fields[k], v);
            }
            rows.add(r);
        }
    }

    /** Sets the field on every row of the backend's table (by reflection, as in copyRows). */
    static void setAll(String table, String field, String value) throws Exception {
        // Every row is changed in place; no row is added or removed.
        for (Object r : Store.get().table(table)) {
            r.getClass().getMethod("addProperty", String.class, String.class).invoke(r, field, value);
        }
    }

    /** Takes the topic's row out of the backend, as when its owner deletes it, and returns it to be put back. */
    static Object takeTopic(String id) throws Exception {
        List<?> rows = Store.get().table("topics");
        // Holding the Store's monitor keeps the backend from answering while the row is found and
        // removed.
        synchronized (Store.get()) {
            for (Object r : rows) {
                Object v = r.getClass().getMethod("get", String.class).invoke(r, "id");
                // Ids are compared as text through getAsString, so a numeric id in the row still
                // matches the given string.
                if (id.equals(v.getClass().getMethod("getAsString").invoke(v))) {
                    // Returning right after the removal ends the iteration before the changed list
                    // is walked any further.
                    rows.remove(r);
                    return r;
                }
            }
        }
        // Reached only when no row carries the id.
        throw new AssertionError("no topic " + id);
    }

    @SuppressWarnings("unchecked")
    static void putBack(Object topic) {
        // Appends at the end, not at the topic's old place; the tests only need the row to exist
        // again.
        synchronized (Store.get()) {
            ((List<Object>) (List<?>) Store.get().table("topics")).add(topic);
        }
    }

    /** Waits, without running the main looper, until the app has the answer to its GET of the route: the backend
     *  can then change before the app goes on. */
    static void answered(String route) throws Exception {
        // At most ten seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        // The app's HTTP cache keys answered GETs by URL, so a key containing "/route?" means the
        // answer has arrived, whether or not the main thread has handled it yet.
        while (!httpCache().keySet().toString().contains("/" + route + "?")) {
            assertTrue("no answer from " + route, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper a task at a time until the list's data changes; at that moment (where a layout pass
     *  may come) the list view must already have been told, or it throws "adapter content changed". */
    static void notifiedAtChange(PullToRefreshListView lv) throws Exception {
        ListView l = lv.getRefreshableView();
        // The adapter count before the change, headers and footers included.
        int before = l.getAdapter().getCount();
        long end = System.currentTimeMillis() + 10000;
        while (l.getAdapter().getCount() == before) {
            assertTrue("the list did not change", System.currentTimeMillis() < end);
            // With nothing due, waits for background answers to be posted; otherwise it runs
            // exactly one task, so the loop stops right after the task that changed the data.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // ListView.getCount is the count the list took at its last notify; equality shows the
        // adapter was notified in the same task that changed the data.
        assertEquals("rows the list view knows of", l.getAdapter().getCount(), l.getCount());
    }

    static PullToRefreshListView list(Activity a, int id) {
        // Runs pending tasks first, so a list inflated by a start or tab switch exists before it
        // is looked up.
        idle();
        return (PullToRefreshListView) a.findViewById(id);
    }

    static MainActivity showTab() {
        MainActivity main = start(MainActivity.class, null);
        // The Show fragment fills the content frame once the posted transaction runs.
        main.findViewById(R.id.imgShow).performClick();
        idle();
        return main;
    }

    @Test
    public void betterFeedPagesAndShowsCards() throws Exception {
        MainActivity main = showTab();
        PullToRefreshListView lv = (PullToRefreshListView) main.findViewById(R.id.lv_show_better);
        // The first page holds ten topics.
        waitRows(lv, 10);
        // newest first: topic 12 by 10002, no title, 0 likes, 0 comments
        assertEquals("[曼谷药妆店的面膜囤货，买十送二。, #美妆, #泰国, 爱购物的小鹿, 2015-10-24 10:00, 0, 0]", texts(row(lv, 0)).toString());
        assertEquals("秋季日本药妆必买清单", texts(row(lv, 9)).get(0));
        // pull(lv, false) loads the next page here; twelve topics make pages of 10 and 2.
        pull(lv, false);
        waitRows(lv, 12);
        assertEquals("2015-10-18 15:20", texts(row(lv, 11)).get(4)); // the oldest, topic 1
        // The pull from the top reloads the first page, so the two pages shrink back to one.
        pull(lv, true);
        notifiedAtChange(lv); // 12 rows become 10
        waitRows(lv, 10);
        row(lv, 0).findViewById(R.id.ll_topic_item).performClick();
        // The card opens the topic detail with topic 12's id.
        assertEquals("TopicDetailActivity:12", started(main));
    }

    @Test
    public void focusFeedRecommendsUserAndShowsFollowedTopics() throws Exception {
        loginAs("13800000002"); // 10002 follows 10001 and 10003
        MainActivity main = showTab();
        main.findViewById(R.id.tv_show_focus).performClick();
        idle();
        PullToRefreshListView lv = (PullToRefreshListView) main.findViewById(R.id.lv_show_focus);
        waitRows(lv, 5);
        // Adapter position 1 is the header with the recommended talent, above the topic rows;
        // position 0 is taken by the pull header.
        final View head = lv.getRefreshableView().getAdapter().getView(1, null, lv.getRefreshableView());
        assertEquals("[推荐达人, 更多, 周末去逛街, 2个show, 1个赞]", texts(head).toString());
        assertEquals("折扣达人阿杰", texts(row(lv, 0)).get(3));
        View follow = head.findViewById(R.id.ib_focus);
        // The red icon marks a user not yet followed; once the follow succeeds it changes to the
        // plain icon.
        assertEquals(R.drawable.home_user_focus_red, icon(follow));
        follow.performClick();
        waitFor("followed", () -> icon(head.findViewById(R.id.ib_focus)) == R.drawable.home_user_focus);
        // isFollow gives "1" when the backend holds the follow.
        assertEquals("1", Store.get().isFollow("10002", "10004"));
        cacheExpires();
        pull(lv, true);
        // After the cache expires, the refreshed feed holds seven rows, since the newly followed
        // user's topics join it.
        waitRows(lv, 7);
        head.findViewById(R.id.rl_home_moreman).performClick();
        assertEquals("MoreManActivity", started(main));
    }

    @Test
    public void explorePageLeadsToTagsRegionsAndLists() throws Exception {
        final MainActivity main = showTab();
        main.findViewById(R.id.iv_show_search).performClick();
        // The search button's text comes from the backend, so it is waited for before the rest of
        // the page is checked.
        waitFor("search button text", () -> "美妆".equals(((TextView) main.findViewById(R.id.btn_show_search)).getText()));
        ViewGroup banners = (ViewGroup) main.findViewById(R.id.llshow_search_hot);
        assertEquals("[每日话题, 发现好店]", texts(banners).toString());
        banners.getChildAt(0).findViewById(R.id.iv_show_recomm).performClick();
        assertEquals("ShowDailyTopicActivity", started(main));
        banners.getChildAt(1).findViewById(R.id.iv_show_recomm).performClick();
        assertEquals("ShowGoodShopActivity", started(main));
        GridView regions = (GridView) main.findViewById(R.id.gv_region), tags = (GridView) main.findViewById(R.id.gv_classify);
        // Four region cells; cell 1 is the Hong Kong region, which opens search results with that
        // name as its tag.
        assertEquals(4, regions.getAdapter().getCount());
        View region = regions.getAdapter().getView(1, null, regions);
        assertEquals("[香港]", texts(region).toString());
        region.findViewById(R.id.iv_show_region).performClick();
        assertEquals("ShowSearchResultActivity:香港", started(main));
        assertEquals(6, tags.getAdapter().getCount());
        tags.getAdapter().getView(0, null, tags).findViewById(R.id.tv_show_classify).performClick();
        assertEquals("ShowSearchResultActivity:美妆", started(main));
        main.findViewById(R.id.rl_show_moreregion).performClick();
        assertEquals("ShowMoreRegionActivity", started(main));
        main.findViewById(R.id.rl_show_moreclassify).performClick();
        assertEquals("ShowMoreClassifyActivity", started(main));
        main.findViewById(R.id.btn_show_search).performClick();
        assertEquals("ShowSearchActivity", started(main));
        // Marks every topic not daily, so the next load of the explore page has only the good-shop
        // banner, now in slot 0.
        setAll("topics", "daily", "0"); // no daily topic: the good shop keeps its label and screen
        cacheExpires();
        main.findViewById(R.id.iv_show_search).performClick();
        idle();
        final ViewGroup shopOnly = (ViewGroup) main.findViewById(R.id.llshow_search_hot);
        // The banner row is rebuilt from the new answer, so its child count is polled.
        waitFor("one banner", () -> shopOnly.getChildCount() == 1);
        assertEquals("[发现好店]", texts(shopOnly).toString());
        shopOnly.getChildAt(0).findViewById(R.id.iv_show_recomm).performClick();
        assertEquals("ShowGoodShopActivity", started(main));
    }

    @Test
    public void searchBoxShowsResultsForTypedTag() throws Exception {
        ShowSearchActivity search = start(ShowSearchActivity.class, null);
        ((EditText) search.findViewById(R.id.et_search)).setText("数码 ");
        search.findViewById(R.id.tv_search).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("数码", next.getStringExtra("tag"));
        ShowSearchResultActivity result = start(ShowSearchResultActivity.class, next);
        assertEquals("数码", text(result, R.id.tv_activity_title));
        PullToRefreshListView lv = list(result, R.id.lv_result_love);
        waitRows(lv, 3);
        // The love tab lists the most liked topics first.
        assertTrue(texts(row(lv, 0)).get(0).startsWith("铜锣湾")); // topic 2, the most liked
    }

    @Test
    public void tagResultsPageInThreeTabsAndFollowTalents() throws Exception {
        loginAs("13800000002");
        // With nine copies tagged 数码, the tag's results fill more than one page.
        copyRows("topics", 1, 9, "id", "+id", "uid", "10004", "content", "数码 #"); // topic 2's tags: 数码, 香港
        ShowSearchResultActivity result = start(ShowSearchResultActivity.class, new Intent().putExtra("tag", "数码"));
        PullToRefreshListView lv = list(result, R.id.lv_result_love);
        waitRows(lv, 10);
        // getItemAtPosition counts the pull header, so position 1 is the first data row: topic 2.
        assertEquals("2", ((com.renrelin.discount.bean.MoreTopicBean) lv.getRefreshableView().getItemAtPosition(1)).id);
        pull(lv, false);
        waitRows(lv, 12);
        // Holding the Store keeps the backend from answering until the tab is switched and its
        // list found, so notifiedAtChange watches the list's first fill.
        synchronized (Store.get()) { // the backend answers once the tab is up
            result.findViewById(R.id.tv_search_new).performClick();
            lv = list(result, R.id.lv_result_new);
        }
        notifiedAtChange(lv);
        waitRows(lv, 10);
        // Newest first: the last copy, number 8, heads the new tab.
        assertEquals("数码 8", texts(row(lv, 0)).get(0));
        pull(lv, true);
        waitRows(lv, 12);
        assertTrue(texts(row(lv, 11)).get(0).startsWith("铜锣湾"));
        result.findViewById(R.id.tv_search_man).performClick();
        lv = list(result, R.id.lv_result_man);
        waitRows(lv, 3);
        assertEquals("[折扣达人阿杰, 2个show, 3个赞]", texts(row(lv, 0)).toString());
        // The gray icon marks a talent the user already follows.
        assertEquals(R.drawable.focus_line_gray, icon(row(lv, 0).findViewById(R.id.ib_focus)));
        final View man = row(lv, 1);
        assertEquals("[周末去逛街, 11个show, 1个赞]", texts(man).toString());
        man.findViewById(R.id.ib_focus).performClick();
        // After a successful follow, the row's icon turns to the gray followed state.
        waitFor("followed", () -> icon(man.findViewById(R.id.ib_focus)) == R.drawable.focus_line_gray);
        assertEquals("1", Store.get().isFollow("10002", "10004"));
        // The follow call went over https.
        assertTrue(sent("follow/add").startsWith("https "));
    }

    @Test
    public void topicDetailShowsTopicCommentsRecommendationsLikeAndShare() throws Exception {
        loginAs("13800000002");
        // Nine copies bring topic 1 to twelve comments, more than the ten the detail lists.
        copyRows("comments", 0, 9, "id", "+id"); // 10002 on topic 1
        final TopicDetailActivity a = start(TopicDetailActivity.class, new Intent().putExtra("topticuid", "1"));
        waitForText(a, "评论12");
        assertEquals("爱购物的小鹿 2015-10-18 15:20 日本 东京", text(a, R.id.eventdetail_user_nickname) + " "
                + text(a, R.id.eventdetail_time) + " " + text(a, R.id.topic_location));
        // Topic 1 has no title, so its title view is gone.
        assertEquals(View.GONE, a.findViewById(R.id.tv_topicdetail_title).getVisibility());
        assertTrue(text(a, R.id.tv_topicdetail_desc).startsWith("在银座买到"));
        assertEquals("[#美妆, #日本]", texts(a.findViewById(R.id.ll_topicdetail_tags)).toString());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.ll_topicdetail_content)).getChildCount());
        ListView comments = (ListView) ((ViewGroup) a.findViewById(R.id.ll_topicdetail_comment)).getChildAt(0);
        assertEquals(10, comments.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_topicdetail_morecomment).getVisibility());
        GridView recomm = (GridView) a.findViewById(R.id.gv_topicdetail_recommend);
        assertEquals(4, recomm.getAdapter().getCount());
        View cell = recomm.getAdapter().getView(0, null, recomm);
        // Items 1 to 4 of the first recommendation cell are the like and comment labels with their
        // counts.
        assertEquals("[赞 , 4, 评论 , 1]", texts(cell).subList(1, 5).toString());
        cell.findViewById(R.id.iv_topic_recommend).performClick();
        assertEquals("TopicDetailActivity:3", started(a));
        a.findViewById(R.id.iv_topicdetail_cover).performClick();
        Intent images = shadowOf(a).getNextStartedActivity();
        // The cover opens the image screen with every picture of the topic, in order.
        assertEquals("[http://api.shop.example/img/seed-topic-1.png, http://api.shop.example/img/seed-topic-1b.png]",
                images.getStringArrayListExtra("image_list").toString());
        // The image screen must stay open when given that list.
        assertTrue(!start(ImageDetailActivity.class, images).isFinishing());
        final TextView like = (TextView) a.findViewById(R.id.iv_detail_like);
        assertEquals("3赞", like.getText().toString());
        like.performClick();
        waitFor("liked", () -> "4赞".equals(like.getText().toString()));
        assertEquals("1", Store.get().isLiked("10002", "topic", "1"));
        a.findViewById(R.id.tv_detail_share).performClick();
        // Picks the first share target in the share dialog; success is reported by a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_to_weinxin).performClick();
        waitFor("share done", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownTopicIsDeletedAndUserCentreReloads() throws Exception {
        loginAs("13800000002");
        // The copies are dated earlier than topic 12, so topic 12 heads the centre's list.
        copyRows("topics", 0, 9, "id", "+id", "time", "2015-09-0# 10:00"); // 12 topics of 10002, 12 the newest
        UserCenterActivity centre = start(UserCenterActivity.class, new Intent().putExtra("user_uid", "10002"));
        PullToRefreshListView lv = list(centre, R.id.lv_user_topic);
        waitRows(lv, 10);
        row(lv, 0).findViewById(R.id.ll_topic_item).performClick();
        // The detail is opened for a result, so the centre can reload after a delete.
        ShadowActivity.IntentForResult open = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals("MyTopicDetailActivity", open.intent.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        assertEquals("12", open.intent.getStringExtra("topticuid"));
        final MyTopicDetailActivity mine = start(MyTopicDetailActivity.class, open.intent);
        waitForText(mine, "2015-10-24 10:00");
        cacheExpires();
        mine.findViewById(R.id.delete).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定删除").performClick();
        waitFor("deleted", () -> mine.isFinishing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // 250 is the result code the detail sets after its delete, which the centre then receives.
        assertEquals(250, shadowOf(mine).getResultCode());
        assertEquals(0, Store.get().count("topics", "id", "12"));
        shadowOf(centre).receiveResult(open.intent, 250, null);
        lv.getRefreshableView().scrollListBy(300); // the user scrolls while the list reloads
        // The deleted topic must be gone from a first page that still has ten rows.
        waitFor("reloaded", () -> rows(lv) == 10 && !texts(row(lv, 0)).contains("2015-10-24 10:00"));
        pull(lv, true);
        waitRows(lv, 11);
        // a centre opened on its following tab is turned (re-created) while an own topic opened from it is deleted:
        // the new centre has no topic list yet when the result comes back
        ActivityController<UserCenterActivity> turned = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("user_uid", "10002").putExtra("usercenter", 1)).setup();
        turned.get().findViewById(R.id.ll_user_show).performClick();
        PullToRefreshListView topics = list(turned.get(), R.id.lv_user_topic);
        waitRows(topics, 10);
        row(topics, 1).findViewById(R.id.ll_topic_item).performClick();
        // 119 is the request code the centre uses to open its own topic's detail.
        assertEquals(119, shadowOf(turned.get()).getNextStartedActivityForResult().requestCode);
        turned.recreate();
        // The delete result arrives right after re-creation, before the topic tab of the new
        // centre has ever been opened.
        shadowOf(turned.get()).callOnActivityResult(119, 250, null);
        turned.get().findViewById(R.id.ll_user_show).performClick();
        // Opening the tab afterwards still loads a full first page.
        waitRows(list(turned.get(), R.id.lv_user_topic), 10);
    }

    @Test
    public void commentsPagePagesPostsRepliesDeletesAndReports() throws Exception {
        loginAs("13800000003");
        copyRows("comments", 0, 9, "id", "+id"); // 10002 on topic 1
        final MoreCommentActivity a = start(MoreCommentActivity.class, new Intent().putExtra("comm_type", "topic")
                .putExtra("comm_id", "1").putExtra("comm_like_num", "3"));
        // The like count shown comes from the comm_like_num extra.
        assertEquals("3个人点赞", text(a, R.id.tv_commnum_likenum));
        final PullToRefreshListView lv = list(a, R.id.lv_bottom_comment);
        waitRows(lv, 10);
        pull(lv, false);
        waitRows(lv, 12);
        EditText edit = (EditText) a.findViewById(R.id.et_comment);
        int stored = Store.get().count("comments", "topic_id", "1");
        // Whitespace alone is refused locally with a toast, and nothing is posted.
        edit.setText("  ");
        a.findViewById(R.id.iv_comment_send).performClick();
        assertEquals("您发表的评论不能为空！", ShadowToast.getTextOfLatestToast());
        cacheExpires();
        edit.setText("好价");
        a.findViewById(R.id.iv_comment_send).performClick();
        // Posting reloads the first page with the new comment on top.
        waitFor("comment shown", () -> rows(lv) == 10 && texts(row(lv, 0)).contains("好价"));
        assertEquals(stored + 1, Store.get().count("comments", "topic_id", "1"));
        ListView list = lv.getRefreshableView();
        list.performItemClick(row(lv, 1), 2, 0); // 10002's comment, below the list's pull header
        // Tapping another user's comment makes the next send a reply to them, as the hint shows.
        assertEquals("@爱购物的小鹿/", edit.getHint().toString());
        cacheExpires();
        edit.setText("谢谢");
        a.findViewById(R.id.iv_comment_send).performClick();
        waitFor("reply shown", () -> texts(row(lv, 0)).contains("@爱购物的小鹿:谢谢"));
        assertEquals("请输入评论内容", edit.getHint().toString()); // the next comment is a plain one
        // The user's own comments offer delete and others' comments offer report; row 0 is the
        // user's reply.
        assertEquals("删除", ((TextView) row(lv, 0).findViewById(R.id.delete)).getText());
        row(lv, 0).findViewById(R.id.ll_comm_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("reply deleted", () -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The delete goes out as a GET over https.
        assertTrue(sent("comment/delete").startsWith("https GET "));
        // Back to one above the starting count: the reply is gone and the first comment stays.
        assertEquals(stored + 1, Store.get().count("comments", "topic_id", "1"));
        assertTrue(texts(row(lv, 0)).contains("好价"));
        assertEquals("举报", ((TextView) row(lv, 1).findViewById(R.id.delete)).getText());
        row(lv, 1).findViewById(R.id.ll_comm_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("reported", () -> "您的举报信息已发送！".equals(ShadowToast.getTextOfLatestToast()));
        // The report is stored against the comment's author, 10002.
        assertEquals(1, Store.get().count("reports", "to_uid", "10002"));
        cacheExpires();
        edit.setText("还有货吗");
        a.findViewById(R.id.iv_comment_send).performClick();
        waitFor("plain comment shown", () -> texts(row(lv, 0)).contains("还有货吗"));
    }

    @Test
    public void commentsPageDeletesTheTappedCommentsAndEmptiesWhenTheTopicIsGone() throws Exception {
        loginAs("13800000002");
        // Two comments by the signed-in user with distinct contents, so each one can be counted
        // after its delete.
        copyRows("comments", 0, 2, "id", "+id", "content", "我的评论#"); // 10002's, the newest on topic 1
        ActivityController<MoreCommentActivity> page = Robolectric.buildActivity(MoreCommentActivity.class,
                new Intent().putExtra("comm_type", "topic").putExtra("comm_id", "1").putExtra("comm_like_num", "3")).setup();
        final PullToRefreshListView lv = list(page.get(), R.id.lv_bottom_comment);
        waitRows(lv, 5);
        // Both row views are built before any delete, so the second tap acts on the second comment
        // even after the list has changed.
        View mine1 = row(lv, 0), mine0 = row(lv, 1);
        mine1.findViewById(R.id.ll_comm_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Blocks until the first delete's answer is in but not yet handled on the main thread, so
        // the second delete is confirmed while the first is still pending.
        answered("comment/delete"); // the second delete is confirmed before the first one's answer is handled
        mine0.findViewById(R.id.ll_comm_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("both deleted", () -> Store.get().count("comments", "content", "我的评论0")
                + Store.get().count("comments", "content", "我的评论1") == 0);
        // Five rows, less the two deleted.
        waitRows(lv, 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(!texts(row(lv, i)).toString().contains("我的评论"));
        }
        takeTopic("1"); // its owner deletes the topic; the user comes back to the page
        cacheExpires();
        // Taking the page through stop and restart makes it load again, now for a topic that no
        // longer exists.
        page.pause().stop().restart().start().resume();
        waitRows(lv, 0);
        ListView l = lv.getRefreshableView();
        // The emptied list's view must also have been told of the change.
        assertEquals("rows the list view knows of", l.getAdapter().getCount(), l.getCount());
    }

    @Test
    public void detailScreensShowWhatLoadedWhenDetailOrCommentsFail() throws Exception {
        loginAs("13800000002");
        copyRows("comments", 0, 9, "id", "+id"); // 10 of topic 1's comments shown, and the more-comments row
        // subList(4, 12).clear() removes the rows at indexes 4 to 11, leaving the first four
        // topics.
        Store.get().table("topics").subList(4, 12).clear(); // 3 recommendations and a padding cell
        Intent open = new Intent().putExtra("topticuid", "1");
        for (Class<? extends Activity> type : Arrays.asList(TopicDetailActivity.class, MyTopicDetailActivity.class)) {
            // Clearing the cache makes each start fetch afresh instead of reusing the previous
            // screen's answers.
            httpCache().clear();
            Object topic = takeTopic("1"); // the detail fails, the comments load
            Activity a;
            synchronized (Store.get()) { // the backend answers once the screen is up
                // Starting the screen while holding the Store keeps both of its requests
                // unanswered until the screen is up.
                a = start(type, open);
            }
            answered("topic/detail");
            // Once the detail's failure is in, the topic is put back so the still pending comments
            // request finds it.
            putBack(topic);
            final View more = a.findViewById(R.id.ll_topicdetail_morecomment);
            waitFor("more-comments row", () -> more.getVisibility() == View.VISIBLE);
            more.performClick();
            // With the detail failed, the more-comments row only shows the network toast instead
            // of opening the comments page.
            assertEquals("请检查网络!", ShadowToast.getTextOfLatestToast());

            httpCache().clear();
            synchronized (Store.get()) {
                a = start(type, open);
            }
            answered("topic/detail");
            topic = takeTopic("1"); // the detail loads; its owner deletes the topic before the comments come
            waitForText(a, "爱购物的小鹿");
            assertEquals("话题不存在", ShadowToast.getTextOfLatestToast());
            GridView recomm = (GridView) a.findViewById(R.id.gv_topicdetail_recommend);
            // Cell 3 is padding, since only three recommendations remain, and its content is
            // hidden.
            View padding = recomm.getAdapter().getView(3, null, recomm);
            assertEquals(View.GONE, padding.findViewById(R.id.ll_recomment).getVisibility());
            // The padding view reused for a real cell must show the content again.
            View recycled = recomm.getAdapter().getView(0, padding, recomm);
            assertEquals(View.VISIBLE, recycled.findViewById(R.id.ll_recomment).getVisibility());
            putBack(topic);
        }
    }

    @Test
    public void recommendedTalentsFollowExceptOfficial() throws Exception {
        loginAs("13800000002");
        MoreManActivity a = start(MoreManActivity.class, null);
        assertEquals("推荐达人", text(a, R.id.tv_activity_title));
        final PullToRefreshListView lv = list(a, R.id.lv_moreman);
        waitRows(lv, 4);
        View official = row(lv, 0).findViewById(R.id.ib_focus);
        assertEquals("[小惠官方, 3个show, 4个赞]", texts(row(lv, 0)).toString());
        // The official account shows the gray followed icon.
        assertEquals(R.drawable.focus_line_gray, icon(official));
        assertTrue(!official.isClickable()); // a tap on an unclickable view clicks nothing
        final View followed = row(lv, 1).findViewById(R.id.ib_focus), other = row(lv, 2).findViewById(R.id.ib_focus);
        assertEquals(R.drawable.focus_line_gray, icon(followed));
        assertEquals(R.drawable.focus_line, icon(other));
        // Both taps go out before either answer returns.
        followed.performClick();
        other.performClick();
        waitFor("toggled", () -> icon(followed) == R.drawable.focus_line && icon(other) == R.drawable.focus_line_gray);
        // The backend reflects both toggles: 10003 unfollowed, 10004 followed.
        assertEquals("0", Store.get().isFollow("10002", "10003"));
        assertEquals("1", Store.get().isFollow("10002", "10004"));
        assertTrue(sent("follow/remove").startsWith("https ") && sent("follow/add").startsWith("https "));
        cacheExpires();
        pull(lv, true);
        // The reloaded list keeps the unfollowed state for row 1.
        waitFor("reloaded", () -> icon(row(lv, 1).findViewById(R.id.ib_focus)) == R.drawable.focus_line);
    }

    @Test
    public void officialTopicsPage() throws Exception {
        // Nine copies by the official account 10001, so the official topics fill more than a page.
        copyRows("topics", 1, 9, "id", "+id", "uid", "10001", "content", "数码 #");
        MoreTopicActivity a = start(MoreTopicActivity.class, null);
        assertEquals("话题精选", text(a, R.id.tv_activity_title));
        PullToRefreshListView lv = list(a, R.id.lv_moretopic);
        waitRows(lv, 10);
        // The first four texts of the row: content, two tags and author.
        assertEquals("[数码 8, #数码, #香港, 小惠官方]", texts(row(lv, 0)).subList(0, 4).toString());
        pull(lv, true);
        waitRows(lv, 12);
        assertEquals("秋季日本药妆必买清单", texts(row(lv, 11)).get(0));
    }

    @Test
    public void likeTogglesCountAndIconAndAsksForLogin() throws Exception {
        TopicDetailActivity a = start(TopicDetailActivity.class, new Intent().putExtra("topticuid", "1"));
        waitForText(a, "3赞");
        final TextView like = (TextView) a.findViewById(R.id.iv_detail_like);
        assertEquals(R.drawable.bottom_like, icon(like));
        // Without a session, a tap on like opens the login screen and changes nothing.
        tap(like);
        assertEquals("LoginActivity", started(a));
        loginAs("13800000002");
        tap(like);
        waitFor("liked", () -> "4赞".equals(like.getText().toString()) && icon(like) == R.drawable.bottom_like_select);
        assertEquals("1", Store.get().isLiked("10002", "topic", "1"));
        tap(like);
        waitFor("unliked", () -> "3赞".equals(like.getText().toString()) && icon(like) == R.drawable.bottom_like);
        MoreTopicActivity topics = start(MoreTopicActivity.class, null);
        PullToRefreshListView lv = list(topics, R.id.lv_moretopic);
        waitRows(lv, 3);
        final TextView gray = (TextView) row(lv, 2).findViewById(R.id.tv_moretopic_likenum); // topic 3, liked by 10002
        assertEquals("4", gray.getText().toString());
        assertEquals(R.drawable.like_select, icon(gray));
        gray.performClick();
        // The card's like toggles off, lowering the count and restoring the normal icon.
        waitFor("unliked card", () -> "3".equals(gray.getText().toString()) && icon(gray) == R.drawable.like_normal);
        assertEquals("0", Store.get().isLiked("10002", "topic", "3"));
    }

    @Test
    public void followTogglesInUserLists() throws Exception {
        loginAs("13800000002"); // follows 10003 and the official 10001
        UserCenterActivity centre = start(UserCenterActivity.class, new Intent().putExtra("user_uid", "10002")
                .putExtra("usercenter", 1)); // FocusAdapter: the following tab
        PullToRefreshListView lv = list(centre, R.id.lv_user_topic);
        waitRows(lv, 2);
        assertEquals("[小惠官方, 3个show, 4个赞]", texts(row(lv, 1)).toString());
        // The official account's follow button cannot be tapped.
        assertTrue(!row(lv, 1).findViewById(R.id.ib_focus).isClickable());
        final View unfollow = row(lv, 0).findViewById(R.id.ib_focus);
        assertEquals(R.drawable.focus_line_gray, icon(unfollow));
        unfollow.performClick();
        waitFor("unfollowed", () -> icon(unfollow) == R.drawable.focus_line);
        assertEquals("0", Store.get().isFollow("10002", "10003"));
        assertTrue(sent("follow/remove").startsWith("https ")); // with the session cookie
        UserCenterActivity other = start(UserCenterActivity.class, new Intent().putExtra("user_uid", "10005"));
        final View header = other.findViewById(R.id.user_focus); // FocusSwitchView
        waitFor("the header's follow button", () -> header.getVisibility() == View.VISIBLE); // shown with the user's data
        assertEquals(R.drawable.user_center_focus_red, icon(header));
        // Clearing the cookies leaves the app believing it is signed in while the backend refuses,
        // so the button must come back enabled with its red icon.
        new PersistentCookieStore(TApplication.mApp).removeAll(); // the session has run out
        tap(header);
        waitFor("refused", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()) && header.isEnabled());
        assertEquals(R.drawable.user_center_focus_red, icon(header));
        loginAs("13800000002");
        // Lets the refusal's cached answer expire before the second tap.
        cacheExpires();
        tap(header);
        waitFor("followed", () -> "1".equals(Store.get().isFollow("10002", "10005")));
        assertEquals(R.drawable.user_center_focus, icon(header));
        MyMoreLikeActivity likers = start(MyMoreLikeActivity.class, new Intent().putExtra("like_type", "topic")
                .putExtra("like_id", "1")); // LikeAdapter, over https
        final ListView likes = (ListView) likers.findViewById(R.id.lv_bottom_like);
        // The likers' list has no pull wrapper, so its plain adapter count is polled.
        waitFor("likers", () -> likes.getAdapter().getCount() == 3);
        final View likeRow = likes.getAdapter().getView(0, null, likes);
        assertEquals("数码控老王", texts(likeRow).get(0));
        likeRow.findViewById(R.id.ib_focus).performClick();
        waitFor("unfollowed", () -> icon(likeRow.findViewById(R.id.ib_focus)) == R.drawable.focus_line);
        assertEquals("0", Store.get().isFollow("10002", "10005"));
        MainActivity main = start(MainActivity.class, null); // FocusButton on the home page
        waitForText(main, "达人推荐");
        // The home page has several follow buttons, so the one whose parent shows this user's name
        // is picked.
        final View button = find(main.getWindow().getDecorView(),
                v -> v instanceof FocusButton && texts((View) v.getParent()).contains("周末去逛街"));
        assertEquals(R.drawable.home_user_focus_red, icon(button));
        button.performClick();
        waitFor("followed", () -> icon(button) == R.drawable.home_user_focus);
        assertEquals("1", Store.get().isFollow("10002", "10004"));
    }

    @Test
    public void dailyTopicsGoodShopsClassifyAndRegionListsPageAndLeadToTags() throws Exception {
        // The copies are marked daily and tagged 数码, so the daily-topic and good-shop lists have
        // more than a page.
        copyRows("topics", 1, 9, "id", "+id", "content", "数码 #", "daily", "1"); // topic 2 is a good shop
        copyRows("tags", 0, 5, "name", "标签#");
        copyRows("regions", 0, 7, "id", "+id", "name", "地区#");
        // Each entry gives the screen class, its list id, the row count after the pull, the text
        // to tap in the first row, and the tag the result screen must get.
        Object[][] screens = {{ShowDailyTopicActivity.class, R.id.lv_moretopic, 12, "#数码", "数码"},
                {ShowGoodShopActivity.class, R.id.lv_moretopic, 12, "#数码", "数码"},
                {ShowMoreClassifyActivity.class, R.id.lv_show_moreclassify, 11, "美妆", "美妆"},
                {ShowMoreRegionActivity.class, R.id.lv_show_moreregion, 11, "日本", "日本"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity a = start((Class<? extends Activity>) screen[0], null);
            PullToRefreshListView lv = list(a, (Integer) screen[1]);
            waitRows(lv, 10);
            pull(lv, true);
            waitRows(lv, (Integer) screen[2]);
            View tapped = withText(row(lv, 0), (String) screen[3]);
            // Climbs from the text view to the nearest ancestor with a click listener, which is
            // where the row handles the tap.
            while (!tapped.hasOnClickListeners()) {
                tapped = (View) tapped.getParent(); // a tap on the text lands on the clickable row
            }
            tapped.performClick();
            // Every list leads to the search results for the tapped tag.
            assertEquals("ShowSearchResultActivity:" + screen[4], started(a));
        }
    }
}
