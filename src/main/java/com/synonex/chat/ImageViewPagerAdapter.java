/*
 * Feeds a ViewPager three fixed image pages, creating the matching fragment when the pager asks
 * for positions 0, 1 or 2.
 */
package com.synonex.chat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ImageViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * getCount returns this value, so the pager only requests positions 0 to 2.
     */
    int totalPage = 3;
    private Context _context;

    public ImageViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this._context = context;
    }

    @Override
    public Fragment getItem(int position) {

        // A position outside 0 to 2 would return this plain Fragment, which creates no view of its
        // own.
        Fragment fragment = new Fragment();

        switch (position) {
            case 0:
                fragment = new ImageOneFragment();
                break;
            case 1:
                fragment = new ImageTwoFragment();
                break;

            case 2:
                fragment = new ImageThreeFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return totalPage;
    }

}
