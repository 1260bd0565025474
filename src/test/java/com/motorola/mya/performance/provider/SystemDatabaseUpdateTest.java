/*
 * Drives the hub activity's update button against an UpdateServer on loopback, which the app
 * reaches because the debug.mya.cloud.test_host property is overridden before the hub opens. The
 * server records every check request, and check() uses that count to know when a click has gone
 * through. await() polls a condition while Host.settle() runs pending work, so the asynchronous
 * download, database swap and threshold reload can be observed. The first check must install the
 * served database, with version "product 2" and an alert threshold of 45 mAh. Later checks answer
 * with a 201, an incomplete JSON and non-JSON, and must leave that database in place while further
 * clicks still send requests.
 */
package com.motorola.mya.performance.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.motorola.mya.Host;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.cloud.UpdateServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * The hub's update button asks the update server (the stand-in on loopback, which the host setting
 * points at) for a newer system database, and takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemDatabaseUpdateTest {

    @Test
    public void updateButtonTakesTheNewerSystemDatabaseFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The served database carries version 2 and one default threshold row, app_bg_alert_mah =
        // 45; these are the values the later assertions look for as "product 2" and "alert: 45.0
        // mAh".
        UpdateServer server = new UpdateServer(CommonProviderTest.systemDatabase(app, 2,
                "INSERT INTO policy_threshold (type, key, value) VALUES (?, ?, ?)", "default", "app_bg_alert_mah", 45), 2);
        // Must be set before Host.open so the app's first update call already targets
        // server.host(); the finally block stops the server even when an assertion fails.
        ShadowSystemProperties.override("debug.mya.cloud.test_host", server.host());
        try {
            Activity hub = Host.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            TextView status = hub.findViewById(R.id.tv_battery_status);

            // ret 200: the download, its MD5 check, the replaced system database, the thresholds reloaded.
            check(hub, server, 1);
            // The first request reports the installed version 1 and the channel, and its sign must
            // equal the MD5 that sign() recomputes from the other fields.
            JSONObject request = server.requests().get(0);
            assertEquals("1", request.getString("version"));
            assertEquals("product", request.getString("channel"));
            assertEquals(sign(request), request.getString("sign"));
            // The download and swap finish off the click's thread, so this polls until the
            // provider's config reads channel and new version.
            await(() -> "product 2".equals(CommonProviderTest.config(app.getContentResolver())));
            // Clicks the threshold button on every poll, because one click may land before the
            // reload has finished.
            await(() -> {
                hub.findViewById(R.id.btn_show_threshold).performClick();
                return status.getText().toString().contains("alert: 45.0 mAh");
            });

            // ret 201, an answer without the update's fields and one that is no JSON each end the
            // update: the next click checks again.
            check(hub, server, 2);
            // The second check reporting version 2 shows that the swapped database is the one in
            // use.
            assertEquals("2", server.requests().get(1).getString("version"));
            server.answerNext("{\"ret\":200}");
            check(hub, server, 3);
            server.answerNext("<html></html>");
            check(hub, server, 4);
            check(hub, server, 5);
            // Neither the incomplete nor the non-JSON answer altered the installed database, and
            // check 5 shows that updating was not blocked.
            assertEquals("product 2", CommonProviderTest.config(app.getContentResolver()));
        } finally {
            server.stop();
        }
    }

    /** Clicks the update button until the server has had n check requests. */
    private static void check(Activity hub, UpdateServer server, int n) {
        await(() -> {
            // Clicks only while fewer than n requests have arrived; >= lets the wait end even if
            // an earlier click produced an extra request.
            if (server.requests().size() < n) {
                hub.findViewById(R.id.btn_update_cloud_threhold).performClick();
            }
            return server.requests().size() >= n;
        });
    }

    private static void await(BooleanSupplier condition) {
        // Ten-second wall-clock deadline; once it passes, the next unmet check fails with "timed
        // out" rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Host.settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** MD5 of the sorted key=value pairs (URL-encoded, spaces as %20) and the signing salt. */
    private static String sign(JSONObject request) throws Exception {
        // TreeMap orders the keys, so for {version:1, channel:product} the text becomes
        // "channel=product&version=1"; the sign key is excluded because it is the value under
        // test.
        Map<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!"sign".equals(key)) {
                sorted.put(key, request.getString(key));
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            // URLEncoder turns spaces into "+", which is rewritten to %20; a literal "+" is
            // already encoded as %2B, so the rewrite does not touch it.
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8").replace("+", "%20"));
        }
        text.append("SIGN_SALT_PLACEHOLDER");
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            // Masking with 0xff formats each byte as an int from 0 to 255, which gives exactly two
            // lowercase hex digits per byte and 32 characters for the 16-byte digest.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
