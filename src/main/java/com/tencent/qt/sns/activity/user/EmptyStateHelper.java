package com.tencent.qt.sns.activity.user;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.AddAccountActivity;

/**
 * The empty state of a page without game data: a hint over the page's scroll view. On the
 * signed-in user's own page it offers to add a game account.
 */
class EmptyStateHelper {
    private final UserInfoCommonFragment fragment;
    private EmptyView emptyView;

    EmptyStateHelper(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Puts the hint beside the scroll view (once) and words it for the given user.
     */
    void attach(View scrollView, String userId) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null || scrollView == null || !(scrollView.getParent() instanceof ViewGroup)) {
            return;
        }
        if (emptyView == null) {
            emptyView = new EmptyView(activity);
            ((ViewGroup) scrollView.getParent()).addView(emptyView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        boolean self = userId != null && userId.equals(AuthorizeSession.getInstance().getUserId());
        if (self) {
            emptyView.setHint("您还没有游戏资料，添加游戏账号后即可查看");
            emptyView.setActionView("添加账号", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddAccountActivity.start(activity);
                }
            });
        } else {
            emptyView.setHint("该用户暂无游戏资料");
            emptyView.hideActionView();
        }
    }

    void setVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
