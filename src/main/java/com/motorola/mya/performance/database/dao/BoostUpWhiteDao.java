/*
 * Stores and reads boost white-list entries through a content provider URI, using one process-wide
 * instance built from the application context. Inserts convert BoostUpWhite objects to
 * ContentValues, deletes match an exact packageName, and query maps every returned row back to a
 * BoostUpWhite.
 */
package com.motorola.mya.performance.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.mya.performance.common.CommonApp;
import com.motorola.mya.performance.database.bean.BoostUpWhite;
import com.motorola.mya.performance.database.contract.PerformanceProviderConstants;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for boost white list database operations.
 * <br/>
 */
public class BoostUpWhiteDao {

    /**
     * instance of this class
     */
    private static BoostUpWhiteDao _INSTANCE;

    /**
     * class name used for log.
     */
    private LogUtil.Logger mLogger = LogUtil.getLogger(BoostUpWhiteDao.class.getSimpleName());
    private ContentResolver mResolver;

    private Uri mUri;

    public BoostUpWhiteDao(Context context) {
        mResolver = context.getContentResolver();
        mUri = PerformanceProviderConstants.CONTENT_URL_BOOST_WHITE;
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance bound to the
     * application context.
     */
    public synchronized static BoostUpWhiteDao getInstance() {
        if(_INSTANCE == null) {
            _INSTANCE = new BoostUpWhiteDao(CommonApp.getApplication());
        }
        return _INSTANCE;
    }

    /**
     * Returns false without contacting the provider for null or empty input, and true otherwise
     * whatever bulkInsert reports; each entry is logged only when debug logging is on.
     */
    public boolean bulkInsert(List<BoostUpWhite> uploadWhiteItems) {
        if(uploadWhiteItems == null || uploadWhiteItems.size() == 0) return false;
        ContentValues[] valuesArray = new ContentValues[uploadWhiteItems.size()];
        for (int i = 0; i < uploadWhiteItems.size(); ++i) {
            valuesArray[i] = BoostUpWhite.getContentValues(
                    uploadWhiteItems.get(i));
            if (LogUtil.DEBUG) {
                mLogger.d("bulkInsert :" + uploadWhiteItems.get(i));
            }
        }
        mResolver.bulkInsert(mUri,valuesArray);
        return true;
    }

    /**
     * Always returns true, since the URI returned by insert is not checked.
     */
    public boolean insert(BoostUpWhite boostUpWhite) {
        if (LogUtil.DEBUG) {
            mLogger.d("insert :" + boostUpWhite);
        }
        ContentValues valuesArray = BoostUpWhite.getContentValues(boostUpWhite);
        mResolver.insert(mUri,valuesArray);
        return true;
    }

    /**
     * Matches the exact packageName wrapped in double quotes; returns true only when at least one
     * row was removed.
     */
    public boolean delete(String packageName) {
        if (LogUtil.DEBUG) {
            mLogger.d("delete :" + packageName);
        }
        StringBuilder where = new StringBuilder();
        where.append("packageName").append("=");
        where.append("\"").append(packageName).append("\"");

        int rowNum = mResolver.delete(mUri,where.toString(),null);
        return rowNum > 0;
    }

    /**
     * The argument is a raw where clause; null selects all rows. Returns null when the resolver
     * gives no cursor and a possibly empty list otherwise, and the cursor is closed in finally.
     */
    public List<BoostUpWhite> query(String builder) {
        Cursor c = null;
        try {
            c = mResolver.query(mUri,
                    null,
                    builder,
                    null,
                    null);
            if(c == null) {
                return null;
            }
            List<BoostUpWhite> list = new ArrayList<>();
            while (c.moveToNext()) {
                list.add(new BoostUpWhite(c));
            }
            return list;
        } finally {
            if(c != null) {
                c.close();
            }
        }
    }

}
