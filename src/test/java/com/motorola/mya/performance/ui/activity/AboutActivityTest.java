/*
 * Opens the about screen, taps its first list entry and checks that the dialog it shows carries
 * the open-source title and points its WebView at the bundled notice page. The asset is also read
 * directly, because the shadow WebView only records the URL and renders nothing.
 */
package com.motorola.mya.performance.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.motorola.mya.Host;
import com.motorola.mya.performance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;

/** The about screen's open-source entry shows the notices page in its dialog. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void openSourceEntryShowsTheNotices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity about = Host.open(new Intent(app, AboutActivity.class));
        ListView list = about.findViewById(android.R.id.list);
        // The shadow list has no item views until it is populated, and the item click at position
        // 0 needs one.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // Lets the click's posted work run so the dialog exists before it is read.
        Host.settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.pf_about_open_source_title), shadowOf(dialog).getTitle().toString());
        WebView page = dialog.findViewById(R.id.license_view);
        assertEquals("file:///android_asset/notice.html", shadowOf(page).getLastLoadedUrl());
        // Confirms the asset the URL names is actually packaged and holds the expected heading.
        try (InputStream notice = app.getAssets().open("notice.html")) {
            assertTrue(new String(notice.readAllBytes(), "UTF-8").contains("Open source licenses"));
        }
    }
}
