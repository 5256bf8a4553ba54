/*
 * Hosts a comment list whose content CommentListActivityHelper sets up from the launching intent,
 * after the base class builds the content view.
 */
package com.tencent.qt.sns.activity.info.comment.views;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.wegame.comment.CommentListActivityHelper;

public class NewsCommentActivity extends TitleBarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_cf_comment_list;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("评论");
        setupBackButton();
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        CommentListActivityHelper.handleIntent(getIntent(), this);
    }

    @Override
    public void onDestroy() {
        // The helper's input banner is hidden before the base teardown runs.
        CommentListActivityHelper.hideInputBanner(this);
        super.onDestroy();
    }
}
