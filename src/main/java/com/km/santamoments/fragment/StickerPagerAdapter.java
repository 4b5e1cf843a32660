/*
 * Serves a caller-built list of fragments as pages, one page per list entry, each titled by its
 * zero-based index.
 */
package com.km.santamoments.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class StickerPagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> pages;

    public StickerPagerAdapter(FragmentManager fm, ArrayList<Fragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
        return pages.get(position);
    }
}
