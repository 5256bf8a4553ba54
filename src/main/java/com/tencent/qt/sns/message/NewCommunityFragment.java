/*
 * Builds the message-centre screen: a two-page ViewPager (contacts at 0, conversations at 1), a
 * title bar carrying a custom tab indicator, and a "+" popup menu. onContentViewCreated finds the
 * pager, builds the title bar and indicator, and binds the indicator to the pager.
 * onActivityCreated then sets the pager adapter and builds the popup, so it depends on the pager
 * having been found first. The indicator item order, the adapter titles and createFragment all use
 * the same index mapping. Popup item positions are mapped to MainActivity actions.
 */
package com.tencent.qt.sns.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.common.base.FragmentEx;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.ConversationFragment;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.main.NavigationLeftButtonView;
import com.tencent.qt.sns.activity.main.NewContactsFragment;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qt.sns.views.ActionItem;
import com.tencent.qt.sns.views.TitlePopup;
import com.tencent.qt.sns.zone.TitleBgUtil;

import java.util.Properties;

public class NewCommunityFragment extends CFFragment {
    private ViewPager viewPager;
    /**
     * The nested PagerAdapter declared below, not the support library's class of the same name.
     */
    private PagerAdapter pagerAdapter;
    private FixedSizeIndicator indicator;
    private IndicatorItem conversationIndicator;
    private IndicatorItem contactsIndicator;
    private TitlePopup titlePopup;
    private ShareBaseTool shareTool;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_center;
    }

    @Override
    protected void setupContent() {
        super.setupContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child fragment manager nests the page fragments inside this fragment.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        initTitlePopup();
    }

    /**
     * The order in which actions are added fixes positions 0 to 3, which menuItemListener relies
     * on.
     */
    private void initTitlePopup() {
        titlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(getActivity(), "发起群聊", R.drawable.title_bar_group));
        titlePopup.addAction(new ActionItem(getActivity(), "添加好友", R.drawable.title_bar_add));
        titlePopup.addAction(new ActionItem(getActivity(), "扫一扫", R.drawable.title_bar_qdr));
        titlePopup.addAction(new ActionItem(getActivity(), "邀请好友", R.drawable.title_bar_recommend));
        titlePopup.setOnItemClickListener(menuItemListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);

        final View navBarView = contentView.findViewById(R.id.nav_bar);
        final TitleView titleView = new TitleView((ViewGroup) navBarView);
        titleView.showStatusBar();
        TitleBgUtil.applyDefaultTitleStyle(titleView);

        // Forces the title bar's height to the value TitleView computes for this activity.
        ViewGroup.LayoutParams params = titleView.getRootView().getLayoutParams();
        params.height = TitleView.getTitleBarHeight(getActivity());
        titleView.getRootView().setLayoutParams(params);

        // Opens the popup anchored at the title bar and records a click-count event.
        titleView.addIconButton(R.drawable.add_menu_icon, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                titlePopup.showAt(titleView.getRootView());
                MtaHelper.traceEvent("收纳菜单点击次数", (Properties) null);
            }
        });

        View leftView = new NavigationLeftButtonView(getActivity());
        titleView.addLeftView(leftView);

        // Assumes the left view's parent uses RelativeLayout.LayoutParams. Any failure, such as a
        // failed cast or a missing parent, is printed and the 5dp margin is skipped.
        try {
            RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) ((ViewGroup) leftView.getParent()).getLayoutParams();
            lparam.leftMargin = DeviceManager.dpToPx(getContext(), 5.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (inflater != null) {
            View indicatorView = inflater.inflate(R.layout.layout_message_center_indicator, null);
            titleView.setBarCustomView(indicatorView);
            conversationIndicator = (IndicatorItem) indicatorView.findViewById(R.id.indicator_conversation);
            conversationIndicator.setTitle("消息");
            conversationIndicator.setRedPointVisible(false);
            contactsIndicator = (IndicatorItem) indicatorView.findViewById(R.id.indicator_contacts);
            contactsIndicator.setTitle("通讯录");
            contactsIndicator.setRedPointVisible(false);
            // Array order sets the indicator index: contacts is 0 and conversations is 1. This
            // matches PagerAdapter, where position 1 is ConversationFragment.
            View[] items = new View[] {
                    contactsIndicator,
                    conversationIndicator,
            };

            indicator = new FixedSizeIndicator(items);
            // Marks the contacts item as selected without moving the pager, and replaces the
            // pager's page-change listener with the indicator.
            indicator.setViewPager(viewPager);
            indicator.notifyDataSetChanged();
            // An empty listener; the indicator forwards every event to it, but nothing happens.
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

    }

    /**
     * Positions follow the insertion order in initTitlePopup. Positions 0 to 2 cast the host
     * activity to MainActivity, so this fragment must live in a MainActivity.
     */
    private TitlePopup.OnItemOnClickListener menuItemListener = new TitlePopup.OnItemOnClickListener() {
        @Override
        public void onItemClick(ActionItem item, int position) {
            if (position == 0) {
                ((MainActivity) getActivity()).openCreateGroupChat();
            } else if (position == 1) {
                ((MainActivity) getActivity()).openAddFriend();
            } else if (position == 2) {
                ((MainActivity) getActivity()).openBarcodeScan();
                MtaHelper.traceEvent("扫一扫点击次数", (Properties) null);
            } else if (position == 3) {
                shareInvite();
                MtaHelper.traceEvent("邀请好友点击次数");
            }
        }
    };

    /**
     * The share tool is created on the first invite and reused afterwards, and its dialog title is
     * set only once.
     */
    private void shareInvite() {
        if (shareTool == null) {
            shareTool = new ShareBaseTool(getActivity());
            shareTool.setShareDialogTitle("邀请好友");
        }
        shareTool.share(15, null, getView(), "掌上穿越火线", "", "http://download.example/app",
                "我发现了CFer新基地，这里有最新的资讯、最全的战绩和最精彩的活动。你也来玩吧！");
    }


    /**
     * Supplies two pages, with the count taken from titles. Position 1 builds a conversation
     * fragment and any other position builds a contacts fragment.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Order must match createFragment and the indicator array: index 0 is contacts and index 1
         * is messages.
         */
        private final String[] titles = new String[] {
                "通讯录", "消息"
        };

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * FragmentPagerAdapter calls this only when it holds no fragment for that position, so
         * each page is usually built once.
         */
        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        /**
         * Each fragment receives its position under the key "BaseFragment.BUNDLE_FRAGMENT_INDEX".
         * Any exception during construction is printed and null is returned.
         */
        private Fragment createFragment(int position) {
            FragmentEx fragment = null;
            try {
                Bundle args = new Bundle();
                if (position == 1) {
                    fragment = new ConversationFragment();
                    args.putInt("BaseFragment.BUNDLE_FRAGMENT_INDEX", position);
                    fragment.setArguments(args);
                } else {
                    fragment = new NewContactsFragment();
                    args.putInt("BaseFragment.BUNDLE_FRAGMENT_INDEX", position);
                    fragment.setArguments(args);
                }

            } catch (Exception e) {
                e.printStackTrace();
                fragment = null;
            }
            return fragment;
        }

    }

}
