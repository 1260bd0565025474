/*
 * Drives the similar-photos flow on a test storage: six pictures go into DCIM, the daily job
 * groups the alike ones, and the list, detail and pager screens are checked against those groups.
 * Each screen is opened from the intent its caller started, so the detail and pager screens depend
 * on the list state set up before them. Deleting a group from the list keeps the group's first
 * photo. It removes the rest from disk, from the list and its total, and from the stored group
 * list. The second test deletes in the detail screen directly and checks what survives recreation.
 */
package com.motorola.mya.performance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.mya.Host;
import com.motorola.mya.StartTest;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.StorageDevice;
import com.motorola.mya.performance.service.storage.MayaStorageManagerProxy;
import com.motorola.mya.performance.ui.activity.DetailOfDuplicationActivity;
import com.motorola.mya.performance.ui.activity.DuplicatedPhotosActivity;
import com.motorola.mya.performance.ui.activity.ImageDetailActivity;
import com.motorola.mya.performance.ui.helper.SimilarImagesAsyncHelper.SimilarImageInfo;
import com.motorola.mya.performance.utils.StorageResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** Similar photos: the daily scan groups them, the screens show and page them, delete keeps originals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotosTest {

    @Test
    public void scanGroupsAlikePhotosWhichTheScreensShowAndDeleteKeepingTheOriginal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dcim = new File(StorageDevice.sharedStorage(), "DCIM");
        File a1 = StorageDevice.picture(dcim, "a1.png", 1, 1, 100);
        File a2 = StorageDevice.picture(dcim, "a2.jpg", 1, 2, 100);
        File a3 = StorageDevice.picture(dcim, "a3.jpg", 1, 3, 97);
        File b1 = StorageDevice.picture(dcim, "b1.jpg", 2, 4, 100);
        File b2 = StorageDevice.picture(dcim, "b2.jpg", 2, 5, 97);
        StorageDevice.picture(dcim, "c1.jpg", 3, 6, 100);
        StartTest.bindMayaManager();
        // The screens below read the groups this job stores.
        StorageDevice.runDailyJob();

        AppCompatActivity list = (AppCompatActivity) Host.open(new Intent(app, DuplicatedPhotosActivity.class));
        GridView groups = list.findViewById(R.id.photos_group_grid);
        StorageDevice.await(() -> groups.getAdapter() != null);
        // The six pictures make two groups, and the total counts only a1 to a3 plus b1 and b2, so
        // c1 is in no group.
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals(StorageResUtils.getFileSizeStr(a1.length() + a2.length() + a3.length()
                + b1.length() + b2.length(), app), text(list, R.id.duplicate_photos_total_size));
        // Group order is not fixed, so the group with three photos is found through the
        // SimilarImageInfo tagged on its cell: a three-photo tag at position 0 gives 0, otherwise
        // 1.
        int threePhotoGroup = ((SimilarImageInfo) groups.getAdapter().getView(0, null, groups)
                .getTag(R.id.photos_group_grid)).getImageInfoList().size() == 3 ? 0 : 1;

        // The group opens with its original (the largest photo) first and the others preselected.
        View cell = groups.getAdapter().getView(threePhotoGroup, null, groups);
        groups.performItemClick(cell, threePhotoGroup, 0);
        // The detail screen is started from the list activity, so its intent is read from the
        // list's shadow.
        AppCompatActivity detail = (AppCompatActivity) Host.open(shadowOf(list).getNextStartedActivity());
        assertTrue(detail instanceof DetailOfDuplicationActivity);
        GridView photos = detail.findViewById(R.id.detail_duplicated_photo_gv);
        assertEquals(3, photos.getAdapter().getCount());
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            CheckBox check = photos.getAdapter().getView(i, null, photos).findViewById(R.id.select_cb);
            paths[i] = (String) check.getTag();
            assertEquals(i > 0, check.isChecked());
        }
        // Each check box tag holds its photo's path, so a1 at position 0 shows it is the original.
        assertEquals(a1.getPath(), paths[0]);

        // A photo opens the pager on it; each page shows its picture under the zoom attacher.
        photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 0);
        AppCompatActivity pager = (AppCompatActivity) Host.open(shadowOf(detail).getNextStartedActivity());
        assertTrue(pager instanceof ImageDetailActivity);
        ViewPager pages = pager.findViewById(R.id.pager);
        // The pager starts on the page of the clicked photo, position 1.
        assertEquals(1, pages.getCurrentItem());
        for (int page : new int[] {1, 2}) {
            pages.setCurrentItem(page);
            View view = ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(page).getView();
            ImageView image = view.findViewById(R.id.image);
            // The drawable may arrive later, so the test waits for it before checking the scale
            // type.
            StorageDevice.await(() -> image.getDrawable() != null);
            assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
            // Each page names the file at the same position in the detail grid, taken from the
            // saved paths.
            assertEquals(new File(paths[page]).getName(),
                    ((TextView) view.findViewById(R.id.file_name_tv)).getText().toString());
        }

        // Deleting group a while keeping originals leaves a1 only; list and total follow.
        ((CheckBox) cell.findViewById(R.id.group_select)).performClick();
        // The delete button sits in the action bar's custom view, and the dialog's positive button
        // confirms it.
        list.getSupportActionBar().getCustomView().findViewById(R.id.delete_image_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // This waits until the list holds only group b and a2 is gone from disk.
        StorageDevice.await(() -> groups.getAdapter().getCount() == 1 && !a2.exists());
        // Only the checked group a is touched: a1 stays as its original, a3 is deleted, and both b
        // photos remain.
        assertTrue(a1.exists() && !a3.exists() && b1.exists() && b2.exists());
        assertEquals(StorageResUtils.getFileSizeStr(b1.length() + b2.length(), app),
                text(list, R.id.duplicate_photos_total_size));
        // The stored group list follows the delete, down to one group.
        assertEquals(1, MayaStorageManagerProxy.getInstance().getMayaStorageManager()
                .querySimilarPhotoInfoGroupList().size());
    }

    @Test
    public void photosDeletedInTheGroupStayGoneWhenTheScreenIsRecreated() throws Exception {
        File dcim = new File(StorageDevice.sharedStorage(), "DCIM");
        File a1 = StorageDevice.picture(dcim, "a1.png", 1, 1, 100);
        File a2 = StorageDevice.picture(dcim, "a2.jpg", 1, 2, 100);
        File a3 = StorageDevice.picture(dcim, "a3.jpg", 1, 3, 97);
        StartTest.bindMayaManager();
        StorageDevice.runDailyJob();
        // The detail screen is opened straight from an intent carrying the three paths in group
        // order, without the list screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailOfDuplicationActivity.class)
                .putStringArrayListExtra(DetailOfDuplicationActivity.EXTRA_IMAGE_PATH,
                        new ArrayList<>(Arrays.asList(a1.getPath(), a2.getPath(), a3.getPath())));
        // A controller is used instead of Host.open so that the activity can be recreated below.
        ActivityController<DetailOfDuplicationActivity> detail =
                Robolectric.buildActivity(DetailOfDuplicationActivity.class, intent).setup();

        // a2 and a3 are preselected; they are deleted, then the screen is recreated.
        detail.get().getSupportActionBar().getCustomView().findViewById(R.id.delete_image_btn).performClick();
        // No dialog is confirmed here; the delete acts on the click, and the test waits for both
        // files to go.
        StorageDevice.await(() -> !a2.exists() && !a3.exists());
        Host.settle();
        detail.recreate();
        GridView photos = detail.get().findViewById(R.id.detail_duplicated_photo_gv);
        // After recreation the grid holds only a1, so the deletion survived.
        assertEquals(1, photos.getAdapter().getCount());
        // The result intent lists the deleted paths, and sets are compared so their order does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList(a2.getPath(), a3.getPath())), new HashSet<>(shadowOf(detail.get())
                .getResultIntent().getStringArrayListExtra(DetailOfDuplicationActivity.EXTRA_IMAGE_PATH)));
    }

    /**
     * Reads the shown text of a TextView by id; the cast fails if the id belongs to another view
     * type.
     */
    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
