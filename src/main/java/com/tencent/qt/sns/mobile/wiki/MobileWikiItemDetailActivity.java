/*
 * Shows the detail page for one prop or role. start puts the id and type into the intent.
 * initContentView reads them, sets the title and analytics event by type, makes the title bar
 * background transparent and adds a RoleOverview to the scroll view. loadDetail then requests JSON
 * from the prop path. The callback runs on the main looper, closes the progress dialog, then
 * either fills the overview or shows an error.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.protocol.cfm_game_proxy_protos.wealth_type;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonListLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.TitleBgUtil;

import org.json.JSONObject;

public class MobileWikiItemDetailActivity extends TitleBarActivity {

    private ScrollView scrollView;

    private RoleOverview roleOverview;

    private String id;
    private int type;

    public static void start(Context context, String id, int type){
        Intent intent = new Intent(context, MobileWikiItemDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wiki_detail_role;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        scrollView = (ScrollView) findViewById(R.id.scrollview);
    }

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    @Override
    protected void initContentView(){
        super.initContentView();
        TitleBgUtil.applyDarkTitleStyle(titleView);
        id = getIntent().getStringExtra("id");
        // A missing type falls back to the props type; any other value is shown as a role.
        type = getIntent().getIntExtra("type", wealth_type.PROPS_TYPE.getValue());
        if(type == wealth_type.PROPS_TYPE.getValue()){
            setTitle("道具详情");
            MtaHelper.traceEvent("火线百科_道具详情页");
        }
        else{
            setTitle("角色详情");
            MtaHelper.traceEvent("火线百科_角色详情页");
        }

        // Alpha 0 makes the background fully transparent, and mutate keeps that change off other
        // users of the same drawable.
        if (titleView.getBackground() != null) {
            int alpha = 0;
            titleView.getBackground().mutate().setAlpha(alpha);
        }else {
            hideTitleBarProgress();
        }

        roleOverview = new RoleOverview(this);
        scrollView.addView(roleOverview);

        loadDetail();
    }
    private void loadDetail(){
        // With no id, nothing is requested and no progress dialog appears, so the overview stays
        // empty.
        if(TextUtils.isEmpty(id))return;
        showProgressDialog();
        // The same propUrl is used for props and roles; the id is appended and resolved to a full
        // address.
        new JsonListLoader(UrlUtil.resolveUrl(MobileWikiCommon.propUrl + id)).load(true, callback);
    }

    private void showLoadError() {
        showEmptyText("获取数据异常，请稍后再试");
        scrollView.setVisibility(View.INVISIBLE);
    }

    private JsonListLoader.LoadCallback callback = new JsonListLoader.LoadCallback() {
        @Override
        public void onLoaded(final Downloader.ResultCode resultCode, final JSONObject json) {
            // The result is handled on the main looper because the steps below change views.
            MainLooper.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    // Both a cached (FROM_LOCAL) and a network (SUCCESS) result are accepted; any
                    // other code shows the error text.
                    if (resultCode != Downloader.ResultCode.FROM_LOCAL && resultCode != Downloader.ResultCode.SUCCESS) {
                        showLoadError();
                    } else {
                        scrollView.setVisibility(View.VISIBLE);

                        try {
                            // A nonzero "code" is an error; a missing key or a parse failure
                            // throws and ends in the catch, which shows the same error.
                            if (json.getInt("code") != 0) {
                                showLoadError();
                            } else {

                                WikiNormalItem wikiNormalItem = new WikiNormalItem();
                                // The parsed JSON goes to WikiNormalItem together with the type,
                                // and the overview displays the result.
                                wikiNormalItem.setData(JsonHelper.parse(json), type);
                                roleOverview.setData(wikiNormalItem);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showLoadError();
                        }
                    }
                }
            });
        }
    };
}
