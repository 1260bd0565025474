/*
 * Wraps the platform LoaderManager so that a subclass only has to supply loadInBackground.
 * startLoad registers the shared callbacks, which create a MyAsyncLoader that runs the subclass's
 * work off the main thread. Finished results and resets are routed to the HelpCallbacks passed to
 * startLoad. The loader id, loader manager and callbacks are state shared across calls, so
 * stopLoad destroys whichever id the latest startLoad picked.
 */
package com.motorola.mya.performance.ui.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import com.motorola.mya.performance.utils.AsyncLoader;

public abstract class AsyncHelper<T> {

    /**
     * Id handed to initLoader. It only grows, stepping past ids that already have a loader.
     */
    private int mLoadId = 0;

    private LoaderManager mLoaderManager;

    /**
     * onCreateLoader reads mHelpCallbacks when the loader is created, so startLoad must set it
     * before calling initLoader.
     */
    private LoaderManager.LoaderCallbacks mLoaderCallbacks = new LoaderManager.LoaderCallbacks<T>() {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // The adapter calls back into the outer helper, so the subclass's loadInBackground
            // runs on the loader's worker thread.
            MyAsyncLoader<T> loader = new MyAsyncLoader<T>(mContext, mHelpCallbacks, new MyAsyncLoader.LoadingInterface<T>() {
                @Override
                public T loadInBackground() {
                    return AsyncHelper.this.loadInBackground();
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<T> loader, T data) {
            mHelpCallbacks.onDataReady(data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            mHelpCallbacks.onDataReset();
        }
    };

    public interface HelpCallbacks<T> {
        void onDataReady(T data);
        void onDataChanged(T data);
        void onDataReset();
    }
    /**
     * Null until startLoad runs, and every callback path dereferences it.
     */
    protected  HelpCallbacks  mHelpCallbacks;
    protected Context mContext;

    public AsyncHelper(Activity activity) {
        mLoaderManager = activity.getLoaderManager();
        // The loader receives the application context, not the Activity itself.
        mContext = activity.getApplication().getApplicationContext();
    }

    public AsyncHelper(Fragment fragment) {
        mLoaderManager =fragment.getLoaderManager();
        mContext = fragment.getContext().getApplicationContext();
    }

    public void startLoad(HelpCallbacks<T> helpCallbacks){
        mHelpCallbacks = helpCallbacks;
        // Skips ids that already have a loader. For example, if loaders 0 and 1 exist, the loop
        // stops at 2 and initLoader creates a new loader there instead of returning an existing
        // one.
        while (mLoaderManager.getLoader(mLoadId) != null) {
            mLoadId++;
        }
        mLoaderManager.initLoader( mLoadId, null, mLoaderCallbacks);
    }

    public void stopLoad(){
        // Destroys only the loader at the current id; loaders made by earlier startLoad calls are
        // left alone.
        mLoaderManager.destroyLoader(mLoadId);
    }

    /**
     * Runs on the loader's background thread; whatever it returns is delivered to onDataReady.
     */
    protected abstract T loadInBackground();

    /**
     * Loader that delegates its work to a LoadingInterface and reports discarded results to the
     * callbacks it was built with.
     */
    public static class MyAsyncLoader<T> extends AsyncLoader<T> {

        LoadingInterface<T>  mLoadingInterface;
        HelpCallbacks<T> mCallbacks;
        public interface LoadingInterface<T> {
            T loadInBackground();
        }
        public MyAsyncLoader(Context context,HelpCallbacks<T> callbacks, LoadingInterface<T> loadingInterface) {
            super(context);
            mCallbacks = callbacks;
            mLoadingInterface = loadingInterface;
        }

        @Override
        public T loadInBackground() {
            return mLoadingInterface.loadInBackground();
        }

        @Override
        protected  void onDiscardResult(T result) {
            mCallbacks.onDataReset();
        }

    }


}
