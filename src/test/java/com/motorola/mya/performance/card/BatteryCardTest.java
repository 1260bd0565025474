/*
 * Runs the battery card end to end, with PrePDevice as the application. The test installs two
 * apps, seeds their hourly battery rows and sets a remaining-time estimate. It then broadcasts the
 * card-data request and reads back the "battery" row that the suggestion provider holds. A second
 * request with the estimate cleared checks the fallback to the battery level. PrePDevice.settle()
 * is called after setup and after each broadcast, before anything is read.
 */
package com.motorola.mya.performance.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.android.internal.os.BatteryStatsHelper;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.bean.BatteryInfo.SaveType;
import com.motorola.mya.performance.receiver.MayaCardReceiver;
import com.motorola.mya.performance.service.battery.PrePDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The battery card: when the assist app asks for the app's data, the app writes to its provider the time left
 * on battery (or the level, when the device has no estimate) and the apps draining the battery, with their
 * icons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrePDevice.class)
public class BatteryCardTest {

    @Test
    public void dataRequestWritesTimeLeftAndDrainers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creating AssistApp registers the suggestion provider, so the card write triggered by the
        // broadcast has somewhere to land; it must come before the broadcast.
        AssistApp assist = new AssistApp(app);
        PrePDevice.install("com.example.idle", 10701, false);
        PrePDevice.install("com.example.sleepless", 10702, false);
        PrePDevice.settle();
        long hour = PrePDevice.thisHour();
        // Both apps get six hourly rows starting this hour and differ only in which measurement is
        // nonzero. The assertions below count both of them as drainers.
        PrePDevice.hourlyRows(SaveType.HOURLY, 10701, "com.example.idle", hour, 6, 0, 0, 0, 3);
        PrePDevice.hourlyRows(SaveType.HOURLY, 10702, "com.example.sleepless", hour, 6, 150000, 0, 0, 0);
        // The remaining time is in microseconds: 150 min × 60 s × 1,000,000 = 9,000,000,000, which
        // is 2 h 30 min. The L suffix keeps the product in long, since it is far above
        // Integer.MAX_VALUE.
        BatteryStatsHelper.setTimeRemaining(150 * 60 * 1000000L);

        app.sendBroadcast(new Intent(MayaCardReceiver.ACTION_CARD_MOTO_DATA_REQUIRED));
        PrePDevice.settle();
        ContentValues card = assist.row("battery");
        JSONObject content = new JSONObject(card.getAsString("content"));
        // 2 h 30 min left, rounded to 3 hours.
        assertEquals("3", content.getJSONObject("current").getString("size"));
        // "resid" holds the resource id as a string, so it is compared with String.valueOf, while
        // the descriptions array holds plain ints.
        assertEquals(String.valueOf(R.string.pf_battery_power_left_hours),
                content.getJSONObject("current").getString("resid"));
        assertEquals(R.string.pf_battery_over_50_title, content.getJSONArray("descriptions").getInt(0));
        JSONObject apps = content.getJSONObject("suggestions").getJSONObject("apps");
        // "drain" is the count of draining apps as a string, "2" for the two seeded apps, and it
        // selects the matching d2 detail text.
        assertEquals("2", apps.getString("drain"));
        assertEquals(R.string.pf_battery_over_50_title_d2, apps.getInt("detailResId"));
        // Icons are stored as blobs in lettered slots, one per drainer, so with two drainers slots
        // a and b are filled and c stays empty.
        assertNotNull(card.getAsByteArray("apps_icon_a"));
        assertNotNull(card.getAsByteArray("apps_icon_b"));
        assertNull(card.getAsByteArray("apps_icon_c"));

        // Without an estimate, the level (80 %) instead.
        BatteryStatsHelper.setTimeRemaining(-1);
        app.sendBroadcast(new Intent(MayaCardReceiver.ACTION_CARD_MOTO_DATA_REQUIRED));
        PrePDevice.settle();
        // The row is queried again, so the assertions see the card written for the second request.
        content = new JSONObject(assist.row("battery").getAsString("content"));
        // With no estimate, "size" carries the level as a percentage and "resid" switches to the
        // low-power string.
        assertEquals("80%", content.getJSONObject("current").getString("size"));
        assertEquals(String.valueOf(R.string.pf_battery_power_few),
                content.getJSONObject("current").getString("resid"));
    }
}
