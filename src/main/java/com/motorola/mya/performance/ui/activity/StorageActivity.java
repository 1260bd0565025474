/*
 * Shows device storage use as an animated circle and lists three entry points: duplicate photos,
 * unused apps and unused files. onCreate binds the views and starts GetRomSizeThread, which reads
 * the sizes off the main thread and posts GET_ROM_SIZE_DONE to mHandler. The handler then runs
 * init on the main thread, which animates the circle and fills the list. A tap on a row reads the
 * type stored in the row view's tag and opens the matching activity.
 */
package com.motorola.mya.performance.ui.activity;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.view.CircleProgressView;
import com.motorola.mya.performance.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class StorageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Both sizes are bytes from StorageUtils. The worker thread writes them before sending the
     * done message, and init and the animator read them afterwards.
     */
    private long mTotalStorageSize;
    private long mAvailaleStorageSize;

    private static final int GET_ROM_SIZE_DONE = 0;
    private ValueAnimator mAnimator;

    private TextView mUsedStorageTv;
    private TextView mTotalStorageTv;
    private CircleProgressView mCircleProgressView;
    private ListView mListView;
    private List<ItemInfo> mItemInfoList;

    /**
     * Created during construction on the main thread with no explicit Looper, so it is bound to
     * the main looper and init runs where views may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case GET_ROM_SIZE_DONE:
                    init();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_activity_storage);
        setSupportActionBar((Toolbar) findViewById(R.id.optimize_history_toolbar));
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mUsedStorageTv = findViewById(R.id.used_storage_tv);
        mTotalStorageTv = findViewById(R.id.total_storage_tv);
        mCircleProgressView = findViewById(R.id.circle_progress_view);
        mListView = findViewById(R.id.storage_lv);
        mItemInfoList = new ArrayList<ItemInfo>();

        // The views must be bound before the thread starts, because init, run by the handler,
        // writes to them.
        new GetRomSizeThread().start();
    }

    private void getRomTotalSize() {
        mTotalStorageSize = StorageUtils.getStorageTotalSize();
    }

    private void getRomUsedSize() {
        mAvailaleStorageSize = StorageUtils.getStorageAvailableSize();
        Formatter.formatFileSize(this, mAvailaleStorageSize);
    }

    private void init() {
        // Used bytes are total minus available: with 64 GB total and 16 GB free, used is 48 GB.
        long mUsedStorageSize = mTotalStorageSize - mAvailaleStorageSize;
        mTotalStorageTv.setText(Formatter.formatFileSize(this, mTotalStorageSize));
        // Turns the used share into degrees of a full circle: 48 of 64 GB is 0.75, giving 270
        // degrees.
        float endProgress = (float)((double)mUsedStorageSize / mTotalStorageSize * 360);
        mAnimator = ValueAnimator.ofObject(new FloatEvaluator(), new Float(0), new Float(endProgress));
        // The loading progress is set to a full 360 before the animated progress starts from 0.
        mCircleProgressView.setLoadingProgress(360);
        // Over 625 ms the animated value rises from 0 to endProgress.
        mAnimator.setDuration(625);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Object object = valueAnimator.getAnimatedValue();
                    if (object != null) {
                        mCircleProgressView.setProgress((Float)object);
                        // Maps the current angle back to bytes for the label: at 135 of 360
                        // degrees on 64 GB total, the text shows about 24 GB.
                        long usedSize = (long)((float)object / 360 * mTotalStorageSize);
                        mUsedStorageTv.setText(Formatter.formatFileSize(StorageActivity.this, usedSize));
                    }
                }
            });
        mAnimator.start();
        // Rows are listed in this order. Each carries an empty saving-size string, so its saving
        // line shows only the label text.
        ItemInfo similarPhotosItem = new ItemInfo(StorageAdapter.SIMILAR_PHOTOS_TYPE, "");
        ItemInfo unusedAppsItem = new ItemInfo(StorageAdapter.UNUSED_APPS_TYPE, "");
        ItemInfo unusedFilesItem = new ItemInfo(StorageAdapter.UNUSED_FILES_TYPE, "");
        mItemInfoList.add(similarPhotosItem);
        mItemInfoList.add(unusedAppsItem);
        mItemInfoList.add(unusedFilesItem);
        StorageAdapter storageAdapter = new StorageAdapter(mItemInfoList, this);
        mListView.setAdapter(storageAdapter);
        // init runs once per activity instance, because the handler gets one message from the
        // single thread started in onCreate.
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the ListViewItem set in getView, so its type matches the row's ItemInfo. An
        // unknown type leaves intent null and the tap does nothing.
        StorageAdapter.ListViewItem listViewItem = (StorageAdapter.ListViewItem)view.getTag();
        Intent intent = null;
        switch(listViewItem.type) {
            case StorageAdapter.SIMILAR_PHOTOS_TYPE:
                intent = new Intent(this, DuplicatedPhotosActivity.class);
                break;
            case StorageAdapter.UNUSED_APPS_TYPE:
                intent = new Intent(this, UnusedAppsActivity.class);
                break;
            case StorageAdapter.UNUSED_FILES_TYPE:
                intent = new Intent(this, UnusedFilesActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Reads the total before the available size, then sends one message; init depends on both
     * fields being set first.
     */
    private class GetRomSizeThread extends Thread {
        @Override
        public void run() {
            getRomTotalSize();
            getRomUsedSize();
            Message msg = new Message();
            msg.what = GET_ROM_SIZE_DONE;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Pairs a row type with the saving-size text that is appended after the saving label.
     */
    private class ItemInfo {
        private int mType;
        private String mSavingStorageSize;

        public ItemInfo(int type, String size) {
            mType = type;
            mSavingStorageSize = size;
        }
    }

    /**
     * getView writes these constants into ListViewItem.type, which onItemClick switches on.
     */
    private class StorageAdapter extends BaseAdapter {
        public static final int SIMILAR_PHOTOS_TYPE = 0;
        public static final int UNUSED_APPS_TYPE = 1;
        public static final int UNUSED_FILES_TYPE = 2;

        private LayoutInflater inflater;
        private Context mContext;
        private List<ItemInfo> mItemInfo;

        /**
         * Stores the caller's list reference, not a copy, so getCount and getView reflect that
         * same list.
         */
        public StorageAdapter(List<ItemInfo> itemInfo, Context context) {
            mItemInfo = itemInfo;
            mContext = context;
            inflater = (LayoutInflater)mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mItemInfo.size();
        }

        /**
         * Returns the position itself, not the ItemInfo; the row data is reached through
         * mItemInfo.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final ItemInfo item = mItemInfo.get(position);
            ListViewItem listViewItem = null;
            // A new row view is inflated and its child views are cached in a ListViewItem tag. A
            // recycled view reuses that tag, so the texts and type below are rewritten for each
            // known item type.
            if (convertView == null) {
                // Inflates with no parent, so the inflater does not apply the parent's layout
                // parameters to the row root.
                convertView = inflater.inflate(R.layout.pf_storage_item, null);
                listViewItem = new ListViewItem();
                listViewItem.functionIcon = convertView.findViewById(R.id.function_icon);
                listViewItem.functionTv = convertView.findViewById(R.id.function_tv);
                listViewItem.introduceTv = convertView.findViewById(R.id.introduce_tv);
                listViewItem.savingStorageTv = convertView.findViewById(R.id.saving_storage_tv);
                convertView.setTag(listViewItem);
            } else {
                listViewItem = (ListViewItem)convertView.getTag();
            }
            switch(item.mType) {
                case SIMILAR_PHOTOS_TYPE:
                    listViewItem.functionTv.setText(R.string.pf_similar_photos);
                    listViewItem.introduceTv.setText(R.string.pf_similar_photos_introduce);
                    // The row text is the saving label with the item's size string appended
                    // directly, with no separator.
                    String similarSavingStorage = mContext.getString(R.string.pf_saving_storage) + item.mSavingStorageSize;
                    listViewItem.savingStorageTv.setText(similarSavingStorage);
                    listViewItem.type = SIMILAR_PHOTOS_TYPE;
                    break;
                case UNUSED_APPS_TYPE:
                    listViewItem.functionTv.setText(R.string.pf_unused_apps);
                    listViewItem.introduceTv.setText(R.string.pf_unused_apps_introduce);
                    String unusedAppsStorage = mContext.getString(R.string.pf_saving_storage) + item.mSavingStorageSize;
                    listViewItem.savingStorageTv.setText(unusedAppsStorage);
                    listViewItem.type = UNUSED_APPS_TYPE;
                    break;
                case UNUSED_FILES_TYPE:
                    listViewItem.functionTv.setText(R.string.pf_unused_files);
                    listViewItem.introduceTv.setText(R.string.pf_unused_files_introduce);
                    String unusedFilesStorage = mContext.getString(R.string.pf_saving_storage) + item.mSavingStorageSize;
                    listViewItem.savingStorageTv.setText(unusedFilesStorage);
                    listViewItem.type = UNUSED_FILES_TYPE;
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * View holder stored as each row view's tag, so findViewById runs only when a view is
         * first inflated.
         */
        public class ListViewItem {
            ImageView functionIcon;
            TextView functionTv;
            TextView introduceTv;
            TextView savingStorageTv;
            int type;
        }
    }
}
