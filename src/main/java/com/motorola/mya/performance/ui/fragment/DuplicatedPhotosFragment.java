/*
 * Shows groups of similar photos in a grid and lets the user select groups and delete them, either
 * whole or keeping each group's chosen "original". init starts SimilarImagesAsyncHelper loading;
 * its onDataReady callback sorts the groups by size and posts MSG_GET_DATA_DONE to mHandler, which
 * builds the adapter, restores any saved selection and wires grid taps to
 * DetailOfDuplicationActivity. The selection lives in the adapter's mSelSimilarImageSet, which
 * checkbox clicks, the select-all label, the count action bar and restoreStatus all read and
 * change. While that set is non-empty the action bar shows a custom count bar whose delete button
 * leads to delImage. delImage removes groups on the calling thread, then a worker thread deletes
 * the files and posts MSG_DEL_DATA_DONE back to the handler; onActivityResult prunes a group after
 * the detail screen reports deleted paths.
 */
package com.motorola.mya.performance.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.mya.common.checkin.CheckinManager;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.card.StorageCardHelper;
import com.motorola.mya.performance.ui.activity.DetailOfDuplicationActivity;
import com.motorola.mya.performance.ui.adapter.MultiSelBaseAdapter;
import com.motorola.mya.performance.ui.helper.AsyncHelper;
import com.motorola.mya.performance.ui.helper.ImageLoader;
import com.motorola.mya.performance.ui.helper.PerformancePreference;
import com.motorola.mya.performance.ui.helper.SimilarImagesAsyncHelper;
import com.motorola.mya.performance.ui.helper.SimilarImagesAsyncHelper.ImageInfo;
import com.motorola.mya.performance.ui.helper.SimilarImagesAsyncHelper.SimilarImageInfo;
import com.motorola.mya.performance.ui.view.InformationBar;
import com.motorola.mya.performance.utils.StorageResUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The grid adapter, the list of groups and the selection set are shared by reference, so removing
 * a group from mSimilarImageInfoList and calling notifyDataSetChanged is enough to drop it from
 * the grid.
 */
public class DuplicatedPhotosFragment extends Fragment {
    /**
     * Bundle key for the formatted freed-size string that the delete worker attaches to
     * MSG_DEL_DATA_DONE.
     */
    public static final String FREED_SIZE = "freeSize";
    private final int MSG_GET_DATA_DONE = 0;
    private final int MSG_DEL_DATA_DONE = 1;
    /**
     * Sent with startActivityForResult on a grid tap and checked again in onActivityResult.
     */
    private final int REQUEST_CODE = 1;
    private SimilarImagesAsyncHelper mSimilarImagesAsyncHelper;
    /**
     * Null until onDataReady assigns it; the adapter receives this same list object, not a copy
     * made here.
     */
    private List<SimilarImageInfo> mSimilarImageInfoList;
    private RelativeLayout mEmptyUiLayout;
    private AppBarLayout mAppBar;
    private AppCompatActivity mActivity;
    private Context mContext;
    /**
     * Saved state kept from onCreate and read only after loading finishes, because saved
     * selections can only be matched once the groups exist.
     */
    private Bundle mBundle;
    private DuplicatedPhotosAdapter mDuplicatedPhotosAdapter;
    private InformationBar mInfoBar;
    private LinearLayout mTotalStorageLayout;
    private TextView mSelectedAllTv;
    private GridView mPhotosGridView;
    private TextView mSelectedCountTv;
    private ProgressBar mProgressBar;
    private TextView mTotalSizeTv;
    private TextView mSelectedSizeTv;
    private ImageButton mDeleteImageBtn;
    private ImageButton mCanelSelectedBtn;
    private PerformancePreference mPerformancePreference;
    private Toolbar mToolBar;
    private final int SELECT_ALL_RES = R.string.pf_select_all;
    private final int UNSELECT_ALL_RES = R.string.pf_unselect_all;
    /**
     * mSelectedCount and mSelectSize are recomputed from the selection set by updateSelectedCount;
     * mSelectedCount picks the singular or plural delete message.
     */
    private int mSelectedCount = 0;
    private long mSelectSize = 0;
    /**
     * Group opened in the detail screen; onActivityResult removes the paths deleted there from
     * this group's list.
     */
    private SimilarImageInfo mTurnToDetailImage;
    private boolean mIsRestore = false;
    /**
     * Set on a grid tap and cleared in onActivityResult, so a second tap cannot open another
     * detail screen before the first returns.
     */
    private boolean mIsTap = false;
    /**
     * True while the select-all label reads "unselect all"; only changeSelectedAllBtnState flips
     * it.
     */
    private boolean mSelectedAllBtnState = false;
    /**
     * Non-null while a delete worker runs; delImage returns early in that case and the worker
     * clears it when done.
     */
    private Thread mDelImageThread = null;
    private ProgressDialog mProgressDialog;
    /**
     * STATE_GROUP holds the selected groups as a set of paths and STATE_POSITION holds the grid's
     * scroll state.
     */
    private final static String STATE_GROUP = "stateGroup";
    private final static String STATE_POSITION = "statePosition";
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the load callback and the delete worker hand view updates back through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DATA_DONE:
                    // Loading has finished; an empty result shows the empty layout but still gets
                    // an empty adapter below.
                    mProgressBar.setVisibility(View.GONE);
                    if (mSimilarImageInfoList.isEmpty()) {
                        setEmptyLayout();
                    }
                    // Counts every image in every group, originals included.
                    String filesize = StorageResUtils.getFileSizeStr(getTotalSize(), mContext);
                    mTotalSizeTv.setText(filesize);
                    mDuplicatedPhotosAdapter = new DuplicatedPhotosAdapter(mSimilarImageInfoList);
                    // restoreStatus fills the adapter's selection set, so it must run after the
                    // adapter exists and before setAdapter so the first draw shows restored
                    // checks.
                    if (mIsRestore && mBundle != null) {
                        restoreStatus();
                    }
                    mPhotosGridView.setAdapter(mDuplicatedPhotosAdapter);
                    if (mIsRestore && mBundle != null) {
                        // Scroll state can only be applied once the grid has its adapter.
                        Parcelable value = mBundle.getParcelable(STATE_POSITION);
                        if (value != null) {
                            mPhotosGridView.onRestoreInstanceState(value);
                        }

                    }
                    mPhotosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (mIsTap) {
                                return;
                            }
                            mIsTap = true;
                            // getItem returns null, so the tapped group is read from the tag
                            // getView stores under SIMILAR_IMAGE_INFO.
                            mTurnToDetailImage = (SimilarImageInfo) view
                                    .getTag(mDuplicatedPhotosAdapter.SIMILAR_IMAGE_INFO);
                            // Reorders the group's own list in place so the detail screen receives
                            // the original as its first path.
                            changeOriginalPhotoToFirst(mTurnToDetailImage);
                            ArrayList<String> pathList = new ArrayList<String>();
                            List<ImageInfo> images = mTurnToDetailImage.getImageInfoList();
                            for (ImageInfo image : images) {
                                pathList.add(image.getPath());
                            }
                            Intent intent = new Intent(mContext, DetailOfDuplicationActivity.class);
                            intent.putExtra("image_path", pathList);
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                    });
                    break;
                // The groups were removed from the list before the delete worker started, so this
                // case only refreshes the views. msg.obj carries whether every group was selected.
                case MSG_DEL_DATA_DONE:
                    // The delete worker has already finished, so the progress dialog opened in
                    // delImage is closed here.
                    mProgressDialog.dismiss();
                    mDuplicatedPhotosAdapter.notifyDataSetChanged();
                    // delImage emptied the selection, so the count bar is swapped back for the
                    // normal bar.
                    recoveryNomalActionBar(mActivity.getSupportActionBar());
                    String total = StorageResUtils.getFileSizeStr(getTotalSize(), mContext);
                    mTotalSizeTv.setText(total);

                    // The toast shows only when a non-empty size string was attached; the plural
                    // form is chosen from a count that StorageResUtils derives from that string.
                    String freeSize = (String) msg.getData().get(FREED_SIZE);
                    if (freeSize != null && !TextUtils.isEmpty(freeSize)) {
                        Toast toast = Toast.makeText(
                                mActivity,
                                mContext.getResources().getQuantityString(
                                        R.plurals.pf_uninstall_residues_toast,
                                        StorageResUtils.getQuantityCntFromFileSizeStr(freeSize),
                                        freeSize), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                    }
                    // True only when every group was selected, so the list is now empty and the
                    // empty layout is shown.
                    boolean isSelectedAll = (Boolean) msg.obj;
                    if (isSelectedAll) {
                        setEmptyLayout();
                    }
                    break;
                default:
                    break;
            }
        };
    };

    public DuplicatedPhotosFragment() {

    }

    public static DuplicatedPhotosFragment newInstance() {
        return new DuplicatedPhotosFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu is called before super.onCreate, so the fragment contributes to the
        // options menu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Activity and context are cached because the handler, listeners and delete worker use
        // them after creation.
        mActivity = (AppCompatActivity) getActivity();
        mContext = getContext();
        mPerformancePreference = new PerformancePreference(mContext);
        // A non-null bundle means the fragment is being recreated; the selection restore waits for
        // the data load.
        if (savedInstanceState != null) {
            mBundle = savedInstanceState;
            mIsRestore = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pf_fragment_duplicated_photos, container, false);
        // Each call to onCreateView finds the views again and starts a fresh load.
        init(view);
        return view;
    }

    private void init(View view) {
        // The app bar belongs to the hosting activity's layout and may be absent, which
        // setEmptyLayout checks for.
        mAppBar = (AppBarLayout) mActivity.findViewById(R.id.appbar);
        mInfoBar = (InformationBar) view.findViewById(R.id.information_bar);
        mInfoBar.updateInformationBar(R.layout.pf_infomation_bar_for_duplicate_photo);
        // Dismissing stores false under "duplicate_photo", so the information bar stays hidden on
        // later visits.
        mInfoBar.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInfoBar.setVisibility(View.GONE);
                mPerformancePreference.putPreferencesStatus("duplicate_photo",
                        false);
            }
        });
        // Defaults to true, so the bar is shown until the user dismisses it once.
        if (mPerformancePreference.getPreferencesStatus("duplicate_photo",
                true)) {
            mInfoBar.setVisibility(View.VISIBLE);
            mInfoBar.infoIv.setVisibility(View.VISIBLE);
            mInfoBar.infoIv.setImageResource(R.drawable.pf_ic_duplicated_photo_remind);
            mInfoBar.infoTv.setText(R.string.pf_info_tv);
            mInfoBar.button.setText(R.string.pf_ok_got_it);
        }
        mTotalStorageLayout = (LinearLayout) view.findViewById(R.id.total_size_layout);
        mSelectedAllTv = (TextView) view.findViewById(R.id.select_all_all_tv);
        mSelectedAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before loading finishes do nothing because the adapter is still null.
                if (mDuplicatedPhotosAdapter != null) {
                    // Selecting all: flip the label, add every group, show the count bar, then
                    // fill in its counts; the count bar must exist first because
                    // updateSelectedCount writes only to views that are already inflated.
                    if (!mSelectedAllBtnState) {
                        changeSelectedAllBtnState();
                        mDuplicatedPhotosAdapter.clickSelectAll();
                        createCountActionBar(mActivity.getSupportActionBar());
                        updateSelectedCount();
                    } else {
                        // Deselecting all clears the set directly and restores the normal action
                        // bar.
                        changeSelectedAllBtnState();
                        mDuplicatedPhotosAdapter.mSelSimilarImageSet.clear();
                        recoveryNomalActionBar(mActivity.getSupportActionBar());
                    }
                    mDuplicatedPhotosAdapter.notifyDataSetChanged();
                }
            }
        });
        mEmptyUiLayout = (RelativeLayout) view.findViewById(R.id.empty_ui);
        mTotalSizeTv = (TextView) view.findViewById(R.id.duplicate_photos_total_size);
        mProgressBar = (ProgressBar) view.findViewById(R.id.duplicate_photo_progress_bar);
        mPhotosGridView = (GridView) view.findViewById(R.id.photos_group_grid);
        mSimilarImagesAsyncHelper = new SimilarImagesAsyncHelper(this);
        mSimilarImagesAsyncHelper
                .startLoad(new AsyncHelper.HelpCallbacks<List<SimilarImagesAsyncHelper.SimilarImageInfo>>() {

                    @Override
                    public void onDataReady(List<SimilarImagesAsyncHelper.SimilarImageInfo> data) {
                        // Sorted with SORT_TYPE_SIZE before display; views are left alone here and
                        // the message makes mHandler do the grid setup.
                        mSimilarImageInfoList = mSimilarImagesAsyncHelper.sort(data,
                                SimilarImagesAsyncHelper.SORT_TYPE_SIZE);
                        Message msg = new Message();
                        msg.what = MSG_GET_DATA_DONE;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onDataChanged(
                            List<SimilarImagesAsyncHelper.SimilarImageInfo> data) {

                    }

                    @Override
                    public void onDataReset() {

                    }

                });

    }

    /**
     * Hides the information bar, the total size and the select-all label, shows the empty UI, and
     * raises the app bar to 10 elevation and translationZ.
     */
    private void setEmptyLayout() {
        mInfoBar.setVisibility(View.GONE);
        mTotalStorageLayout.setVisibility(View.GONE);
        mSelectedAllTv.setVisibility(View.GONE);
        mEmptyUiLayout.setVisibility(View.VISIBLE);
        if (mAppBar != null) {
            mAppBar.setElevation(10f);
            mAppBar.setTranslationZ(10f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the fragment is resumed the photos notification update flag is turned off; onStop
        // turns it back on.
        StorageCardHelper.getInstance().setIfUpdateNotification(
                StorageCardHelper.TYPE_PHOTOS, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        StorageCardHelper.getInstance().setIfUpdateNotification(
                StorageCardHelper.TYPE_PHOTOS, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before loading finishes. Each selected group is saved as the path of
        // its first image, because the group objects themselves are not stored in the bundle.
        if (mDuplicatedPhotosAdapter != null) {
            outState.putSerializable(STATE_GROUP, mDuplicatedPhotosAdapter.getSelectedStatus());
            outState.putParcelable(STATE_POSITION, mPhotosGridView.onSaveInstanceState());
        }
    }

    /**
     * Cached child views of one grid cell, stored as the cell's plain tag.
     */
    private class ViewHolder {
        public ImageView bottomPhotoIv;
        public ImageView middlePhotoIv;
        public ImageView topPhotoIv;
        public TextView groupTotalSizeTv;
        public TextView groupCountTv;
        public CheckBox selectCb;
    }

    /**
     * Also serves as the click listener of every checkbox, which finds its group through the
     * checkbox tag.
     */
    private class DuplicatedPhotosAdapter extends MultiSelBaseAdapter implements View.OnClickListener {
        /**
         * The grid's view id is reused only as a key for View.setTag(int, Object), which requires
         * a resource id.
         */
        public final int SIMILAR_IMAGE_INFO = R.id.photos_group_grid;
        private List<SimilarImageInfo> mSimilarImageInfoList;
        private final LayoutInflater mInflater;
        /**
         * The fragment reads and changes this set directly; membership decides each checkbox's
         * state.
         */
        private HashSet<SimilarImageInfo> mSelSimilarImageSet;

        public DuplicatedPhotosAdapter(List<SimilarImageInfo> similarImageInfoList) {
            mSimilarImageInfoList = similarImageInfoList;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSelSimilarImageSet = new HashSet<SimilarImageInfo>();
        }

        @Override
        public int getCount() {
            return mSimilarImageInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            // Unused here: grid taps and checkbox clicks find their group through view tags.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SimilarImageInfo similarImageInfo = mSimilarImageInfoList.get(position);
            List<ImageInfo> similarList = similarImageInfo.getImageInfoList();
            final ViewHolder holder;
            // A new cell is inflated only when there is no recycled view; otherwise its cached
            // holder is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pf_duplicated_photos_item, parent, false);
                holder = new ViewHolder();
                holder.bottomPhotoIv = (ImageView) convertView.findViewById(R.id.bottom_image);
                holder.middlePhotoIv = (ImageView) convertView.findViewById(R.id.middle_image);
                holder.topPhotoIv = (ImageView) convertView.findViewById(R.id.top_image);
                holder.groupTotalSizeTv = (TextView) convertView.findViewById(R.id.group_total_size);
                holder.groupCountTv = (TextView) convertView.findViewById(R.id.group_count);
                holder.selectCb = (CheckBox) convertView.findViewById(R.id.group_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rebinding the group and checked state on every call stops a recycled cell from
            // keeping the previous group's data.
            convertView.setTag(SIMILAR_IMAGE_INFO, similarImageInfo);
            if (mSelSimilarImageSet.contains(similarImageInfo)) {
                holder.selectCb.setChecked(true);
            } else {
                holder.selectCb.setChecked(false);
            }
            holder.selectCb.setTag(similarImageInfo);
            // The checkbox tag tells onClick which group was toggled.
            holder.selectCb.setOnClickListener(this);

            holder.groupCountTv.setText(mContext.getString(R.string.pf_group_photos_count,
                    NumberFormat.getInstance().format(similarList.size())));
            String totalSize = StorageResUtils.getFileSizeStr(getGroupTotalSize(similarList),
                    mContext);
            holder.groupTotalSizeTv.setText(totalSize);

            int imageSize = mContext.getResources().getDimensionPixelSize(
                    R.dimen.pf_duplicated_photos_img_size);
            // All three stacked image views show the same original photo.
            ImageInfo orignalInfo = getOriginalPhoto(similarImageInfo);
            int imgSize = imageSize;
            // A two-photo group hides the bottom layer; three or more photos show all three
            // layers.
            if (similarList.size() == 2) {
                holder.bottomPhotoIv.setVisibility(View.GONE);
            } else {
                holder.bottomPhotoIv.setVisibility(View.VISIBLE);
            }
            if (orignalInfo != null) {
                // With a non-positive dimension, -1 is passed as both target sizes; otherwise the
                // dimension value is passed for both.
                if (imageSize <= 0) {
                    imgSize = -1;
                    ImageLoader.showImg(orignalInfo.getPath(), holder.topPhotoIv, -1, imgSize,
                            imgSize);
                    ImageLoader.showImg(orignalInfo.getPath(), holder.middlePhotoIv, -1, imgSize,
                            imgSize);
                    ImageLoader.showImg(orignalInfo.getPath(), holder.bottomPhotoIv, -1, imgSize,
                            imgSize);
                } else {
                    ImageLoader.showImg(orignalInfo.getPath(), holder.topPhotoIv, -1, imageSize,
                            imgSize);
                    ImageLoader.showImg(orignalInfo.getPath(), holder.middlePhotoIv, -1, imageSize,
                            imgSize);
                    ImageLoader.showImg(orignalInfo.getPath(), holder.bottomPhotoIv, -1, imageSize,
                            imgSize);
                }

            }
            return convertView;
        }

        /**
         * Adds each group in the list; groups already in the set stay as they are.
         */
        public void clickSelectAll() {
            for (SimilarImageInfo similarImageInfo : mSimilarImageInfoList) {
                if (!mSelSimilarImageSet.contains(similarImageInfo)) {
                    mSelSimilarImageSet.add(similarImageInfo);
                }
            }
        }

        /**
         * Sums every image of each selected group, original included; null entries are skipped.
         */
        public long getSelectedSize() {
            long size = 0;
            for (SimilarImageInfo similarImageInfo : mSelSimilarImageSet) {
                List<ImageInfo> imageInfoList = similarImageInfo.getImageInfoList();
                for (ImageInfo imageInfo : imageInfoList) {
                    if (imageInfo != null) {
                        size += imageInfo.getSizeByte();
                    }
                }
            }
            return size;
        }

        /**
         * Stores the first image's path per group; restoreStatus accepts a match on any image in a
         * group.
         */
        public HashSet<String> getSelectedStatus() {
            HashSet<String> stateGroup = new HashSet<String>();
            for (SimilarImageInfo similarImageInfo : mSelSimilarImageSet) {
                String path = similarImageInfo.getImageInfoList().get(0).getPath();
                stateGroup.add(path);
            }
            return stateGroup;
        }

        @Override
        public void onClick(View view) {
            // The checkbox has already toggled when this runs, so isChecked is the new state.
            CheckBox cb = (CheckBox) view;
            SimilarImageInfo position = (SimilarImageInfo) cb.getTag();
            if (cb.isChecked()) {
                // The count bar is created on the first selection, before the group is added.
                if (mSelSimilarImageSet.isEmpty()) {
                    createCountActionBar(mActivity.getSupportActionBar());
                }
                mSelSimilarImageSet.add(position);
                // Reaching the full list flips the label to "unselect all". Example: 3 groups, 2
                // selected, checking the third makes 3 == 3.
                if (mSelSimilarImageSet.size() == mSimilarImageInfoList.size()
                        && !mSelectedAllBtnState) {
                    changeSelectedAllBtnState();
                }
            } else {
                // The full-list check runs before removal. Example: with all 3 selected,
                // unchecking one sees 3 == 3, flips the label back, then drops to 2.
                if (mSelSimilarImageSet.size() == mSimilarImageInfoList.size()
                        && mSelectedAllBtnState) {
                    changeSelectedAllBtnState();
                }
                mSelSimilarImageSet.remove(position);
                if (mSelSimilarImageSet.isEmpty()) {
                    recoveryNomalActionBar(mActivity.getSupportActionBar());
                }
            }
            updateSelectedCount();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // Paths the detail screen reports as deleted.
            ArrayList<String> pathList = data.getStringArrayListExtra("image_path");
            if (pathList != null && pathList.size() != 0) {
                if (mTurnToDetailImage != null) {
                    List<ImageInfo> list = mTurnToDetailImage.getImageInfoList();
                    // Walking backward keeps the indexes of entries not yet visited valid while
                    // matches are removed.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        ImageInfo info = list.get(i);
                        if (pathList.contains(info.getPath())) {
                            list.remove(info);
                        }
                    }
                    // A group with 0 or 1 images left is no longer a duplicate set, so it leaves
                    // the list and the selection.
                    if (list.isEmpty() || list.size() == 1) {
                        mSimilarImageInfoList.remove(mTurnToDetailImage);
                        if (mDuplicatedPhotosAdapter.mSelSimilarImageSet
                                .contains(mTurnToDetailImage)) {
                            mDuplicatedPhotosAdapter.mSelSimilarImageSet.remove(mTurnToDetailImage);
                        }
                    }
                    mDuplicatedPhotosAdapter.notifyDataSetChanged();
                    String size = StorageResUtils.getFileSizeStr(getTotalSize(), mContext);
                    mTotalSizeTv.setText(size);
                    updateSelectedCount();
                    // An emptied selection means the count bar is no longer needed.
                    if (mDuplicatedPhotosAdapter.mSelSimilarImageSet.isEmpty()) {
                        recoveryNomalActionBar(mActivity.getSupportActionBar());
                    }
                    if (mSimilarImageInfoList.isEmpty()) {
                        setEmptyLayout();
                        recoveryNomalActionBar(mActivity.getSupportActionBar());
                    }
                }
            }
            // Cleared whenever this request returns, even if nothing was deleted.
            mIsTap = false;
        }
    }

    /**
     * For each saved path, selects the first group that contains that path in any of its images.
     * Example: saved {"/a.jpg"} and a group holding "/b.jpg" and "/a.jpg" selects that group.
     */
    private void restoreStatus() {
        HashSet<String> selectedGroup = (HashSet<String>) mBundle.getSerializable(STATE_GROUP);
        if (selectedGroup != null) {
            boolean whetherHasSelectedItem = selectedGroup.size() > 0;
            for (String path : selectedGroup) {
                boolean hasFound = false;
                for (SimilarImageInfo similarImageInfo : mSimilarImageInfoList) {
                    for (ImageInfo imageInfo : similarImageInfo.getImageInfoList()) {
                        if (imageInfo != null && imageInfo.getPath().equals(path)) {
                            mDuplicatedPhotosAdapter.mSelSimilarImageSet.add(similarImageInfo);
                            hasFound = true;
                            break;
                        }
                    }
                    if (hasFound) {
                        break;
                    }
                }
            }
            // The count bar appears when anything was saved, even if no saved path matched a
            // current group.
            if (whetherHasSelectedItem) {
                createCountActionBar(mActivity.getSupportActionBar());
                updateSelectedCount();
            }

            // When every current group is selected, the label switches to "unselect all".
            if (mDuplicatedPhotosAdapter.mSelSimilarImageSet.size() == mSimilarImageInfoList.size()) {
                changeSelectedAllBtnState();
            }
        }
    }

    /**
     * Moves the original to index 0 by removing it and inserting it at the front of the group's
     * own list.
     */
    private void changeOriginalPhotoToFirst(SimilarImageInfo similarImageInfo) {
        ImageInfo originalPhoto = getOriginalPhoto(similarImageInfo);
        List<ImageInfo> similarList = similarImageInfo.getImageInfoList();
        similarList.remove(originalPhoto);
        similarList.add(0, originalPhoto);
    }

    /**
     * Picks the group's "original": the largest file, with ties broken by the latest create time.
     * For example, sizes 3, 5 and 5 MB with create times 100 and 200 on the two 5 MB files give
     * the one at 200. Returns null for an empty list. When every tied entry has a create time of
     * 0 or less, the first tied entry is returned.
     */
    private ImageInfo getOriginalPhoto(SimilarImageInfo similarImageInfo) {
        List<ImageInfo> similarList = similarImageInfo.getImageInfoList();
        List<ImageInfo> fileInfoList = new ArrayList<ImageInfo>();
        // Starting at 0 means zero-byte files count as ties at size 0 until a larger file appears.
        long fileSize = 0;
        for (ImageInfo fileInfo : similarList) {
            if (fileSize < fileInfo.getSizeByte()) {
                fileSize = fileInfo.getSizeByte();
                fileInfoList.clear();
                fileInfoList.add(fileInfo);
            } else if (fileSize == fileInfo.getSizeByte()) {
                fileInfoList.add(fileInfo);
            }
        }
        if (fileInfoList.size() == 1) {
            return fileInfoList.get(0);
        } else {
            long maxCreateTime = 0;
            ImageInfo newestFileInfo = fileInfoList.isEmpty() ? null : fileInfoList.get(0);
            for (ImageInfo imageInfo : fileInfoList) {
                if (maxCreateTime < imageInfo.getCreateTime()) {
                    maxCreateTime = imageInfo.getCreateTime();
                    newestFileInfo = imageInfo;
                }
            }
            return newestFileInfo;
        }

    }

    /**
     * A null list gives 0, and null entries are skipped.
     */
    private long getGroupTotalSize(List<ImageInfo> similarList) {
        long size = 0l;
        if (similarList == null) {
            return size;
        }
        for (ImageInfo fileInfo : similarList) {
            if (fileInfo != null) {
                size += fileInfo.getSizeByte();
            }
        }
        return size;
    }

    /**
     * Returns 0 before loading finishes, while the list is still null.
     */
    private long getTotalSize() {
        long size = 0l;
        if (mSimilarImageInfoList == null) {
            return size;
        }
        for (SimilarImageInfo similarImageInfo : mSimilarImageInfoList) {
            if (similarImageInfo.getImageInfoList() != null) {
                size += getGroupTotalSize(similarImageInfo.getImageInfoList());
            }
        }
        return size;
    }

    /**
     * Shows the home, up and title items again and hides the custom view; the toolbar is recolored
     * only if a custom view has been set, which is also when mToolBar was assigned.
     */
    private void recoveryNomalActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        if (actionBar.getCustomView() != null) {
            mToolBar.setBackgroundResource(R.color.pf_action_bar_bg);
        }
    }

    /**
     * The custom layout is inflated only on the first call; later calls reuse it and the child
     * views cached then. Listeners are attached again on every call.
     */
    public void createCountActionBar(final ActionBar actionBar) {
        View customActionBar;
        if (actionBar.getCustomView() == null) {
            customActionBar = LayoutInflater.from(mContext)
                    .inflate(R.layout.pf_action_bar_layout, null);
            mSelectedCountTv = (TextView) customActionBar
                    .findViewById(R.id.selected_count_tv);
            mSelectedSizeTv = (TextView) customActionBar
                    .findViewById(R.id.select_size_tv);
            mDeleteImageBtn = (ImageButton) customActionBar
                    .findViewById(R.id.delete_image_btn);
            mCanelSelectedBtn = (ImageButton) customActionBar
                    .findViewById(R.id.cancel_seleted_btn);
        } else {
            customActionBar = actionBar.getCustomView();
        }
        mDeleteImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs a count event under "Performance" before asking which way to delete.
                CheckinManager checkin = new CheckinManager(mContext,
                        "Performance");
                checkin.logEvent("up", null, 1L, CheckinManager.ATTRIBUTE_COUNT);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.pf_alter_title))
                        .setMessage(
                                mSelectedCount == 1 ? mContext
                                        .getString(R.string.pf_alter_info_select_one) : mContext
                                        .getString(R.string.pf_alter_info))
                        .setNegativeButton(mContext.getString(R.string.pf_alter_no_btn),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The negative button deletes every image in the selected
                                        // groups.
                                        delImage(false);
                                    }
                                })
                        .setPositiveButton(mContext.getString(R.string.pf_alter_yes_btn),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The positive button keeps each selected group's original
                                        // and deletes the rest.
                                        delImage(true);
                                    }
                                });
                builder.create();
                builder.show();
            }
        });
        mCanelSelectedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recoveryNomalActionBar(actionBar);
                // Cancel empties the selection and resets the label if it read "unselect all".
                mDuplicatedPhotosAdapter.mSelSimilarImageSet.clear();
                if (mSelectedAllBtnState) {
                    changeSelectedAllBtnState();
                }

                mDuplicatedPhotosAdapter.notifyDataSetChanged();
            }
        });
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        // setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM alone.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customActionBar, lp);
        if (mToolBar == null) {
            // The toolbar is found as the parent of the custom view, which only exists after
            // setCustomView.
            mToolBar = (Toolbar) customActionBar.getParent();
        }
        // The multi-select color stays until recoveryNomalActionBar sets the normal color back.
        mToolBar.setBackgroundResource(R.color.pf_action_bar_multi_sel_bg);
        // to eliminate the gap between navigation drawable and image view
        mToolBar.setContentInsetsAbsolute(0, 0);
    }

    /**
     * The count TextViews exist only after createCountActionBar has inflated the custom bar;
     * before that, only the fields are updated.
     */
    public void updateSelectedCount() {
        mSelectedCount = 0;
        mSelectSize = 0;
        mSelectedCount = mDuplicatedPhotosAdapter.mSelSimilarImageSet.size();
        mSelectSize = mDuplicatedPhotosAdapter.getSelectedSize();
        if (mSelectedCountTv != null && mSelectedSizeTv != null) {
            String selectCount = NumberFormat.getNumberInstance().format(mSelectedCount);
            mSelectedCountTv.setText(getContext().getResources().getQuantityString(
                    R.plurals.pf_selected_count, mSelectedCount, selectCount));
            String selectedSize = StorageResUtils.getFileSizeStr(mSelectSize, mContext);
            mSelectedSizeTv.setText(mContext.getString(R.string.pf_selected_size, selectedSize));
        }
    }

    /**
     * Groups are removed from the list and the selection here, before the worker starts, so the
     * worker only reads its own willDelImageInfo list. Example: 4 groups with 2 selected and the
     * original kept: each selected group loses its original, its other images are queued, both
     * groups leave the list, and isSelectedAll ends false.
     */
    private void delImage(final boolean isKeepOriginalPhoto) {
        if (mDelImageThread != null) {
            return;
        }
        // The label returns to "select all" because every selected group is about to be removed.
        if (mSelectedAllBtnState) {
            changeSelectedAllBtnState();
        }
        mProgressDialog = ProgressDialog.show(mContext, null,
                mContext.getString(R.string.pf_wait_delete_photo));
        final List<ImageInfo> willDelImageInfo = new ArrayList<ImageInfo>();
        boolean isSelectedAll = true;
        // Walking backward keeps the indexes of groups not yet visited valid while selected groups
        // are removed.
        for (int i = mSimilarImageInfoList.size() - 1; i >= 0; i--) {
            SimilarImageInfo similarImageInfo = mSimilarImageInfoList.get(i);
            if (mDuplicatedPhotosAdapter.mSelSimilarImageSet.contains(similarImageInfo)) {
                if (isKeepOriginalPhoto) {
                    ImageInfo originalPhoto = getOriginalPhoto(similarImageInfo);
                    // Taking the original out of the group's list keeps it out of the deletion
                    // batch.
                    similarImageInfo.getImageInfoList().remove(originalPhoto);
                }
                willDelImageInfo.addAll(similarImageInfo.getImageInfoList());
                mSimilarImageInfoList.remove(similarImageInfo);
                mDuplicatedPhotosAdapter.mSelSimilarImageSet.remove(similarImageInfo);
            } else {
                // Any unselected group means the list will not be empty after deletion.
                isSelectedAll = false;
            }
        }
        // A final copy lets the worker Runnable capture the flag.
        final boolean selectedAll = isSelectedAll;
        mDuplicatedPhotosAdapter.notifyDataSetChanged();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // The freed size is summed before deletion, from the queued images' byte sizes.
                long freedFileSize = 0;
                for (ImageInfo imageInfo : willDelImageInfo) {
                    freedFileSize += imageInfo.getSizeByte();
                }

                mSimilarImagesAsyncHelper.delImageInfos(willDelImageInfo);
                Message msg = new Message();
                msg.what = MSG_DEL_DATA_DONE;
                // Read back as a Boolean by the MSG_DEL_DATA_DONE case to decide whether to show
                // the empty layout.
                msg.obj = new Boolean(selectedAll);
                Bundle bundle = new Bundle();
                bundle.putString(FREED_SIZE,
                        StorageResUtils.getFileSizeStr(freedFileSize, mContext));
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                // Cleared on the worker thread after posting the message, so the next delImage
                // call can start a new worker.
                mDelImageThread = null;
            }
        };
        mDelImageThread = new Thread(runnable);
        mDelImageThread.start();
    }

    /**
     * Flips the state and sets the label to match: true shows "unselect all", false shows "select
     * all".
     */
    private void changeSelectedAllBtnState() {
        mSelectedAllBtnState = !mSelectedAllBtnState;
        if (mSelectedAllBtnState) {
            mSelectedAllTv.setText(UNSELECT_ALL_RES);
        } else {
            mSelectedAllTv.setText(SELECT_ALL_RES);
        }
    }
}
