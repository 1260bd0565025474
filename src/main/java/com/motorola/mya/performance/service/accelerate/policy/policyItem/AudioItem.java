/*
 * Exposes the exp4j function dumpAudio and the variable isPlayingAudio for the package held by
 * DumpItem. The first dumpAudio call in a round fetches the active-audio list from DumpMusicActive
 * when its second argument is 0, then marks the round done through mUpdateOnce. Every call then
 * runs delayUpdate, which sets isPlayingAudio and caches it on the record. prepare with timePassed
 * false drops the fetched list.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.policy.dump.DumpMusicActive;

import java.util.ArrayList;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

public final class AudioItem extends DumpItem {
    private ArrayList<DumpMusicActive.MusicActiveItem> mPkgList = null;
    private boolean mIsPlayingAudio = false;

    public AudioItem(PackageManager pm, Context mContext) {
        super(pm, mContext);
    }

    @Override
    public void prepare(boolean timePassed) {
        super.prepare(timePassed);
        if (!timePassed) {
            mPkgList = null;
        }
    }

    @Override
    public Function getFunction() {
        return dumpAudio;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressBuilder) {
        expressBuilder.variables("isPlayingAudio");
    }

    /**
     * Does nothing until dumpAudio has run. With no list the package counts as playing; otherwise
     * it counts when it is the last list entry or when any entry for it is active.
     */
    @Override
    public void delayUpdate() {
        if (!mUpdateOnce) return;
        mIsPlayingAudio = false;
        if (mPkgList == null) {
            mIsPlayingAudio = true;
        }
        if (mPkgList != null) {
            if (mPkgList.size() > 0 && mPkgName.equals(mPkgList.get(mPkgList.size() - 1).mPkgName)) {
                mIsPlayingAudio = true;
            } else for (int i = 0; i < mPkgList.size(); i++) {
                if (mPkgName.equals(mPkgList.get(i).mPkgName)) {
                    if (mPkgList.get(i).mActive) {
                        mIsPlayingAudio = true;
                        break;
                    }
                }
            }
        }
        updateVariables("isPlayingAudio", mIsPlayingAudio ? 1.0D : 0.0D);
        mRecord.cacheKillValue("audio", String.valueOf(mIsPlayingAudio));
    }

    private Function dumpAudio = new Function("dumpAudio", 2) {
        @Override
        public double apply(double... args) {
            if (!mUpdateOnce) {
                // Only a second argument of 0 fetches a fresh list; other values keep the current
                // one.
                if (args[1] == 0) {
                    mPkgList = DumpMusicActive.dump(mContext);
                } else if (mPkgList != null) {
                    if (mPkgList.isEmpty()) ;
                }
                mUpdateOnce = true;
            }
            delayUpdate();
            // Returns the first argument unchanged, so dumpAudio(5, 0) evaluates to 5 and the call
            // feeds isPlayingAudio only as a side effect.
            return args[0];
        }
    };
}
