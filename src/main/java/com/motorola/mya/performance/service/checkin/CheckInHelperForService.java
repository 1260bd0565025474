/*
 * Records per-app battery "check-in" events in the CheckinInfoDao table and uploads them, and raw
 * battery samples, to a cloud endpoint over Volley. Daily background-power reports are built from
 * BatteryInfoDao hourly rows, summed per uid, and inserted once per local day by
 * tryToCollectDailyReport. The collectAbnormalApp overloads add one row per flagged app.
 * sendReoprtToServer later posts each event type as one JSON batch and deletes the rows only after
 * the server answers with ret 200. Two SharedPreferences timestamps record how far daily
 * collection and raw battery upload have progressed, so repeated calls resume rather than resend.
 */
package com.motorola.mya.performance.service.checkin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.motorola.mya.common.reflection.AndroidPlusManagerProxy;
import com.motorola.mya.performance.common.CommonApp;
import com.motorola.mya.performance.database.bean.AppStatusMappingType;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.database.bean.CheckinInfo;
import com.motorola.mya.performance.database.contract.CommonProviderContract;
import com.motorola.mya.performance.database.dao.BatteryInfoDao;
import com.motorola.mya.performance.database.dao.CheckinInfoDao;
import com.motorola.mya.performance.provider.AbnormalThresholdHelp;
import com.motorola.mya.performance.service.battery.BatterySettingsPreference;
import com.motorola.mya.performance.service.battery.appstatusmapping.AppStatusMappingFactory;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.CloudApiUrlHelp;
import com.motorola.mya.performance.utils.DevicesUtils;
import com.motorola.mya.performance.utils.Feature;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInHelperForService {

    private static final String TAG = "CheckInHelper";
    private static CheckInHelperForService _instance;
    private static final long ONE_DAY_TIME_MILLI = 1000 * 60 * 60 * 24;
    private static final String LAST_DAILY_REPORT_TIME = "LAST_DAILY_REPORT_TIME";
    private Context mContext;
    private RequestQueue mQueue;
    private interface OnSuccessCallBack {
        void onSuccess();
    }

    /**
     * Lazily creates the single instance under the class lock, binding it to the application
     * context and one Volley request queue that every later upload shares.
     */
    public static synchronized CheckInHelperForService getInstance() {
        if (_instance == null) {
            _instance = new CheckInHelperForService();
            _instance.mContext = CommonApp.getApplication();
            _instance.mQueue  = Volley.newRequestQueue(_instance.mContext);
        }
        return _instance;
    }

    /**
     * Stores the midnight whose daily reports have been collected; commit() writes synchronously
     * so the mark survives an immediate process death.
     */
    private void setLastDailyReportTime(long curTime) {
        SharedPreferences.Editor editor =
            PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putLong(LAST_DAILY_REPORT_TIME, curTime);
        editor.commit();
    }

    /**
     * Returns 0 when no daily report has ever been collected, which tryToCollectDailyReport treats
     * as a first run.
     */
    private long getLastDailyReportTime() {
        SharedPreferences perferences =
            PreferenceManager.getDefaultSharedPreferences(mContext);
        return perferences.getLong(LAST_DAILY_REPORT_TIME, 0);
    }

    /**
     * Truncates a timestamp to local midnight of the same day by forcing AM, hour 0 and zeroing
     * the smaller fields; for example 15:42:10.500 becomes 00:00:00.000 of that date.
     */
    private static long alignDailyTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        calendar.set(Calendar.HOUR,0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND ,0);
        return calendar.getTimeInMillis();
    }

    /**
     * Builds one CheckinInfo per uid for the day starting at startTime by summing that uid's
     * BG_HOURLY rows; returns null when the day has no such rows.
     */
    private SparseArray<CheckinInfo> getBgDailyReport(long startTime) {
        long reportTime = System.currentTimeMillis();
        // Whole days between today's midnight and startTime; for yesterday's midnight this is 1,
        // for today's 0.
        int dayOffset = (int)((alignDailyTime(reportTime) - startTime) / ONE_DAY_TIME_MILLI);
        Map<String, Integer[]> autostartTimeMap = null;
        if (dayOffset >= 0 && dayOffset < 7) { // Auto-start times are only queried for the last 7 days.
            autostartTimeMap = AndroidPlusManagerProxy.getApplicationAutoStartTime(dayOffset);
        }

        List<BatteryInfo> list =  BatteryInfoDao.getInstance(mContext).getOneDayAppBatteryInfos(
                BatteryInfo.SaveType.BG_HOURLY.value(), startTime);
        SparseArray<BatteryHourlyCountInfo> countInfoArray =
            BatteryInfoDao.getInstance(mContext).getAppOneDayCountInfo(startTime);
        // Rows are keyed by uid. The first row for a uid creates the entry and copies its values,
        // and later rows only add their power and wake-lock figures to it.
        if (null != list && list.size() > 0) {
            alignDailyTime(startTime);
            SparseArray<CheckinInfo> dailyMap = new SparseArray<CheckinInfo>();
            for(BatteryInfo dbInfo : list) {
                CheckinInfo checkinInfo = dailyMap.get(dbInfo.uid);
                // Rows with no package string are dropped before an entry is created, so such a
                // uid never appears in the report.
                if (TextUtils.isEmpty(dbInfo.packages)) {
                   continue;
                }

                if (null == checkinInfo) {
                   checkinInfo = new CheckinInfo();
                   checkinInfo.type = "daily";
                   checkinInfo.packages = dbInfo.packages;
                   checkinInfo.startTime = startTime;
                   checkinInfo.endTime = startTime + ONE_DAY_TIME_MILLI;
                   checkinInfo.checkTime = reportTime;

                   // Total (foreground plus background) power comes from the per-uid day summary,
                   // set once rather than summed; it stays at its default when that uid has no
                   // summary.
                   BatteryHourlyCountInfo countInfo = countInfoArray.get(dbInfo.uid);
                   if (null != countInfo) {
                       checkinInfo.totalMAh = countInfo.hourlyTotalPower;
                   }
                   checkinInfo.totalBgMAh = dbInfo.hourlyTotalPower;
                   checkinInfo.bgGpsMAh = dbInfo.hourlyGpsPowerMah;
                   checkinInfo.bgMobileRdMAh = dbInfo.hourlyMobileRadioPowerMah;
                   checkinInfo.bgWifiMAh = dbInfo.hourlyWifiPowerMah;
                   checkinInfo.wakeLockTimeMAh = dbInfo.hourlyWakeLockPowerMah;
                   checkinInfo.wakeLockTimeMs = dbInfo.hourlyWakeLockTime;
                   checkinInfo.cpuMAh = dbInfo.hourlyCpuPowerMah;
                   initCheckinInfoData(checkinInfo, dbInfo.packages, mContext);
                   // autostartTimeMap is null when the day is outside the 7-day window.
                   checkinInfo.initInterceptAutoStartCount(dbInfo.packages, autostartTimeMap);
                   checkinInfo.isSystemApp = ApplicationInfoUtils.getInstance().isSystemApp(dbInfo.uid);
                   dailyMap.put(dbInfo.uid, checkinInfo);
                } else {
                    checkinInfo.totalBgMAh += dbInfo.hourlyTotalPower;
                    checkinInfo.bgGpsMAh += dbInfo.hourlyGpsPowerMah;
                    checkinInfo.bgMobileRdMAh += dbInfo.hourlyMobileRadioPowerMah;
                    checkinInfo.bgWifiMAh += dbInfo.hourlyWifiPowerMah;
                    checkinInfo.wakeLockTimeMAh += dbInfo.hourlyWakeLockPowerMah;
                    checkinInfo.wakeLockTimeMs += dbInfo.hourlyWakeLockTime;
                    checkinInfo.cpuMAh += dbInfo.hourlyCpuPowerMah;
                }
            }
            return dailyMap;
        }
        return null;
    }

    /**
     * Flattens the per-uid map into a list so the whole day is written with one batch insert;
     * nothing is written when the day has no data.
     */
    private void collectDailyReport(long startTime) {
        SparseArray<CheckinInfo> dailyMap =  getBgDailyReport(startTime);
        if (null != dailyMap && dailyMap.size() > 0) {
            List<CheckinInfo> checkinInfoList = new ArrayList<CheckinInfo>();
            for (int i = 0; i < dailyMap.size(); i++) {
                CheckinInfo checkinInfo = dailyMap.valueAt(i);
                checkinInfoList.add(checkinInfo);
            }
            CheckinInfoDao.getInstance().batchInsert(checkinInfoList);
        }
    }

    /**
     * Collects each complete day not yet reported, at most once per local day, because the stored
     * mark is today's midnight after a run.
     */
    public void tryToCollectDailyReport() {
        if (!Feature.supportSelfCheckin()) {
            return;
        }
        long lastTime = getLastDailyReportTime();
        long curTime = alignDailyTime(System.currentTimeMillis());
        if (curTime > lastTime) {
            // On the first run only yesterday is collected, not the whole history.
            if (lastTime == 0) {
               collectDailyReport(curTime - ONE_DAY_TIME_MILLI);
            } else {
               // Catch-up is capped at 7 days. For example, a mark 10 days old moves the start to
               // curTime minus 7 days, giving 7 daily reports, while a mark 3 days old gives days
               // -3, -2 and -1.
               lastTime = (curTime - lastTime > ONE_DAY_TIME_MILLI * 7) ?
                               (curTime - ONE_DAY_TIME_MILLI * 7) : lastTime;
               for (long t = lastTime; t < curTime; t += ONE_DAY_TIME_MILLI) {
                   collectDailyReport(t);
               }
            }
            // The mark advances even when some days had no rows, so empty days are not retried.
            setLastDailyReportTime(curTime);
        }
    }

    /**
     * Records abnormal apps with their measured power for the window; it does nothing when self
     * check-in is off, and the insert runs on the calling thread.
     */
    public void collectAbnormalApp(List<BatteryHourlyCountInfo> detailInfoList, String type,
                                       long startTime, long endTime) {
        if (!Feature.supportSelfCheckin()) {
            return;
        }
        collectAbnormalAppInner(detailInfoList, type, startTime, endTime, false);
    }

    /**
     * Records abnormal apps known only by package name, so the rows carry settings but no power
     * figures.
     */
    public void collectAbnormalApp(Set<String> packages, String type,
                                       long startTime, long endTime) {
        if (!Feature.supportSelfCheckin()) {
            return;
        }
        collectAbnormalAppInner(packages, type, startTime, endTime, false);
    }

    /**
     * Converts each non-null entry to a CheckinInfo. Entries whose uid resolves to no package name
     * are skipped. All rows share one checkTime, which later decides which rows an upload deletes.
     */
    private void collectAbnormalAppInner(List<BatteryHourlyCountInfo> detailInfoList, String type,
                                        long startTime, long endTime, boolean async) {
        if (null != detailInfoList && detailInfoList.size() > 0) {
            long checkTime = System.currentTimeMillis();
            final List<CheckinInfo> checkinInfoList = new ArrayList<CheckinInfo>();
            for (BatteryHourlyCountInfo hourlyCountInfo : detailInfoList) {
                if (null == hourlyCountInfo) {
                    continue;
                }

                CheckinInfo checkinInfo = new CheckinInfo();
                checkinInfo.type = type;
                String packages = ApplicationInfoUtils.getInstance().getPackageName(hourlyCountInfo.uid);
                if (TextUtils.isEmpty(packages)) {
                    continue;
                }
                checkinInfo.packages = packages;
                checkinInfo.startTime = startTime;
                checkinInfo.endTime = endTime;
                checkinInfo.checkTime = checkTime;
                checkinInfo.totalBgMAh = hourlyCountInfo.hourlyTotalPower;
                checkinInfo.bgGpsMAh = hourlyCountInfo.hourlyGpsPowerMah;
                checkinInfo.bgMobileRdMAh = hourlyCountInfo.hourlyMobileRadioPowerMah;
                checkinInfo.bgWifiMAh = hourlyCountInfo.hourlyWifiPowerMah;
                checkinInfo.wakeLockTimeMAh = hourlyCountInfo.hourlyWakeLockPowerMah;
                checkinInfo.wakeLockTimeMs = hourlyCountInfo.hourlyWakeLockTime;
                checkinInfo.cpuMAh = hourlyCountInfo.hourlyCpuPowerMah;
                initCheckinInfoData(checkinInfo, packages, mContext);
                checkinInfoList.add(checkinInfo);
            }

            if (checkinInfoList.size() <= 0) {
                return;
            }

            // The list is final so the background thread can capture it; with async false the
            // insert completes before return.
            if (async) {
                new Thread() {
                    @Override
                    public void run() {
                        CheckinInfoDao.getInstance().batchInsert(checkinInfoList);
                    }
                }.start();
            } else {
                CheckinInfoDao.getInstance().batchInsert(checkinInfoList);
            }
        }
    }

    /**
     * Same flow as the uid-based variant, but the package string is used as given and power fields
     * are left unset.
     */
    private void collectAbnormalAppInner(Set<String> packages, String type,
                                         long startTime, long endTime, boolean async) {
        if (null != packages && packages.size() > 0) {
            final List<CheckinInfo> checkinInfoList = new ArrayList<CheckinInfo>();
            long checkTime = System.currentTimeMillis();
            for (String pkg : packages) {
                CheckinInfo checkinInfo = new CheckinInfo();
                checkinInfo.type = type;
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                checkinInfo.packages = pkg;
                checkinInfo.startTime = startTime;
                checkinInfo.endTime = endTime;
                checkinInfo.checkTime = checkTime;
                initCheckinInfoData(checkinInfo, pkg, mContext);
                checkinInfoList.add(checkinInfo);
            }
            if (checkinInfoList.size() <= 0) {
                return;
            }
            if (async) {
                new Thread() {
                    @Override
                    public void run() {
                        CheckinInfoDao.getInstance().batchInsert(checkinInfoList);
                    }
                }.start();
            } else {
                CheckinInfoDao.getInstance().batchInsert(checkinInfoList);
            }
        }
    }

    /**
     * Builds the common envelope sent with every upload: sys-config channel, version and business
     * from the first provider row, this app's versionCode, device model, device id, ROM version,
     * SDK level and a timestamp.
     */
    private JSONObject buildUpdateParameter() {
        JSONObject parameter = new JSONObject();

        String channel = "";
        String version = "";
        String business = "";
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CommonProviderContract.SysConfig.CONTENT_URI, null, null, null, null);
            // With no provider row the three values stay empty strings.
            if (cursor.moveToFirst()) {
                channel = cursor.getString(cursor.getColumnIndex("channel"));
                version = String.valueOf(cursor.getInt(cursor.getColumnIndex("version")));
                business = String.valueOf(cursor.getInt(cursor.getColumnIndex("business")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String clientver = "";
        PackageManager pm = mContext.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            clientver = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String model = DevicesUtils.getModel();
        String deviceId = DevicesUtils.getIMEI(mContext);
        String timestamp = String.valueOf(System.currentTimeMillis());
        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
        String os = DevicesUtils.getRomVersion();

        // TreeMap inserts keys into the JSON object in alphabetical order.
        Map<String,String> params = new TreeMap<String, String>();
        params.put("model", model);
        params.put("channel", channel);
        params.put("version", version);
        params.put("clientver", clientver);
        params.put("deviceId", deviceId);
        params.put("businessId", business);
        params.put("timestamp", timestamp);
        params.put("android", androidVersion);
        params.put("os", os);

        Set<Map.Entry<String, String>> entrys = params.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            try {
                // A null value throws on trim(); the catch logs it and that key is simply absent
                // from the envelope.
                String value = entry.getValue().trim();
                parameter.put(entry.getKey(), value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parameter;
    }

    /**
     * Runs the upload off the calling thread; raw battery data follows only when the
     * collect-source-data flag is set.
     */
    public void sendReoprtToServer() {
        new Thread() {
            @Override
            public void run() {
                sendReoprtToServerInner();
                if (AbnormalThresholdHelp.getIsCollectSourceData()) {
                    sendBatteryInfoToServer();
                }
            }
        }.start();
    }

    /**
     * Uploads pending rows one type at a time, as one request per type that has rows.
     */
    public void sendReoprtToServerInner() {
        long checkTime = System.currentTimeMillis();
        String[] types = {"daily", "auto_deal", "auto_check", "manual_check", "manual_deal", "manual_deal_hourly_drain_pop"};
        for (final String type : types) {
            // The checkTime snapshot bounds both the query and the later delete, so rows stamped
            // after this moment are never deleted unsent.
            final String whereStr = "checkTime <= " + checkTime
                    + " AND type = \"" + type + "\"";
            List<CheckinInfo> checkinInfoList = CheckinInfoDao.getInstance().query(whereStr);
            if (null != checkinInfoList && checkinInfoList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (CheckinInfo checkinInfo : checkinInfoList) {
                    jsonArray.put(checkinInfo.toJSONObject());
                }
                JSONObject parameter = buildUpdateParameter();
                try {
                    parameter.put("idtag", type);
                    parameter.put("event", jsonArray);
                    // The delete runs only from the success callback; on a network error or a ret
                    // other than 200 the rows stay for the next send.
                    updateDataToServer(parameter, CloudApiUrlHelp.getInstance().getCheckinUrl(), new OnSuccessCallBack() {
                        @Override
                        public void onSuccess() {
                            CheckinInfoDao.getInstance().delete(whereStr);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues an asynchronous POST; errors are only logged and the callback is not invoked.
     */
    private void updateDataToServer(JSONObject parameter, String updateUrl, final OnSuccessCallBack callBack) {
        MyJsonObjectRequest request = new MyJsonObjectRequest(
                Request.Method.POST, updateUrl, parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseUpdateResponse(response, callBack);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
            }
        });
        mQueue.add(request);
    }

    /**
     * Treats a body field ret equal to 200 as success; a missing or non-integer ret is logged and
     * treated as failure.
     */
    private void parseUpdateResponse(JSONObject response, OnSuccessCallBack callBack) {
        try {
            int ret = response.getInt("ret");
            if (ret == 200) {
                if (null != callBack) {
                    callBack.onSuccess();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads raw BatteryInfo rows in one-hour windows from a resume point up to and including
     * today's midnight.
     */
    public void sendBatteryInfoToServer() {
        try {
            long checkTime = alignDailyTime(System.currentTimeMillis());
            // Default start is yesterday's midnight, so a first run walks 25 windows, from
            // yesterday 00:00 through today 00:00 to 01:00.
            long startTime = alignDailyTime(checkTime - ONE_DAY_TIME_MILLI);
            long lastTime = getLastOrigDataBatteryInfoReportTime();
            // A stored mark is the end of a previously accepted window and need not be midnight,
            // so the walk can start mid-day.
            if (lastTime > 0) {
                startTime = lastTime;
            }
            // Never reaches back more than 7 days before today's midnight.
            if (checkTime - startTime > ONE_DAY_TIME_MILLI * 7) {
                startTime = checkTime - ONE_DAY_TIME_MILLI * 7;
            }
            for (long t = startTime; t <= checkTime; ) {
                long endTime = t + 1000 * 60 * 60;
                List<BatteryInfo> dbInfoList = BatteryInfoDao.getInstance(
                        CommonApp.getApplication()).getNeedUploadToServerList(t, endTime);
                // Advancing t before the emptiness check keeps empty windows from looping forever.
                t = endTime;
                if (null != dbInfoList && dbInfoList.isEmpty() == false) {
                    JSONArray jsonArray = new JSONArray();
                    for (BatteryInfo dbInfo : dbInfoList) {
                        jsonArray.put(dbInfo.toJSONObject());
                    }

                    JSONObject parameter = buildUpdateParameter();
                    parameter.put("idtag", "batteryInfo");
                    parameter.put("event", jsonArray);
                    // Each request is asynchronous; a JSONException here stops the remaining
                    // windows for this run.
                    uploadBatteryInfoDataToServer(parameter, endTime);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static final String LAST_ORIG_DATA_BATTERY_INFO_REPORT_TIME
            = "LAST_ORIG_DATA_BATTERY_INFO_REPORT_TIME";

    /**
     * Holds the end of the last hourly window the server accepted; sendBatteryInfoToServer resumes
     * from it.
     */
    private void setLastOrigDataBatteryInfoReportTime(long curTime) {
        SharedPreferences.Editor editor =
            PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putLong(LAST_ORIG_DATA_BATTERY_INFO_REPORT_TIME, curTime);
        editor.commit();
    }

    private long getLastOrigDataBatteryInfoReportTime() {
        SharedPreferences perferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        return perferences.getLong(LAST_ORIG_DATA_BATTERY_INFO_REPORT_TIME, 0);
    }

    /**
     * On ret 200 the resume mark becomes this window's end; each accepted response overwrites the
     * mark with its own window end.
     */
    private void uploadBatteryInfoDataToServer(JSONObject parameter, final long checkTime) {

        MyJsonObjectRequest request = new MyJsonObjectRequest(
                Request.Method.POST, CloudApiUrlHelp.getInstance().getBatteryInfoUrl(),
                parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                        int ret = response.getInt("ret");
                        Log.d("TAG", "uploadBatteryInfoDataToServer ret=" +  ret);
                            if (ret == 200) {
                                setLastOrigDataBatteryInfoReportTime(checkTime);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
            }
        });
        mQueue.add(request);

    }

    /**
     * JsonRequest that sends the JSONObject's text as the body and parses the reply as a
     * JSONObject.
     */
    private static class MyJsonObjectRequest extends JsonRequest<JSONObject> {

        public MyJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
        }
        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes with the charset from the response headers, defaulting to UTF-8; bad
                // encoding or invalid JSON becomes a ParseError delivered to the error listener.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }

    /**
     * Fills the settings snapshot of a row: block rule and remind-to-user state for the first
     * package in the string, plus the current abnormal-process mode and power-optimization switch
     * from battery preferences. The temp-blacklist flag is always false.
     */
    private void initCheckinInfoData(final CheckinInfo info, String packages, Context mContext) {
        String packageName = BatteryInfo.getFirstPackageName(packages);
        info.blockStatus = AndroidPlusManagerProxy.getBlockRule(packageName, -1);
        info.isInTempBlackList = false;
        info.isWhiteApp = AppStatusMappingFactory.getAppStatusMappingImpl(AppStatusMappingType.TYPE_REMIND_APP_TO_USER)
                .isStatusEnabled(packageName);
        BatterySettingsPreference perferences = new BatterySettingsPreference(mContext);
        info.curProcessMode = perferences.getAbnormalProcessMode();
        info.powerOptimizeSwitch = perferences.getBatteryPowerOptimizationValue();
    }
}
