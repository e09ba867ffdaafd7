/*
 * Robolectric tests for an audit library: the content provider's three tables, the
 * IncludeDataModel helpers that write to them, the JSON report AuditorModel builds from the stored
 * rows, and a demo screen that records an activity and logs that report. Every test goes through
 * the application's ContentResolver, writing rows and then reading them back with the count
 * helper.
 */
package com.fenrarex.auditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.fenrarex.auditor.model.AuditorModel;
import com.fenrarex.auditor.model.IncludeDataModel;
import com.fenrarex.auditor.provider.AuditorProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuditorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Empty varargs are passed on as null selection arguments, and the cursor is closed in finally
     * even when getCount throws.
     */
    private int count(Uri uri, String selection, String... args) {
        Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void providerKeepsRowsOfItsThreeTables() {
        // The two arrays are parallel: table i is written and filtered through column i.
        Uri[] tables = {AuditorProvider.ACTIVITY_CONTENT_URL, AuditorProvider.EVENTS_CONTENT_URL,
                AuditorProvider.EXCEPTION_CONTENT_URL};
        String[] columns = {AuditorProvider.ACTIVITY_ID, AuditorProvider.EVENTS_NAME, AuditorProvider.EXCEPTION_MD5};
        for (int i = 0; i < tables.length; i++) {
            ContentValues values = new ContentValues();
            values.put(columns[i], "a");
            // Insert returns the new row's URI under the "ap" authority, and its last path segment
            // is the _id that the selections below use.
            Uri row = resolver.insert(tables[i], values);
            assertTrue(row.toString().startsWith("content://ap/"));
            // A second row with the same value means a whole-table update touches exactly two
            // rows.
            resolver.insert(tables[i], values);
            values.put(columns[i], "b");
            // Updating by the first row's _id leaves the second row at "a", so exactly one row
            // holds "b".
            assertEquals(1, resolver.update(tables[i], values, "_id=?", new String[]{row.getLastPathSegment()}));
            assertEquals(1, count(tables[i], columns[i] + "=?", "b"));
            assertEquals(0, resolver.update(tables[i], values, "_id=?", new String[]{"-1"}));
            // A null selection updates every row, so both rows now hold "b".
            assertEquals(2, resolver.update(tables[i], values, null, null));
            values.put(columns[i], "a");
            // Only the first row goes back to "a"; with the third "a" inserted next, the delete on
            // "a" removes two rows and leaves the second row alone.
            assertEquals(1, resolver.update(tables[i], values, "_id=?", new String[]{row.getLastPathSegment()}));
            assertEquals(0, resolver.delete(tables[i], "_id=?", new String[]{"-1"}));
            resolver.insert(tables[i], values);
            assertEquals(2, resolver.delete(tables[i], columns[i] + "=?", new String[]{"a"}));
            assertEquals(1, count(tables[i], null));
            // The row behind this item URI was removed by the delete above, and both the delete
            // and the update through it report 0 rows.
            assertEquals(0, resolver.delete(row, null, null));
            assertEquals(0, resolver.update(row, values, null, null));
            // The item URI still has an item MIME type even though a query on it throws.
            assertTrue(resolver.getType(row).startsWith("vnd.android.cursor.item/"));
            try {
                resolver.query(row, null, null, null, null);
                fail("item URI answered a query");
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // A path under the same authority that matches none of the tables is rejected with
            // IllegalArgumentException.
            resolver.insert(Uri.parse("content://ap/base"), new ContentValues());
            fail("unknown URI accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void includeDataModelRecordsAndClears() throws Exception {
        IncludeDataModel.insertActivityStart(app, "page", "100");
        // The start and the end for the same name are expected on one row, which the asserts below
        // read as the first activity row.
        IncludeDataModel.instertActivityEnd(app, "page", "200");
        IncludeDataModel.instertEvent(app, "click", "p", "v", "2.0.0", "300");
        IncludeDataModel.insertException(app, "boom", "md5", "400");
        Cursor c = resolver.query(AuditorProvider.ACTIVITY_CONTENT_URL, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("100", c.getString(c.getColumnIndex(AuditorProvider.ACTIVITY_START)));
        assertEquals("200", c.getString(c.getColumnIndex(AuditorProvider.ACTIVITY_END)));
        c.close();
        assertEquals(1, count(AuditorProvider.EVENTS_CONTENT_URL, AuditorProvider.EVENTS_NAME + "=?", "click"));
        assertEquals(1, count(AuditorProvider.EXCEPTION_CONTENT_URL, AuditorProvider.EXCEPTION_VALUE + "=?", "boom"));
        // deleteData is expected to empty all three tables, so the summed count is 0.
        IncludeDataModel.deleteData(app);
        assertEquals(0, count(AuditorProvider.ACTIVITY_CONTENT_URL, null) + count(AuditorProvider.EVENTS_CONTENT_URL, null)
                + count(AuditorProvider.EXCEPTION_CONTENT_URL, null));
    }

    @Test
    public void reportIsEmptyWithoutActivitiesAndHoldsStoredRows() throws Exception {
        // With nothing stored yet, getBase returns an empty string rather than a JSON document.
        assertEquals("", AuditorModel.getBase(app, "ch", "c", "city", "loc"));
        IncludeDataModel.insertActivity(app, "10", "20");
        IncludeDataModel.insertException(app, "trace", "m", "30");
        IncludeDataModel.instertEvent(app, "e", "p", "v", "1", "40");
        // The report has a timestamp, a device object built from the channel argument and Build,
        // and a data object with one array per table.
        JSONObject report = new JSONObject(AuditorModel.getBase(app, "ch", "c", "city", "loc"));
        assertTrue(Long.parseLong(report.getString("timestamp")) > 0);
        JSONObject device = report.getJSONObject("device");
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals("ch", device.getString("channel"));
        // Resolution is expected as two numbers joined by a star, for example 480*800.
        assertTrue(device.getString("resolution").matches("\\d+\\*\\d+"));
        assertNotNull(device.getString("udid"));
        JSONObject data = report.getJSONObject("data");
        assertEquals("20", data.getJSONArray("activities").getJSONObject(0).getString("end_at"));
        assertEquals("trace", data.getJSONArray("exceptions").getJSONObject(0).getString("exception"));
        assertEquals("e", data.getJSONArray("events").getJSONObject(0).getString("name"));
    }

    @Test
    public void demoScreenRecordsAbcAndLogsReport() {
        // setup() runs the screen through create, start and resume, which is where it records and
        // reports.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Build.MODEL, ShadowToast.getTextOfLatestToast());
        // The demo screen must leave exactly one activity row named "abc" whose end is not
        // "11111".
        assertEquals(1, count(AuditorProvider.ACTIVITY_CONTENT_URL, AuditorProvider.ACTIVITY_ID + "=? and "
                + AuditorProvider.ACTIVITY_END + "!=?", "abc", "11111"));
        boolean logged = false;
        // The report is logged under the tag "ff" at debug level as "obj=" followed by the JSON,
        // which starts with its timestamp field.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ff")) {
            logged |= item.type == Log.DEBUG && item.msg.startsWith("obj={\"timestamp\"");
        }
        assertTrue(logged);
    }
}
