/*
 * Shows a swipeable pager of full-image fragments, one per path in the EXTRA_IMAGE_PATH string
 * list, opening at EXTRA_IMAGE_INDEX. onCreate drops empty paths with checkPath and hands the rest
 * to ImagePagerAdapter, which builds every ImageDetailFragment up front. It then selects the
 * starting page, and on recreation a saved page index overrides the intent's index.
 */
package com.motorola.mya.performance.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.ImageDetailFragment;
import com.motorola.mya.performance.ui.view.HackyViewPager;

import java.util.ArrayList;

public class ImageDetailActivity extends AppCompatActivity {
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_PATH = "image_path";
    private static final String STATE_POSITION = "STATE_POSITION";
    private HackyViewPager mPager;

    private ImagePagerAdapter mAdapter;
    private int mPagerPosition;

    private ArrayList<String> mCheckedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_activity_image_detail);

        // Defaults to page 0 when the extra is absent.
        mPagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        ArrayList<String> checkedPath = getIntent().getStringArrayListExtra(EXTRA_IMAGE_PATH);
        mPager = findViewById(R.id.pager);

        // A missing list gives an empty pager instead of a null adapter source.
        if(checkedPath == null) {
            mCheckedPath = new ArrayList<String>();
        } else {
            // Indices shift when empty paths are dropped: for [a, "", b] the list becomes [a, b],
            // so b moves from index 2 to index 1.
            mCheckedPath = checkPath(checkedPath);
        }
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
                mCheckedPath);
        mPager.setAdapter(mAdapter);

        // Saved state wins over the intent, so after rotation the pager keeps the page the user
        // had swiped to.
        if (savedInstanceState != null) {
            mPagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(mPagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The page index is kept with the superclass state. The path list is rebuilt from the
        // intent on recreation.
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds a fixed list of fragments built once in the constructor; getItem returns those same
     * instances instead of creating them on demand.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> mFragments;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> checkedImags) {
            super(fm);
            mFragments = new ArrayList<Fragment>();
            for (String uri : checkedImags) {
                mFragments.add(ImageDetailFragment.newInstance(uri));
            }
        }

        /**
         * Out-of-range positions are ignored. notifyDataSetChanged has to follow for the pager to
         * see the shorter list.
         */
        public void removeItem(int position) {
            if (position >= 0 && position < mFragments.size()) {
                mFragments.remove(position);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "OBJECT " + (position + 1);
        }

        /**
         * POSITION_NONE makes the pager treat every existing page as gone on each data change, so
         * all pages are rebuilt against the current list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Copies the list in order and leaves out both null and empty entries, since TextUtils.isEmpty
     * is true for both.
     */
    private ArrayList<String> checkPath(ArrayList<String> checkedPath) {
        ArrayList<String> allPathList = new ArrayList<String>();
        for (String path : checkedPath) {
            // skip empty paths.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            allPathList.add(path);
        }
        return allPathList;
    }
}
