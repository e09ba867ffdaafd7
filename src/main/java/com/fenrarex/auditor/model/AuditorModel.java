/*
 * Builds a JSON report from device details and from the rows stored in the provider's activity,
 * exception and events tables. getBase gathers the device fields through Utility, then reads each
 * table through the content resolver with one reader per table. Each reader walks its cursor, maps
 * the columns to JSON keys and hands the cursor to Utility.closeCursor. A report is produced only
 * when at least one activity row exists; otherwise an empty string is returned, even when events
 * or exceptions are stored.
 */
package com.fenrarex.auditor.model;

import android.content.Context;
import android.database.Cursor;

import com.fenrarex.auditor.provider.AuditorProvider;
import com.fenrarex.auditor.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditorModel {

    /**
     * channel, country, city and location are put into the device object unchanged; errors from
     * the readers or the JSON calls propagate, since nothing here catches them.
     */
    public static String getBase(Context mContext, String channel, String country, String city, String location) throws Exception {
        JSONObject report = new JSONObject();

        report.put("timestamp", Utility.timeStamp(System.currentTimeMillis()));

        JSONObject device = new JSONObject();
        device.put("udid", Utility.getImei(mContext));
        device.put("model", Utility.getCpuInfo()[0]);
        // Two entries of the system version array are joined with "@@@" into one brand string.
        device.put("brand", Utility.getSystemVersion()[4] + "@@@" + Utility.getSystemVersion()[2]);
        device.put("os_version", Utility.getSystemVersion()[1]);
        device.put("app_version", Utility.getVersionName(mContext));
        device.put("carrier", Utility.getCarrier(mContext));
        // getScreen is called once per dimension, giving a value such as "1080*1920".
        device.put("resolution", Utility.getScreen(mContext).getWidth() + "*" + Utility.getScreen(mContext).getHeight());
        device.put("locale", Utility.getLanguage(mContext));
        device.put("network", Utility.getNetworkType(mContext));
        device.put("jailbroken", "");
        device.put("country", country);
        device.put("city", city);
        device.put("location", location);
        device.put("channel", channel);
        report.put("device", device);

        JSONObject data = new JSONObject();

        String result = null;
        // getActivity runs its query here and again below, so the array put into the report comes
        // from a second read of the table.
        if (getActivity(mContext).length() <= 0) {
            // With no activity rows the caller gets "", and the events and exceptions tables are
            // not read.
            result = "";
        } else {
            data.put("activities", getActivity(mContext));
            data.put("exceptions", getException(mContext));
            data.put("events", getEvents(mContext));
            report.put("data", data);
            result = report.toString();
        }

        return result;


    }

    /**
     * 获取activity
     */
    private static JSONArray getActivity(Context mContext) throws Exception {
        // A null projection and selection read every column of every row, and with no sort order
        // the rows come back in whatever order the database returns.
        Cursor cursor = mContext.getContentResolver().query(AuditorProvider.ACTIVITY_CONTENT_URL, null, null, null, null);
        JSONArray array = new JSONArray();
        // A null cursor or zero rows leaves the array empty, which getBase treats as having
        // nothing to report.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                JSONObject object = new JSONObject();
                String start = cursor.getString(cursor.getColumnIndex(AuditorProvider.ACTIVITY_START));
                String end = cursor.getString(cursor.getColumnIndex(AuditorProvider.ACTIVITY_END));
                String id = cursor.getString(cursor.getColumnIndex(AuditorProvider.ACTIVITY_ID));
                object.put("start_at", start);
                object.put("end_at", end);
                // This key holds the caller-chosen activity id, not the table's _id.
                object.put("id", id);
                array.put(object);
            }
        }
        Utility.closeCursor(cursor);
        return array;

    }

    /**
     * 获取异常exception
     */
    private static JSONArray getException(Context mContext) throws Exception {

        JSONArray array = new JSONArray();

        Cursor cursor = mContext.getContentResolver().query(AuditorProvider.EXCEPTION_CONTENT_URL, null, null, null, null);
        // Same pattern as getActivity: each row becomes an object holding the exception text, its
        // md5 column and its creation time.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                JSONObject object = new JSONObject();
                String value = cursor.getString(cursor.getColumnIndex(AuditorProvider.EXCEPTION_VALUE));
                String md5 = cursor.getString(cursor.getColumnIndex(AuditorProvider.EXCEPTION_MD5));
                String created_at = cursor.getString(cursor.getColumnIndex(AuditorProvider.EXCEPTION_CREATE));
                object.put("exception", value);
                object.put("created_at", created_at);
                object.put("md5", md5);
                array.put(object);
            }

        }
        Utility.closeCursor(cursor);
        return array;
    }

    /**
     * 获取事件events
     */
    public static JSONArray getEvents(Context mContext) throws JSONException {

        JSONArray array = new JSONArray();
        Cursor cursor = mContext.getContentResolver().query(AuditorProvider.EVENTS_CONTENT_URL, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                JSONObject object = new JSONObject();
                String name = cursor.getString(cursor.getColumnIndex(AuditorProvider.EVENTS_NAME));
                String param = cursor.getString(cursor.getColumnIndex(AuditorProvider.EVENTS_PARAM));
                String value = cursor.getString(cursor.getColumnIndex(AuditorProvider.EVENTS_VALUE));
                String version = cursor.getString(cursor.getColumnIndex(AuditorProvider.EVENTS_VERSION));
                String created_at = cursor.getString(cursor.getColumnIndex(AuditorProvider.EVENTS_CREATE_AT));
                object.put("name", name);
                object.put("param", param);
                object.put("value", value);
                object.put("version", version);
                object.put("created_at", created_at);
                array.put(object);
            }
        }
        Utility.closeCursor(cursor);
        return array;
    }


}
