// Framework AsyncTaskLoader that caches its result and reports dropped results to onDiscardResult.
package com.motorola.mya.performance.utils;

import android.content.AsyncTaskLoader;
import android.content.Context;

public abstract class AsyncLoader<T> extends AsyncTaskLoader<T> {
    private T mResult;

    public AsyncLoader(Context context) {
        super(context);
    }

    /**
     * A cached result is delivered at once; a load runs only when there is none yet or the
     * content changed.
     */
    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            // A result arriving after reset is not wanted by anyone.
            if (data != null) {
                onDiscardResult(data);
            }
            return;
        }
        T oldResult = mResult;
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (oldResult != null && oldResult != mResult) {
            onDiscardResult(oldResult);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);
        if (data != null) {
            onDiscardResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mResult != null) {
            onDiscardResult(mResult);
        }
        mResult = null;
    }

    /**
     * Called with a result that is no longer delivered or kept.
     */
    protected abstract void onDiscardResult(T result);
}
