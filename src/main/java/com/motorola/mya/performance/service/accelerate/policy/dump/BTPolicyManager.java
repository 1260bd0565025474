/*
 * Tracks which packages own a Bluetooth-connected process, keyed by package with the list of
 * process names under it. Callers report connects and disconnects by pid, and each pid is turned
 * into a package through SystemUtil.getPkgsByPids, using only the first package returned. A
 * package stays in the map while at least one of its process names is recorded. All access goes
 * through one shared instance whose methods are synchronized.
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

import android.content.Context;
import android.util.ArrayMap;

import com.motorola.mya.performance.service.accelerate.policy.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BTPolicyManager {
    private Context mContext;
    //<packagename, ArrayList<processName>>
    private ArrayMap<String, List<String>> mBTConnectedProcesses;
    /**
     * Created on the first getInstance call; the Context passed then is the one kept, and later
     * Contexts are ignored.
     */
    private static BTPolicyManager instance = null;
    private BTPolicyManager(Context context) {
        mBTConnectedProcesses = new ArrayMap<>();
        mContext = context;
    }
    public static synchronized BTPolicyManager getInstance(Context context) {
        if (instance == null) {
            instance = new BTPolicyManager(context);
        }
        return instance;
    }

    /**
     * Adds processName under its package at most once; when the pid resolves to no package, the
     * call does nothing.
     */
    public synchronized void recordBTConnectedProcess(int pid, String processName) {
        String[] pkgs = null;
        String pkg = null;
        pkgs = SystemUtil.getPkgsByPids(mContext, pid);
        if (pkgs != null && pkgs.length > 0) {
            pkg = pkgs[0];
        }
        if (pkg != null) {
            List<String> processes = mBTConnectedProcesses.get(pkg);
            if (processes == null) {
                processes = new ArrayList<>();
                processes.add(processName);
                mBTConnectedProcesses.put(pkg, processes);
            } else {
                if (!processes.contains(processName)) {
                    processes.add(processName);
                }
            }
        }
    }

    /**
     * Undoes recordBTConnectedProcess: it removes the name and drops the package key once its list
     * is empty, so isBTConnectedPkg turns false. If the pid no longer maps to a package, nothing
     * is removed.
     */
    public synchronized void removeBTDisconnectedProcess(Integer pid, String processName) {
        String[] pkgs = null;
        String pkg = null;
        pkgs = SystemUtil.getPkgsByPids(mContext, pid);
        if (pkgs != null && pkgs.length > 0) {
            pkg = pkgs[0];
        }
        if (pkg != null) {
            List<String> processes = mBTConnectedProcesses.get(pkg);
            if (processes != null) {
                if (processes.contains(processName)) {
                    processes.remove(processName);
                    if (processes.size() <= 0) {
                        mBTConnectedProcesses.remove(pkg);
                    }
                }
            }
        }
    }

    public synchronized boolean isBTConnectedPkg(String pkg) {
        return mBTConnectedProcesses.keySet().contains(pkg);
    }

    public synchronized Set<String> getBTConnectedPkgs() {
        pirintBTConnectedPkgs();
        // Returns a copy so callers can iterate after the lock is released while records keep
        // changing.
        return new HashSet<>(mBTConnectedProcesses.keySet());
    }

    public void pirintBTConnectedPkgs() {
    }
}
