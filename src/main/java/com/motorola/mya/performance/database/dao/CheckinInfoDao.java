/*
 * Wraps the check-in info content provider URI with insert, bulk insert, delete and query calls,
 * shared through one synchronized, lazily created instance bound to the application context. Rows
 * move between CheckinInfo objects and ContentValues through CheckinInfo's own converters, and
 * query closes its cursor before returning.
 */
package com.motorola.mya.performance.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.mya.performance.common.CommonApp;
import com.motorola.mya.performance.database.bean.CheckinInfo;
import com.motorola.mya.performance.database.contract.PerformanceProviderConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for database operations.
 * <br/>
 */
public class CheckinInfoDao {
    private static final String TAG = "CheckinInfoDao";
    private static CheckinInfoDao _INSTANCE;
    private ContentResolver mResolver;
    private Uri mUri;

    public CheckinInfoDao(Context context) {
        mResolver = context.getContentResolver();
        mUri = PerformanceProviderConstants.CONTENT_URI_CHECK_INFO;
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public synchronized static CheckinInfoDao getInstance() {
        if(_INSTANCE == null) {
            _INSTANCE = new CheckinInfoDao(CommonApp.getApplication());
        }
        return _INSTANCE;
    }

    /**
     * Always returns true; the result of the resolver insert is ignored.
     */
    public boolean insert(CheckinInfo checkinInfo) {
        mResolver.insert(mUri, CheckinInfo.getContentValues(checkinInfo));
        return true;
    }

    /**
     * Raw where clause with no selection args; true only when at least one row was deleted.
     */
    public boolean delete(String where) {
        int rowNum = mResolver.delete(mUri, where, null);
        return rowNum > 0;
    }

    /**
     * Returns null when the resolver gives no cursor and a possibly empty list otherwise; the
     * cursor is closed in finally.
     */
    public List<CheckinInfo> query(String where) {
        Cursor c = null;
        try {
            c = mResolver.query(mUri,
                    null,
                    where,
                    null,
                    null);
            if(c == null) {
                return null;
            }
            List<CheckinInfo> list = new ArrayList<>();
            while (c.moveToNext()) {
                list.add(new CheckinInfo(c));
            }
            return list;
        } finally {
            if(c != null) {
                c.close();
            }
        }
    }

    /**
     * The list must be non-null; entries are converted in order and sent in one bulkInsert.
     */
    public void batchInsert(List<CheckinInfo> checkinInfos) {
        ContentValues[] valuesArray = new ContentValues[checkinInfos.size()];
        for(int i = 0;i < checkinInfos.size();i++) {
            valuesArray[i] = CheckinInfo.getContentValues(checkinInfos.get(i));
        }
        mResolver.bulkInsert(mUri, valuesArray);
    }
}
