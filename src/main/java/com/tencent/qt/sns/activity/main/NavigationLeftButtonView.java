package com.tencent.qt.sns.activity.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.login.loginservice.LoginEvent;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

/**
 * Navigation Bar 左侧按钮
 */

public class NavigationLeftButtonView extends RelativeLayout {
    @InjectView(viewId = R.id.nav_left_head_icon)
    private ImageView headIcon;
    @InjectView(viewId = R.id.img_nav_top_unread)
    private ImageView unreadImage;

    private MainActivity activity;

    @Override
    public boolean isInEditMode() {
        return false;
    }

    public NavigationLeftButtonView(Context context) {
        super(context);
        init(context, null);
        if (context instanceof MainActivity) {
            setActivity((MainActivity) context);
        }
    }

    public NavigationLeftButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NavigationLeftButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.layout_left_nav_button_view, this);
        injectViews();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && activity.navigationFragment != null)
                    activity.navigationFragment.setDrawerOpen(true);
            }
        });
        NotificationCenter.getInstance().subscribe(NavigationLeftUpdateEvent.class, new Subscriber<NavigationLeftUpdateEvent>() {
            @Override
            public void onEvent(NavigationLeftUpdateEvent event) {
                updateUnreadVisibility();
            }
        });
        NotificationCenter.getInstance().subscribe(LoginEvent.ProxySuccessEvent.class, proxySuccessSubscriber);
        updateUnreadVisibility();
    }

    private void injectViews() {
        InjectUtil.injectViews(this, this);
    }

    public void updateUnreadVisibility() {
        int unreadSize = 0;
        if (activity != null && activity.navigationFragment != null) {
            unreadSize = activity.navigationFragment.sumItemValues();
        }
        if (unreadSize > 0) {
            unreadImage.setVisibility(View.VISIBLE);
        } else {
            unreadImage.setVisibility(View.INVISIBLE);
        }
    }

    public void setLeftButtonImage(int resId) {
        headIcon.setImageResource(resId);
    }

    // 收到一次登录代理成功事件后即取消订阅
    private Subscriber<LoginEvent.ProxySuccessEvent> proxySuccessSubscriber = new Subscriber<LoginEvent.ProxySuccessEvent>() {
        @Override
        public void onEvent(LoginEvent.ProxySuccessEvent loginEvent) {
            NotificationCenter.getInstance().unsubscribe(LoginEvent.ProxySuccessEvent.class, proxySuccessSubscriber);
        }
    };
}
