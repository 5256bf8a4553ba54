/*
 * Hosts the comment list screen and hands layout choice, intent handling and input-banner teardown
 * to CommentListActivityHelper.
 */
package com.tencent.wegame.comment.defaultimpl;

import android.os.Bundle;
import android.widget.TextView;

import com.tencent.wegame.comment.CommentListActivityHelper;
import com.tencent.wegame.comment.R;
import com.tencent.wegame.common.activity.WGActivity;

public class CommentListActivity extends WGActivity{

    @Override
    public int getLayoutId() {
        return CommentListActivityHelper.getLayoutId();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes into the layout's own nav_title view; a layout without that view silently
        // ignores the title.
        TextView titleTv = (TextView) findViewById(R.id.nav_title);
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.comment_title);
        enableBackBarButton();

        CommentListActivityHelper.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        // The input banner is hidden before the base class teardown runs.
        CommentListActivityHelper.hideInputBanner(this);
        super.onDestroy();
    }
}
