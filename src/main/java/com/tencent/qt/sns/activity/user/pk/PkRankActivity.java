/*
 * Shows the PK leaderboard for one user and area as two swipeable pages, each a PkRankFragment:
 * the server-wide ranking on page 0 and the user's own ranking on page 1. start packs the uuid and
 * area id into the Intent, and initContentView reads them back, finishing the activity if either
 * is missing, before building both fragments and starting their loads. The user-ranking fragment's
 * result handler finds the signed-in user's row and passes it to showMyRank, which fills a bottom
 * bar. Tab buttons, the ViewPager listener and selectTab keep the indicator, the text colours and
 * the analytics event in step with the current page.
 */
package com.tencent.qt.sns.activity.user.pk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.PkRankInfo;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

//区域pk排行榜
public class PkRankActivity extends TitleBarActivity {
    /**
     * Both values come from the launching Intent; null and -1 are the absent markers that make
     * initContentView finish the activity.
     */
    private String userUuid = null;
    private int areaId = -1;

    @InjectView(viewId = R.id.viewpager)
    private ViewPager viewPager;
    @InjectView(viewId = R.id.icon_title_selected_1)
    private View serverTabIndicator;
    @InjectView(viewId = R.id.icon_title_selected_2)
    private View userTabIndicator;
    @InjectView(viewId = R.id.btn_area_pk)
    private TextView serverTabButton;
    @InjectView(viewId = R.id.btn_my_pk)
    private TextView userTabButton;

    private PkRankFragment serverFragment;
    private PkRankFragment userFragment;
    @InjectView(viewId = R.id.bottom_rank_layout)
    private ViewGroup bottomRankLayout;
    private PkRankInfo myRankInfo;

    @InjectView(viewId = R.id.img_user_gender)
    private ImageView genderIcon;

    /**
     * The extra keys "uuid" and "areaId" must match the ones read in initContentView.
     */
    public static void start(Context context, String userUuid, int areaId) {
        Intent intent = new Intent(context, PkRankActivity.class);
        intent.putExtra("uuid", userUuid);
        intent.putExtra("areaId", areaId);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        Intent intent = getIntent();
        userUuid = intent.getStringExtra("uuid");
        // Finishing and returning here skips all fragment and pager setup. An areaId of -1 is
        // treated the same as a missing extra, so area -1 can never be shown.
        if (userUuid == null) {
            this.finish();
            return;
        }
        areaId = intent.getIntExtra("areaId", -1);
        if (areaId == -1) {
            this.finish();
            return;
        }
        serverFragment = new PkRankFragment(PkRankInfo.Type.SERVER);
        userFragment = new PkRankFragment(PkRankInfo.Type.USER);
        // Only the user-ranking results are filtered; the server ranking reaches its adapter
        // unchanged.
        userFragment.setResultHandler(new PkRankFragment.ResultHandler() {
            @Override
            public ArrayList<PkRankInfo> filterResult(ArrayList<PkRankInfo> data) {
                if (data != null) {
                    PkRankInfo myRankInfo = null;
                    // The session id is compared with each row's name field, so that field is what
                    // identifies the signed-in user's row.
                    String currUserName = AuthorizeSession.getInstance().getSessionId();
                    // The loop scans from the end and stops at the last matching row, resetting to
                    // null after every miss. For example, with 3 rows and a match at index 1,
                    // index 2 resets to null, index 1 matches and the loop breaks. With no match,
                    // null hides the bottom bar.
                    for (int i = data.size() - 1; i >= 0; i--) {
                        myRankInfo = data.get(i);
                        if (currUserName.equals(myRankInfo.name)) {
                            break;
                        } else {
                            myRankInfo = null;
                        }
                    }
                    showMyRank(myRankInfo);
                    // The list is returned unchanged, because the handler only updates the bottom
                    // bar. Null data returns null without touching the bar.
                    return data;
                }
                return null;
            }
        });
        FragmentManager fm = super.getSupportFragmentManager();
        // List order defines the page indexes, 0 for server and 1 for user, which selectTab and
        // the tab click listeners rely on.
        List<PkRankFragment> pkRankFragments = new ArrayList();
        pkRankFragments.add(serverFragment);
        pkRankFragments.add(userFragment);
        MyFragmentAdapter mgAdapter = new MyFragmentAdapter(fm, pkRankFragments);
        viewPager.setAdapter(mgAdapter);
        viewPager.setCurrentItem(0);
        // The page-change listener is attached only after this point, so the first tab is styled
        // by a direct call.
        selectTab(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

        });
        // Both fragments are asked to load at once; each actually requests only when its own
        // refreshIfReady conditions hold.
        userFragment.loadPkRank(userUuid, areaId);
        serverFragment.loadPkRank(userUuid, areaId);

        onInvite();

    }

    @Override
    public void onResume() {
        super.onResume();
        // userFragment is null when initContentView finished early. Each resume re-requests the
        // user ranking unless a load is already running or the fragment's views are not ready.
        if (userFragment != null) {
            userFragment.refreshIfReady();
        }
    }

    /**
     * A null row hides the bottom bar. Otherwise the bar is filled like a list row: the name view
     * shows the row's uuid field, the army view its nickName, and the rank view "第N名".
     */
    private void showMyRank(PkRankInfo myRankInfo) {
        this.myRankInfo = myRankInfo;

        if (bottomRankLayout != null) {
            if (this.myRankInfo == null) {
                bottomRankLayout.setVisibility(View.GONE);
            } else {
                bottomRankLayout.setVisibility(View.VISIBLE);

                RoundedImageView headIcon = (RoundedImageView) bottomRankLayout.findViewById(R.id.head_icon);
                TextView nameText = (TextView) bottomRankLayout.findViewById(R.id.pk_user_name);
                TextView armyText = (TextView) bottomRankLayout.findViewById(R.id.pk_user_army);
                TextView rangeText = (TextView) bottomRankLayout.findViewById(R.id.city_range_count);
                rangeText.setTextColor(Color.parseColor("#D9901D"));

                // The user is looked up from the local cache only. The head image is set only when
                // a non-empty URL exists, otherwise the current image is left.
                User user = DataCenter.getInstance().getUser(myRankInfo.name, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                if (user.getHeadUrl(0) != null && !user.getHeadUrl(0).equals("")) {
                    TGPImageLoader.displayImage(user.getHeadUrl(0), headIcon, R.drawable.image_default_icon);
                }
                String countStr = myRankInfo.nickName;
                nameText.setText(myRankInfo.uuid + "");
                armyText.setText(countStr);
                rangeText.setText("第" + myRankInfo.rank + "名");

                // Gender 1 shows the boy icon, and any other value shows the girl icon.
                if (user.gender == 1) {
                    genderIcon.setBackgroundResource(R.drawable.friend_sex_boy);
                } else {
                    genderIcon.setBackgroundResource(R.drawable.friend_sex_girl);
                }
            }
        }
    }


    /**
     * Index 0 styles the server tab as selected, and any other index styles the user tab. The
     * event's "type" property takes the first value when the session id equals userUuid and the
     * second value otherwise.
     */
    private void selectTab(int i) {
        int selectedColor = getResources().getColor(R.color.pk_rank_tab_selected_color);
        int soft = getResources().getColor(R.color.black_soft);
        Properties properties = new Properties();
        properties.put("type", AuthorizeSession.getInstance().getSessionId().equals(userUuid) ? "主态" : "客态");
        if (i == 0) {
            MtaHelper.traceEvent("大区排行榜点击", properties);
            serverTabIndicator.setVisibility(View.VISIBLE);
            userTabIndicator.setVisibility(View.GONE);
            serverTabButton.setTextColor(selectedColor);
            userTabButton.setTextColor(soft);
        } else {
            MtaHelper.traceEvent("我的排行榜点击", properties);
            serverTabIndicator.setVisibility(View.GONE);
            userTabIndicator.setVisibility(View.VISIBLE);
            userTabButton.setTextColor(selectedColor);
            serverTabButton.setTextColor(soft);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pk_rank;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();

        setTitle("PK排行榜");

    }

    @Override
    protected void initLayout() {
        super.initLayout();

        // Views must be injected before the listeners below reference the tab buttons.
        InjectUtil.injectViews(this, this);
        userTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab clicks only move the pager; the styling then follows through onPageSelected.
                viewPager.setCurrentItem(1);
            }
        });
        serverTabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
    }

    /**
     * Pages come straight from the supplied fragment list, and getCount is that list's size.
     */
    public static class MyFragmentAdapter extends FragmentPagerAdapter {

        private List<PkRankFragment> fragments;

        public MyFragmentAdapter(FragmentManager fm, List<PkRankFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    private void onInvite() {
    }
}
