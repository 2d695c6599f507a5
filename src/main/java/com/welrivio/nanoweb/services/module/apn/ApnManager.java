/*
 * Reads and edits the device's APN rows through the telephony carriers content provider and turns
 * them into JSON replies. One lazily created instance from inst() holds the application context.
 * Each operator-filtered query recomputes the five-character numeric code from the IMSI at call
 * time, so a SIM change shows up on the next call. selectAPN, selectApnById and getDefaultApn copy
 * cursor rows into ContentValues keyed by column name, with "_id" stored as "id". addAPN,
 * updateAPN, deleteAPN and setDefaultApn write back to the provider. queryApn combines the three
 * reads and fills one JSON object through addConfigs and assignApn.
 */
package com.welrivio.nanoweb.services.module.apn;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.services.field.mobile.Imsi;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ApnManager {
    /**
     * APN_URI addresses the full carrier table; CURRENT_APN_URI is the preferred-APN view that
     * setDefaultApn writes and getDefaultApn reads.
     */
    final public static Uri APN_URI = Uri.parse("content://telephony/carriers");
    final public static Uri CURRENT_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Created on the first inst() call and returned unchanged on every later call.
     */
    private static ApnManager instance = null;
    Context mContext = null;
    /**
     * Latest computed operator code; numeric(), mnc() and mcc() each overwrite it before use, so
     * it reflects the most recent IMSI read rather than the one seen at construction.
     */
    String mNumeric = "";

    /**
     * Gets the context from ActivityThread.currentApplication by reflection, so callers pass no
     * Context; a reflection failure leaves application null and ends in the AssertionError below.
     */
    ApnManager() {

        Application application = null;
        // Obtain the application context through the hidden ActivityThread API
        try {
            application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }


        if (application != null) {
            mContext = application;
        } else {
            // Throwing here means inst() propagates the error and stores no instance, so the next
            // inst() call tries again.
            throw new AssertionError();
        }
        // Keeps the first five IMSI characters, or an empty string when the IMSI is shorter than
        // five.
        mNumeric = (Imsi.getIMSI().length() >= 5) ? Imsi.getIMSI().substring(0, 5) : "";
    }

    /**
     * Re-reads the IMSI on each call; for example "123456789012345" gives "12345".
     */
    public String numeric() {
        mNumeric = (Imsi.getIMSI().length() >= 5) ? Imsi.getIMSI().substring(0, 5) : "";
        return mNumeric;
    }

    /**
     * Takes characters 3 and 4 of the numeric code, so "12345" gives "45"; an IMSI under five
     * characters gives "".
     */
    public String mnc() {
        mNumeric = (Imsi.getIMSI().length() >= 5) ? Imsi.getIMSI().substring(0, 5) : "";
        return (mNumeric.length() >= 5) ? mNumeric.substring(3, 5) : "";
    }

    /**
     * Takes the first three characters of the numeric code, so "12345" gives "123".
     */
    public String mcc() {
        mNumeric = (Imsi.getIMSI().length() >= 5) ? Imsi.getIMSI().substring(0, 5) : "";
        return (mNumeric.length() >= 3) ? mNumeric.substring(0, 3) : "";
    }

    public static ApnManager inst() {
        if (instance == null) {
            instance = new ApnManager();
        }
        return instance;
    }


    /**
     * Returns every row whose numeric column equals the current operator code, which is wrapped in
     * double quotes to form the where clause, with the widest column set of the three readers.
     */
    public List<ContentValues> selectAPN() {
        String where = "numeric=\"" + numeric() + "\"";
        List<ContentValues> apnList = new ArrayList<>();
        Cursor cr = mContext
                .getContentResolver()
                .query(APN_URI, null, where, null, null);

        // Column names are logged once per query, before any row is read.
        if (cr != null) {
            for (String cn : cr.getColumnNames()) {
                Log.d("selectAPN", cn);
            }
        }

        // The null check in the loop condition makes a null cursor yield an empty list instead of
        // an exception.
        while (cr != null && cr.moveToNext()) {

            ContentValues values = new ContentValues();

            // "_id" is renamed "id", the key that addConfigs, assignApn and queryApn read;
            // authtype is stored as an integer and every other column as a string.
            values.put("id", cr.getInt(cr.getColumnIndex("_id")));
            values.put("name", cr.getString(cr.getColumnIndex("name")));
            values.put("numeric", cr.getString(cr.getColumnIndex("numeric")));
            values.put("mcc", cr.getString(cr.getColumnIndex("mcc")));
            values.put("mnc", cr.getString(cr.getColumnIndex("mnc")));
            values.put("apn", cr.getString(cr.getColumnIndex("apn")));
            values.put("user", cr.getString(cr.getColumnIndex("user")));
            values.put("server", cr.getString(cr.getColumnIndex("server")));
            values.put("password", cr.getString(cr.getColumnIndex("password")));
            values.put("proxy", cr.getString(cr.getColumnIndex("proxy")));
            values.put("port", cr.getString(cr.getColumnIndex("port")));
            values.put("protocol", cr.getString(cr.getColumnIndex("protocol")));
            values.put("authtype", cr.getInt(cr.getColumnIndex("authtype")));
            values.put("type", cr.getString(cr.getColumnIndex("type")));
            values.put("mmsproxy", cr.getString(cr.getColumnIndex("mmsproxy")));
            values.put("mmsport", cr.getString(cr.getColumnIndex("mmsport")));
            values.put("mmsc", cr.getString(cr.getColumnIndex("mmsc")));
            values.put("current", cr.getString(cr.getColumnIndex("current")));
            values.put("roaming_protocol", cr.getString(cr.getColumnIndex("roaming_protocol")));
            values.put("carrier_enabled", cr.getString(cr.getColumnIndex("carrier_enabled")));
            values.put("bearer", cr.getString(cr.getColumnIndex("bearer")));
            values.put("mvno_type", cr.getString(cr.getColumnIndex("mvno_type")));
            values.put("mvno_match_data", cr.getString(cr.getColumnIndex("mvno_match_data")));
            values.put("preferred", cr.getString(cr.getColumnIndex("preferred")));
            values.put("read_only", cr.getString(cr.getColumnIndex("read_only")));
            values.put("ppp_number", cr.getString(cr.getColumnIndex("ppp_number")));
            values.put("localized_name", cr.getString(cr.getColumnIndex("localized_name")));
            values.put("visit_area", cr.getString(cr.getColumnIndex("visit_area")));
            values.put("v_mccmnc", cr.getString(cr.getColumnIndex("v_mccmnc")));

            Log.d("selectAPN", values.toString());

            apnList.add(values);
        }

        // Closed only after every row has been copied, since the ContentValues keep no reference
        // to the cursor.
        if (cr != null) cr.close();
        return apnList;
    }

    /**
     * An id of -1 means all rows for the current operator through selectAPN; any other id filters
     * on _id alone, ignoring the operator, and copies only the fourteen core columns.
     */
    public List<ContentValues> selectApnById(int idIn) {
        if (idIn == -1) {
            return selectAPN();
        }
        String where = "_id=" + idIn;
        List<ContentValues> apnList = new ArrayList<>();
        Cursor cr = mContext
                .getContentResolver()
                .query(APN_URI, null, where, null, null);

        while (cr != null && cr.moveToNext()) {

            ContentValues values = new ContentValues();

            values.put("id", cr.getInt(cr.getColumnIndex("_id")));
            values.put("name", cr.getString(cr.getColumnIndex("name")));
            values.put("numeric", cr.getString(cr.getColumnIndex("numeric")));
            values.put("mcc", cr.getString(cr.getColumnIndex("mcc")));
            values.put("mnc", cr.getString(cr.getColumnIndex("mnc")));
            values.put("apn", cr.getString(cr.getColumnIndex("apn")));
            values.put("user", cr.getString(cr.getColumnIndex("user")));
            values.put("server", cr.getString(cr.getColumnIndex("server")));
            values.put("password", cr.getString(cr.getColumnIndex("password")));
            values.put("proxy", cr.getString(cr.getColumnIndex("proxy")));
            values.put("port", cr.getString(cr.getColumnIndex("port")));
            values.put("protocol", cr.getString(cr.getColumnIndex("protocol")));
            values.put("authtype", cr.getInt(cr.getColumnIndex("authtype")));
            values.put("type", cr.getString(cr.getColumnIndex("type")));

            Log.d("selectApnById", values.toString());

            apnList.add(values);
        }

        if (cr != null) cr.close();
        return apnList;
    }

    /**
     * Returns the provider's count of deleted rows, which is 0 when no row has that _id.
     */
    public int deleteAPN(int id) {
        String where = "_id=" + id;
        return mContext.getContentResolver().delete(APN_URI, where, null);
    }

    /**
     * Inserts a row with the thirteen given columns, then queries the URI the provider returns to
     * read back the new row's _id.
     */
    public int addAPN(String name, String numeric, String mcc, String mnc, String apn, String user, String server, String password, String proxy, String port, String protocol, int authtype, String type) {
        // Stays -1 when the provider refuses the insert or the new row can't be read back.
        int id = -1;
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("apn", apn);
        values.put("type", type);
        values.put("numeric", numeric);
        values.put("mcc", mcc);
        values.put("mnc", mnc);
        values.put("port", port);
        values.put("proxy", proxy);
        values.put("user", user);
        values.put("server", server);
        values.put("password", password);
        values.put("protocol", protocol);
        values.put("authtype", authtype);
        Cursor c = null;
        // A null result means the insert was refused, which skips the read-back and returns -1.
        Uri newRow = mContext.getContentResolver().insert(APN_URI, values);
        if (newRow != null) {
            c = mContext.getContentResolver().query(newRow, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int idIndex = c.getColumnIndex("_id");
                id = c.getInt(idIndex);
            }
        }
        if (c != null) {
            c.close();
        }
        return id;
    }

    /**
     * Writes the same thirteen columns that addAPN inserts to the row matching id, with the id
     * placed in double quotes; returns the provider's count of updated rows.
     */
    public int updateAPN(int id, String name, String numeric, String mcc, String mnc, String apn, String user, String server, String password, String proxy, String port, String protocol, int authtype, String type) {
        ContentValues values = new ContentValues();
        String where = "_id=\"" + id + "\"";
        values.put("name", name);
        values.put("apn", apn);
        values.put("type", type);
        values.put("numeric", numeric);
        values.put("mcc", mcc);
        values.put("mnc", mnc);
        values.put("port", port);
        values.put("proxy", proxy);
        values.put("user", user);
        values.put("server", server);
        values.put("password", password);
        values.put("protocol", protocol);
        values.put("authtype", authtype);
        return mContext.getContentResolver().update(APN_URI, values, where, null);
    }

    /**
     * Stores the row id under apn_id in the preferred-APN view; nothing is returned, so success is
     * only visible through a later getDefaultApn call.
     */
    public void setDefaultApn(int id) {
        ContentValues values = new ContentValues();
        values.put("apn_id", id);
        mContext.getContentResolver().update(CURRENT_APN_URI, values, null, null);
    }

    /**
     * Reads the preferred APN restricted to the current operator code; queryApn uses only the
     * first row of the result.
     */
    public List<ContentValues> getDefaultApn() {
        String where = "numeric=\"" + numeric() + "\"";
        List<ContentValues> apnList = new ArrayList<>();
        Cursor cr = mContext
                .getContentResolver()
                .query(CURRENT_APN_URI, null, where, null, null);

        while (cr != null && cr.moveToNext()) {

            ContentValues values = new ContentValues();

            values.put("id", cr.getInt(cr.getColumnIndex("_id")));
            values.put("name", cr.getString(cr.getColumnIndex("name")));
            values.put("numeric", cr.getString(cr.getColumnIndex("numeric")));
            values.put("mcc", cr.getString(cr.getColumnIndex("mcc")));
            values.put("mnc", cr.getString(cr.getColumnIndex("mnc")));
            values.put("apn", cr.getString(cr.getColumnIndex("apn")));
            values.put("user", cr.getString(cr.getColumnIndex("user")));
            values.put("server", cr.getString(cr.getColumnIndex("server")));
            values.put("password", cr.getString(cr.getColumnIndex("password")));
            values.put("proxy", cr.getString(cr.getColumnIndex("proxy")));
            values.put("port", cr.getString(cr.getColumnIndex("port")));
            values.put("protocol", cr.getString(cr.getColumnIndex("protocol")));
            values.put("authtype", cr.getInt(cr.getColumnIndex("authtype")));
            values.put("type", cr.getString(cr.getColumnIndex("type")));


            Log.d("getDefaultApn", values.toString());

            apnList.add(values);
        }

        if (cr != null) cr.close();
        return apnList;
    }

    /**
     * Builds an "apnConfigs" array with one {id, name} entry per row, turning a null name into "";
     * an empty list yields an empty array, and any existing "apnConfigs" key is replaced.
     */
    public void addConfigs(JSONObject obj, List<ContentValues> alist) {
        JSONArray jArray = new JSONArray();
        for (ContentValues cv : alist) {
            JSONObject jobj = new JSONObject();
            jobj.put("id", cv.getAsInteger("id"));
            jobj.put("name", cv.getAsString("name") == null ? "" : cv.getAsString("name"));
            jArray.add(jobj);
        }

        obj.put("apnConfigs", jArray);
    }

    /**
     * Copies one row into the reply's field names: name becomes configName, authtype becomes
     * authType, protocol becomes pdpType.
     */
    public void assignApn(JSONObject obj, ContentValues cv) {
        // A null row gets placeholders: id and authType -1, pdpType "IPV4", and every other field
        // empty.
        if (cv == null) {
            obj.put("id", -1);
            obj.put("configName", "");
            obj.put("apn", "");
            obj.put("authType", -1);
            obj.put("apnUser", "");
            obj.put("apnPassword", "");
            obj.put("apnProxy", "");
            obj.put("apnPort", "");
            obj.put("pdpType", "IPV4");
            return;
        }

        // A missing column in a non-null row becomes -1 or "", so pdpType is "" here rather than
        // "IPV4".
        obj.put("id", cv.getAsInteger("id") == null ? -1 : cv.getAsInteger("id"));
        obj.put("configName", cv.getAsString("name") == null ? "" : cv.getAsString("name"));
        obj.put("apn", cv.getAsString("apn") == null ? "" : cv.getAsString("apn"));
        obj.put("authType", cv.getAsInteger("authtype") == null ? -1 : cv.getAsInteger("authtype"));
        obj.put("apnUser", cv.getAsString("user") == null ? "" : cv.getAsString("user"));
        obj.put("apnPassword", cv.getAsString("password") == null ? "" : cv.getAsString("password"));
        obj.put("apnProxy", cv.getAsString("proxy") == null ? "" : cv.getAsString("proxy"));
        obj.put("apnPort", cv.getAsString("port") == null ? "" : cv.getAsString("port"));
        obj.put("pdpType", cv.getAsString("protocol") == null ? "" : cv.getAsString("protocol"));
    }

    /**
     * Collects three reads: allList holds all rows for the operator, list holds the requested row
     * (or all rows when id is -1), and defApnList holds the preferred APN.
     */
    public String queryApn(int id) {
        List<ContentValues> allList = inst().selectApnById(-1);
        List<ContentValues> list = inst().selectApnById(id);
        List<ContentValues> defApnList = inst().getDefaultApn();
        // With no preferred row, currentApn is "" and defApnId is -1, so no row can match it in
        // the loop below.
        String currentApn = defApnList.isEmpty() ? "" : defApnList.get(0).getAsString("apn");
        int defApnId = defApnList.isEmpty() ? -1 : defApnList.get(0).getAsInteger("id");

        JSONObject jobj = new JSONObject();
        // With id -1, the row whose id equals the preferred id wins; for example, if list holds
        // ids 3 and 7 and the preferred id is 7, selectId is 7 and the fields come from row 7.
        if (id == -1) {
            for (ContentValues cv : list) {
                if (cv.getAsInteger("id") == defApnId) {
                    jobj.put("currentApn", currentApn);
                    jobj.put("apnMode", "auto");
                    jobj.put("selectId", defApnId);
                    jobj.put("currentConfig", cv.getAsString("name") == null ? "" : cv.getAsString("name"));
                    addConfigs(jobj, allList);
                    assignApn(jobj, cv);
                    // The reply is built by string concatenation around the object's JSON text;
                    // every branch sets apnMode to "auto".
                    return "{ \"reply\": \"ok\", \"fields\": " + jobj.toJSONString() + " }";
                }
            }

            // If no row matches the preferred id, the first row for the operator is used and
            // selectId becomes that row's own id.
            if (!list.isEmpty()) {
                ContentValues cv = list.get(0);
                jobj.put("currentApn", currentApn);
                jobj.put("apnMode", "auto");
                jobj.put("selectId", cv.getAsInteger("id"));
                jobj.put("currentConfig", cv.getAsString("name") == null ? "" : cv.getAsString("name"));
                addConfigs(jobj, allList);
                assignApn(jobj, cv);
                return "{ \"reply\": \"ok\", \"fields\": " + jobj.toJSONString() + " }";
            }
        } else {
            // For a specific id, selectId echoes the requested id and the fields come from the
            // first row returned for it.
            if (!list.isEmpty()) {
                ContentValues cv = list.get(0);
                jobj.put("currentApn", currentApn);
                jobj.put("apnMode", "auto");
                jobj.put("selectId", id);
                jobj.put("currentConfig", cv.getAsString("name") == null ? "" : cv.getAsString("name"));
                addConfigs(jobj, allList);
                assignApn(jobj, cv);
                return "{ \"reply\": \"ok\", \"fields\": " + jobj.toJSONString() + " }";
            }
        }

        // Reached when no row was found; for example, an id of 99 with no such row gives selectId
        // = defApnId, an empty currentConfig and placeholder fields, while apnConfigs still lists
        // every operator row.
        jobj.put("currentApn", currentApn);
        jobj.put("apnMode", "auto");
        jobj.put("selectId", defApnId);
        jobj.put("currentConfig", "");
        addConfigs(jobj, allList);
        assignApn(jobj, null);
        return "{ \"reply\": \"ok\", \"fields\": " + jobj.toJSONString() + " }";
    }
}
