/*
 * Runs the account and "My" screens end to end under Robolectric. Each test launches activities
 * from intents, acts only through helpers that tap shown and enabled views or set text, and then
 * waits until the screen, the latest toast, the shared preferences or the stub Store show the
 * reply. Tests share the Store singleton, the app's preferences, ShadowToast's latest toast and
 * BackendServer's routes. A test swaps a route with route or failing and puts it back with
 * restoreRoutes before it retries. Some tests sleep 1.1 s before repeating a GET so that the 1 s
 * reply cache has expired.
 */
package com.renrelin.discount;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.activity.*;
import com.renrelin.discount.utils.MyHttpUtils;
import com.renrelin.discount.utils.SharedPreferencesUtil;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.utils.UserUtil;
import com.renrelin.discount.view.ScrollerNumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import stubserver.ApiException;
import stubserver.BackendServer;
import stubserver.Store;

/** The account and "My" jobs (issue 6), each run from its screen against the backend replacement. */
public class UserJobsTest extends AppTestBase {

    /**
     * Builds a plain intent on the application context and hands it to the inherited two-argument
     * start, which does the launch.
     */
    static <T extends Activity> T start(Class<T> type) { return start(type, new Intent(TApplication.mApp, type)); }


    /** Starts the activity the given one asked for last, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity consumes the queued intent, so a second follow for the same start
        // gets null. The class check below makes a wrong target screen fail here, not later with a
        // ClassCastException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /**
     * Runs only the main-looper tasks that are due now; delayed tasks stay queued.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** A user's tap: only on a shown, enabled view. */
    static void tap(View v) {
        // performClick runs the listener whatever state the view is in, so this assertion is what
        // stops a hidden or disabled button from being "tapped".
        assertTrue("view can be tapped", v.isShown() && v.isEnabled());
        v.performClick();
        // Idling after the click lets tasks the listener posted run before the caller checks the
        // screen.
        idle();
    }

    static void tap(Activity a, int id) { tap(a.findViewById(id)); }

    /**
     * setText sends no key events, but TextWatchers still fire, and the tests rely on that when
     * typing a code stops a countdown.
     */
    static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** The texts of the views, joined by spaces. */
    static String text(Activity a, int... ids) {
        String all = "";
        // The separator depends on whether the joined text is still empty, so texts "a", "b" give
        // "a b", a leading "" followed by "x" gives "x", and "x" followed by "" gives "x ".
        for (int id : ids) all += (all.isEmpty() ? "" : " ") + text(a, id);
        return all;
    }

    static int headWidth(Activity a) {
        // Casts the head image's drawable to BitmapDrawable, so any other drawable type throws.
        // Its width tells which head is shown: the tests expect 32 for the stored one and 150
        // after a crop.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_head_show)).getDrawable()).getBitmap().getWidth();
    }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    static void waitForToast(String text) throws Exception { waitFor("toast " + text, () -> text.equals(toast())); }

    static void waitForFinish(Activity a) throws Exception { waitFor(a.getClass().getSimpleName() + " closing", a::isFinishing); }

    static String code(final String phone) throws Exception {
        // Waits until the Store has a code for this phone, then reads it again, so the most recent
        // code is returned.
        waitFor("code for " + phone, () -> Store.get().lastCode(phone) != null);
        return Store.get().lastCode(phone);
    }

    /** The get-code button is back for the user: shown, enabled and clickable. */
    static void assertCanAskForCode(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("get-code button back", v.isShown() && v.isEnabled() && v.isClickable());
    }

    /**
     * Clears the per-phone property stubserver.sms.<phone>; the tests call it before asking for a
     * code for that phone.
     */
    static void sms(String phone) { System.clearProperty("stubserver.sms." + phone); }

    /**
     * A missing key reads as "", so the tests can check several cleared keys by concatenating
     * them.
     */
    static String pref(String key) { return SharedPreferencesUtil.getStringData(TApplication.mApp, key, ""); }

    /** Logs in on the login screen. */
    static LoginActivity login(String phone, String password) throws Exception {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.et_input_phonenum, phone);
        type(a, R.id.et_input_password, password);
        tap(a, R.id.iv_login);
        waitForFinish(a);
        return a;
    }

    static MainActivity myTab() {
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.imgMy);
        return main;
    }

    /** The list's own adapter (without header views). */
    static Adapter adapter(View list) {
        // PullToRefreshBase wraps the real ListView or GridView. Unwrapping it, and then
        // unwrapping any HeaderViewListAdapter, gives counts and positions without header or
        // footer rows.
        AbsListView lv = (AbsListView) (list instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) list).getRefreshableView() : list);
        Adapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Inflates a fresh row with no recycled view, so it shows the adapter's current data at that
     * position, not what is on screen. The parent passed in is the pull-to-refresh wrapper.
     */
    static View row(View list, int position) { return adapter(list).getView(position, null, (ViewGroup) list); }

    static void waitForRows(final View list, final int n) throws Exception {
        // The adapter is looked up on every check because it may be null until the first reply
        // arrives, and the count must equal n exactly.
        waitFor(n + " rows", () -> adapter(list) != null && adapter(list).getCount() == n);
    }

    /** The user's pull for more (the lists pull from the end): scroll to the last row, drag up, release. */
    static void pull(View list) {
        AbsListView lv = (AbsListView) ((PullToRefreshBase<?>) list).getRefreshableView();
        // ListView counts include footers, so they are subtracted to reach the last data row. For
        // example, 10 rows plus one footer give getCount 11 and selection 9. A GridView has no
        // footers, so it uses getCount() - 1.
        scroll(list, lv.getCount() - 1 - (lv instanceof ListView ? ((ListView) lv).getFooterViewsCount() : 0));
        long t = SystemClock.uptimeMillis();
        // The drag starts 20 px above the bottom edge and moves up in 20 px steps to 600 px, which
        // is 31 move events, before releasing. All events carry the one time stamp t.
        int y = list.getHeight() - 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int dy = 0; dy <= 600; dy += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y - dy, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y - 600, 0));
        idle();
    }

    static void scroll(View list, int position) {
        ((AbsListView) ((PullToRefreshBase<?>) list).getRefreshableView()).setSelection(position);
        // idleFor advances the looper clock by 100 ms, so tasks the selection posted with a delay
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Reads the resource id the drawable was created from through its Robolectric shadow, so tests
     * compare icons by resource, not by pixels.
     */
    static int imageRes(View image) { return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId(); }

    /** A GET through the app's own HTTP client and cookie store; the reply body. */
    static String get(String url) throws Exception {
        // A one-element array lets the anonymous callback write a result that the enclosing method
        // can read.
        final String[] body = new String[1];
        new MyHttpUtils().getDataFromServer(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
            public void onSuccess(ResponseInfo<String> info) { body[0] = info.result; }

            // "" + msg turns a null message into the text "null", so the wait below still ends on
            // a failure.
            public void onFailure(HttpException e, String msg) { body[0] = "" + msg; }
        });
        waitFor(url, () -> body[0] != null);
        return body[0];
    }

    static String field(String table, String key, String value, String field) {
        String row = Store.get().row(table, key, value);
        // Store.row returns a JSON object's text or null; null passes through, so a missing row
        // gives null for any field.
        return row == null ? null : JSON.parseObject(row).getString(field);
    }

    @Test
    public void myTabShowsLoginEntryOrProfile() throws Exception {
        final MainActivity out = myTab();
        // Waits until the login entry has a click listener, then checks that the logged-in panel
        // is gone.
        waitFor("login entry", () -> out.findViewById(R.id.iv_click_login).hasOnClickListeners());
        assertEquals(View.GONE, out.findViewById(R.id.ll_loginuserinfo).getVisibility());
        tap(out, R.id.iv_click_login);
        follow(out, LoginActivity.class);

        login("13800000002", "123456");
        final MainActivity in = myTab();
        // A fans count of 3 shows the user-detail reply has been applied, and only then are the
        // other fields read.
        waitFor("counts", () -> "3".equals(text(in, R.id.tv_myfans_num)));
        assertFalse(in.findViewById(R.id.iv_click_login).isShown());
        // The expected string is the nine texts in the order of the ids, joined by single spaces
        // as text(Activity, int...) does.
        assertEquals("爱购物的小鹿 买买买，也要买得值 被赞5次 积分39 等级1 4个优惠券 3 3 2", text(in, R.id.tv_my_nickname, R.id.tv_my_sign,
                R.id.tv_my_belike, R.id.tv_my_score, R.id.tv_my_level, R.id.tv_coupon, R.id.tv_mytopic_num, R.id.tv_mylike_num, R.id.tv_myfocus_num));
        assertEquals(32, headWidth(in));
        // tip reads each view's private boolean field by reflection; both badges must be set.
        assertTrue(tip(in, R.id.iv_new_fans) && tip(in, R.id.iv_new_message));
        tap(in, R.id.rl_my_like); // 10002 liked three topics and an event: the count is the cells the list shows
        View liked = follow(in, MyCenterLikeActivity.class).findViewById(R.id.gv_my_like);
        waitForRows(liked, 4); // an odd count gets a hidden cell
        int shown = 0;
        for (int i = 0; i < 4; i++) if (row(liked, i).findViewById(R.id.ll_recomment).getVisibility() == View.VISIBLE) shown++;
        assertEquals(text(in, R.id.tv_mylike_num), "" + shown);
    }

    @Test
    public void phoneLoginSavesUserOrShowsServerMessage() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.et_input_phonenum, "13800000003");
        type(a, R.id.et_input_password, "654321");
        tap(a, R.id.iv_login);
        // A rejected password keeps the login screen open and stores no uid.
        waitForToast("密码错误");
        assertFalse(a.isFinishing());
        assertEquals("", UserUtil.getUUid(a));
        // The expected value checks that the login went out as an https POST.
        assertEquals("https POST /passport/phoneLogin", sent("passport/phoneLogin"));

        type(a, R.id.et_input_password, "123456");
        tap(a, R.id.iv_login);
        waitForFinish(a);
        assertEquals("登录成功", toast());
        // Joins the three saved preferences with spaces to compare them in one assertion.
        assertEquals("10003 折扣达人阿杰 只晒真折扣", pref("my_uid") + " " + pref("nickname") + " " + pref("sign"));
        assertEquals("男", pref("sex"));
        assertEquals(32, UserUtil.getUserHeadshow(a).getWidth());
    }

    @Test
    public void thirdPartyLoginSignsInThroughPlatform() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        // This route now throws an ApiException, whose message is expected as a toast;
        // restoreRoutes below puts the normal handler back before the retry.
        BackendServer.route("passport/qqLogin", req -> { throw new ApiException("100009", "授权信息不完整"); });
        tap(a, R.id.ll_login_qq);
        waitForToast("授权信息不完整");
        assertFalse(a.isFinishing());
        restoreRoutes();
        Thread.sleep(1100); // the user's time: GET replies are cached for 1 s
        tap(a, R.id.ll_login_qq);
        waitForFinish(a);
        assertEquals(333, shadowOf(a).getResultCode());
        String uid = pref("my_uid");
        assertEquals("qq", field("users", "uid", uid, "logintype"));
        assertEquals("qq用户", pref("nickname"));
        // This reads the bind detail through the app's own HTTP client, so it only sees the new
        // account if the login's session cookie is in that client's store.
        assertTrue(get("https://api.tripdeals.example/passport/getBindDetail").contains("\"qq\":\"qq用户\""));
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        MyCenterRegisterActivity a = start(MyCenterRegisterActivity.class);
        type(a, R.id.et_register_phone, "1390000");
        // A seven-digit number leaves the button unclickable. The direct performClick below skips
        // tap's assertion to check that the validation toast still appears.
        assertFalse(a.findViewById(R.id.iv_get_confirm).isClickable());
        a.findViewById(R.id.iv_get_confirm).performClick();
        assertEquals("请输入有效的手机号！", toast());

        type(a, R.id.et_register_phone, "13800000002");
        tap(a, R.id.iv_get_confirm);
        waitForToast("该手机号已注册");
        assertCanAskForCode(a, R.id.iv_get_confirm);
        String phone = "13900000011";
        sms(phone);
        type(a, R.id.et_register_phone, phone);
        // The code request is made to fail, and the get-code button must be usable again after the
        // network-error toast.
        failing("passport/getPhoneRegVcode");
        tap(a, R.id.iv_get_confirm);
        waitForToast("网络异常，请检查网络！");
        assertCanAskForCode(a, R.id.iv_get_confirm);
        restoreRoutes();
        tap(a, R.id.iv_get_confirm);
        waitFor("countdown", () -> text(a, R.id.tv_get_confirm).startsWith("剩余"));
        assertTrue(a.findViewById(R.id.iv_register).isClickable());
        tap(a, R.id.iv_register); // nothing typed yet: nothing is sent, the countdown stops
        assertCanAskForCode(a, R.id.iv_get_confirm);
        sms(phone);
        Thread.sleep(1100); // the user's time: GET replies are cached for 1 s
        tap(a, R.id.iv_get_confirm);
        String code = code(phone);
        waitFor("countdown", () -> text(a, R.id.tv_get_confirm).startsWith("剩余"));
        // Typing the code stops the countdown, so the get-code button is back as soon as the text
        // is set.
        type(a, R.id.et_sms_confirm, code);
        assertCanAskForCode(a, R.id.iv_get_confirm);
        type(a, R.id.et_registe_password, "abc123");
        tap(a, R.id.iv_register);
        waitForFinish(a);
        assertEquals("注册成功！", toast());
        // The stored row holds the password exactly as typed.
        assertEquals("abc123", field("users", "phone", phone, "password"));
        assertEquals("https POST /passport/phoneReg", sent("passport/phoneReg"));
        follow(a, LoginActivity.class);
    }

    @Test
    public void forgottenPasswordInTwoSteps() throws Exception {
        String phone = "13800000004";
        sms(phone);
        MyForgetActivityone one = start(MyForgetActivityone.class);
        type(one, R.id.et_forget_phone, phone);
        failing("passport/getResetPasswordVcode");
        tap(one, R.id.iv_getvode_forget);
        waitForToast("网络异常，请检查网络！");
        assertTrue(one.findViewById(R.id.iv_getvode_forget).isShown());
        restoreRoutes();
        type(one, R.id.et_forget_phone, "13900000099");
        tap(one, R.id.iv_getvode_forget);
        waitForToast("该手机号未注册");
        type(one, R.id.et_forget_phone, phone);
        type(one, R.id.et_forget_confirm, "1"); // typing a code stops the countdown
        tap(one, R.id.iv_getvode_forget);
        String code = code(phone);
        waitFor("countdown", () -> text(one, R.id.tv_getvode_forget).startsWith("剩余"));
        assertTrue(one.findViewById(R.id.iv_forget_next).isClickable());
        // A code with an extra leading character is wrong, and the get-code button stays shown.
        type(one, R.id.et_forget_confirm, "x" + code);
        assertTrue(one.findViewById(R.id.iv_getvode_forget).isShown());
        tap(one, R.id.iv_forget_next);
        waitForToast("验证码错误");
        // The code check goes out as a GET, unlike the POSTs checked in the other account flows.
        assertTrue(sent("passport/checkResetPasswordVcode").startsWith("https GET "));
        type(one, R.id.et_forget_confirm, code);
        tap(one, R.id.iv_forget_next);
        waitForFinish(one);

        MyForgetActivitytwo two = follow(one, MyForgetActivitytwo.class);
        assertEquals("2/2", text(two, R.id.tv_activity_title));
        type(two, R.id.et_new_password, "newpass1");
        type(two, R.id.et_new_password2, "newpass2");
        tap(two, R.id.iv_forget_next);
        // The toast is read right after the tap with no wait, so the mismatch is caught on the
        // screen without any request.
        assertEquals("两次密码不一致！", toast());
        type(two, R.id.et_new_password2, "newpass1");
        tap(two, R.id.iv_forget_next);
        waitForFinish(two);
        assertEquals("密码重置成功，请重新登录", toast());
        assertEquals("https POST /passport/resetPassword", sent("passport/resetPassword"));
        login(phone, "newpass1");
        // Logging in with the new password ends with uid 10004 saved for this phone.
        assertEquals("10004", pref("my_uid"));
    }

    @Test
    public void editProfileNicknameSignSexAndHead() throws Exception {
        login("13800000002", "123456");
        final MainActivity main = myTab();
        waitFor("user detail", () -> "3".equals(text(main, R.id.tv_myfans_num)));
        tap(main, R.id.iv_mycenter_edit);
        // peek leaves the intent queued for follow, and the copy is kept to hand a result back to
        // the My tab at the end of the test.
        final Intent editIntent = shadowOf(main).peekNextStartedActivity();
        final MyEditinfoActivity edit = follow(main, MyEditinfoActivity.class);
        assertEquals("爱购物的小鹿 买买买，也要买得值 女", text(edit, R.id.et_user_nickname, R.id.et_user_sign, R.id.tv_user_sex));

        tap(edit, R.id.rl_user_sex);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ScrollerNumberPicker) popup.getContentView().findViewById(R.id.sex)).setDefault(1);
        tap(popup.getContentView().findViewById(R.id.done));
        waitFor("sex shown", () -> "男".equals(text(edit, R.id.tv_user_sex)));
        assertEquals("修改成功！", toast());
        assertEquals("1", field("users", "uid", "10002", "sex"));

        tap(edit, R.id.rl_head_show);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        Intent shot = shadowOf(edit).getNextStartedActivity();
        // A cancelled camera result must not start a crop.
        shadowOf(edit).receiveResult(shot, Activity.RESULT_CANCELED, null);
        assertNull("no crop of a photo never taken", shadowOf(edit).getNextStartedActivity());
        tap(edit, R.id.rl_head_show);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A gallery result with a content URI makes the screen start a crop intent; the crop's
        // result carries the bitmap in the "data" extra.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The 150x150 size tells the new head apart from the 32-pixel one the account had before.
        Bitmap head = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
        waitFor("avatar uploaded", () -> field("users", "uid", "10002", "avatar").contains("/img/upload-"));
        waitFor("head saved", () -> UserUtil.getUserHeadshow(edit) != null && UserUtil.getUserHeadshow(edit).getWidth() == 150);

        type(edit, R.id.et_user_nickname, "小鹿改名了");
        // An empty signature is refused on the screen, and the toast is checked without waiting.
        type(edit, R.id.et_user_sign, "");
        tap(edit, R.id.tv_edit_finish);
        assertEquals("签名不能为空", toast());
        type(edit, R.id.et_user_sign, "新的签名");
        tap(edit, R.id.tv_edit_finish);
        waitForFinish(edit);
        assertEquals("小鹿改名了 新的签名", field("users", "uid", "10002", "nickname") + " " + field("users", "uid", "10002", "signature"));
        // The My tab gets RESULT_CANCELED and is still expected to show the new name, signature
        // and head.
        shadowOf(main).receiveResult(editIntent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("小鹿改名了 新的签名", text(main, R.id.tv_my_nickname, R.id.tv_my_sign));
        assertEquals(150, headWidth(main));
    }

    @Test
    public void accountBindingPhoneAndPlatforms() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Signs in through a third-party platform row, and this account has no phone, so the phone
        // field starts empty.
        tap(login, R.id.ll_login_weixin);
        waitForFinish(login);
        final MyEditinfoActivity edit = start(MyEditinfoActivity.class);
        waitFor("bind detail", () -> "weixin用户".equals(text(edit, R.id.tv_user_weixin)));
        assertEquals("", text(edit, R.id.tv_user_phone));
        tap(edit, R.id.rl_user_sex); // started without the profile: no sex picker, and no crash

        String phone = "13900000022";
        sms(phone);
        tap(edit, R.id.iv_my_changenum);
        // Keeps the bind intent so that the bind screen's result can be handed to the edit screen
        // by hand.
        final Intent bindIntent = shadowOf(edit).peekNextStartedActivity();
        MyPhoneBindActivity bind = follow(edit, MyPhoneBindActivity.class);
        type(bind, R.id.et_register_phone, "13800000002");
        tap(bind, R.id.iv_get_confirm);
        waitForToast("该手机号已绑定其他账号");
        type(bind, R.id.et_register_phone, phone);
        failing("passport/getBindPhoneVcode");
        tap(bind, R.id.iv_get_confirm);
        waitForToast("网络异常，请检查网络！");
        assertCanAskForCode(bind, R.id.iv_get_confirm);
        restoreRoutes();
        tap(bind, R.id.iv_get_confirm);
        String code = code(phone);
        waitFor("countdown", () -> text(bind, R.id.tv_get_confirm).startsWith("剩余"));
        assertTrue(bind.findViewById(R.id.iv_register).isClickable());
        type(bind, R.id.et_sms_confirm, code);
        assertCanAskForCode(bind, R.id.iv_get_confirm);
        Thread.sleep(1100); // the user's time: GET replies are cached for 1 s
        tap(bind, R.id.iv_register);
        waitForFinish(bind);
        // The result is not delivered to the edit screen by itself; the next line passes it on so
        // the new phone is shown.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        shadowOf(edit).receiveResult(bindIntent, Activity.RESULT_OK, null);
        waitFor("phone shown", () -> phone.equals(text(edit, R.id.tv_user_phone)));

        // Each pair is a platform's toggle button and its name label. The first tap binds the
        // platform and shows its user name, and the second tap unbinds it and clears the label.
        int[][] rows = {{R.id.iv_my_qq, R.id.tv_user_qq}, {R.id.iv_my_sina, R.id.tv_user_sina}};
        String[] names = {"qq用户", "sina用户"};
        for (int i = 0; i < rows.length; i++) {
            final int[] row = rows[i];
            final String name = names[i];
            Thread.sleep(1100); // the user's time: GET replies are cached for 1 s
            tap(edit, row[0]);
            waitFor(name + " bound", () -> name.equals(text(edit, row[1])));
            // The same 1.1 s wait comes before the unbinding tap, so the reload after it does not
            // get the cached bound state.
            Thread.sleep(1100);
            tap(edit, row[0]);
            waitFor(name + " unbound", () -> "".equals(text(edit, row[1])));
        }
    }

    @Test
    public void settingsCacheAndLogout() throws Exception {
        login("13800000003", "123456");
        File cache = new File(TConstants.IMAGE_CACHE_PATH, "a.png");
        cache.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cache);
        // 3 * 1024 * 1024 / 2 = 1,572,864 bytes, which is 1.5 MiB and is shown as "1.50M", so the
        // size is in 1024-based megabytes with two decimals.
        out.write(new byte[3 * 1024 * 1024 / 2]);
        out.close();
        MySetupActivity a = start(MySetupActivity.class);
        assertEquals("1.50M", text(a, R.id.tv_cache));
        tap(a, R.id.rl_setup_cache);
        assertEquals("清除成功 0.00M", toast() + " " + text(a, R.id.tv_cache));
        assertFalse(cache.exists());

        tap(a, R.id.rl_setup_exitlogin);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForFinish(a);
        // All five cleared preferences read as "", so their concatenation must be empty.
        assertEquals("", pref("my_uid") + pref("nickname") + pref("sign") + pref("sex") + pref("facepath"));
        assertNull(UserUtil.getUserHeadshow(a));
        // With the session gone, the bind-detail reply carries the code 100001.
        assertTrue(get("https://api.tripdeals.example/passport/getBindDetail").contains("\"100001\""));
        MySetupActivity loggedOut = start(MySetupActivity.class);
        // When no one is logged in, the settings screen hides the exit row.
        assertFalse(loggedOut.findViewById(R.id.rl_setup_exitlogin).isShown());
    }

    @Test
    public void webPagesFromSettings() throws Exception {
        MySetupActivity setup = start(MySetupActivity.class);
        int[] rows = {R.id.rl_setup_secret, R.id.rl_setup_score, R.id.rl_setup_standard};
        int[] views = {R.id.wv_agreement, R.id.wv_score, R.id.wv_standard};
        for (int i = 0; i < rows.length; i++) {
            tap(setup, rows[i]);
            // Each row opens a different page, so the class is read from the queued intent before
            // follow consumes it.
            Activity page = follow(setup, (Class<? extends Activity>) Class.forName(
                    shadowOf(setup).peekNextStartedActivity().getComponent().getClassName()));
            String url = shadowOf((WebView) page.findViewById(views[i])).getLastLoadedUrl();
            // Fetches the URL the WebView last loaded and expects an h1 that equals the page's
            // title text.
            assertTrue(url, get(url).contains("<h1>" + text(page, R.id.tv_activity_title) + "</h1>"));
        }
    }

    @Test
    public void aboutShowsVersionName() throws Exception {
        MySetupActivity setup = start(MySetupActivity.class);
        tap(setup, R.id.rl_setup_aboutus);
        Activity about = follow(setup, MySetAboutActivity.class);
        assertEquals("版本号：2.0.0", text(about, R.id.tv_version));
    }

    @Test
    public void feedbackCheckedSentStored() throws Exception {
        MySetSuggestActivity a = start(MySetSuggestActivity.class);
        tap(a, R.id.tv_suggest_send);
        // The checks run in order: empty content, then an email without a dotted domain, and only
        // then is the feedback sent.
        assertEquals("输入建议不能为空！", toast());
        type(a, R.id.et_setup_suggest, "希望增加收藏功能");
        type(a, R.id.et_setup_email, "me@mail");
        tap(a, R.id.tv_suggest_send);
        assertEquals("输入邮箱格式不正确！", toast());
        type(a, R.id.et_setup_email, "me@mail.com");
        tap(a, R.id.tv_suggest_send);
        waitForFinish(a);
        // The new suggestion's id is looked up in the store by email, and the success toast must
        // carry that id.
        String id = JSON.parseObject(Store.get().row("suggestions", "email", "me@mail.com")).getString("id");
        assertEquals("发送成功，反馈编号" + id, toast());
        assertEquals("希望增加收藏功能", field("suggestions", "id", id, "content"));
    }

    @Test
    public void messageCentreTabsPagingAndSwipeDelete() throws Exception {
        loginAs("13800000002");
        // This user already has two comment messages, so with 11 more the first page shows 10 and
        // one pull shows all 13.
        for (int i = 1; i <= 11; i++) Store.get().addMessage("10002", "10004", "comment", "留言" + i, "topic", "4", "");
        MyCenterMesageActivity a = start(MyCenterMesageActivity.class);
        View comments = a.findViewById(R.id.lv_moremsg_comment);
        waitForRows(comments, 10);
        pull(comments);
        waitForRows(comments, 13);
        View first = row(comments, 0);
        // Newest first: row 0 holds the 11th added message, with the image placeholder text.
        assertTrue(texts(first).toString(), texts(first).containsAll(Arrays.asList("[图片]", "留言11")));
        assertTrue(((TextView) first.findViewById(R.id.tv_msg_user)).getText().toString().startsWith("周末去逛街"));
        first.findViewById(R.id.rlyt_look).performClick();
        assertEquals("4", shadowOf(a).getNextStartedActivity().getStringExtra("topticuid"));
        adapter(comments).getView(2, first, (ViewGroup) comments); // the row view recycled for 留言9 while scrolling
        // The delete menu is on the view last bound to the third message added, so the store must
        // lose that message and keep the one the view first showed.
        first.findViewById(R.id.ll_menu).performClick();
        waitForRows(comments, 12);
        assertEquals(0, Store.get().count("messages", "content", "留言9"));
        assertEquals(1, Store.get().count("messages", "content", "留言11"));

        Store.get().insert("system_messages", "{\"id\":\"9010\",\"to_uid\":\"10002\",\"content\":\"系统维护通知\",\"is_read\":\"0\"}"); // no time
        tap(a, R.id.tv_my_message);
        View system = a.findViewById(R.id.lv_moremsg_system);
        // Two system messages already exist, so adding one makes 3 rows.
        waitForRows(system, 3);
        assertTrue(texts(row(system, 1)).contains("欢迎加入，爱购物的小鹿！快去发布你的第一篇晒单吧。"));
        View notice = row(system, 2);
        // The added notice has no time, so its time view is hidden.
        assertEquals(View.GONE, notice.findViewById(R.id.tv_msg_time).getVisibility());
        adapter(system).getView(1, notice, (ViewGroup) system); // recycled for the welcome message
        // Binding the same view to a message with a time must show the time view again.
        assertTrue(texts(notice).contains("2015-07-12 20:15"));
        // This view is now bound to position 1, so its delete removes system message 9001.
        notice.findViewById(R.id.ll_menu).performClick();
        waitForRows(system, 2);
        assertEquals(0, Store.get().count("system_messages", "id", "9001"));
        row(system, 0).findViewById(R.id.ll_menu).performClick();
        waitForRows(system, 1);
        // After two deletes, the store holds one system message for this user.
        assertEquals(1, Store.get().count("system_messages", "to_uid", "10002"));
    }

    @Test
    public void messageListEmptiesWhenReloadedAfterLogout() throws Exception {
        loginAs("13800000002");
        // Keeps the controller so the screen can be paused and resumed around the logout, the way
        // returning from settings would.
        ActivityController<MyCenterMesageActivity> centre = Robolectric.buildActivity(MyCenterMesageActivity.class,
                new Intent(TApplication.mApp, MyCenterMesageActivity.class)).setup();
        View comments = centre.get().findViewById(R.id.lv_moremsg_comment);
        waitForRows(comments, 2);
        centre.pause(); // the user logs out in the settings and comes back
        MySetupActivity setup = start(MySetupActivity.class);
        tap(setup, R.id.rl_setup_exitlogin);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForFinish(setup);
        Thread.sleep(1100); // the user's time: GET replies are cached for 1 s
        centre.resume();
        waitForToast("请先登录");
        ListView l = (ListView) ((PullToRefreshBase<?>) comments).getRefreshableView();
        assertEquals(0, adapter(comments).getCount());
        // Compares the ListView's own count with its adapter's count, so the view must have been
        // told about the emptied data.
        assertEquals("rows the list view knows of", l.getAdapter().getCount(), l.getCount());
    }

    @Test
    public void likedTopicsGridWithPaging() throws Exception {
        loginAs("13800000002");
        // Nine topic likes are added for this user; the first page shows 10 cells and one pull
        // shows 12.
        for (String t : new String[]{"1", "4", "5", "6", "7", "8", "10", "11", "12"}) {
            Store.get().insert("likes", "{\"uid\":\"10002\",\"topic_id\":\"" + t + "\",\"type\":\"topic\"}");
        }
        MyCenterLikeActivity a = start(MyCenterLikeActivity.class);
        View grid = a.findViewById(R.id.gv_my_like);
        waitForRows(grid, 10);
        pull(grid);
        waitForRows(grid, 12);
        row(grid, 0).findViewById(R.id.iv_topic_recommend).performClick();
        // The first cell opens topic 12, the last id inserted above.
        assertEquals("12", follow(a, TopicDetailActivity.class).getIntent().getStringExtra("topticuid"));
    }

    @Test
    public void whoLikedWithFollowButtons() throws Exception {
        loginAs("13800000003");
        // The screen reads what was liked from the like_type and like_id extras.
        Intent intent = new Intent(TApplication.mApp, MyMoreLikeActivity.class).putExtra("like_type", "topic").putExtra("like_id", "3");
        MyMoreLikeActivity a = start(MyMoreLikeActivity.class, intent);
        View list = a.findViewById(R.id.lv_bottom_like);
        waitForRows(list, 4);
        final View row = row(list, 1);
        assertEquals("[周末去逛街, 2个show, 1个赞]", texts(row).toString());
        // The gray outline icon marks a user who is already followed, as row 3's user is.
        assertEquals(R.drawable.focus_line_gray, imageRes(row(list, 3).findViewById(R.id.ib_focus)));
        row.findViewById(R.id.ib_focus).performClick();
        waitFor("followed", () -> imageRes(row.findViewById(R.id.ib_focus)) == R.drawable.focus_line_gray);
        // After the tap, the store records that 10003 follows 10004.
        assertEquals("1", Store.get().isFollow("10003", "10004"));
    }

    @Test
    public void userCentreTabsFollowAndShare() throws Exception {
        loginAs("13800000002");
        for (int i = 20; i < 29; i++) {
            // i - 19 runs from 1 to 9, one digit after the fixed "0", so every time string has a
            // two-digit day.
            Store.get().insert("topics", "{\"id\":\"" + i + "\",\"uid\":\"10002\",\"content\":\"晒单" + i + "\",\"time\":\"2015-11-0" + (i - 19) + " 10:00\"}");
        }
        Intent intent = new Intent(TApplication.mApp, UserCenterActivity.class).putExtra("user_uid", "10002").putExtra("usercenter", 0);
        final UserCenterActivity a = start(UserCenterActivity.class, intent);
        View list = a.findViewById(R.id.lv_user_topic);
        waitForText(a, "爱购物的小鹿");
        // The topic count of 12 is the nine added topics plus this user's existing ones.
        waitFor("the three counts", () -> texts(a.findViewById(R.id.radiogroup)).containsAll(Arrays.asList("(12)", "(2)", "(3)")));
        // On one's own centre the header's follow button is hidden.
        assertFalse(a.findViewById(R.id.user_focus).isShown());
        waitForRows(list, 10);
        pull(list);
        waitForRows(list, 12);

        scroll(list, 0);
        tap(a, R.id.ll_user_fan);
        waitForRows(list, 3);
        final View fan = row(list, 0);
        assertTrue(texts(fan).contains("数码控老王"));
        for (String state : new String[]{"1", "0"}) {
            fan.findViewById(R.id.ib_focus).performClick();
            // The two clicks set the follow and then remove it; each wait also needs the button
            // enabled again before the next click.
            waitFor("follow " + state, () -> state.equals(Store.get().isFollow("10002", "10005")) && fan.findViewById(R.id.ib_focus).isEnabled());
        }
        assertTrue(sent("follow/add").startsWith("https ") && sent("follow/remove").startsWith("https ")); // with the session cookie

        tap(a, R.id.iv_mycenter_share);
        // Picks a share target in the share dialog; the success toast is checked right after.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_to_weinxin));
        assertEquals("分享成功", toast());

        fan.findViewById(R.id.iv_head_show).performClick();
        final UserCenterActivity other = follow(a, UserCenterActivity.class);
        waitForText(other, "数码控老王");
        // On another user's centre the header's follow button is shown, and the test waits until
        // it is enabled.
        waitFor("the header's follow button", () -> other.findViewById(R.id.user_focus).isShown() && other.findViewById(R.id.user_focus).isEnabled());
        tap(other, R.id.user_focus);
        waitFor("followed from the header", () -> "1".equals(Store.get().isFollow("10002", "10005")));
    }

    static void clickText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; the
        // first match is tapped, and none found throws IndexOutOfBoundsException.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
    }

    static boolean tip(Activity a, int id) throws Exception {
        // getDeclaredField looks only at the view's own runtime class, not its superclasses, so
        // the id must point to a view whose class declares tip.
        java.lang.reflect.Field f = a.findViewById(id).getClass().getDeclaredField("tip");
        f.setAccessible(true);
        return f.getBoolean(a.findViewById(id));
    }
}
