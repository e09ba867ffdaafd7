/*
 * Robolectric tests that drive the camera tab end to end. The Media provider supplies photo files,
 * each screen is started by hand from the intent the previous screen recorded, and results are
 * handed back with receiveResult. Backend calls go through the app's HTTP client to the stubserver
 * backend, and its Store is then read for the published topic and the uploaded image bytes. Every
 * screen started here is kept in SCREENS so that it can be torn down after each test.
 */
package com.renrelin.discount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.activity.CameraPublicActivity;
import com.renrelin.discount.activity.CropActivity;
import com.renrelin.discount.activity.LoginActivity;
import com.renrelin.discount.activity.MainActivity;
import com.renrelin.discount.activity.MyCenterDraftActivity;
import com.renrelin.discount.activity.PublicBrandActivity;
import com.renrelin.discount.activity.PublicTagActivity;
import com.renrelin.discount.activity.PublishBuyLocationActivity;
import com.renrelin.discount.activity.PublishLocationActivity;
import com.renrelin.discount.activity.PublishPriceActivity;
import com.renrelin.discount.activity.TopicDetailActivity;
import com.renrelin.discount.gallery.GalleryActivity;
import com.renrelin.discount.gallery.PublishListModel;
import com.renrelin.discount.superpubilc._photoprocess.PhotoProcessActivity;
import com.renrelin.discount.superpubilc.model.FeedItem;
import com.renrelin.discount.utils.MyHttpUtils;
import com.renrelin.discount.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubserver.Store;

/** The camera tab's jobs: pick, crop and filter, compose and publish, tags, location, brand/price/place, drafts. */
public class CameraJobsTest extends AppTestBase {

    /** A small photo file in the app's cache dir. */
    static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A 40×30 JPEG at quality 90 gives a non-empty file, so the upload checks compare real
        // bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** The host's media store: image rows with their file path (DATA). */
    public static class Media extends ContentProvider {
        /**
         * The list index is the row id. A null entry is a deleted row: later rows keep their ids,
         * and the deleted row drops out of queries.
         */
        final List<String> rows = new ArrayList<String>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Projection, selection and order are ignored. The collection URI returns every live row,
         * and any other URI returns the row whose index equals its last segment. Rows come newest
         * first: with rows [a, b], the collection gives b then a, and ".../1" gives only b.
         */
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (rows.get(i) != null && (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        || uri.getLastPathSegment().equals("" + i))) c.addRow(new Object[]{rows.get(i)});
            }
            return c;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // The first insert returns ".../0", the second ".../1", and so on.
            rows.add(values.getAsString(MediaStore.Images.Media.DATA));
            return Uri.withAppendedPath(uri, "" + (rows.size() - 1));
        }

        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            // The stored path is replaced by the new DATA, or by null when the values have none.
            // One row is always reported.
            rows.set(Integer.parseInt(uri.getLastPathSegment()), values.getAsString(MediaStore.Images.Media.DATA));
            return 1;
        }

        public int delete(Uri uri, String sel, String[] args) {
            // Deleting is an update with empty values, which stores null and hides the row while
            // keeping every id stable.
            return update(uri, new ContentValues(), sel, args);
        }

        public String getType(Uri uri) {
            return null;
        }
    }

    /** Sets up the media store holding these photo files. */
    static ContentResolver media(String... paths) {
        // Registering under MediaStore.AUTHORITY routes the app's image queries to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String p : paths) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, p);
            // Paths go in as rows 0, 1, 2…, so the last path given is the first one a query
            // returns.
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        return resolver;
    }

    /**
     * The list is static, so it outlives each test instance until closeScreens empties it.
     */
    static final List<ActivityController<?>> SCREENS = new ArrayList<ActivityController<?>>();

    /**
     * This hides AppTestBase.start with the same signature, so the screens the helpers here open
     * are also recorded for teardown.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(screen);
        return screen.get();
    }

    /** The process ends with the test: its screens go, and with them their EventBus and shared-list state. */
    @After
    public void closeScreens() {
        // Screens are torn down newest first, each going through pause, stop and destroy.
        for (int i = SCREENS.size() - 1; i >= 0; i--) SCREENS.get(i).pause().stop().destroy();
        SCREENS.clear();
    }

    static ImageView cell(GalleryActivity gallery, int i) throws Exception {
        final RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recyclerView);
        // The grid gets its children only after the looper runs, so the wait comes before any
        // child is read.
        waitFor("gallery grid", () -> grid.getChildCount() > 0);
        // Each grid cell is a group whose first child is the image that takes the click.
        return (ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
    }

    @Test
    public void job1_pickPhotoOrTakeOne() throws Exception {
        String picked = photo("picked.jpg");
        ContentResolver resolver = media(picked);
        // The camera button opens the gallery, and next() takes the intent it sent.
        start(MainActivity.class, null).findViewById(R.id.imgCamera).performClick();
        GalleryActivity gallery = start(GalleryActivity.class, next());
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recyclerView);
        cell(gallery, 0);
        // With one photo the grid has two cells: cell 0 opens the camera (see below) and cell 1 is
        // the photo.
        assertEquals(2, grid.getAdapter().getItemCount());
        cell(gallery, 1).performClick();
        Intent crop = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The gallery hands the crop screen the picked file's path as the intent's data.
        assertEquals(picked, crop.getData().getPath());

        cell(gallery, 0).performClick();
        Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The crop screen, started with the camera action, asks the system camera itself and
        // passes an output URI in the media store.
        CropActivity cropper = start(CropActivity.class, camera);
        Intent system = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.getAction());
        Uri out = system.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes its picture and the media store knows its file
        ContentValues taken = new ContentValues();
        taken.put(MediaStore.Images.Media.DATA, photo("taken.jpg"));
        // The picture's file is recorded on the row behind the output URI, so the crop screen can
        // resolve that URI to a path.
        resolver.update(out, taken, null, null);
        shadowOf(cropper).receiveResult(system, Activity.RESULT_OK, null);
        cropper.findViewById(R.id.tv_crop_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Confirming the crop returns RESULT_OK with a written, non-empty file.
        assertTrue(new File(shadowOf(cropper).getResultIntent().getData().getPath()).length() > 0);
    }

    /** Picks cell i of the gallery the intent opens, crops it, takes it as it is (原图, after trying a
     *  GPUImage look when asked) and returns the photo file handed on. */
    static String pick(Intent galleryIntent, int i, boolean tryLook) throws Exception {
        GalleryActivity gallery = start(GalleryActivity.class, galleryIntent);
        cell(gallery, i).performClick();
        Intent cropIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        CropActivity crop = start(CropActivity.class, cropIntent);
        crop.findViewById(R.id.tv_crop_ok).performClick();
        // The crop screen's result is handed back to the gallery, which reacts by starting the
        // photo process screen.
        shadowOf(gallery).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Intent processIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(PhotoProcessActivity.class.getName(), processIntent.getComponent().getClassName());
        PhotoProcessActivity process = start(PhotoProcessActivity.class, processIntent);
        ViewGroup looks = (ViewGroup) process.findViewById(R.id.ll_filters);
        if (tryLook) {
            // The look strip lists the plain "原图" first and then thirteen named looks, in this
            // order.
            assertEquals("[原图, 第五大道, 巴黎春天, 时尚米兰, 牛津街, 日落大道, 佛罗伦萨, 涩谷, 明洞, 尖沙咀, 蒙田大道, 麦迪逊大街, 银座, 歌德大街]",
                    texts(looks).toString());
            ConfigurationInfo gl = new ConfigurationInfo();
            // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 reports
            // OpenGL ES 2.0.
            gl.reqGlEsVersion = 0x20000;
            shadowOf((ActivityManager) process.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
            try {
                // the look is built and set on GPUImage; drawing it needs EGL, which this host lacks
                looks.getChildAt(1).performClick();
                fail("drew without EGL");
            } catch (UnsatisfiedLinkError e) {
                assertTrue(Log.getStackTraceString(e).contains("PixelBuffer"));
            }
            // The tapped look is still marked selected even though drawing it threw.
            assertTrue(looks.getChildAt(1).isSelected());
            // Going back to the first entry means the file handed on carries no look.
            looks.getChildAt(0).performClick();
        }
        process.findViewById(R.id.title_right_btn).performClick();
        // The process screen's result code is passed to the gallery, which then finishes.
        shadowOf(gallery).receiveResult(processIntent, shadowOf(process).getResultCode(), null);
        assertTrue(gallery.isFinishing());
        // The photo handed on is the crop screen's output file.
        return shadowOf(crop).getResultIntent().getData().getPath();
    }

    static void clickText(View root, String text) {
        // Matches the whole text exactly and walks depth first; every match is clicked, not only
        // the first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** The data of a backend call made through the app's own HTTP client (and session). */
    static JSONObject get(String path, String... kv) throws Exception {
        final String[] out = new String[1];
        RequestParams params = new RequestParams();
        // Arguments come in name/value pairs, for example ("tag", "口红") adds tag=口红.
        for (int i = 0; i < kv.length; i += 2) params.addQueryStringParameter(kv[i], kv[i + 1]);
        new MyHttpUtils().getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop.example/" + path, params,
                new RequestCallBack<String>() {
                    public void onSuccess(ResponseInfo<String> info) {
                        // On failure the message is kept instead of a body, and either way the
                        // wait below ends.
                        out[0] = info.result;
                    }

                    public void onFailure(HttpException e, String msg) {
                        out[0] = msg;
                    }
                });
        waitFor(path, () -> out[0] != null);
        return JSON.parseObject(out[0]);
    }

    static Intent to(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Each call consumes one recorded start, so a test calls it once for every screen the app
     * opened.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void job2_cropAndFilterReachPublishScreen() throws Exception {
        media(photo("picked.jpg"));
        start(MainActivity.class, null).findViewById(R.id.imgCamera).performClick();
        // Cell 1 is the only photo, and a look is tried before it is taken as it is.
        String photo = pick(next(), 1, true);
        Intent publish = next();
        assertEquals(CameraPublicActivity.class.getName(), publish.getComponent().getClassName());
        // The publish screen gets the crop output's path in its "feed" extra.
        assertEquals(photo, ((FeedItem) publish.getSerializableExtra("feed")).getImgPath());
        CameraPublicActivity cpa = start(CameraPublicActivity.class, publish);
        // The grid holds the photo plus one more cell, which opens the gallery again when clicked
        // (as in job3).
        assertEquals(2, ((ViewGroup) cpa.findViewById(R.id.publsh_grid)).getChildCount());
    }

    /** Adds a tag through the tag screen opened from the publish screen. */
    static void tag(final CameraPublicActivity cpa, final String tag) throws Exception {
        cpa.findViewById(R.id.rl_public_tag).performClick();
        PublicTagActivity tags = start(PublicTagActivity.class, next());
        // A typed tag is added with the search button, and the tag screen's finish button returns
        // to the publish screen.
        type(tags, R.id.et_search_location, tag, R.id.iv_search);
        tags.findViewById(R.id.tv_add_finish).performClick();
        waitFor("tags shown", () -> tag.equals(((TextView) cpa.findViewById(R.id.tv_show_tag)).getText().toString().trim()));
    }

    /** Taps 发布 and waits for the topic detail it opens; returns the new topic's row on the server. */
    static JSONObject publish(CameraPublicActivity cpa, ShadowActivity.IntentForResult[] detail) throws Exception {
        cpa.findViewById(R.id.publish).performClick();
        // Starts made for other request codes are consumed and skipped; the start with request
        // code 119 is the topic detail, and it is kept in detail[0] for the caller.
        waitFor("topic detail", () -> (detail[0] = shadowOf(cpa).getNextStartedActivityForResult()) != null && detail[0].requestCode == 119);
        // The detail intent's "topticuid" extra is the id of the new topic row in the Store.
        return JSON.parseObject(Store.get().row("topics", "id", detail[0].intent.getStringExtra("topticuid")));
    }

    static byte[] uploaded(String url) {
        // Uploaded image URLs are Store.IMG_URL followed by the key of the stored bytes.
        return Store.get().image(url.replace(Store.IMG_URL, ""));
    }

    @Test
    public void job3_composeAndPublish() throws Exception {
        // Gallery cells 1, 2 and 3 are c.jpg, b.jpg and a.jpg, because the media store returns the
        // newest rows first.
        media(photo("a.jpg"), photo("b.jpg"), photo("c.jpg"));
        start(MainActivity.class, null).findViewById(R.id.imgCamera).performClick();
        pick(next(), 1, false);
        CameraPublicActivity cpa = start(CameraPublicActivity.class, next());
        ViewGroup grid = (ViewGroup) cpa.findViewById(R.id.publsh_grid);
        View publish = cpa.findViewById(R.id.publish);
        publish.performClick();
        // Publishing with no one logged in opens the login screen instead.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        String uid = loginAs("13800000002");
        publish.performClick();
        // The tag check ("at least one tag") comes before the photo check.
        assertEquals("至少一个标签", ShadowToast.getTextOfLatestToast());
        tag(cpa, "口红");
        grid.getChildAt(0).performClick();
        // Tapping a photo cell offers a dialog whose 删除 entry removes the photo, leaving only the
        // cell that adds one.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        assertEquals(1, grid.getChildCount());
        publish.performClick();
        // With the tag set, publishing now stops because there is no photo.
        assertEquals("至少一张图片", ShadowToast.getTextOfLatestToast());

        grid.getChildAt(0).performClick();
        // The first photo added is the one later uploaded as the topic's cover.
        String cover = pick(next(), 2, false);
        // MainActivity asks for the publish screen again: single-task, Android brings the open one forward
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, cpa.getPackageManager().getActivityInfo(next().getComponent(), 0).launchMode);
        grid.getChildAt(1).performClick();
        String second = pick(next(), 3, false);
        // This consumes the second request for the publish screen after the next pick.
        next();
        // Two photos and the add cell make three cells.
        assertEquals(3, grid.getChildCount());
        ((EditText) cpa.findViewById(R.id.et_camera_topic1)).setText("银座的口红");
        ((ToggleButton) cpa.findViewById(R.id.mTogBtn)).setChecked(true);
        final TextView location = (TextView) cpa.findViewById(R.id.location);
        // Switching location on waits for the fix that the test host reports as "China Shanghai".
        waitFor("location fix", () -> location.getText().toString().equals("China Shanghai"));
        ((CheckBox) cpa.findViewById(R.id.sync_weibo)).setChecked(true);
        ShadowActivity.IntentForResult[] detail = new ShadowActivity.IntentForResult[1];
        JSONObject row = publish(cpa, detail);
        String id = row.getString("id");
        // Checking the Weibo box adds a share toast to the publish toast.
        assertTrue(ShadowToast.showedToast("发布成功!") && ShadowToast.showedToast("分享成功"));
        assertEquals(uid, row.getString("uid"));
        assertEquals("银座的口红", row.getString("content"));
        assertEquals("[\"口红\"]", row.getString("tags"));
        assertEquals("China Shanghai", row.getString("location"));
        // Only the second photo is in images, because the first went to cover.
        assertEquals(1, row.getJSONArray("images").size());
        assertArrayEquals(Files.readAllBytes(Paths.get(cover)), uploaded(row.getString("cover")));
        // The stored bytes match the files exactly, so the photos are uploaded as they are.
        assertArrayEquals(Files.readAllBytes(Paths.get(second)), uploaded(row.getJSONArray("images").getString(0)));
        // it shows in the feeds, the user centre and topic detail
        assertEquals(id, get("show/getNewTopics").getJSONArray("data").getJSONObject(0).getString("id"));
        assertEquals(id, get("show/getNewTopics", "tag", "口红").getJSONArray("data").getJSONObject(0).getString("id"));
        assertEquals(id, get("ucenter/getUserTopics", "uid", uid).getJSONArray("data").getJSONObject(0).getString("id"));
        waitForText(start(TopicDetailActivity.class, detail[0].intent), "银座的口红");
        // the detail closing closes the publish screen
        shadowOf(cpa).receiveResult(detail[0].intent, Activity.RESULT_CANCELED, null);
        assertTrue(cpa.isFinishing());
    }

    static void type(Activity screen, int field, String text, int button) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
    }

    @Test
    public void job4_chooseTags() throws Exception {
        // An empty "tag" extra means the screen starts with no chosen tags.
        final PublicTagActivity screen = start(PublicTagActivity.class, to(PublicTagActivity.class).putExtra("tag", ""));
        final ListView hot = (ListView) screen.findViewById(R.id.lv_tag);
        JSONArray served = get("topic/getHotTags").getJSONArray("data");
        waitFor("hot tags", () -> hot.getAdapter() != null && hot.getChildCount() > 0);
        assertEquals(served.size(), hot.getAdapter().getCount());
        assertEquals(served.getString(0), texts(hot).get(0));
        // Tapping a hot tag adds it as the first chip.
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        // Nine characters are refused, because the limit is eight.
        type(screen, R.id.et_search_location, "一二三四五六七八九", R.id.iv_search);
        assertEquals("最多输入8个字!", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_search_location, "一二三四五六七八", R.id.iv_search);
        // The same eight characters typed a second time count as a duplicate.
        type(screen, R.id.et_search_location, "一二三四五六七八", R.id.iv_search);
        assertEquals("该标签已添加", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_search_location, "SK-II", R.id.iv_search);
        // A fourth tag is refused, because three is the cap.
        type(screen, R.id.et_search_location, "more", R.id.iv_search);
        assertEquals("添加的标签不能大于3个", ShadowToast.getTextOfLatestToast());
        ViewGroup chips = (ViewGroup) screen.findViewById(R.id.gv_selecttag);
        assertEquals("已添加的标签 3/3", ((TextView) screen.findViewById(R.id.tv_add_tag)).getText().toString());
        assertEquals(Arrays.asList(served.getString(0), "一二三四五六七八", "SK-II"), texts(chips));
        // Tapping a chip removes it, here the eight-character tag, leaving 2/3.
        chips.getChildAt(1).performClick();
        assertEquals("已添加的标签 2/3", ((TextView) screen.findViewById(R.id.tv_add_tag)).getText().toString());
        screen.findViewById(R.id.tv_add_finish).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The chosen tags go back through a "com.tags" broadcast, in chip order.
        assertEquals("com.tags", sent.get(sent.size() - 1).getAction());
        assertEquals(Arrays.asList(served.getString(0), "SK-II"), sent.get(sent.size() - 1).getStringArrayListExtra("tags"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void job5_typeLocation() throws Exception {
        CameraPublicActivity cpa = start(CameraPublicActivity.class, to(CameraPublicActivity.class).putExtra("feed", new FeedItem(photo("a.jpg"))));
        final TextView location = (TextView) cpa.findViewById(R.id.location);
        ToggleButton toggle = (ToggleButton) cpa.findViewById(R.id.mTogBtn);
        // switched off before the fix came: no place is filled in
        toggle.setChecked(true);
        toggle.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", location.getText().toString());
        toggle.setChecked(true);
        waitFor("location fix", () -> location.getText().toString().equals("China Shanghai"));
        cpa.findViewById(R.id.rl_publish_location).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(cpa).getNextStartedActivityForResult();
        PublishLocationActivity screen = start(PublishLocationActivity.class, asked.intent);
        // Input made only of spaces counts as empty, so the text is trimmed before it is checked.
        type(screen, R.id.et_location, "  ", R.id.tv_finish);
        assertEquals("输入位置不能为空!", ShadowToast.getTextOfLatestToast());
        // Seventeen characters are over the limit of fifteen.
        type(screen, R.id.et_location, "东京都中央区银座四丁目三越百货本馆", R.id.tv_finish);
        assertEquals("最多输入15个字!", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_location, "银座三越", R.id.tv_finish);
        assertTrue(screen.isFinishing());
        // The place screen's result is handed to the publish screen, which shows the typed place.
        shadowOf(cpa).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("银座三越", location.getText().toString());
    }

    @Test
    public void job6_brandPriceAndPlaceReturnTheirResult() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The brand history is one comma-separated preference, read back as list rows in order.
        SharedPreferencesUtil.saveStringData(app, "brand", "资生堂,SK-II");
        PublicBrandActivity brand = start(PublicBrandActivity.class, null);
        final ListView history = (ListView) brand.findViewById(R.id.lv_brand);
        waitFor("brand history", () -> history.getChildCount() == 2);
        assertEquals(Arrays.asList("资生堂", "SK-II"), texts(history));
        type(brand, R.id.et_brand, "雅诗兰黛", R.id.rl_finish);
        // The brand screen answers with result code 7070 and the typed brand, and appends that
        // brand to the history.
        assertEquals(7070, shadowOf(brand).getResultCode());
        assertEquals("雅诗兰黛", shadowOf(brand).getResultIntent().getStringExtra("publish_brand"));
        assertEquals("资生堂,SK-II,雅诗兰黛", SharedPreferencesUtil.getStringData(app, "brand", ""));
        brand = start(PublicBrandActivity.class, null);
        ((ListView) brand.findViewById(R.id.lv_brand)).performItemClick(null, 1, 1);
        assertEquals("SK-II", shadowOf(brand).getResultIntent().getStringExtra("publish_brand"));

        PublishPriceActivity price = start(PublishPriceActivity.class, null);
        ((EditText) price.findViewById(R.id.et_price)).setText("100");
        price.findViewById(R.id.price).performClick();
        ListView kinds = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_group);
        // The currency popup lists 13 units, and row 4 is 美元.
        assertEquals(13, kinds.getAdapter().getCount());
        kinds.performItemClick(null, 4, 4);
        assertEquals("美元", ((TextView) price.findViewById(R.id.price)).getText().toString());
        price.findViewById(R.id.price_finish).performClick();
        assertEquals(8080, shadowOf(price).getResultCode());
        // The amount and the unit are joined with no space.
        assertEquals("100美元", shadowOf(price).getResultIntent().getStringExtra("publish_prices"));

        PublishBuyLocationActivity place = start(PublishBuyLocationActivity.class, null);
        TextView here = (TextView) place.findViewById(R.id.tv_input);
        // The place screen offers the current fix with a "当前位置：" prefix, and tapping it takes only
        // the place.
        waitFor("location fix", () -> here.getText().toString().equals("当前位置：China Shanghai"));
        here.performClick();
        place.findViewById(R.id.location_finish).performClick();
        assertEquals(9090, shadowOf(place).getResultCode());
        assertEquals("China Shanghai", shadowOf(place).getResultIntent().getStringExtra("publish_buy_location"));
    }

    @Test
    public void job7_myDrafts() throws Exception {
        loginAs("13800000002");
        MyCenterDraftActivity screen = start(MyCenterDraftActivity.class, null);
        final GridView grid = (GridView) screen.findViewById(R.id.gv_my_draft);
        waitFor("drafts", () -> grid.getChildCount() > 0);
        // newest first; the draft without text shows only its time
        assertEquals("[我的草稿, 2015-10-24 08:30, 大阪心斋桥的面膜，还没写完…, 2015-10-23 22:10]",
                texts(screen.getWindow().getDecorView()).toString());
    }

    /** Faults on the publish path: a post the server refuses, or whose last request fails, is taken again as it now
     *  stands (here one photo and text). */
    @Test
    public void refusedPostIsPublishedAgainAsItStands() throws Exception {
        loginAs("13800000003");
        String photo = photo("a.jpg");
        CameraPublicActivity cpa = start(CameraPublicActivity.class, to(CameraPublicActivity.class).putExtra("feed", new FeedItem(photo)));
        // A FeedItem posted on EventBus adds b.jpg as the second photo on the open publish screen.
        EventBus.getDefault().post(new FeedItem(photo("b.jpg")));
        tag(cpa, "手表");
        ((EditText) cpa.findViewById(R.id.et_camera_topic1)).setText("机场买的表");
        get("passport/logout");
        cpa.findViewById(R.id.publish).performClick();
        waitFor("refusal", () -> ShadowToast.showedToast("请先登录"));
        ViewGroup grid = (ViewGroup) cpa.findViewById(R.id.publsh_grid);
        // Grid cell 1 is b.jpg, and removing it leaves a.jpg as the only photo.
        grid.getChildAt(1).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        loginAs("13800000003");
        // The create call now fails, so publishing ends in the client's onFailure.
        failing("topic/create");
        cpa.findViewById(R.id.publish).performClick();
        // After the failed create, the shared publish list holds the one remaining photo again.
        waitFor("photo back after the failed post", () -> PublishListModel.getInstance().getPublishList().size() == 1);
        // With the routes back, the next publish succeeds.
        restoreRoutes();
        JSONObject row = publish(cpa, new ShadowActivity.IntentForResult[1]);
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), uploaded(row.getString("cover")));
        // An empty images array shows that the removed b.jpg was not uploaded and a.jpg went only
        // to cover.
        assertEquals("[]", row.getString("images"));
        assertEquals("机场买的表", row.getString("content"));
    }
}
