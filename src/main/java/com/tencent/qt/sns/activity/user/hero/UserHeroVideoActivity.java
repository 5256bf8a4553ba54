/*
 * Opens a titled screen hosting the video-list fragment for the user whose uin comes in the launch
 * intent. It closes at once when no uin was passed. Otherwise it chooses an owner or visitor title
 * and turns following off for owners. It targets the fragment before adding it, so the fragment's
 * loaders exist when its content is set up.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

public class UserHeroVideoActivity extends TitleBarActivity {


    private UserHeroTimeFragment timeFragment;
    private long uin = -1;

    /**
     * Ownership is then decided by comparing the uin with the logged-in account.
     */
    public static void launch(Context context, long uin) {
        Intent intent = new Intent(context, UserHeroVideoActivity.class);
        intent.putExtra("uin", uin);
        context.startActivity(intent);
        MtaHelper.traceEvent("火线_查看个人视频列表");
    }

    /**
     * forceOwner true treats the viewer as owner whatever the logged-in uin is.
     */
    public static void launch(Context context, long uin, boolean forceOwner) {
        Intent intent = new Intent(context, UserHeroVideoActivity.class);
        intent.putExtra("uin", uin);
        intent.putExtra("forceOwner", forceOwner);
        context.startActivity(intent);
        MtaHelper.traceEvent("火线_查看个人视频列表");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cf_activity;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        Long uin = getIntent().getLongExtra("uin", -1);
        boolean forceOwner = getIntent().getBooleanExtra("forceOwner", false);

        // -1 is the default when the extra is absent, so a launch without a uin ends the activity.
        if (uin == -1) {
            finish();
        } else {
            boolean isOwner = forceOwner ? true : AuthorizeSession.getInstance().getUin() == uin;
            String ownerTitle = isOwner ? "我的火线时刻" : "Ta的火线时刻";
            setTitle(ownerTitle);

            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            timeFragment = new UserHeroTimeFragment();
            // The owner gets no follow button and no header click through to the profile page.
            if (isOwner) {
                timeFragment.setCanFollow(false);
            }
            // The uuid is passed as null; the fragment resolves it from the uin after its first
            // non-empty result.
            timeFragment.setTargetUser(uin, null);
            ft.add(R.id.ll_content, timeFragment);
            ft.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
    }
}
