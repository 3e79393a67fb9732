/*
 * Syncs unsent pedometer records with the server in two network steps. getHistoryTime asks for the
 * server's last upload time through the Volley wrapper, and the reply arrives in onHttpResponse,
 * which compares it with the time kept in preferences. When the two times differ, the unsent
 * records from the local database are sent through AQuery by updateHistory, and
 * updateHistorySuccess then stores the time. The time passes between these two callbacks in the
 * uploadTime field, so a newer response that arrives before an upload finishes replaces the time
 * that upload will store.
 */
package com.veldania.priritor.trade.pedometer.service;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.upyun.api.utils.Base64Coder;
import com.veldania.priritor.MainApplication;
import com.veldania.priritor.net.HttpJsonResponse;
import com.veldania.priritor.net.volley.CRequestProcess;
import com.veldania.priritor.net.volley.CVolleyRequest;
import com.veldania.priritor.net.volley.IVolleyResponse;
import com.veldania.priritor.trade.net.AQueryHelper;
import com.veldania.priritor.trade.net.TradeUrlConfig;
import com.veldania.priritor.trade.pedometer.db.TradeDBUtil;
import com.veldania.priritor.trade.pedometer.utils.PedUtils;
import com.veldania.priritor.utils.SYSharedPreferences;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传历史记录
 */
public class UploadHistory implements IVolleyResponse {

    /**
     * Single shared instance, built lazily by getInstance; the public constructor can still create
     * others.
     */
    private static UploadHistory instance;
    private AQuery aquery;
    CRequestProcess mVolley;
    private SYSharedPreferences sp;
    public double UPPERTHRESHOLDVALUE = 10.5;
    /** 正在上传的记录所接的服务器时间 */
    private String uploadTime;

    public UploadHistory(Context context) {
        aquery = new AQuery(context);
        mVolley = new CRequestProcess(context, "TradeDiscover");
        sp = SYSharedPreferences.getInstance();
    }

    /**
     * Builds the instance on the first call from the application's base context, so
     * MainApplication must already exist.
     */
    public static UploadHistory getInstance() {
        if (instance == null) {
            instance = new UploadHistory(MainApplication.getInstance().getBaseContext());
        }
        return instance;
    }

    public void getHistoryTime() {
        // Username and user id are kept Base64-encoded in preferences and are decoded before
        // sending.
        String username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
        String userId = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_userid", ""));
        CVolleyRequest request = new CVolleyRequest();
        request.addParams("userId", userId);
        request.addParams("syname", username);
        request.setmMethod(1);
        request.setUrl(TradeUrlConfig.TRADE_PED_LASTTIME);
        // Registering this object as the callback sends the reply to onHttpResponse or
        // onHttpError.
        request.setCallBack(this);
        mVolley.doRequest(request);
    }

    /**
     * 上传计步
     */
    public void updateHistory(JSONObject array) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The whole payload built in onHttpResponse goes under the single key jbdata.
        params.put("jbdata", array);
        // The callback is named by a string, so this string must still match updateHistorySuccess
        // if either one is renamed.
        AQueryHelper.loadOrHistoryData(aquery, TradeUrlConfig.TRADE_PED_UPLOAD_RECORD, params, this,
                "updateHistorySuccess", true);
    }

    // handler 返回值
    public void updateHistorySuccess(String url, File cacheFile, AjaxStatus status) {
        // Only a 200 status commits uploadTime as the last synced time.
        if (status.getCode() == 200) {
            sp.putString(PedUtils.getPerenceByName("lastTime"), uploadTime);
        }
    }

    @Override
    public void onHttpStart(CVolleyRequest _request) {

    }

    @Override
    public void onHttpResponse(CVolleyRequest _request) {
        try {
            // The cast and the chained lookups can throw exceptions other than JSONException, and
            // the outer catch absorbs those; the reply is expected to look like
            // {"date":{"lastUptime":...}}.
            HttpJsonResponse response = (HttpJsonResponse) _request.getResponse();
            String json = response.json.toString();
            try {
                String date = new JSONObject(json).getJSONObject("date").getString("lastUptime");
                // Values that fail to parse, such as the "-1" default and "0", are compared as text.
                if (!checkTimeIsUpload(date, sp.getString(PedUtils.getPerenceByName("lastTime"), "-1"))) {
                    // The server time is stored once the records after it are sent, or at once
                    // when there are none, so a failed upload is tried again on the next response
                    // carrying the same time.
                    uploadTime = date;
                    JSONArray array;
                    // A server time of "0" passes 0 as the second argument to the database query;
                    // any other time passes 1.
                    if (date.equals("0")) {
                        array = TradeDBUtil.getInstance().getHistoryNoSend(date, 0);
                    } else {
                        array = TradeDBUtil.getInstance().getHistoryNoSend(date, 1);
                    }
                    JSONObject jibuDate = new JSONObject();
                    // The records are wrapped together with the decoded user name and id under
                    // content, syname and userId.
                    if (array != null && array.length() > 0) {
                        String username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
                        String userId = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_userid", ""));
                        jibuDate.put("content", array);
                        jibuDate.put("syname", username);
                        jibuDate.put("userId", userId);
                        updateHistory(jibuDate);
                    } else {
                        sp.putString(PedUtils.getPerenceByName("lastTime"), date);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查当前时间是不是上传的时间
     */
    private boolean checkTimeIsUpload(String time, String value) {
        // Both strings go through getTimeStamp, where a string that does not parse becomes 0.
        long cuurent = getTimeStamp(time);
        long last = getTimeStamp(value);
        // Equal parsed times count as already uploaded, unless both are 0; then the raw strings
        // must match. For example, "0" against the default "-1" gives 0 and 0 but different text,
        // so the result is false and the upload runs.
        return last == cuurent && (cuurent != 0 || time.equals(value));
    }

    @Override
    public void onHttpError(CVolleyRequest _request) {

    }

    /**
     * 将时间字符串转换为时间戳，解析失败返回0
     */
    public long getTimeStamp(String time) {
        long time1 = 0l;
        // The pattern is read in the device's default time zone, and a new formatter is built on
        // each call.
        SimpleDateFormat dts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            time1 = (dts.parse(time)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return time1;
    }
}
