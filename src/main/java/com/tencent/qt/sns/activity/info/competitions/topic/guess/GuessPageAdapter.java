/*
 * Supplies the four tabs of the guess screen to a ViewPager. The constructor builds a fixed list
 * of PageInfo titles, and the order of that list sets the tab indices. createFragment builds each
 * tab's fragment by matching its title text.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.qt.sns.activity.info.PageInfo;
import com.tencent.qt.sns.activity.info.competitions.topic.GuessCompetitionsFragment;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

import java.util.ArrayList;
import java.util.List;

public class GuessPageAdapter extends FragmentStatePagerAdapter {

    private List<PageInfo> pages = null;

    public GuessPageAdapter(FragmentManager fm) {
        super(fm);
        initPages();
    }

    private void initPages() {

        // The order here (guess, rank, mall, mine) defines positions 0 to 3, which GuessActivity's
        // tab constants rely on.
        pages = new ArrayList<>();

        PageInfo compe= new PageInfo();
        compe.value = "竞猜";
        pages.add(compe);

        PageInfo rank = new PageInfo();
        rank.value = "排行";
        pages.add(rank);

        PageInfo mall = new PageInfo();
        mall.value = "商城";
        pages.add(mall);

        PageInfo mine = new PageInfo();
        mine.value = "我的";
        pages.add(mine);
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).value;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Dispatches on the title string, so a title with no matching branch returns null. Any
     * exception, such as a position out of range, is printed and also returns null.
     */
    private Fragment createFragment(int position){
        GuessRankFragment rankFragment;
        MallListFragment mallListFragment;
        GuessUserFragment mineFragment;
        try {
            PageInfo pageInfo = pages.get(position);
            if (pageInfo == null || TextUtils.isEmpty(pageInfo.value)) {
                return null;
            }
            if (pageInfo.value.equals("竞猜")) {
                return new GuessCompetitionsFragment();
            } else if (pageInfo.value.equals("排行")) {
                rankFragment = new GuessRankFragment();
                // Rank and mall fragments get an empty Bundle as arguments.
                rankFragment.setArguments(new Bundle());
                return rankFragment;
            }else if(pageInfo.value.equals("商城")){
                mallListFragment=new MallListFragment();
                mallListFragment.setArguments(new Bundle());
                return mallListFragment;
            }else if(pageInfo.value.equals("我的")){
                mineFragment = new GuessUserFragment();
                // The mine fragment's arguments carry the session id read at creation time.
                mineFragment.setArguments(GuessUserFragment.newArguments(AuthorizeSession.getInstance().getSessionId()));
                return mineFragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
