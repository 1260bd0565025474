/*
 * Shows one image full screen from a path passed in the arguments. onCreate reads the path and the
 * screen size in pixels. Creating the view sets up the return button, shows the file name and
 * starts a plain thread that loads a Drawable through ImageLoader at that size. The thread hands
 * the Drawable over through mDrawable and a LOAD_IMAGE_DONE message; mHandler then shows it, hides
 * the spinner and attaches pinch-zoom. If loading fails, the spinner stays visible and only a
 * debug log is written.
 */
package com.motorola.mya.performance.ui.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.helper.ImageLoader;
import com.motorola.mya.performance.utils.FileUtils;
import com.motorola.mya.performance.utils.LogUtil;

import photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {

    private static LogUtil.Logger sLogger = LogUtil.getLogger(ImageDetailFragment.class.getSimpleName());
    private static final String KEY = "path";
    private static final int LOAD_IMAGE_DONE = 1;
    private String mImagePath;
    private Drawable mDrawable;
    private ImageView mDetailImageView;
    private PhotoViewAttacher mAttacher;
    private ProgressBar mProgressBar;
    private ImageView mReturnBtnImageView;
    private TextView mFileNameTv;

    /**
     * Screen size in pixels, used as the target size when loading the image.
     */
    private int mWidth;
    private int mHeigt;

    public ImageDetailFragment() {
    }

    public static ImageDetailFragment newInstance(String path) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave the path null, and that null is passed on to FileUtils and
        // ImageLoader.
        mImagePath = getArguments() != null ? getArguments().getString(KEY) : null;
        // Needs the attached activity's window manager, which is available by the time onCreate
        // runs.
        getScreenSize();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return loadContentView(inflater, container, savedInstanceState);
    }

    protected View loadContentView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.pf_fragment_image_detail, container, false);
        mProgressBar = root.findViewById(R.id.loading);
        mDetailImageView = root.findViewById(R.id.image);
        int paddingLeft = getContext().getResources().getDimensionPixelSize(
                R.dimen.pf_activity_horizontal_margin);
        mReturnBtnImageView = root.findViewById(R.id.return_btn);
        // Top padding keeps the return button below the status bar; see getReturnBtnPadding.
        mReturnBtnImageView.setPadding(paddingLeft, getReturnBtnPadding(), 0, 0);
        mReturnBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mFileNameTv = root.findViewById(R.id.file_name_tv);
        String fileName = FileUtils.getFileName(mImagePath);
        mFileNameTv.setText(fileName);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; the result is published through the field and read in
                // mHandler only after the message arrives.
                mDrawable = ImageLoader.getDetailImage(mImagePath, getContext(),
                        mWidth, mHeigt);
                Message message = new Message();
                message.what = LOAD_IMAGE_DONE;
                mHandler.sendMessage(message);
            }
        };

        new Thread(runnable).start();

        return root;
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment, so
     * the view updates below run there and not on the loader thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == LOAD_IMAGE_DONE) {
                if (mDrawable != null) {
                    mDetailImageView.setImageDrawable(mDrawable);
                    mProgressBar.setVisibility(View.GONE);
                    // The attacher is created only after the drawable is set, so zoom works on the
                    // loaded image.
                    mAttacher = new PhotoViewAttacher(mDetailImageView);
                    mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            if (mDetailImageView == null) {
                                getActivity().finish();
                            }
                        }
                    });
                } else {
                    if (LogUtil.DEBUG) {
                        sLogger.d("run: load image failed");
                    }
                }
            }
        }
    };

    private void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mHeigt = dm.heightPixels;
    }

    /**
     * Looks up the platform status_bar_height dimension by name; returns 0 if the resource is not
     * found.
     */
    private int getStatusBarHeight() {
        Resources resources = getResources();
        int resourceId = resources
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Status bar height plus half the action bar height. Example at 3x density: 24dp is 72px and
     * 56dp is 168px, giving 72 + 84 = 156px. Without the actionBarSize attribute, only the status
     * bar height is used.
     */
    private int getReturnBtnPadding() {
        int paddingTop = getStatusBarHeight();
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            paddingTop += TypedValue.complexToDimensionPixelSize(tv.data,
                    getContext().getResources().getDisplayMetrics()) / 2;
        }
        return paddingTop;
    }
}
