/*
 * Supplies the pages of a one-row, two-column grid: column 0 is the browser view and column 1 is a
 * page for adding a favorite.
 */
package com.jalmefen.wearable.browswear;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.wearable.view.FragmentGridPagerAdapter;

import com.jalmefen.wearable.browswear.fragments.AddFavoriteFragment;
import com.jalmefen.wearable.browswear.fragments.BrowserFragment;

import java.util.List;

public class BrowserPager extends FragmentGridPagerAdapter{

    private final Context mContext;
    private List mRows;

    public BrowserPager(Context mContext, FragmentManager fm){
        super(fm);
        this.mContext = mContext;
    }

    private BrowserFragment browser;

    /**
     * Column 0 always returns the same cached BrowserFragment, created on first request, while
     * column 1 gets a new AddFavoriteFragment on every call.
     */
    public Fragment getFragment(int i, int i1) {
        if (i1==0) {
            if (browser==null){
                browser=new BrowserFragment();
            }
            return browser;
        } else {
            return new AddFavoriteFragment();
        }
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int i) {
        return 2;
    }

    /**
     * Returns null until the grid has asked for column 0.
     */
    public BrowserFragment getBrowser(){
        return browser;
    }
}
