/*
 * Builds a shared storage with folders tagged by the packages that wrote them, one of which is
 * installed, then opens the residues screen by its action with a package to delete. The screen
 * groups the folders whose writers are all gone by package and preselects the requested group.
 * Deleting removes that group's files from disk, from the adapter and from the stored residue
 * list, while other folders stay.
 */
package com.motorola.mya.performance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.motorola.mya.Host;
import com.motorola.mya.StartTest;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.StorageDevice;
import com.motorola.mya.performance.service.storage.MayaStorageManagerProxy;
import com.motorola.mya.performance.service.storage.UninstallAppResidueGroup;
import com.motorola.mya.performance.ui.adapter.UninstallResiduesAdapter;
import com.motorola.mya.performance.utils.StorageResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Uninstall residues: folders whose writers are all uninstalled, grouped by package and deleted. */
@RunWith(RobolectricTestRunner.class)
public class UninstallResiduesTest {

    @Test
    public void foldersOfUninstalledWritersAreGroupedPreselectedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = StorageDevice.sharedStorage();
        StorageDevice.installApp("com.example.here", 10, 1000);
        // writers takes a semicolon list of packages, as in Shared below; Shared has the installed
        // package among its writers and is not grouped.
        File gone = StorageDevice.writers(new File(root, "Gone"), "com.example.gone");
        File photo = StorageDevice.file(gone, "photo.jpg", 3000, 0);
        File data = StorageDevice.file(gone, "cache/data.bin", 2000, 0);
        File clip = StorageDevice.file(StorageDevice.writers(new File(root, "Other"), "com.example.other"),
                "clip.mp4", 4000, 0);
        File shared = StorageDevice.file(StorageDevice.writers(new File(root, "Shared"),
                "com.example.gone;com.example.here"), "shared.bin", 1000, 0);
        File download = StorageDevice.file(StorageDevice.writers(new File(root, "Download"),
                "com.example.gone"), "a.pdf", 500, 0);
        StartTest.bindMayaManager();

        AppCompatActivity screen = (AppCompatActivity) Host.open(new Intent("com.lenovo.androidplus.APP_RESIDUES")
                .putExtra("delete_residues_package", "com.example.gone"));
        ExpandableListView list = screen.findViewById(R.id.uninstall_residues_lv);
        StorageDevice.await(() -> list.getExpandableListAdapter() != null);
        UninstallResiduesAdapter adapter = (UninstallResiduesAdapter) list.getExpandableListAdapter();
        // There are two groups: gone, with Gone's 3000 and 2000, and other, with Other's 4000.
        // Download, though written only by the gone package, adds nothing, since the title total
        // is 9000, not 9500.
        assertEquals(2, adapter.getGroupCount());
        // Group order is not fixed, so the gone group's index is found by package name.
        int goneGroup = "com.example.gone".equals(adapter.getGroup(0).getPackageName()) ? 0 : 1;
        assertEquals("com.example.other", adapter.getGroup(1 - goneGroup).getPackageName());
        // The delete_residues_package extra expands and checks the named group, and it is the only
        // checked group.
        assertTrue(list.isGroupExpanded(goneGroup) && adapter.isGroupHaveChildChecked(goneGroup));
        assertEquals(1, adapter.getCheckedGroupCount());
        assertEquals(StorageResUtils.getFileSizeStr(9000, app),
                ((TextView) screen.findViewById(R.id.pf_pic_title)).getText().toString());

        // The action bar's custom view may be set after the list, so the test waits for it before
        // clicking delete.
        StorageDevice.await(() -> screen.getSupportActionBar().getCustomView() != null);
        screen.getSupportActionBar().getCustomView().findViewById(R.id.delete_image_btn).performClick();
        StorageDevice.await(() -> !photo.exists() && !data.exists());
        // Only the checked group's files go; Other, Shared and Download keep theirs.
        assertTrue(clip.exists() && shared.exists() && download.exists());
        assertEquals(1, adapter.getGroupCount());
        List<UninstallAppResidueGroup> left = MayaStorageManagerProxy.getInstance().getMayaStorageManager()
                .queryUninstallAppResiduesList();
        assertEquals(1, left.size());
        assertEquals("com.example.other", left.get(0).packageName);
    }
}
