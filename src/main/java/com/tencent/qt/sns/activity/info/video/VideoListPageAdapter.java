/*
 * Supplies one VideoPageFragment per category tab, by position in the list given at construction.
 * Each fragment gets its category id, the parent type, the type name and the tab title as
 * arguments. As a state pager adapter it can destroy off-screen fragments and rebuild them later
 * through getItem and buildFragment.
 */
package com.tencent.qt.sns.activity.info.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.tencent.qt.sns.activity.info.VideoPageFragment;

import java.util.List;

public class VideoListPageAdapter extends FragmentStatePagerAdapter {

    private List<VideoCategory> categories = null;
    private int type;
    private String typeName;

    public VideoListPageAdapter(FragmentManager fm, int type, List<VideoCategory> categories) {
        super(fm);
        this.type = type;
        this.categories = categories;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public VideoPageFragment getItemFragment(int i) {
        return buildFragment(i);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * An out-of-range position gives an empty title instead of an exception.
     */
    @Override
    public CharSequence getPageTitle(int i) {
        String title = "";
        try {
            title = categories.get(i).getName();
        } catch (Exception e) {}
        return title;
    }

    @Override
    public int getCount() {
        // The list is the same object the activity holds, so the tab count follows it.
        return categories.size();
    }

    @Override
    public Fragment getItem(int i) {
        return getItemFragment(i);
    }

    private VideoPageFragment buildFragment(int i) {
        VideoCategory v = categories.get(i);

        VideoPageFragment newFragment = new VideoPageFragment();
        Bundle bundle = new Bundle();
        // The Bundle is attached before it is filled; it is the same object, so the fragment still
        // sees every key put below.
        newFragment.setArguments(bundle);
        bundle.putInt("subTypeId", v.getId());
        bundle.putInt("type", type);
        bundle.putString("typeName", typeName);
        // The concatenation turns a null category name into the text "null".
        bundle.putString("title", "" + getPageTitle(i));
        return newFragment;
    }
}
