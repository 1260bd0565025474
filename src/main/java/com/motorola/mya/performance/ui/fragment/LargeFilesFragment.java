/*
 * A large-files list built on BaseFilesFragment, with data from LargeFilesAsyncHelper and an
 * options menu that filters by file type. Selecting "all" restores the full list at once. The
 * other filters show the loading view and scan the full list on a private HandlerThread, then pass
 * the result to onDataFiltered. mCurFilterType records the chosen type code so the empty view can
 * show a matching image and message. While the screen is resumed, large-file notification updates
 * from StorageCardHelper are switched off.
 */
package com.motorola.mya.performance.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.card.StorageCardHelper;
import com.motorola.mya.performance.ui.helper.BaseFileInfo;
import com.motorola.mya.performance.ui.helper.BaseFilesAsyncHelper;
import com.motorola.mya.performance.ui.helper.LargeFilesAsyncHelper;

import java.util.ArrayList;
import java.util.List;

public class LargeFilesFragment extends BaseFilesFragment {
    /**
     * -1 stands for "all" and "other"; 1 to 4 are the file type codes listed in filterDataByType.
     */
    private int mCurFilterType = -1;
    private HandlerThread mBgHandlerThread;
    private Handler mBgHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Single background thread for filtering; it is created here and quit in onDestroy.
        mBgHandlerThread = new HandlerThread("LargeFilesFragment");
        mBgHandlerThread.start();
        mBgHandler = new Handler(mBgHandlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBgHandlerThread.quit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notification updates for TYPE_LARGE are turned off while this screen is shown and turned
        // back on in onStop.
        StorageCardHelper.getInstance().setIfUpdateNotification(StorageCardHelper.TYPE_LARGE, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        StorageCardHelper.getInstance().setIfUpdateNotification(StorageCardHelper.TYPE_LARGE, true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The display-by menu is hidden while any file is selected; the show and hide callbacks
        // below call invalidateOptionsMenu so this check runs again.
        menu.findItem(R.id.display_by).setVisible(getSelectedCount() == 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pf_large_files_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (R.id.display_by_all == id) {
            // "All" needs no scan, so it is applied directly on the calling thread without the
            // loading view.
            mCurFilterType = -1;
            onDataFiltered(getAllFileList());
        } else if (R.id.display_by_video == id ||
                R.id.display_by_image == id ||
                R.id.display_by_music == id ||
                R.id.display_by_apk == id ||
                R.id.display_by_other == id) {
            filterDataByType(id);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The scan and the onDataFiltered call run on mBgHandler's thread, not the caller's.
     */
    private void filterDataByType(final int typeId) {
        showLoadingView();
        mBgHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<BaseFileInfo> allDataList = getAllFileList();
                final List<BaseFileInfo> filterDataList = new ArrayList<>();
                if (R.id.display_by_all == typeId) {
                    mCurFilterType = -1;
                    onDataFiltered(getAllFileList());
                    return;
                }
                // File types: 1 music, 2 video, 3 image, 4 apk
                int fileType = 4;
                if (R.id.display_by_video == typeId) {
                    fileType = 2;
                } else if (R.id.display_by_image == typeId) {
                    fileType = 3;
                } else if (R.id.display_by_music == typeId) {
                    fileType = 1;
                } else if (R.id.display_by_apk == typeId) {
                    fileType = 4;
                } else if (R.id.display_by_other == typeId) {
                    // "Other" keeps files whose type is none of 1 to 4, and it resets the filter
                    // code so that the empty view uses the generic files image.
                    mCurFilterType = -1;
                    for (final BaseFileInfo item : allDataList) {
                        final int currFileType = item.getFileType();
                        if (currFileType != 2 &&
                                currFileType != 3 &&
                                currFileType != 1 &&
                                currFileType != 4) {
                            filterDataList.add(item);
                        }
                    }
                    onDataFiltered(filterDataList);
                    return;
                } else {
                    return;
                }
                // Set before onDataFiltered so that an empty result shows the right image.
                // Example: the video id gives 2, keeps only items whose getFileType() is 2, and an
                // empty list shows pf_ic_empty_video.
                mCurFilterType = fileType;
                for (final BaseFileInfo item : allDataList) {
                    if (item.getFileType() == fileType) {
                        filterDataList.add(item);
                    }
                }
                onDataFiltered(filterDataList);
            }
        });

    }

    @Override
    public BaseFilesAsyncHelper createBaseFilesAsyncHelper() {
        return new LargeFilesAsyncHelper(this);
    }

    @Override
    public void onMultiSelCustomActionBarShow() {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onMultiSelCustomActionBarHide() {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public int getEmptyContentDrawableId() {
        switch (mCurFilterType) {
            case 2: // video
                return R.drawable.pf_ic_empty_video;
            case 3: // image
                return R.drawable.pf_ic_empty_image;
            case 1: // music
                return R.drawable.pf_ic_empty_music;
            case 4: // apk
                return R.drawable.pf_ic_empty_apk;
            default:
                return R.drawable.pf_ic_empty_files;
        }
    }

    @Override
    public String getEmptyContentString() {
        // The generic "no large file" text is used for -1 and for any code outside 1 to 4.
        int id = R.string.pf_no_large_file_found;
        switch (mCurFilterType) {
            case 2: // video
                id = R.string.pf_no_large_video_found;
                break;
            case 3: // image
                id = R.string.pf_no_large_image_found;
                break;
            case 1: // music
                id = R.string.pf_no_large_music_found;
                break;
            case 4: // apk
                id = R.string.pf_no_large_apk_found;
                break;
            default:
        }
        return getString(id);
    }

    @Override
    public String getCheckinAttribute() {
        // Attribute string that identifies this screen to the base class.
        return "lf";
    }

}
