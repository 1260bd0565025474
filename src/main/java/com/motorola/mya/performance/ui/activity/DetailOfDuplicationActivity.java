/*
 * Shows a grid of image paths passed in through the intent, lets the user multi-select them, and
 * deletes the selected files on a background thread. onCreate drops empty paths and any already
 * deleted before a recreation, builds the adapter, then restores the saved selection or preselects
 * all but the first image. The adapter's selection set is the single source for the count action
 * bar, the select-all label and the totals; checkbox clicks, the select-all text and the cancel
 * button each change that set and then refresh. Deletion first edits the shared path list on the
 * UI thread, then a worker sums sizes, deletes through the helper and posts a message that the
 * handler turns into a toast. The deleted paths pile up in a list that is saved across recreation
 * and placed in the result intent.
 */
package com.motorola.mya.performance.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.mya.common.checkin.CheckinManager;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.adapter.MultiSelBaseAdapter;
import com.motorola.mya.performance.ui.helper.ImageLoader;
import com.motorola.mya.performance.ui.helper.PerformancePreference;
import com.motorola.mya.performance.ui.helper.SimilarImagesAsyncHelper;
import com.motorola.mya.performance.ui.view.InformationBar;
import com.motorola.mya.performance.utils.FileUtils;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.StorageResUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DetailOfDuplicationActivity extends CommonBaseActivity {
  /**
   * Bundle key for the grid's own saved scroll state, written in onSaveInstanceState and read back
   * after the adapter is attached.
   */
  public static final String STATE_POSITION = "statePosition";
  /**
   * One key for three lists: the incoming paths, the list handed to ImageDetailActivity, and the
   * deleted paths in the result intent.
   */
  public static final String EXTRA_IMAGE_PATH = "image_path";
  /**
   * Bundle key for the serialized selection set, read back by restoreStatus.
   */
  public static final String SELECTED_IMAGE_PATH = "selectedImagePath";
  private static final int MSG_DEL_DATA_DONE = 1;
  /**
   * Request code for ImageDetailActivity; onActivityResult uses it only to clear the tap guard.
   */
  private static final int REQUEST_CODE = 1;
  private static final int SELECT_ALL_RES = R.string.pf_select_all;
  private static final int UNSELECT_ALL_RES = R.string.pf_unselect_all;
  private View mDividerView;

  private Context mContext;
  /**
   * Same list object the adapter reads, so removals made in delImage show up in the grid after
   * notifyDataSetChanged.
   */
  private ArrayList<String> mPhotoFilePath;
  /**
   * This view and the next three are set only when createCountActionBar first inflates its layout,
   * so they stay null until a selection bar has been shown.
   */
  private TextView mSelectedCountTv;
  private TextView mSelectedSizeTv;
  private ImageButton mDeleteImageBtn;
  private ImageButton mCanelSelectedBtn;
  /**
   * Both totals are recomputed from scratch in updateSelectedCount rather than adjusted step by
   * step.
   */
  private int mSelectedCount = 0;
  private long mSelectSize = 0;
  private GridView mDetailDupImgGv;
  private ProgressDialog mProgressDialog;
  private SimilarImagesAsyncHelper mSimilarImagesAsyncHelper;
  private DetailDupImgAdapter mDetailDupImgAdapter;
  private boolean mIsRestore = false;
  private Bundle mBundle;
  private InformationBar mInfoBar;
  private Toolbar mToolBar;
  private PerformancePreference mPerformancePreference;
  /**
   * Blocks a second tap from starting another detail screen; cleared in onActivityResult.
   */
  private boolean mIsTap = false;
  private TextView mSelectedAllTv;
  private LinearLayout mSelectedAllLayout;
  private RelativeLayout mEmptyLayout;
  /**
   * True while the label reads unselect-all; only changeSelectedAllBtnState flips it, so the flag
   * and the label stay in step.
   */
  private boolean mSelectedAllBtnState = false;
  /**
   * Non-null while a delete worker runs; delImage returns at once while it is set, and the worker
   * clears it when done.
   */
  private Thread mDelImageThread;
  /**
   * Every path deleted so far, kept across recreation through the saved state and placed in the
   * result intent.
   */
  private ArrayList<String> mDeletedPhotoPath;

  private static LogUtil.Logger slog = LogUtil.getLogger("DetailOfDuplicationActivity");
  /**
   * Built with no Looper argument during construction, so it runs on the activity's main thread,
   * where the worker's done message can touch views.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == MSG_DEL_DATA_DONE) {
        mProgressDialog.dismiss();
        mDetailDupImgAdapter.notifyDataSetChanged();
        recoveryNomalActionBar(getSupportActionBar());
        // Formatted size of the freed bytes, computed by the worker before the files were deleted.
        String freeSize = (String) msg.getData().get("freeSize");
        if (freeSize != null && !TextUtils.isEmpty(freeSize)) {
          // The count only picks the plural form of the toast text; the string itself is shown as
          // is.
          int cnt = StorageResUtils.getQuantityCntFromFileSizeStr(freeSize);
          Toast toast = Toast.makeText(DetailOfDuplicationActivity.this,getResources().getQuantityString(R.plurals.pf_uninstall_residues_toast, cnt, freeSize), Toast.LENGTH_LONG);
          toast.setGravity(Gravity.BOTTOM, 0, 0);
          toast.show();
        }
        // obj carries the worker's isDeleteAll flag; true means no paths are left, so the
        // select-all row gives way to the empty layout.
        if ((boolean)msg.obj) {
          mSelectedAllLayout.setVisibility(View.GONE);
          mEmptyLayout.setVisibility(View.VISIBLE);
        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pf_activity_detail_of_duplication);
    mContext = this;
    Toolbar toolbar = (Toolbar) findViewById(R.id.detail_duplicate_photo_toolbar);
    setSupportActionBar(toolbar);
    setupToolBar(R.id.detail_duplicate_photo_toolbar);
    ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    mPerformancePreference = new PerformancePreference(mContext);
    // A missing extra becomes an empty list; otherwise checkPath drops null and empty entries.
    ArrayList<String> sortPhotoFilePath = getIntent().getStringArrayListExtra(EXTRA_IMAGE_PATH);
    mPhotoFilePath = sortPhotoFilePath == null ? new ArrayList<String>()
        : checkPath(sortPhotoFilePath);
    // Paths deleted before a recreation are removed so they do not reappear; e.g. intent [a,b,c]
    // with saved deleted [b] leaves [a,c] in the grid.
    ArrayList<String> deletedPhotoPath = savedInstanceState == null ? null
        : savedInstanceState.getStringArrayList("deletedImagePath");
    if (deletedPhotoPath != null) {
      mPhotoFilePath.removeAll(deletedPhotoPath);
    }

    mDividerView = findViewById(R.id.divider_view);
    mInfoBar = (InformationBar) findViewById(R.id.information_bar);
    mInfoBar.updateInformationBar(R.layout.pf_infomation_bar_for_duplicate_photo);
    // Dismissing stores false under the same key read below, so the bar stays hidden on later
    // launches.
    mInfoBar.button.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        mInfoBar.setVisibility(View.GONE);
        mDividerView.setVisibility(View.GONE);
        mPerformancePreference.putPreferencesStatus("detail_duplicate_photo",false);
      }
    });
    // Defaults to true, so the info bar shows until the user dismisses it once.
    if (mPerformancePreference.getPreferencesStatus("detail_duplicate_photo",true)) {
      mInfoBar.setVisibility(View.VISIBLE);
      mDividerView.setVisibility(View.VISIBLE);
      mInfoBar.infoIv.setVisibility(View.VISIBLE);
      mInfoBar.infoIv.setImageResource(R.drawable.pf_ic_duplicated_photo_remind);
      mInfoBar.infoTv.setText(R.string.pf_detail_duplicate_photo_info_tv);
      mInfoBar.button.setText(R.string.pf_ok_got_it);
    }
    mDetailDupImgGv = (GridView) findViewById(R.id.detail_duplicated_photo_gv);
    mDetailDupImgGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mIsTap) {
          return;
        }
        mIsTap = true;
        // The position comes from the tag getView writes on every bind under the adapter's
        // position key.
        int imagePosition = ((int) view.getTag(mDetailDupImgAdapter.CUR_POSIZITION));
        Intent intent = new Intent(mContext, ImageDetailActivity.class);
        // The whole current list goes to the detail screen along with the tapped index.
        intent.putExtra(EXTRA_IMAGE_PATH, mPhotoFilePath);
        intent.putExtra("image_index", imagePosition);
        startActivityForResult(intent, REQUEST_CODE);
      }
    });
    mSelectedAllTv = (TextView) findViewById(R.id.select_all_all_tv);
    mSelectedAllTv.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Select-all fills the set and shows the count bar with fresh totals; the other branch
        // clears the set and restores the normal bar without updating the totals.
        if (!mSelectedAllBtnState) {
          mDetailDupImgAdapter.ClickAll();
          createCountActionBar(getSupportActionBar());
          updateSelectedCount();
          changeSelectedAllBtnState();
        } else {
          mDetailDupImgAdapter.mSelPhotoPathSet.clear();
          recoveryNomalActionBar(getSupportActionBar());
          changeSelectedAllBtnState();
        }
        mDetailDupImgAdapter.notifyDataSetChanged();
      }
    });
    mSelectedAllLayout = (LinearLayout) findViewById(R.id.select_all_layout);
    mEmptyLayout = (RelativeLayout)findViewById(R.id.empty_ui);
    mDetailDupImgAdapter = new DetailDupImgAdapter(mPhotoFilePath);
    // A recreation restores the saved selection; a first launch preselects every image but the
    // first, e.g. 4 paths start with 3 selected and the count bar reads 3.
    if (savedInstanceState != null) {
      mBundle = savedInstanceState;
      mIsRestore = true;
      restoreStatus();
    } else {
      mDetailDupImgAdapter.selectAllAtFirst();
      createCountActionBar(this.getSupportActionBar());
      updateSelectedCount();
    }

    // The grid's scroll state can be restored only after the adapter is attached, so this follows
    // setAdapter.
    mDetailDupImgGv.setAdapter(mDetailDupImgAdapter);
    if (mIsRestore && mBundle != null) {
      Parcelable state = mBundle.getParcelable(STATE_POSITION);
      if (state != null) {
        mDetailDupImgGv.onRestoreInstanceState(state);
      }
    }

    mSimilarImagesAsyncHelper = new SimilarImagesAsyncHelper(this);
    // The result is set up front, so leaving the screen at any point returns the deleted-path
    // list, even when it is empty.
    mDeletedPhotoPath = deletedPhotoPath == null ? new ArrayList<String>() : deletedPhotoPath;
    Intent result = new Intent();
    result.putStringArrayListExtra(EXTRA_IMAGE_PATH,mDeletedPhotoPath);
    setResult(RESULT_OK,result);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mDetailDupImgAdapter != null) {
      // The HashSet is stored as Serializable; restoreStatus casts it back to HashSet.
      outState.putSerializable(SELECTED_IMAGE_PATH, mDetailDupImgAdapter.mSelPhotoPathSet);
      outState.putParcelable(STATE_POSITION, mDetailDupImgGv.onSaveInstanceState());
      outState.putStringArrayList("deletedImagePath", mDeletedPhotoPath);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE) {
      mIsTap = false;
    }
  }

  /**
   * Keeps the order of the input and skips only null or empty strings.
   */
  private ArrayList<String> checkPath(ArrayList<String> paths) {
    ArrayList<String> result = new ArrayList<String>();
    for (String path : paths) {
      if (TextUtils.isEmpty(path)) continue;
      result.add(path);
    }
    return result;
  }

  /**
   * Copies the saved selection into the adapter, shows the count bar only when something was
   * selected, and sets the unselect-all label when every path is selected.
   */
  private void restoreStatus() {
    HashSet<String> restoreSelPhotoPathSet = ((HashSet<String>) mBundle
        .getSerializable(SELECTED_IMAGE_PATH));
    if (restoreSelPhotoPathSet != null) {
      boolean mHasSelected = false;
      if (restoreSelPhotoPathSet.size() > 0) {
        mHasSelected = true;
      }
      for (String path : restoreSelPhotoPathSet) {
        mDetailDupImgAdapter.mSelPhotoPathSet.add(path);
      }
      if (mHasSelected) {
        createCountActionBar(this.getSupportActionBar());
        updateSelectedCount();
      }
      // The flag starts false on a fresh activity, so this one toggle leaves the label reading
      // unselect-all.
      if (mDetailDupImgAdapter.mSelPhotoPathSet.size() == mPhotoFilePath.size()) {
        changeSelectedAllBtnState();
      }
    }
  }

  // recovery action bar from selected to nomal
  private void recoveryNomalActionBar(ActionBar actionBar) {
    // Undoes the display flags that createCountActionBar set, showing the home button and title
    // again and hiding the custom view.
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayShowCustomEnabled(false);
    // mToolBar is captured when the custom view is first attached, so the background is reset only
    // once that has happened.
    if(actionBar.getCustomView()!=null){
      mToolBar.setBackgroundResource(R.color.pf_action_bar_bg);
    }
  }

  // create custom action bar of count to select
  private void createCountActionBar(final ActionBar actionBar) {
    View customView;
    // The layout is inflated once; later calls reuse the attached custom view and the TextViews
    // and buttons cached from that first inflation.
    if (actionBar.getCustomView() == null) {
      customView = LayoutInflater.from(mContext).inflate(R.layout.pf_action_bar_layout, null);
      mSelectedCountTv = (TextView) customView.findViewById(R.id.selected_count_tv);
      mSelectedSizeTv = (TextView) customView.findViewById(R.id.select_size_tv);
      mDeleteImageBtn = (ImageButton) customView.findViewById(R.id.delete_image_btn);
      mCanelSelectedBtn = (ImageButton) customView.findViewById(R.id.cancel_seleted_btn);
    } else {
      customView = actionBar.getCustomView();
    }

    // Listeners are set again on each call; the cancel listener keeps the ActionBar passed to this
    // call.
    mDeleteImageBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // A check-in event is logged before each delete request.
        new CheckinManager(mContext, "Performance").logEvent("up", null, 1L, CheckinManager.ATTRIBUTE_COUNT);
        delImage();
      }
    });
    mCanelSelectedBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Cancel restores the normal bar, clears the selection and resets the select-all label if
        // it reads unselect-all.
        recoveryNomalActionBar(actionBar);
        mDetailDupImgAdapter.mSelPhotoPathSet.clear();
        if (mSelectedAllBtnState) {
          changeSelectedAllBtnState();
        }
        mDetailDupImgAdapter.notifyDataSetChanged();
      }
    });

    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    params.gravity = Gravity.CENTER_HORIZONTAL;
    // setDisplayOptions replaces all display flags, leaving only the custom view shown.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setCustomView(customView, params);
    // The toolbar is found as the parent of the attached custom view the first time and then
    // reused.
    if(mToolBar==null)
    mToolBar = (Toolbar) customView.getParent();
    mToolBar.setBackgroundResource(R.color.pf_action_bar_bg);
    mToolBar.setContentInsetsAbsolute(0, 0);
  }

  // update the selected count and size.
  private void updateSelectedCount() {
    // The count is the selection set's size; the size sums file lengths through getSelectedSize,
    // and the text is written only once the bar's views exist.
    mSelectedCount = 0;
    mSelectSize = 0;
    mSelectedCount = mDetailDupImgAdapter.mSelPhotoPathSet.size();
    mSelectSize = mDetailDupImgAdapter.getSelectedSize();
    if (mSelectedCountTv != null && mSelectedSizeTv != null) {
      // Formats the count for the current locale, e.g. 1234 becomes 1,234 in US English, before it
      // goes into the plural string.
      String numText = NumberFormat.getNumberInstance().format(mSelectedCount);
      mSelectedCountTv.setText(mContext.getResources().getQuantityString(R.plurals.pf_selected_count, mSelectedCount,numText));
      String sizeString = StorageResUtils.getFileSizeStr(mSelectSize, mContext);
      mSelectedSizeTv.setText(mContext.getString(R.string.pf_selected_size, sizeString));
    }
  }

  // change the select all button state.
  private void changeSelectedAllBtnState() {
    // Only this method changes the flag, and it always rewrites the label to match.
    mSelectedAllBtnState = !mSelectedAllBtnState;
    if (mSelectedAllBtnState) {
      mSelectedAllTv.setText(UNSELECT_ALL_RES);
    } else {
      mSelectedAllTv.setText(SELECT_ALL_RES);
    }
  }

  // delete selected images.
  private void delImage() {
    // While a worker is running, another tap on delete does nothing.
    if (mDelImageThread != null) {
      return;
    }

    // The select-all label is reset before deleting, since the deleted items leave the list.
    if (mSelectedAllBtnState) {
      changeSelectedAllBtnState();
    }
    mProgressDialog = ProgressDialog.show(mContext, null,
        mContext.getString(R.string.pf_wait_delete_photo));
    // Stays true only if the loop finds no unselected path, and that tells the handler to show the
    // empty layout.
    boolean deleteAll = true;
    final List<String> deleteFilePath = new ArrayList<String>();
    // delete the selected image in photofilePath.
    for (int index = mPhotoFilePath.size() - 1; index >= 0; index--) {
      // Walking from the end keeps removals from shifting entries not yet visited; e.g. [a,b,c]
      // with {a,c} selected removes c, keeps b and clears deleteAll, then removes a, leaving [b].
      String path = mPhotoFilePath.get(index);
      if (mDetailDupImgAdapter.mSelPhotoPathSet.contains(path)) {
        deleteFilePath.add(path);
        // mPhotoFilePath is the same list the adapter shows, so it is changed here on the
        // activity's thread and the grid is told right after the loop.
        mPhotoFilePath.remove(path);
        mDetailDupImgAdapter.mSelPhotoPathSet.remove(path);
        // Skips paths already recorded, so the result list holds no repeats.
        if(!mDeletedPhotoPath.contains(path)){
          mDeletedPhotoPath.add(path);
        }
        continue;
      }
      deleteAll = false;
    }
    mDetailDupImgAdapter.notifyDataSetChanged();
    // Final copy so the worker Runnable can read the flag.
    final boolean isDeleteAll = deleteAll;
    Runnable runnable = new Runnable() {
      @Override
      public void run() {

        // File lengths are read before the helper deletes the files, so the freed total covers
        // every selected file.
        long freeSize=0;
        for(String path:deleteFilePath){
          freeSize = freeSize+ FileUtils.getFileLengthInBytes(path);
        }
        mSimilarImagesAsyncHelper.delImages(deleteFilePath);
        Message msg = new Message();
        msg.what = MSG_DEL_DATA_DONE;
        // Boxed flag that the handler casts back to boolean.
        msg.obj = new Boolean(isDeleteAll);
        Bundle bundle = new Bundle();
        bundle.putString("freeSize", StorageResUtils.getFileSizeStr(freeSize, mContext));
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        // Cleared by the worker after posting, which lets the next delete request start.
        mDelImageThread = null;
      }
    }; // end of runnable
    mDelImageThread = new Thread(runnable);
    mDelImageThread.start();
  }

  /**
   * Binds one grid cell per path and owns the selection set; the activity reads and changes that
   * set directly.
   */
  private class DetailDupImgAdapter extends MultiSelBaseAdapter implements OnClickListener {
    /**
     * Resource ids serve as keys for View.setTag(int, Object), which requires an application
     * resource id as the key.
     */
    private final int CUR_POSIZITION = R.id.detail_duplicated_photo_gv;
    private final int SELECT_CHECKBOX_KEY = R.id.select_cb;
    private final LayoutInflater mInflater;
    private ArrayList<String> mPhotoPathList;
    private HashSet<String> mSelPhotoPathSet;

    public DetailDupImgAdapter(ArrayList<String> listPathFile) {
      mPhotoPathList = listPathFile;
      mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mSelPhotoPathSet = new HashSet<String>();
    }

    /**
     * Follows the shared path list, so deletions change the count once the grid is notified.
     */
    @Override
    public int getCount() {
      return mPhotoPathList.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new cell is inflated and its child views cached in a ViewHolder; recycled cells fetch
      // the holder from their tag.
      ViewHolder viewHolder = null;
      final String photoPath = mPhotoPathList.get(position);
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.pf_detail_duplication_item, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.detailDupPhotoIv = (ImageView) convertView
            .findViewById(R.id.detail_duplicated_iv);
        viewHolder.scalingImgIv = (ImageView) convertView.findViewById(R.id.scaling_photo_iv);
        viewHolder.selectCb = (CheckBox) convertView.findViewById(R.id.select_cb);
        viewHolder.sizeTv =  (TextView) convertView.findViewById(R.id.size_tv);
        viewHolder.folderTv = (TextView) convertView.findViewById(R.id.folder_tv);
        viewHolder.photoMask = convertView.findViewById(R.id.photo_mask);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      // Recycled cells get the position, path and holder tags rewritten on every bind, so clicks
      // read the current item.
      convertView.setTag(CUR_POSIZITION, Integer.valueOf(position));
      viewHolder.selectCb.setTag(photoPath);
      viewHolder.selectCb.setTag(SELECT_CHECKBOX_KEY, viewHolder);
      viewHolder.selectCb.setOnClickListener(this);
      // A zero length skips setting the size text.
      long size = FileUtils.getFileLengthInBytes(photoPath);
      if(size!=0){
        String sizeText = StorageResUtils.getFileSizeStr(size, mContext);
        viewHolder.sizeTv.setText(sizeText);
      }
      String folder = FileUtils.getFileFolderName(photoPath);
      if(folder!=null && !TextUtils.isEmpty(folder)){
        viewHolder.folderTv.setText(folder);
      }
      // Selection state comes only from the set, so recycled cells show the right checked look.
      if (mSelPhotoPathSet.contains(photoPath)) {
        updateItemUi(true, viewHolder, photoPath);
      } else {
        updateItemUi(false, viewHolder, photoPath);
      }
      return convertView;
    }

    @Override
    public void onClick(View v) {
      CheckBox cb = (CheckBox) v;
      ViewHolder viewHolder = (ViewHolder) v.getTag(SELECT_CHECKBOX_KEY);
      String photoPath = (String) cb.getTag();
      if (cb.isChecked()) {
        if (mSelPhotoPathSet.isEmpty()) {
          createCountActionBar(getSupportActionBar());
        }
        mSelPhotoPathSet.add(photoPath);
        if (mSelPhotoPathSet.size() == mPhotoPathList.size() && !mSelectedAllBtnState) {
          changeSelectedAllBtnState();
        }
      } else {
        if (mSelPhotoPathSet.size() == mPhotoPathList.size() && mSelectedAllBtnState) {
          changeSelectedAllBtnState();
        }
        mSelPhotoPathSet.remove(photoPath);
        if (mSelPhotoPathSet.isEmpty()) {
          recoveryNomalActionBar(getSupportActionBar());
        }
      }

      updateItemUi(cb.isChecked(), viewHolder, photoPath);
      updateSelectedCount();
    }

    // select every photo except the first one
    public void selectAllAtFirst() {
      // e.g. [a,b,c] leaves the set as {b,c}; an empty or one-item list selects nothing.
      if (mPhotoPathList != null) {
        if (mSelPhotoPathSet != null) {
          for (int i = 0; i < mPhotoPathList.size(); i++) {
            if(i==0){
              continue;
            }
            mSelPhotoPathSet.add(mPhotoPathList.get(i));
          }
        }
      }
    }

    /**
     * Checked cells show the scaled image view and hide the mask, folder and size; unchecked cells
     * show the plain image with all three. A non-positive dimension passes -1 sizes to
     * ImageLoader.
     */
    private void updateItemUi(boolean checked, ViewHolder viewHolder, String photoPath) {
      if (viewHolder == null && photoPath == null) {
        if (LogUtil.DEBUG) {
          slog.d("viewHolder: " + viewHolder.toString() + " photoPath: " + photoPath);
        }
        return;
      }

      int mComSize = mContext.getResources()
          .getDimensionPixelSize(R.dimen.pf_detail_duplicated_photos_img_size);

      if (checked) {
        viewHolder.selectCb.setChecked(true);
        viewHolder.detailDupPhotoIv.setVisibility(View.GONE);
        viewHolder.scalingImgIv.setVisibility(View.VISIBLE);
        if (mComSize <= 0) {
          ImageLoader.showImg(photoPath, viewHolder.detailDupPhotoIv, -1, -1, -1);
        } else {
          ImageLoader.showImg(photoPath, viewHolder.scalingImgIv, -1, mComSize, mComSize);
        }
        viewHolder.photoMask.setVisibility(View.GONE);
        viewHolder.folderTv.setVisibility(View.GONE);
        viewHolder.sizeTv.setVisibility(View.GONE);
      } else {
        viewHolder.selectCb.setChecked(false);
        viewHolder.scalingImgIv.setVisibility(View.GONE);
        viewHolder.detailDupPhotoIv.setVisibility(View.VISIBLE);
        if (mComSize <= 0) {
          ImageLoader.showImg(photoPath, viewHolder.detailDupPhotoIv, -1, -1, -1);
        } else {
          ImageLoader.showImg(photoPath, viewHolder.detailDupPhotoIv, -1, mComSize, mComSize);
        }
        viewHolder.photoMask.setVisibility(View.VISIBLE);
        viewHolder.folderTv.setVisibility(View.VISIBLE);
        viewHolder.sizeTv.setVisibility(View.VISIBLE);
      }
    }

    /**
     * Sums file lengths for the selected paths on the calling thread; it is called from
     * updateSelectedCount on the UI thread.
     */
    public long getSelectedSize() {
      long totalSize = 0;
      for (String path : mSelPhotoPathSet) {
        totalSize += FileUtils.getFileLengthInBytes(path);
      }
      return totalSize;
    }
    
    /**
     * Adds only the paths missing from the set, so the set ends up holding every path in the list.
     */
    public void ClickAll(){
      for (String path : mPhotoPathList) {
        if(!mSelPhotoPathSet.contains(path)){
          mSelPhotoPathSet.add(path);
        }
      }
    }
  } // end of DetailDupImgAdapter.

  /**
   * Caches one cell's child views; stored as the cell's plain tag and as the checkbox's keyed tag
   * so onClick can update the cell.
   */
  private class ViewHolder {
    public ImageView detailDupPhotoIv;
    public ImageView scalingImgIv; // scaling picture
    public CheckBox selectCb;
    public TextView sizeTv;
    public TextView folderTv;
    public View photoMask;
  } // end of ViewHolder

}
