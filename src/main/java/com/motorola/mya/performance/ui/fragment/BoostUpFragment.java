/*
 * Shows the apps that a boost manager reports as able to be boosted, lets the user pick some, and
 * passes the chosen package names back to that manager. A background thread fetches the list, and
 * the main-thread handler swaps it in and redraws through updateUI, which switches between a list
 * layout and an empty layout. The fragment's list and the adapter's selection set are shared
 * state: each boost or exclusion path removes the affected apps from both before redrawing, and
 * updateUI copies the fragment list into the adapter. The manager's list-changed callback is
 * registered in onResume and removed in onStop, and each callback triggers a fresh load.
 */
package com.motorola.mya.performance.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.bean.BoostUpWhite;
import com.motorola.mya.performance.database.dao.BoostUpWhiteDao;
import com.motorola.mya.performance.service.accelerate.AccelerateAppInfo;
import com.motorola.mya.performance.service.accelerate.BoostUpManager;
import com.motorola.mya.performance.service.accelerate.policy.util.PkgUtil;
import com.motorola.mya.performance.ui.activity.AppOptimizationActivity;
import com.motorola.mya.performance.ui.activity.DoNotAutoOptimizeActivity;
import com.motorola.mya.performance.ui.adapter.MultiSelBaseAdapter;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class BoostUpFragment extends Fragment implements BoostUpManager.AccAppListener {

  private LogUtil.Logger mLogger = LogUtil.getLogger(BoostUpFragment.class.getSimpleName());
  /**
   * Apps currently offered for boosting. Each refresh replaces this reference with the manager's
   * list. The adapter keeps its own list, and updateUI brings that list in line by calling
   * setData.
   */
  private List<AccelerateAppInfo> mAccelerateAppInfoList;
  private BoostUpAdapter mAdapter;
  private Context mContext;
  private BoostUpManager mBoostUpManager;

  private LinearLayout mRemindLayout;
  private RelativeLayout mEmptyUiLayout;
  private ImageView mEmptyUiIv;
  private TextView mEmptyUiTitleTv;
  private TextView mEmptyUiSummaryTv;
  private ProgressBar mProgressBar;

  private ListView mBoostedAppLv;
  private LinearLayout mHeadLayout;
  private RelativeLayout mSwitchLayout;
  private AppBarLayout mActivityAppBarLayout;

  private Button mBoostBtn;
  private TextView mOnOffTv;
  private Switch mSwitch;
  private String[] mAlertMultiChoiceItemStrs;
  private int mItemId;
  private final int ALERT_CHECK_ITEM = 0;
  private final int MSG_GET_BOOST_APP_DONE = 1;
  private final int REQUEST_CODE = 3;
  private boolean mAlertMultiChoiceStatus = false;
  private long mTotalMemSize = 0;
  private final String DOUBLE_TO_STR_FORMAT = "%.1f";
  /**
   * Cached auto-boost switch state. onCreate reads it from the manager, and updateAutoAcc keeps it
   * in step with the manager. It chooses between the boosting and the plain empty screen, and sets
   * the on/off label.
   */
  private boolean mIsAutoRun = false;

  /**
   * Built with the no-argument constructor, so it runs on the looper of the thread that creates
   * the fragment. That is normally the main thread, which makes it safe to touch views here.
   */
  private Handler mHandle = new Handler() {
    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        // By this point the list reference has already been replaced by the runnable that
        // getBoostedApp posted earlier to the same queue. updateUI copies the list into the
        // adapter, and only then can every row be marked selected.
        case MSG_GET_BOOST_APP_DONE:
          updateUI();
          mAdapter.seletedAllInFirst();
          mAdapter.notifyDataSetChanged();
          break;
        default:
          break;
      }
    }
  };

  /**
   * The boost button runs a two-step confirmation. After the first dialog is confirmed, a second
   * one asks about auto-boost. Enabling it boosts every listed app; "later" boosts only the
   * checked ones.
   */
  private View.OnClickListener mListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setTitle(R.string.pf_alert_dialog_title);
      builder.setMessage(R.string.pf_alert_dialog_summary);
      builder.setPositiveButton(R.string.pf_uninstall_residues_dialog_btn,
          new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
          builder.setTitle(R.string.pf_second_alert_dialog_title);
          builder.setMessage(R.string.pf_second_alert_dialog_summary);
          builder.setPositiveButton(R.string.pf_enable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              updateAutoAcc(true);
              openAutoSwitchHandle();
            }
          });
          builder.setNegativeButton(R.string.pf_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              handleOverLoadApp();
            }
          });
          AlertDialog alertDialog = builder.create();
          alertDialog.show();
          // The message view can only be looked up after show(), because the dialog builds its
          // content at that point.
          TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
          textView.setTextColor(mContext.getColor(R.color.pf_caption_front_color));
        }
      });
      AlertDialog dialog = builder.create();
      dialog.show();
      TextView textView = (TextView) dialog.findViewById(android.R.id.message);
      textView.setTextColor(mContext.getColor(R.color.pf_caption_front_color));
    }
  };

  /**
   * A long press offers to exclude the app. The OK button only works after the checkbox is ticked.
   */
  private AdapterView.OnItemLongClickListener mOnItemLongClickListener =
      new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
          // The row's app is read from the keyed tag that getView set, not from position, because
          // getItem returns null.
          final AccelerateAppInfo info = mAdapter.getChildItemAccelerateAppInfo(view);
          AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
          LayoutInflater inflater = getLayoutInflater();
          View viewTe = inflater.inflate(R.layout.pf_option_alert_layout, null);
          alertDialog.setView(viewTe, 0, 0, 0, 0);
          alertDialog.show();
          Button button = (Button) viewTe.findViewById(R.id.cancel_btn);
          button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              alertDialog.dismiss();
            }
          });
          Button buttonOk = (Button) viewTe.findViewById(R.id.ok_btn);
          buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              BoostUpWhite boostUpWhite = new BoostUpWhite();
              boostUpWhite.packageName = info.getmPkgName();
              // The package is stored in the white-list table, then dropped from both the fragment
              // list and the selection set. updateUI refreshes the rows, or shows the empty screen
              // if this was the last app.
              BoostUpWhiteDao.getInstance().insert(boostUpWhite);
              mAccelerateAppInfoList.remove(info);
              mAdapter.mSelOptimizedSet.remove(info);
              updateUI();
              alertDialog.dismiss();
            }
          });
          buttonOk.setClickable(false);
          CheckBox buttonCb = (CheckBox) viewTe.findViewById(R.id.add_to_do_not_remind_list_cb);
          // The checkbox carries the OK button as its tag, so its listener can enable the button
          // and change its colour without a field.
          buttonCb.setTag(buttonOk);
          buttonCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              CheckBox checkBox = (CheckBox) v;
              Button okBtn = (Button) v.getTag();
              if (checkBox.isChecked()) {
                okBtn.setClickable(true);
                okBtn.setTextColor(mContext.getColor(R.color.pf_action_bar_bg));
              } else {
                okBtn.setClickable(false);
                okBtn.setTextColor(mContext.getColor(R.color.pf_caption_front_color));
              }
            }
          });
          return true;
        }
      };

  private AdapterView.OnItemClickListener mOnItemClickListener =
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // performClick flips the checkbox and fires the adapter's onClick. A tap anywhere on the
          // row therefore updates the selection set the same way as tapping the box.
          mAdapter.getChildItemViewHolder(view).selectCb.performClick();
        }
      };

  /**
   * Adapter over its own list of boostable apps, plus a set of the apps the user has checked.
   * Selection depends on AccelerateAppInfo equality, because the same instances are added to,
   * removed from and looked up in the set.
   */
  private class BoostUpAdapter extends MultiSelBaseAdapter implements View.OnClickListener {

    /**
     * The list view's resource id is reused as the key for the row's app tag. Keyed tags need a
     * resource id, and this keeps the key apart from the plain tag that holds the ViewHolder.
     */
    public final int BOOST_UP_LV = R.id.boosted_app_lv;

    private final LayoutInflater mInflater;
    private List<AccelerateAppInfo> mCanBeOptimizedAppList;
    private HashSet<AccelerateAppInfo> mSelOptimizedSet;
    private ApplicationInfoUtils mApplicationInfoUtils;

    public BoostUpAdapter(List<AccelerateAppInfo> canBeOptimizedAppList) {
      // The passed list is kept by reference. setData later refills this same object instead of
      // replacing it.
      mCanBeOptimizedAppList = canBeOptimizedAppList;
      mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mSelOptimizedSet = new HashSet<>();
      mApplicationInfoUtils = ApplicationInfoUtils.getInstance();
      // When called from the constructor, this selects whatever the passed list already holds. For
      // the empty list built in onCreateView, that is nothing.
      seletedAllInFirst();
    }

    public void setData(List<AccelerateAppInfo> canBeOptimizedAppList) {
      // Clears and refills in place, so the adapter keeps one list object across refreshes.
      mCanBeOptimizedAppList.clear();
      mCanBeOptimizedAppList.addAll(canBeOptimizedAppList);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return mCanBeOptimizedAppList.size();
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
      View view = null;
      // A recycled row reuses its ViewHolder from the plain tag. The checkbox state is then set
      // again from the selection set, so a reused row never keeps a previous app's tick.
      AccelerateAppInfo entry = mCanBeOptimizedAppList.get(position);
      ViewHolder viewHolder;
      if (convertView == null) {
        view = mInflater.inflate(R.layout.pf_boost_up_item, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.appIconIv = (ImageView) view.findViewById(R.id.app_icon_iv);
        viewHolder.appLabelTv = (TextView) view.findViewById(R.id.app_name_tv);
        viewHolder.countCanFreeMemTv = (TextView) view.findViewById(R.id.mem_percent_tv);
        viewHolder.selectCb = (CheckBox) view.findViewById(R.id.app_checkbox);
        view.setTag(viewHolder);
      } else {
        view = convertView;
        viewHolder = (ViewHolder) view.getTag();
      }
      String pkgName = entry.getmPkgName();
      view.setTag(BOOST_UP_LV, entry);
      if (mSelOptimizedSet.contains(entry)) {
        viewHolder.selectCb.setChecked(true);
      } else {
        viewHolder.selectCb.setChecked(false);
      }
      // The checkbox is tagged with this row's app so that the shared onClick knows which entry to
      // add or remove.
      viewHolder.selectCb.setTag(entry);
      viewHolder.selectCb.setOnClickListener(this);
      ApplicationInfoUtils.AppInfo appInfo =
          mApplicationInfoUtils.getAppInfo(pkgName);
      // Without an icon, the row's image is cleared so a recycled row shows no stale icon.
      if (appInfo.mIcon != null) {
        viewHolder.appIconIv.setImageDrawable(appInfo.mIcon);
      } else {
        viewHolder.appIconIv.setImageDrawable(null);
      }
      viewHolder.appLabelTv.setText(appInfo.mLabel);
      viewHolder.countCanFreeMemTv.setText(R.string.pf_optimize_to_boost);
      return view;
    }

    public List<AccelerateAppInfo> getSelectedStatus() {
      // Copies the set into a new list. The order follows HashSet iteration, so it is unspecified.
      // Callers can change the set while walking the copy.
      List<AccelerateAppInfo> mOptimizedList = new ArrayList<AccelerateAppInfo>();
      Iterator iterator = mSelOptimizedSet.iterator();
      while (iterator.hasNext()) {
        AccelerateAppInfo entry = (AccelerateAppInfo) iterator.next();
        mOptimizedList.add(entry);
      }
      return mOptimizedList;
    }

    private class ViewHolder {

      public ImageView appIconIv;
      public TextView appLabelTv;
      public TextView countCanFreeMemTv;
      public CheckBox selectCb;

    }

    public ViewHolder getChildItemViewHolder(View view) {
      return (ViewHolder) view.getTag();
    }

    public AccelerateAppInfo getChildItemAccelerateAppInfo(View view) {
      return (AccelerateAppInfo) view.getTag(BOOST_UP_LV);
    }

    @Override
    public void onClick(View v) {
      CheckBox cb = (CheckBox) v;
      AccelerateAppInfo appInfo = (AccelerateAppInfo) cb.getTag();
      if (cb.isChecked()) {
        mSelOptimizedSet.add(appInfo);
      } else {
        mSelOptimizedSet.remove(appInfo);
      }
    }

    /**
     * Adds every app in the adapter's list to the selection set. A null set or list is only
     * logged.
     */
    public void seletedAllInFirst() {
      if (mSelOptimizedSet != null && mCanBeOptimizedAppList != null) {
        for (AccelerateAppInfo accelerateAppInfo : mCanBeOptimizedAppList) {
          mSelOptimizedSet.add(accelerateAppInfo);
        }
      } else {
        if (LogUtil.DEBUG) {
          mLogger.d("mSelOptimizedSet or mCanBeOptimizedAppList is null");
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    mContext = this.getContext();
    // The auto-boost state is read once here, before any view exists, so the first empty layout
    // can show the right mode.
    mBoostUpManager = BoostUpManager.getInstance();
    mIsAutoRun = mBoostUpManager.getAccelerateAuto();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.pf_fragment_boost_up, container, false);
    mAlertMultiChoiceItemStrs = new String[] {
        mContext.getString(R.string.pf_add_to_auto_optimize)
    };
    mHeadLayout = (LinearLayout) view.findViewById(R.id.boost_head);
    mRemindLayout = (LinearLayout) view.findViewById(R.id.remind_layout);
    mRemindLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), AppOptimizationActivity.class);
        startActivity(intent);
      }
    });
    mEmptyUiLayout = (RelativeLayout) view.findViewById(R.id.empty_ui);
    mSwitchLayout = (RelativeLayout) view.findViewById(R.id.switch_layout);
    mEmptyUiTitleTv = (TextView) view.findViewById(R.id.empty_ui_title_tv);
    mEmptyUiSummaryTv = (TextView) view.findViewById(R.id.empty_ui_summary_tv);
    mEmptyUiIv = (ImageView) view.findViewById(R.id.empty_ui_iv);
    mProgressBar = (ProgressBar) view.findViewById(R.id.boost_up_progress_bar);
    mBoostedAppLv = (ListView) view.findViewById(R.id.boosted_app_lv);
    mBoostedAppLv.setOnItemClickListener(mOnItemClickListener);
    mBoostedAppLv.setOnItemLongClickListener(mOnItemLongClickListener);
    // The app bar belongs to the host activity and may be absent. Its elevation is changed only
    // when it was found.
    mActivityAppBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
    mBoostBtn = (Button) view.findViewById(R.id.boost_up_btn);
    mBoostBtn.setOnClickListener(mListener);
    mSwitch = (Switch) view.findViewById(R.id.auto_boost_switch);
    mSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Switch buttonSwitch = (Switch) v;
        updateAutoAcc(buttonSwitch.isChecked());
        // mIsAutoRun was just updated from the switch. Turning it on boosts every listed app at
        // once. Turning it off only redraws.
        if (mIsAutoRun) {
          openAutoSwitchHandle();
        } else {
          updateUI();
        }
      }
    });
    mOnOffTv = (TextView) view.findViewById(R.id.on_off_tv);
    mAccelerateAppInfoList = new ArrayList<AccelerateAppInfo>();
    // The adapter first shares this very list object. After the first refresh this field points at
    // the manager's list instead, and the two stay in line through setData.
    mAdapter = new BoostUpAdapter(mAccelerateAppInfoList);
    mBoostedAppLv.setAdapter(mAdapter);
    refreshBoostUpApp();
    return view;
  }

  private void refreshBoostUpApp() {
    // Loads the list off the main thread and then posts MSG_GET_BOOST_APP_DONE, so all view
    // updates happen in mHandle. The field is reassigned on the main thread before that message.
    new Thread(() -> {
      mLogger.i("refreshBoostUpApp");
      getBoostedApp();
      Message message = new Message();
      message.what = MSG_GET_BOOST_APP_DONE;
      mHandle.sendMessage(message);
    }).start();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.pf_boost_up_fragment, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int itemId = item.getItemId();
    if (R.id.do_not_optimize == itemId) {
      Intent doNotOptimize = new Intent(mContext, DoNotAutoOptimizeActivity.class);
      startActivity(doNotOptimize);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Sends this broadcast each time the fragment resumes, then starts listening for list changes
    // for as long as the fragment stays visible.
    mContext.sendBroadcast(new Intent("com.motorola.mya.performance.action.CARD_BOOST_CANCEL"));
    mBoostUpManager.addAccAppListener(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    mBoostUpManager.removeAccAppListener(this);
  }

  /**
   * Runs on the worker thread. The assignment is posted to the handler, so the list field is only
   * written on the handler's thread. Without a manager nothing is posted, and the handler then
   * redraws the old list.
   */
  private void getBoostedApp() {
    if (null == mBoostUpManager) {
      return;
    }
    final List<AccelerateAppInfo> list = mBoostUpManager.getAccelerateAppList();
    mHandle.post(() -> mAccelerateAppInfoList = list);
  }

  private void handleOverLoadApp() {
    // Boosts only the checked apps and removes them from both the selection set and the list. With
    // nothing checked it returns early, so no boost is requested and the UI is left as it is.
    List<AccelerateAppInfo> appInfoList = mAdapter.getSelectedStatus();
    if (null == appInfoList || appInfoList.size() == 0) {
      return;
    }
    List<String> pkgList = new ArrayList<>();
    for (AccelerateAppInfo appInfo : appInfoList) {
      pkgList.add(appInfo.getmPkgName());
      mAdapter.mSelOptimizedSet.remove(appInfo);
      mAccelerateAppInfoList.remove(appInfo);
    }
    if (mBoostUpManager != null && !pkgList.isEmpty()) {
      mBoostUpManager.boostUpForApp(pkgList);
      updateUI();
    }
  }

  private void openAutoSwitchHandle() {
    // Sends every listed app to the manager, not just the checked ones, then empties both
    // collections. updateUI always runs afterwards and therefore lands on the empty screen, which
    // shows the current auto mode.
    if (mAccelerateAppInfoList != null && !mAccelerateAppInfoList.isEmpty()) {
      List<String> pkgList = new ArrayList<>();
      for (AccelerateAppInfo appInfo : mAccelerateAppInfoList) {
        pkgList.add(appInfo.getmPkgName());
      }
      mBoostUpManager.boostUpForApp(pkgList);
      mAdapter.mSelOptimizedSet.clear();
      mAccelerateAppInfoList.clear();
    }
    updateUI();
  }

  private void updateUI() {
    // A non-empty list selects the list layout. It narrows the switch's left margin, hides the
    // empty screen and flattens the app bar. An empty or null list hands off to setEmptyLayout.
    if (mAccelerateAppInfoList != null && !mAccelerateAppInfoList.isEmpty()) {
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSwitchLayout.getLayoutParams();
      params.leftMargin = mContext.getResources().
          getDimensionPixelSize(R.dimen.pf_auto_boost_switch_padding_left);
      mOnOffTv.setTextColor(mContext.getResources().getColor(R.color.pf_body_front_color));
      mOnOffTv.setText(R.string.pf_auto_boost_off);
      mSwitchLayout.setLayoutParams(params);
      mBoostedAppLv.setVisibility(View.VISIBLE);
      mHeadLayout.setVisibility(View.VISIBLE);
      mBoostBtn.setVisibility(View.VISIBLE);
      mEmptyUiLayout.setVisibility(View.GONE);
      // Total memory is fetched and divided by 1024 on each list redraw.
      mTotalMemSize = PkgUtil.getTotalMemSize() / 1024;
      mAdapter.setData(mAccelerateAppInfoList);
      mProgressBar.setVisibility(View.GONE);
      if (mActivityAppBarLayout != null) {
        mActivityAppBarLayout.setElevation(0);
        mActivityAppBarLayout.setTranslationZ(0);
      }
    } else {
      setEmptyLayout(mIsAutoRun);
    }
  }

  private double getMemPercent(int countClearMem) {
    if (0 == mTotalMemSize) {
      return 0;
    } else {
      return Double.parseDouble(String.format(DOUBLE_TO_STR_FORMAT,
          (double) countClearMem / mTotalMemSize * 100));
    }
  }

  /**
   * Empty layout: the list is hidden but keeps its space (INVISIBLE), while the header and button
   * are removed. The app bar is raised to 10, and the switch gets wider margins and reflects
   * isAutoRun. With auto-boost on, the screen shows a boost icon and title and no summary.
   * Otherwise it shows a "no apps" icon, title and summary.
   */
  private void setEmptyLayout(boolean isAutoRun) {
    mBoostedAppLv.setVisibility(View.INVISIBLE);
    mProgressBar.setVisibility(View.GONE);
    mHeadLayout.setVisibility(View.GONE);
    mBoostBtn.setVisibility(View.GONE);
    mEmptyUiLayout.setVisibility(View.VISIBLE);
    if (mActivityAppBarLayout != null) {
      mActivityAppBarLayout.setElevation(10);
      mActivityAppBarLayout.setTranslationZ(10);
    }
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSwitchLayout.getLayoutParams();
    params.leftMargin = mContext.getResources().
        getDimensionPixelSize(R.dimen.pf_activity_horizontal_margin);
    params.topMargin = mContext.getResources().
        getDimensionPixelSize(R.dimen.pf_dimens_8dp);
    mSwitchLayout.setLayoutParams(params);
    mSwitch.setChecked(isAutoRun);
    switchUpdateUi();
    if (isAutoRun) {
      mEmptyUiIv.setImageResource(R.drawable.pf_ic_boost_up);
      mEmptyUiTitleTv.setText(R.string.pf_auto_boost_enable);
      mEmptyUiSummaryTv.setVisibility(View.GONE);
    } else {
      mEmptyUiIv.setImageResource(R.drawable.pf_ic_empty_app);
      mEmptyUiTitleTv.setText(R.string.pf_currently_no_apps);
      mEmptyUiSummaryTv.setVisibility(View.VISIBLE);
      mEmptyUiSummaryTv.setText(R.string.pf_disable_summary);
    }
  }

  /**
   * Sets the label from the field, not from a parameter. Callers pass that same field, so the
   * switch and the label agree.
   */
  private void switchUpdateUi() {
    if (mIsAutoRun) {
      mOnOffTv.setTextColor(mContext.getResources().getColor(R.color.pf_auto_switch_on_color));
      mOnOffTv.setText(R.string.pf_auto_boost_on);
    } else {
      mOnOffTv.setTextColor(mContext.getResources().getColor(R.color.pf_auto_switch_off_color));
      mOnOffTv.setText(R.string.pf_auto_boost_off);
    }
  }

  private void updateAutoAcc(boolean isChecked) {
    // Changes the local flag and the manager's stored setting together, so the next onCreate reads
    // back the same state.
    mIsAutoRun = isChecked;
    mBoostUpManager.updateAutoAccSwitch(isChecked);
  }

  @Override
  public void onAccAppListChanged() {
    refreshBoostUpApp();
  }
}
