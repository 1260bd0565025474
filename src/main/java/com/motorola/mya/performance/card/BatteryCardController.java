/*
 * Builds the battery suggestion card stored in a content provider and, depending on the call type,
 * also raises a battery or boost notification. showInMoto gathers the remaining-time text, icons
 * of draining apps (or of conservation apps when none drain) and optional boost-up data. It
 * encodes them to JSON through CardJsonHelper, packs the JSON and icon bytes into ContentValues
 * from BatteryCardDao, and writes them in one update. The provider version from
 * CardProviderContract picks the path: at version 2 or later notifications go through
 * NotificationHelper and extra icon columns are filled; below 2 the notification fields ride in
 * the same row. One shared BatteryCardDao serves every call.
 */
package com.motorola.mya.performance.card;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.icu.text.NumberFormat;
import android.os.Bundle;
import android.os.SystemClock;

import com.motorola.mya.common.reflection.BatteryStatsHelperProxy;
import com.motorola.mya.common.reflection.BatteryStatsProxy;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.contract.CardProviderContract;
import com.motorola.mya.performance.database.dao.AbnormalAppOptimizeHistoryDao;
import com.motorola.mya.performance.service.accelerate.AccelerateAppInfo;
import com.motorola.mya.performance.service.accelerate.BoostUpManager;
import com.motorola.mya.performance.service.battery.BatteryPerformanceManager;
import com.motorola.mya.performance.service.battery.engine.Result;
import com.motorola.mya.performance.ui.remind.NotificationHelper;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.BatteryInfoUtil;
import com.motorola.mya.performance.utils.BitmapUtil;
import com.motorola.mya.performance.utils.CapacityUtils;
import com.motorola.mya.performance.utils.Feature;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.SystemMemoryUtil;
import com.motorola.mya.performance.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BatteryCardController {

    /**
     * Battery level bands used by getDesArray, getTitleResId and getDetailResId: above 50, 16 to
     * 50, and 15 or below.
     */
    private final static int BATTERY_LEVEL_15 = 15;
    private final static int BATTERY_LEVEL_50 = 50;

    /**
     * Values for the type argument of showInMoto; TYPE_CARD only updates the card row, while the
     * other two may also raise a notification.
     */
    public final static int TYPE_CARD = 1;
    public final static int TYPE_BATTERY = 2;
    public final static int TYPE_BOOST = 3;

    /**
     * Intent actions placed in the card JSON or in notifications: the heads-up action is used for
     * notifications and the card action is the card's own target.
     */
    public static final String ACTION_POWER_HEADUP = "com.lenovo.androidplus.DRAINING_BATTERY_HEADUP";
    public static final String ACTION_POWER_CARD = "com.lenovo.androidplus.DRAINING_BATTERY_CARD";

    public static final String ACTION_BOOST_UP = "com.lenovo.androidplus.BOOST_UP_REAL";

    /**
     * Created on the first getInstance call and then reused.
     */
    private static BatteryCardController sInstance;
    private LogUtil.Logger logger = LogUtil.getLogger(BatteryCardController.class.getSimpleName());
    private BatteryCardDao mDao;

    private BatteryCardController() {
        mDao = BatteryCardDao.getInstance();
    }

    public static BatteryCardController getInstance() {
        if (sInstance == null) {
            sInstance = new BatteryCardController();
        }
        return sInstance;
    }

    /**
     * At provider version 2 or later the notification is removed through NotificationHelper
     * without checking Feature.supportBattery. Below version 2 the battery feature must be
     * supported, and cancellation is a row write done by the Dao.
     */
    public void cancelNotification(Context context) {
        if (LogUtil.DEBUG) {
            logger.d("cancelNotification");
        }
        final int version = CardProviderContract.getVersion(context);
        if (version >= 2) {
            NotificationHelper helper = new NotificationHelper(context);
            helper.cancelBattery();
        } else {
            if (!Feature.supportBattery()) {
                return;
            }
            mDao.cancelNotification();
        }
    }

    /**
     * Reads the current charging state, then delegates to the three-argument overload.
     */
    public void showInMoto(Context context, int type) {
        if (!Feature.supportBattery()) {
            return;
        }
        final boolean isCharging = CapacityUtils.getBatteryCharging(context);
        showInMoto(context, type, isCharging);
    }

    public void showInMoto(Context context, int type, boolean isCharging) {
        if (!Feature.supportBattery()) {
            return;
        }
        int supportVersion = CardProviderContract.getVersion(context);
        if (LogUtil.DEBUG) {
            logger.d("showInMoto isCharge:" + isCharging + " type: " + type + " support version: " + supportVersion);
        }

        // Two strings: a display value and a string resource ID written as decimal text.
        String[] timeDes = getRemainingTimeDisplayDes(context, isCharging);
        List<Bitmap> bitmaps = new ArrayList<>();
        // Adds up to three icons to bitmaps and returns the count of distinct draining apps.
        int drainApps = getDrainAppsInfo(context, bitmaps); //countByManualCount
        int conservationApps = 0;
        int apps = drainApps;
        // Conservation apps are looked up only when nothing drains, so the card shows one group or
        // the other, and apps holds that group's count.
        if (drainApps == 0) {
            conservationApps = getConservationAppsInfo(context, bitmaps);
            apps = conservationApps;
        }
        // When no icon could be loaded, the same battery vector bitmap fills all three slots, so
        // the card always gets three app icons.
        if (bitmaps.size() == 0) {//appIcons
            Bitmap bitmap = BitmapUtil.getBitmapFromVector(context, R.drawable.pf_notification_battery_40);
            bitmaps.add(bitmap);
            bitmaps.add(bitmap);
            bitmaps.add(bitmap);
        }

        // Null when boost-up is unsupported; the boost fields are then sent as zero or empty.
        CardInfo bbInfo = getBoostUpInfo(context);
        ContentValues cv;
        if (bbInfo == null) {
            // Without boost data only the three app icon columns are filled; the other six
            // byte-array arguments are null, so no key is put for them.
            String content = CardJsonHelper.getBatteryJson(supportVersion, timeDes, getDesArray(context, drainApps), apps, ACTION_POWER_CARD,
                    getTitleResId(context, drainApps, conservationApps), getDetailResId(context, drainApps),
                    0, "", 0, 0, 0, "", 0, 0);

            int size = bitmaps.size();
            cv = mDao.getContentValues(supportVersion, content, size > 0 ? BitmapUtil.bitmapToBytes(context, bitmaps.get(0)) : null,
                    size > 1 ? BitmapUtil.bitmapToBytes(context, bitmaps.get(1)) : null,
                    size > 2 ? BitmapUtil.bitmapToBytes(context, bitmaps.get(2)) : null,
                    null, null, null, null, null, null);
        } else {
            String content = CardJsonHelper.getBatteryJson(supportVersion, timeDes, getDesArray(context, drainApps), apps, ACTION_POWER_CARD,
                    getTitleResId(context, drainApps, conservationApps), getDetailResId(context, drainApps),
                    0, "", 0, 0, bbInfo.count, ACTION_BOOST_UP, bbInfo.title, bbInfo.msg);

            // Boost icons go to the last three byte-array arguments, which getContentValues stores
            // as overheat icons, and only at version 2 or later. The extended icon slots stay
            // null.
            int boostUps = bbInfo.bitmaps.size();
            int size = bitmaps.size();
            cv = mDao.getContentValues(supportVersion, content, size > 0 ? BitmapUtil.bitmapToBytes(context, bitmaps.get(0)) : null,
                    size > 1 ? BitmapUtil.bitmapToBytes(context, bitmaps.get(1)) : null,
                    size > 2 ? BitmapUtil.bitmapToBytes(context, bitmaps.get(2)) : null,
                    null, null, null,
                    boostUps > 0 ? BitmapUtil.bitmapToBytes(context, bbInfo.bitmaps.get(0)) : null,
                    boostUps > 1 ? BitmapUtil.bitmapToBytes(context, bbInfo.bitmaps.get(1)) : null,
                    boostUps > 2 ? BitmapUtil.bitmapToBytes(context, bbInfo.bitmaps.get(2)) : null);
        }
        // TYPE_CARD skips notification. At version 2 or later a notification is posted separately,
        // and only if the provider reports notifications enabled. Below version 2 fixed 50-to-15
        // strings and the heads-up action are added to the same row, whatever the type or level,
        // so one update both refreshes the card and asks for a notification.
        if (type != TYPE_CARD) {
            if (supportVersion >= 2) {
                if (!mDao.isNotificationEnable(context)) {
                    logger.i("showInMoto isNotificationEnable is false");
                } else if (type == TYPE_BATTERY) {
                    NotificationHelper helper = new NotificationHelper(context);
                    NotificationHelper.NotificationEntry entry = new NotificationHelper.NotificationEntry();
                    entry.action = ACTION_POWER_HEADUP;
                    entry.title = context.getResources().getString(R.string.pf_battery_notification_title);
                    entry.message = context.getResources().getString(R.string.pf_battery_notification_msg);
                    helper.notifyBattery(entry, false);
                } else if (type == TYPE_BOOST) {
                    NotificationHelper helper = new NotificationHelper(context);
                    helper.notifyBoostUp(BatteryCardController.ACTION_BOOST_UP, "com.motorola.mya.performance.action.CARD_BOOST_UP",
                            context.getResources().getString(R.string.pf_boost_title),
                            context.getResources().getString(R.string.pf_boost_notification_msg));
                }
            } else {
                cv = mDao.setContentValuesToNotify(cv, R.string.pf_battery_between_50_15_title, R.string.pf_battery_between_50_15_title_d1, ACTION_POWER_HEADUP);
            }
        }
        // The single provider write on every path; the result of update is not checked here.
        mDao.update(cv);
    }


    /**
     * Returns null when boost-up is unsupported. Otherwise count is the memory percentage from the
     * list overload (1 to 100), or 0 when the list is null or empty. msg is set only when apps
     * exist. Bitmaps are padded with the boost icon whenever none loaded.
     */
    private CardInfo getBoostUpInfo(Context context) {
        if (!Feature.supportBoostUp()) {
            return null;
        }
        CardInfo bbInfo = new CardInfo();
        bbInfo.count = 0;
        bbInfo.title = R.string.pf_boost_title;
        bbInfo.msg = 0;
        bbInfo.bitmaps = new ArrayList<>();
        List<AccelerateAppInfo> appInfos = BoostUpManager.getInstance().getAccelerateAppList();
        if (appInfos == null || appInfos.size() == 0) {
            bbInfo.count = 0;
        } else {
            bbInfo.count = getBoostUpInfo(context, appInfos, bbInfo.bitmaps);
            bbInfo.msg = R.string.pf_boost_card_msg;
        }
        if (bbInfo.bitmaps.size() == 0) {
            Bitmap bitmap = BitmapUtil.getBitmapFromVector(context, R.drawable.pf_notification_boost_40);
            bbInfo.bitmaps.add(bitmap);
            bbInfo.bitmaps.add(bitmap);
            bbInfo.bitmaps.add(bitmap);
        }
        return bbInfo;
    }

    /**
     * Charging gives "0" with the charging tag. When no remaining time is known, the battery level
     * is shown as a percent: level 42 becomes 0.42 and is formatted by the locale percent format,
     * for example "42%", with the "few" tag. Otherwise hours are shown if above zero, else
     * minutes; the singular tag is used when the value is 1 or less.
     */
    private String[] getRemainingTimeDisplayDes(Context context, boolean isCharge) {
        String remainPercentage = null;
        String remainTimeTag = null;

        String[] result = new String[2];
        if (isCharge) {
            remainPercentage = String.valueOf(0);
            remainTimeTag = String.valueOf(R.string.pf_battery_power_charging);
            result[0] = remainPercentage;
            result[1] = remainTimeTag;
            return result;
        }

        int remainRemindTime[] = getRemindTime(context);
        if (remainRemindTime == null) {
            double level = CapacityUtils.getRemainingLevel(context.getApplicationContext());
            level = level / 100;
            remainPercentage = NumberFormat.getPercentInstance().format(level);
            remainTimeTag = String.valueOf(R.string.pf_battery_power_few);
        } else if (remainRemindTime[0] > 0) {
            remainPercentage = NumberFormat.getNumberInstance().format(remainRemindTime[0]);
            if (remainRemindTime[0] > 1) {
                remainTimeTag = String.valueOf(R.string.pf_battery_power_left_hours);
            } else {
                remainTimeTag = String.valueOf(R.string.pf_battery_power_left_hour);
            }
        } else {
            remainPercentage = NumberFormat.getNumberInstance().format(remainRemindTime[1]);
            if (remainRemindTime[1] > 1) {
                remainTimeTag = String.valueOf(R.string.pf_battery_power_left_minutes);
            } else {
                remainTimeTag = String.valueOf(R.string.pf_battery_power_left_minute);
            }
        }

        result[0] = remainPercentage;
        result[1] = remainTimeTag;
        return result;
    }

    /**
     * Queries system battery statistics through the reflection proxy, passing elapsed realtime
     * multiplied by 1000. The result is divided by one million before TimeUtil.formatRemindTime,
     * whose array the caller reads as hours at index 0 and minutes at index 1. Returns null when
     * the proxy is missing or the time is not positive.
     */
    private int[] getRemindTime(Context context) {
        BatteryStatsHelperProxy helper = new BatteryStatsHelperProxy(context, true);
        helper.create(new Bundle());
        int result[] = null;
        BatteryStatsProxy proxy = helper.getStats();
        long timeRemaining = 0;
        if (proxy != null) {
            timeRemaining = proxy.computeBatteryTimeRemaining(SystemClock.elapsedRealtime() * 1000);
            logger.i("getRemindTime from system: " + timeRemaining);
        } else {
            logger.e("getRemindTime error: proxy is null");
        }
        if (timeRemaining <= 0) {
            return null;
        }
        final long drainTime = timeRemaining / (1000 * 1000);
        result = TimeUtil.formatRemindTime(drainTime);
        return result;
    }

    /**
     * Counts distinct uids in the last engine result's manualApps that pass
     * CheckBatteryHourlyCountInfo; a null result gives 0. The uid is counted before its icon is
     * looked up, so an app whose package is not found still counts but adds no icon. Icons stop at
     * three, but counting goes on through the whole list.
     */
    private int getDrainAppsInfo(Context context, List<Bitmap> bitmaps) {
        int countByManualCount = 0;
        Result result = BatteryPerformanceManager.getInstance().getLastResult();
        if(result == null){
            return 0;
        }
        List<BatteryHourlyCountInfo> infoList = result.manualApps;
        PackageManager pm = context.getPackageManager();
        Set<Integer> uids = new HashSet<>();
        for (BatteryHourlyCountInfo info : infoList) {
            if (uids.contains(info.uid)) {
                continue;
            }
            if (BatteryInfoUtil.CheckBatteryHourlyCountInfo(info)) {
                uids.add(info.uid);
                countByManualCount++;
                if (bitmaps.size() < 3) {
                    try {
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(ApplicationInfoUtils.getInstance()
                                .getPackageName(info.uid), 0);
                        Drawable drawable = pm.getApplicationIcon(applicationInfo);
                        if (drawable != null) {
                            bitmaps.add(BitmapUtil.drawableToBitmap(drawable));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        logger.e("getBatteryAppsInfo NameNotFoundException :" + e.getMessage());
                        e.printStackTrace();
                        continue;
                    }
                }
            }
        }
        return countByManualCount;
    }

    /**
     * Returns the size of the whole conservation list, including apps whose icons fail to load;
     * only the first entries are tried until three icons exist.
     */
    private int getConservationAppsInfo(Context context, List<Bitmap> bitmaps) {
        List<String> conservationApps = AbnormalAppOptimizeHistoryDao.getInstance().getConservationApps();
        if (conservationApps.size() == 0) {
            return 0;
        }
        PackageManager pm = context.getPackageManager();
        for (String s : conservationApps) {
            if (bitmaps.size() < 3) {
                try {
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(s, 0);
                    Drawable drawable = pm.getApplicationIcon(applicationInfo);
                    if (drawable != null) {
                        bitmaps.add(BitmapUtil.drawableToBitmap(drawable));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    logger.e("getConservationAppsInfo NameNotFoundException :" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return conservationApps.size();
    }


    /**
     * Returns a single string resource ID: {0} while charging. When nothing drains, the over-50
     * text is used at any level. When apps drain, the level picks the band; for example, level 30
     * gives the 50-to-15 text and level 15 gives the below-15 text.
     */
    private int[] getDesArray(Context context, int drainAppCount) {
        if (CapacityUtils.getBatteryCharging(context)) {
            return new int[1];
        }
        boolean isDraining = false;
        if (drainAppCount > 0) {
            isDraining = true;
        }
        if (!isDraining) {
            return new int[]{R.string.pf_battery_over_50_title};
        }
        int level = CapacityUtils.getRemainingLevel(context.getApplicationContext());
        if (level > BATTERY_LEVEL_50) {
            return new int[]{R.string.pf_battery_over_50_title};
        } else if (level <= BATTERY_LEVEL_50 && level > BATTERY_LEVEL_15) {
            return new int[]{R.string.pf_battery_between_50_15_title};
        } else {
            return new int[]{R.string.pf_battery_less_15_title};
        }
    }

    /**
     * Conservation titles apply only when no app drains and the conservation count is non-zero: 1
     * gives the singular form, 2 or more the plural. Every other case, including both counts zero,
     * uses the level-band title.
     */
    private int getTitleResId(Context context, int drainAppCount, int conservationApps) {
        boolean isDraining = false;
        boolean isConservation = false;
        if (drainAppCount > 0) {
            isDraining = true;
        }
        if (!isDraining && conservationApps != 0) {
            isConservation = true;
        }
        int titleResId;
        if (!isConservation) {
            int level = CapacityUtils.getRemainingLevel(context.getApplicationContext());
            if (level > BATTERY_LEVEL_50) {
                titleResId = R.string.pf_battery_over_50_title_d1;
            } else if (level <= BATTERY_LEVEL_50 && level > BATTERY_LEVEL_15) {
                titleResId = R.string.pf_battery_between_50_15_title_d1;
            } else {
                titleResId = R.string.pf_battery_less_15_title_d1;
            }
        } else {
            if (conservationApps == 1) {
                titleResId = R.string.pf_battery_conservation;
            } else {
                titleResId = R.string.pf_battery_conservations;
            }
        }
        return titleResId;
    }

    /**
     * Returns 0 when nothing drains. In the upper two bands exactly one app picks the singular
     * string; the lowest band has a single string for any count.
     */
    private int getDetailResId(Context context, int drainAppCount) {
        boolean isDraining = false;
        if (drainAppCount > 0) {
            isDraining = true;
        }
        if (!isDraining) {
            return 0;
        }

        int titleResId;
        int level = CapacityUtils.getRemainingLevel(context.getApplicationContext());
        if (level > BATTERY_LEVEL_50) {
            if (drainAppCount == 1) {
                titleResId = R.string.pf_battery_over_50_title_d2_one;
            } else {
                titleResId = R.string.pf_battery_over_50_title_d2;
            }
        } else if (level <= BATTERY_LEVEL_50 && level > BATTERY_LEVEL_15) {
            if (drainAppCount == 1) {
                titleResId = R.string.pf_battery_between_50_15_title_d2_one;
            } else {
                titleResId = R.string.pf_battery_between_50_15_title_d2;
            }
        } else {
            titleResId = R.string.pf_battery_less_15_title_d2;
        }
        return titleResId;
    }

    /**
     * Loads icons for the first apps until three exist and sums getMenUsed over all apps as a
     * share of device RAM. For example, 300 of 4000 units gives 7, since the cast truncates 7.5.
     * The result is clamped to 1..100, so zero RAM or a tiny sum still yields 1.
     */
    private int getBoostUpInfo(Context context, List<AccelerateAppInfo> infoList, List<Bitmap> bitmaps) {
        PackageManager pm = context.getPackageManager();
        int boostPercentage = 0;
        long boostMem = 0;
        for (AccelerateAppInfo info : infoList) {
            if (bitmaps.size() < 3) {
                try {
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(info.getmPkgName(), 0);
                    Drawable drawable = pm.getApplicationIcon(applicationInfo);
                    if (drawable != null) {
                        bitmaps.add(BitmapUtil.drawableToBitmap(drawable));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    logger.e("getBoostUpInfo NameNotFoundException :" + e.getMessage());
                    e.printStackTrace();
                }
            }
            boostMem += info.getMenUsed();
        }
        final long totalMem = SystemMemoryUtil.getDevicRAM();
        if (totalMem != 0) {
            boostPercentage = (int) (boostMem * 100.0 / totalMem);
        }
        if (boostPercentage == 0) {
            boostPercentage = 1;
        }
        if (boostPercentage > 100) {
            boostPercentage = 100;
        }
        if (LogUtil.DEBUG) {
            logger.d("getBoostUpInfo boostMem[" + boostMem + "] totalMem[" + totalMem + "] boostPercentage[" + boostPercentage + "]");
        }
        return boostPercentage;
    }

    /**
     * Boost part of the card: count is the memory percentage, title and msg are string resource
     * IDs (msg is 0 when no apps are listed), and bitmaps holds the icons.
     */
    class CardInfo {
        int count;
        int title;
        int msg;
        List<Bitmap> bitmaps;
    }
}
