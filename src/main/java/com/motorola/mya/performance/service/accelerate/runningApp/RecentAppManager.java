/*
 * Reads ActivityManager's recent-task list and removes recent tasks by persistent id, either for a
 * given set of packages or through a package filter. The constructor records whether this app has
 * FLAG_SYSTEM and looks up ActivityManager.removeTask(int) by reflection, and removeRecentTask
 * only acts for a system app. Each clear call starts a new thread that skips the current home
 * activity and this app's own tasks. The read methods run on the caller's thread. Every method
 * maps a task to a package through origActivity when present, otherwise through its baseIntent's
 * component.
 */
package com.motorola.mya.performance.service.accelerate.runningApp;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.motorola.mya.performance.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentAppManager {

	private static final LogUtil.Logger mLogger = LogUtil.getLogger(RecentAppManager.class.getSimpleName());

	private final Context mContext;

	private Method mRemoveRecentTaskMethod;

	private boolean mIsSystemApp;

	public RecentAppManager(Context context) {
	    mContext = context;
	    // Set once here. removeRecentTask returns early when this flag is false.
	    mIsSystemApp = (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
	    @SuppressWarnings({ "rawtypes", "unchecked" })
		Class amClass = null;
		try {
			amClass = Class.forName("android.app.ActivityManager");
			// A lookup failure is only printed and leaves the method field null.
			mRemoveRecentTaskMethod = amClass.getMethod("removeTask", new Class[] { Integer.TYPE });
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void clearRecentAppList() {
		mLogger.i("in getRecentAppList....");
		// The work runs on a separate named thread, so this method returns before any task is
		// removed.
		new Thread(() -> {
			PackageManager pm = mContext.getPackageManager();
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<RecentTaskInfo> taskInfos = am.getRecentTasks(21, 2);
			int size = taskInfos.size();
			// The home activity is resolved once per run and passed in, so isCurrentHomeActivity
			// does not resolve it again for every task.
			ActivityInfo homeInfo = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(pm, 0);
			for(int i = 0; i < size; i++) {
				// Copying baseIntent lets setComponent change the copy instead of the task's own
				// intent.
				Intent intent = new Intent(taskInfos.get(i).baseIntent);
				RecentTaskInfo rTask = taskInfos.get(i);
				if (rTask.origActivity != null) {
					intent.setComponent(rTask.origActivity);
				}
				if(!isCurrentHomeActivity(intent.getComponent(), homeInfo)) {
					// Tasks belonging to this app are never removed.
					if(!intent.getComponent().getPackageName().equals(mContext.getPackageName())) {
						if (isManage(intent.getComponent().getPackageName())) {
							mLogger.d("Remove recent task for " + intent.getComponent().getPackageName());
							    removeRecentTask(am, taskInfos.get(i).persistentId);
						}
					}
				}
			}
		}, "Acclerate_recentAppManager1").start();
	}

	/**
	 * Lists one package per recent task, in the order ActivityManager returns them. A package with
	 * several tasks appears more than once.
	 */
	public List<String> getRecentTaskPackageNameList() {
		List<String> list = new ArrayList<String>();
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RecentTaskInfo> taskInfos = am.getRecentTasks(21, 2);
		int size = taskInfos.size();
		for(int i = 0; i < size; i++) {
			Intent intent = new Intent(taskInfos.get(i).baseIntent);
			RecentTaskInfo rTask = taskInfos.get(i);
			if (rTask.origActivity != null) {
				intent.setComponent(rTask.origActivity);
			}
			if (!TextUtils.isEmpty(intent.getComponent().getPackageName())) {
				list.add(intent.getComponent().getPackageName());
				mLogger.d("origActivity = " + intent.getComponent().getPackageName());

				// topActivity is swapped in only for logging, after the origin package has already
				// been added to the list.
				if (rTask.topActivity != null) {
					intent.setComponent(rTask.topActivity);
					mLogger.d("topActivity = " + intent.getComponent().getPackageName());
				}
			}
		}
		return list;
	}

	/**
	 * Maps a task's top package to its base package when the two differ. For example, a task
	 * started by A with B on top gives B->A. Tasks whose base package starts with this app's
	 * package name are left out, and a later task overwrites an earlier entry for the same top
	 * package.
	 */
	public Map<String,String> getLinkedPackages() {
		Map<String,String> map = new HashMap<String,String>();
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RecentTaskInfo> taskInfos = am.getRecentTasks(21, 2);
		int size = taskInfos.size();
		for(int i = 0; i < size; i++) {
			Intent intent = new Intent(taskInfos.get(i).baseIntent);
			RecentTaskInfo rTask = taskInfos.get(i);
			if (rTask.origActivity != null) {
				intent.setComponent(rTask.origActivity);
			}
			if (!TextUtils.isEmpty(intent.getComponent().getPackageName())) {
				String key =  intent.getComponent().getPackageName();
				mLogger.d("origActivity = " + key);

				String value = null;
				if (rTask.topActivity != null) {
					intent.setComponent(rTask.topActivity);
					value = intent.getComponent().getPackageName();
					mLogger.d("topActivity = " + intent.getComponent().getPackageName());
					if(!value.equals(key)) {
						if(!key.startsWith(mContext.getPackageName())) {
							map.put(value, key);
						}
					}
				}
			}
		}
		return map;
	}

	/**
	 * Removes the recent tasks whose package is in the list. An exception on one task is logged,
	 * and the loop goes on to the next.
	 */
	public void clearRecentAppList(List<String> list) {
		mLogger.i("in getRecentAppList....");
		new Thread(() -> {
			mLogger.d("start run() ");
			PackageManager pm = mContext.getPackageManager();
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<RecentTaskInfo> taskInfos = am.getRecentTasks(21, 2);
			int size = taskInfos.size();
			ActivityInfo homeInfo = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(pm, 0);
			for(int i = 0; i < size; i++) {
				Intent intent = new Intent(taskInfos.get(i).baseIntent);
				RecentTaskInfo rTask = taskInfos.get(i);
				if (rTask.origActivity != null) {
					intent.setComponent(rTask.origActivity);
				}
				if(!isCurrentHomeActivity(intent.getComponent(), homeInfo)) {
					if(!intent.getComponent().getPackageName().equals(mContext.getPackageName())) {
						String packageName = intent.getComponent().getPackageName();
						try {
							if(list.contains(packageName)) {
								if(taskInfos.get(i) != null){
									mLogger.d("Remove recent task for " + intent.getComponent().getPackageName());
									removeRecentTask(am, taskInfos.get(i).persistentId);
								}
							}
						} catch (Exception e) {
							mLogger.e("removeRecentTask", e);
						}
					}
				}
			}
		}, "Acclerate_recentAppManager2").start();
    }

	/**
	 * Wraps the single package in a list and defers to the list overload, so it also runs
	 * asynchronously.
	 */
	public void clearRecentAppList(String packageName) {
		List<String> list = new ArrayList<>();
		list.add(packageName);
		clearRecentAppList(list);
   }


	/**
	 * Checks whether the given component is the current home activity. If homeInfo is null,
	 * the home activity is resolved again.
	 */
	private boolean isCurrentHomeActivity(ComponentName componentInfo, ActivityInfo homeInfo) {
		// Covers callers that pass no pre-resolved home activity. If resolution still fails,
		// nothing counts as home.
		if (homeInfo == null) {
			PackageManager pm = mContext.getPackageManager();
			homeInfo = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(pm, 0);
		}
		if (homeInfo == null){
			return false;
		}
		// Both the package and the class name must match. Another activity from the launcher's
		// package is not treated as home.
		if(homeInfo.packageName.equals(componentInfo.getPackageName())
				&& homeInfo.name.equals(componentInfo.getClassName()))
			return true;
		return false;
	}

	private boolean isManage(String packageName) {
		return false;
	}

	/**
	 * Returns without acting for a non-system app. Reflection errors are printed and swallowed.
	 */
	private void removeRecentTask(ActivityManager am, int persistentId) {
		if (!mIsSystemApp){
		    return;
		}

		try {
			mRemoveRecentTaskMethod.invoke(am, Integer.valueOf(persistentId));
		} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
