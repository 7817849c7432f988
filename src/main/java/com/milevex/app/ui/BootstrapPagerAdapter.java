/*
 * Supplies the four pages of a pager: each position from 0 to 3 maps to a fragment in getItem and
 * to a title in getPageTitle. The two switches must stay in step with each other and with
 * getCount. The Resources passed in are used only to look up those titles.
 */
package com.milevex.app.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.milevex.app.R;

public class BootstrapPagerAdapter extends FragmentPagerAdapter {

    private final Resources resources;

    /**
     * @param resources resources
     * @param fragmentManager fragmentManager
     */
    public BootstrapPagerAdapter(final Resources resources, final FragmentManager fragmentManager) {
        super(fragmentManager);
        this.resources = resources;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle; raising it without adding cases makes
        // the new positions return null for both fragment and title.
        return 4;
    }

    @Override
    public Fragment getItem(final int position) {

        Fragment result = null;

        // Position order is fixed here; for example, position 2 yields OTGameGridFragment, and
        // getPageTitle gives it the globlegames string.
        switch (position){
            case 0:
                result = new FeedBackFragment();
                break;
            case 1:
                result = new GameListGridFragment();
                break;
            case 2:
                result = new OTGameGridFragment();
                break;
            case 3:
                result =  new MyGameListFragment();
                break;

        }
        // Each fragment gets an empty Bundle, so getArguments returns non-null inside it; a
        // position outside 0 to 3 skips this and null is returned.
        if (result != null) {
            final Bundle args = new Bundle();
            result.setArguments(args);
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        String result = null;

        // Uses the same position order as getItem; for example, position 3 pairs
        // MyGameListFragment with the mygames title.
        switch (position){
            case 0:
                result = resources.getString(R.string.tag_title_contactus);
                break;
            case 1:
                result = resources.getString(R.string.tag_title_findgames);
                break;
            case 2:
                result = resources.getString(R.string.tag_title_globlegames);
                break;
            case 3:
                result = resources.getString(R.string.tag_title_mygames);
                break;

        }
        return result;

    }
}
