/*
 * Runs a cycle that asks a cloud endpoint whether a newer system database file exists, downloads
 * and verifies the file when one is offered, and records the download in a content provider
 * instead of installing it. Scheduling works by sending CommonJobService a JobInfo for the update
 * job id, and only when one of two feature flags is on. startSystemDBUpdate begins a cycle on the
 * singleton, and mUpdateStatus lets only one cycle run at a time. The check posts a signed JSON
 * body through a Volley queue. A cycle that reaches an outcome reschedules itself: a day later on
 * success or no update, ten minutes later on failure.
 */
package com.motorola.mya.performance.provider;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.motorola.mya.performance.database.contract.CommonProviderContract;
import com.motorola.mya.performance.service.CommonJobService;
import com.motorola.mya.performance.service.PerformanceServiceApp;
import com.motorola.mya.performance.service.battery.BatteryServiceConstants;
import com.motorola.mya.performance.service.battery.BatterySettingsPreference;
import com.motorola.mya.performance.utils.CloudApiUrlHelp;
import com.motorola.mya.performance.utils.DevicesUtils;
import com.motorola.mya.performance.utils.Feature;
import com.motorola.mya.performance.utils.FileDownloaderEx;
import com.motorola.mya.performance.utils.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemDatabaseUpdateHelp {
    private static final String TAG = "SystemDbUpdateHelp";
    /**
     * 1000*60*60*24 = 86,400,000 ms, one day, which fits in an int; this is the delay before the
     * next check after a finished cycle.
     */
    private static final int UPDATE_INTERVAL_MILLIS = 1000 * 60 * 60 * 24;
    /**
     * 1000*60*10 = 600,000 ms, ten minutes, used after a failed cycle and for the first
     * scheduling.
     */
    private static final int UPDATE_RETRY_INTERVAL_MILLIS = 1000 * 60 * 10;

    /**
     * States of one update cycle. FINISHED is never stored, because updateCurUpdateStatus turns it
     * into IDLE, so mUpdateStatus only ever holds IDLE, CHECKING, DOWNLOADING or COPYING.
     */
    private static final int UPDATE_STATUS_IDLE = 1;
    private static final int UPDATE_STATUS_CHECKING = 2;
    private static final int UPDATE_STATUS_DOWNLOADING = 3;
    private static final int UPDATE_STATUS_COPYING = 4;
    private static final int UPDATE_STATUS_FINISHED = 5;

    private static SystemDatabaseUpdateHelp _sInstance;

    /**
     * startUpdate can begin a cycle only while this is IDLE; it is written from startUpdate, the
     * Volley callbacks and the download thread.
     */
    private int mUpdateStatus = UPDATE_STATUS_IDLE;

    private Context mContext;
    private RequestQueue mQueue;

    /**
     * Returns false and does nothing while a cycle is in progress, and true once a check request
     * has been queued.
     */
    public boolean startSystemDBUpdate() {
        return startUpdate();
    }

    public static void initUpdateSystemDataBaseJob() {
        restartUpdateSystemDataBaseJobInfo(UPDATE_RETRY_INTERVAL_MILLIS);
    }

    /**
     * A 10 ms minimum latency lets the job run as soon as its charging and unmetered-network
     * constraints are met.
     */
    public static void startJobNowForDebug() {
        restartUpdateSystemDataBaseJobInfo(10);
    }

    private static void restartUpdateSystemDataBaseJobInfo(long delay) {
        // When neither feature is supported nothing is scheduled, so a finished or failed cycle
        // simply ends with no follow-up job.
        if (Feature.supportSelfCheckin() || Feature.supportUpdateThreshold()) {
            Intent startIntent = new Intent(PerformanceServiceApp.getApplication(),
                    CommonJobService.class);
            startIntent.putExtra(CommonJobService.KEY_JOB_ID, CommonJobService.JOB_ID_UPDATE_SYSTEM_DATABASE);
            // The JobInfo is not scheduled here; it travels as an extra to CommonJobService
            // together with the job id, and each call rebuilds it with the new delay.
            startIntent.putExtra(CommonJobService.KEY_JOB_INFO, getUpdateSystemDataBaseJobInfo(delay));
            PerformanceServiceApp.getApplication().startService(startIntent);
        }
    }

    private static JobInfo getUpdateSystemDataBaseJobInfo(long delay) {
        JobInfo.Builder builder = new JobInfo.Builder(
                CommonJobService.JOB_ID_UPDATE_SYSTEM_DATABASE,
                new ComponentName(PerformanceServiceApp.getApplication(), CommonJobService.class));
        // The job requires an unmetered network and charging. setMinimumLatency makes the delay a
        // lower bound, not an exact start time.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        builder.setRequiresDeviceIdle(false);
        builder.setRequiresCharging(true);
        builder.setMinimumLatency(delay);
        return builder.build();
    }

    /**
     * Lazily creates and initializes the single instance under the class lock, so concurrent first
     * callers share one RequestQueue.
     */
    public static synchronized SystemDatabaseUpdateHelp getInstance(){
        if (null == _sInstance) {
            _sInstance = new SystemDatabaseUpdateHelp();
            _sInstance.init();
        }
        return _sInstance;
    }

    private void init() {
        mContext = PerformanceServiceApp.getApplication();
        mUpdateStatus = UPDATE_STATUS_IDLE;
        mQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * Synchronized so that two callers cannot both see IDLE; startCheckUpdate sets CHECKING before
     * the lock is released.
     */
    private synchronized boolean startUpdate() {
        if (mUpdateStatus != UPDATE_STATUS_IDLE) {
            return false;
        }
        startCheckUpdate();
        return true;
    }

    /**
     * Outcomes trigger rescheduling here: FINISHED resets to IDLE and waits a day, IDLE waits ten
     * minutes, and the intermediate states are only recorded.
     */
    private void updateCurUpdateStatus(int status) {
        switch (status) {
            case UPDATE_STATUS_FINISHED:
                mUpdateStatus = UPDATE_STATUS_IDLE;
                restartUpdateSystemDataBaseJobInfo(UPDATE_INTERVAL_MILLIS);
                break;
            case UPDATE_STATUS_IDLE:
                mUpdateStatus = status;
                restartUpdateSystemDataBaseJobInfo(UPDATE_RETRY_INTERVAL_MILLIS);
                break;
            default:
                mUpdateStatus = status;
        }
    }

    private void startCheckUpdate() {
        updateCurUpdateStatus(UPDATE_STATUS_CHECKING);
        // Uses the JSONObject constructor, which serializes the body. The error listener also
        // receives the ParseError produced by parseNetworkResponse.
        MyJsonObjectRequest putJsonRequest = new MyJsonObjectRequest(
                Request.Method.POST,
                getCheckUpdateUrl(),
                buildCheckUpdateParameter(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseCheckResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, error.getMessage(), error);
                        // A network or parse failure goes back to IDLE, which also schedules a
                        // retry ten minutes later.
                        updateCurUpdateStatus(UPDATE_STATUS_IDLE);
                    }
                });
        mQueue.add(putJsonRequest);
    }

    private JSONObject buildCheckUpdateParameter() {
        JSONObject jsonObject = new JSONObject();
        // These stay empty strings when the SysConfig provider returns no row.
        String dbChannel = "";
        String dbVersion = "";
        String businessId = "";

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CommonProviderContract.SysConfig.CONTENT_URI, null,
                    null, null, null);
            // Only the first row is read; version and business are read as integers and sent as
            // their decimal text.
            if (cursor.moveToFirst()) {
                dbChannel = cursor.getString(cursor.getColumnIndex("channel"));
                dbVersion = String.valueOf(cursor.getInt(cursor.getColumnIndex("version")));
                businessId = String.valueOf(cursor.getInt(cursor.getColumnIndex("business")));
            }
        } finally {
            if (null != cursor) cursor.close();
        }

        String clientVer = "";
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            // Sends versionCode; if the app's own package lookup fails, clientver stays empty.
            clientVer = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String model = DevicesUtils.getModel();
        String deviceId = DevicesUtils.getIMEI(mContext);
        String timestamp = String.valueOf(System.currentTimeMillis());
        String android = String.valueOf(Build.VERSION.SDK_INT);
        String os = DevicesUtils.getRomVersion();

        // TreeMap orders keys by String.compareTo, which fixes the field order of the signed
        // string: android, businessId, carrier, channel, clientver, deviceId, model,
        // motBuildCustomid, os, timestamp, version.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("model", model);
        treeMap.put("channel", dbChannel);
        treeMap.put("version", dbVersion);
        treeMap.put("clientver", clientVer);
        treeMap.put("deviceId", deviceId);
        treeMap.put("businessId", businessId);
        treeMap.put("timestamp", timestamp);
        treeMap.put("android", android);
        treeMap.put("os", os);

        treeMap.put("motBuildCustomid", DevicesUtils.getMotBuildCustomid());
        treeMap.put("carrier", DevicesUtils.getCarrier());

        // Sorted key=value pairs form the string that is signed
        StringBuffer sb = new StringBuffer();
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append("&");
            }
            // The key and '=' are appended before the value is read, so a null value throws inside
            // the try, leaving "key=" with no value in the string and the key absent from the JSON
            // body.
            sb.append(entry.getKey()).append("=");
            try {
                String value = entry.getValue().trim();
                // The signed string carries URL-encoded values, while the JSON body carries the
                // plain trimmed values.
                sb.append(URLEncoder.encode(value, "UTF-8"));
                jsonObject.put(entry.getKey(), value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // URLEncoder writes a space as '+' and a literal '+' as %2B, so this replace only rewrites
        // spaces: "a b" becomes "a+b" and then "a%20b". A fixed suffix is appended before hashing,
        // and the MD5 result goes into the body as sign.
        String sign = MD5Utils.stringToMD5(sb.toString().replaceAll("\\+", "%20") + "SIGN_SALT_PLACEHOLDER");
        try {
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    private String getCheckUpdateUrl() {
        return CloudApiUrlHelp.getInstance().getSysDatabaseUrl();
    }

    private void parseCheckResponse(JSONObject response) {
        try {
            // ret 200 means a newer file is offered and 201 means no update. Any other code, or
            // any missing field, ends the cycle as a failure.
            int errorCode = response.getInt("ret");
            switch (errorCode) {
                case 200:
                    String url = response.getString("url");
                    String md5 = response.getString("md5");
                    int version = response.getInt("version");

                    // The mode recommendation is applied in both success cases, and here before
                    // the download starts.
                    parseRecommendAbnormalProcessMode(response);
                    startDownloading(url, md5, version);
                    break;
                case 201:
                    parseRecommendAbnormalProcessMode(response);
                    updateCurUpdateStatus(UPDATE_STATUS_FINISHED);
                    Log.d(TAG, "no update");
                    break;
                default:
                    Log.e(TAG, "check error,response:" + response.toString());
                    updateCurUpdateStatus(UPDATE_STATUS_IDLE);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            updateCurUpdateStatus(UPDATE_STATUS_IDLE);
        }
    }

    private void parseRecommendAbnormalProcessMode(JSONObject response) {
        // A response without auto leaves the stored mode unchanged, and values other than 1, 0 and
        // -1 are ignored as well.
        if (null != response && response.has("auto")) {
            try {
                int auto = response.getInt("auto");
                BatterySettingsPreference asp = new BatterySettingsPreference(mContext);

                // Map the server's "auto" value to the local abnormal process mode
                switch (auto) {
                    case 1:
                        asp.setAbnormalProcessMode(BatteryServiceConstants.ABNORMAL_PROCESS_MODE_AUTO);
                        break;
                    case 0:
                        asp.setAbnormalProcessMode(BatteryServiceConstants.ABNORMAL_PROCESS_MODE_USAGE);
                        break;
                    case -1:
                        asp.setAbnormalProcessMode(BatteryServiceConstants.ABNORMAL_PROCESS_MODE_FORBID);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void startDownloading(final String url, final String md5, final int version) {
        // The status is DOWNLOADING before the thread starts, so startUpdate keeps refusing until
        // the thread ends in FINISHED or IDLE.
        updateCurUpdateStatus(UPDATE_STATUS_DOWNLOADING);
        Thread thread = new Thread() {
            @Override
            public void run() {
                // A fixed path in app-private files. The verified file stays under this name, this
                // path is what gets logged, and a later download deletes and overwrites it.
                String downloadingFile = mContext.getFilesDir().getAbsolutePath() + File.separator + "battery_sys.db.download";
                File oldDownloading = new File(downloadingFile);
                int tryCount = 0;
                boolean downloaded = false;
                // The post-increment runs the loop for tryCount 0, 1 and 2, three attempts. A
                // failed download, an MD5 mismatch and an IOException while hashing all move on to
                // the next attempt.
                while (tryCount++ < 3) {
                    if (oldDownloading.exists()) {
                        // Removes any leftover or rejected file so each attempt starts from an
                        // empty target.
                        oldDownloading.delete();
                    }
                    downloaded = FileDownloaderEx.downloadFile(url, downloadingFile, null);
                    if (downloaded) {
                        try {
                            String downloadedFileMd5 = MD5Utils.getFileMD5String(downloadingFile);
                            // String equals is case-sensitive, so the server's md5 must match the
                            // hex case MD5Utils produces exactly.
                            if (md5.equals(downloadedFileMd5)) {
                                updateCurUpdateStatus(UPDATE_STATUS_COPYING);

                                // don't copy battery_sys.db here, just put download log into Provider
                                ContentValues values = new ContentValues();
                                values.put("version", version);
                                values.put("url", url);
                                values.put("md5", md5);
                                values.put(CommonProviderContract.UpdateLog.STATUS, CommonProviderContract.UpdateLog.STATUS_DOWNLOADED);
                                // Converts to whole seconds, cast to int; for example, 12,345 ms
                                // becomes 12.
                                values.put("date", (int) (System.currentTimeMillis() / 1000));
                                // The row records where the verified file sits, since the file is
                                // not copied into place here.
                                values.put("extra_1", downloadingFile);
                                mContext.getContentResolver().insert(CommonProviderContract.UpdateLog.CONTENT_URI,
                                        values);
                                updateCurUpdateStatus(UPDATE_STATUS_FINISHED);
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // All attempts failed, including downloads whose MD5 did not match
                updateCurUpdateStatus(UPDATE_STATUS_IDLE);
            }
        };
        thread.start();
    }

    /**
     * A Volley request whose success value is a JSONObject parsed from the raw response bytes.
     */
    private static class MyJsonObjectRequest extends JsonRequest<JSONObject> {

        public MyJsonObjectRequest(int method, String url, String requestBody,
                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }


        public MyJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                    errorListener);
        }

        public MyJsonObjectRequest(String url, JSONObject jsonRequest,
                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // With no body the request becomes a GET; with a body it becomes a POST.
            this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener,
                    errorListener);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes using the charset named in the response headers, falling back to the
                // protocol charset. A decoding or JSON failure becomes a ParseError for the error
                // listener, and success carries a cache entry built from the headers.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }
}
