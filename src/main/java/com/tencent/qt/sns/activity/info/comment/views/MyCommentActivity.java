/*
 * Shows a list of comment notifications for one user id that travels inside a deep-link URI.
 * launchWithUuid builds a URI from two string resources plus a "uuid" query parameter and fires an
 * ACTION_VIEW intent with it. When this activity is created, initContentView calls parseIntent to
 * read that parameter back, falling back to the current session id when it is empty. It then
 * builds a list fragment whose arguments carry the uuid and puts it in the layout's fragment
 * container. If the intent has no data URI, the activity finishes instead of showing the list.
 */
package com.tencent.qt.sns.activity.info.comment.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.dslist.BaseItemListFragment;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFItemListFragment;
import com.tencent.qt.sns.activity.comment.CommentCommon;
import com.tencent.qt.sns.activity.comment.adapter.CommentNotifyListAdapter;
import com.tencent.qt.sns.activity.comment.item.CommentNotifyItem;
import com.tencent.qt.sns.activity.comment.proxy.CommentNotifyListProxy;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

public class MyCommentActivity extends TitleBarActivity {

    private String uuid;

    /**
     * Starts an implicit ACTION_VIEW intent rather than naming a class, so which screen opens
     * depends on what matches the built scheme and authority. NEW_TASK is added for non-Activity
     * contexts because Android requires it when starting an activity from outside an activity. Any
     * exception, such as no matching activity, is caught and only printed.
     */
    public static void launchWithUuid(Context from, String uuid) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(buildSchemaUri(uuid)));
            if (!(from instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            from.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null uuid becomes an empty query value, which parseIntent then replaces with the session
     * id.
     */
    public static void launch(Context from) {
        launchWithUuid(from, null);
    }

    /**
     * The uuid is always appended, even when empty: a null uuid gives "uuid=" with an empty value,
     * so the receiving side must treat empty as absent.
     */
    private static String buildSchemaUri(String uuid) {
        return new Uri.Builder()
                .scheme(BaseApp.getInstance().getString(R.string.schema_page))
                .authority(BaseApp.getInstance().getString(R.string.comment_notify_list))
                .appendQueryParameter("uuid", StringUtil.nullToEmpty(uuid))
                .build().toString();
    }

    /**
     * Returns true only when the intent carries a data URI; a missing intent or URI, or any
     * exception, leaves it false. The local named userHeadUrl holds the uuid query value.
     */
    private boolean parseIntent() {
        boolean parse = false;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String userHeadUrl = uri.getQueryParameter("uuid");
                    if (!TextUtils.isEmpty(userHeadUrl)) {
                        uuid = userHeadUrl;
                    } else {
                        // Covers both an absent and an empty parameter, so the list falls back to
                        // the logged-in session's id.
                        uuid = AuthorizeSession.getInstance().getSessionId();
                    }

                    TLog.log("MyCommentActivity", String.format("[parseIntent] uuid=%s", uuid));
                    parse = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parse;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        // The back button is set up only after the base class has prepared the title view.
        setupBackButton();
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // This must run before showFragment, because buildFragment reads the uuid field that
        // parseIntent sets.
        boolean parse = parseIntent();
        TLog.log("MyCommentActivity", String.format("[onCreate] parseIntent=%s", parse));

        // Without a data URI there is no uuid source, so the screen closes instead of showing an
        // empty list.
        if (!parse) {
            finish();
        } else {
            setTitle("评论通知");
            initContent(getWindow().getDecorView());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    private void initContent(View root) {
        // Injection runs over the whole decor view, so annotated fields can bind anything in the
        // window.
        InjectUtil.inject(this, root);

        showFragment();
    }

    private void showFragment() {
        try {
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            tran.replace(R.id._fragment_container_, buildFragment());
            // commitAllowingStateLoss lets the commit go through even after the activity's state
            // has been saved; the fragment may then be missing after a restore.
            tran.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nests two bundles. fullArgs carries only the uuid and is handed to the list's proxy. dsArgs
     * configures the generic list: page layout, item layout and item class, proxy class, those
     * proxy args and adapter class. CFItemListFragment reads dsArgs.
     */
    private Fragment buildFragment() {
        Bundle fullArgs = new Bundle();
        CommentCommon.putUuid(fullArgs, uuid);

        Bundle dsArgs = new Bundle();
        BaseItemListFragment.fillArgs(dsArgs, R.layout.fragment_ds_pull_to_refresh_list,
                SimpleItemBuilder.createDefault(R.layout.layout_comment_notify_item, CommentNotifyItem.class),
                CommentNotifyListProxy.class, fullArgs, CommentNotifyListAdapter.class);

        Fragment fragment = new CFItemListFragment();
        fragment.setArguments(dsArgs);
        return fragment;
    }
}
