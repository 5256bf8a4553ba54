/*
 * Shows a list of articles tied to one weapon. start puts the weapon id in the intent, and
 * initContentView reads it back to build a GameBaseInfoListFragment whose request URL ends with
 * that id. It then hands that fragment a modifier that attaches a click-tracking notifier to each
 * item it is given, and adds the fragment to the ll_content container. The fragment is configured
 * with a factory that maps four item type keys to their layouts and binding classes. initData sets
 * the screen title afterwards.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.Context;
import android.content.Intent;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.GameBaseInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemModifyer;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemActivity;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemBig;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemOld;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemThree;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobileWikiNewsActivity extends TitleBarActivity {

    private GameBaseInfoListFragment infoFragment;

    /**
     * The extra key "weaponId" must match the key initContentView reads, or the fragment is built
     * with a null id.
     */
    public static void start(Context context,String weaponId){
        Intent intent = new Intent(context,MobileWikiNewsActivity.class);
        intent.putExtra("weaponId",weaponId);
        context.startActivity(intent);
    }


    @Override
    protected void initContentView() {
        super.initContentView();
        // If the extra is missing the id is null, and the string concatenation in createFragment
        // then appends the text "null" to the article URL.
        infoFragment = createFragment( getIntent().getStringExtra("weaponId"));
        // The modifier is set before the fragment is committed, so it is in place before the
        // fragment builds any items.
        infoFragment.setItemModifier(itemModifier);
        getSupportFragmentManager().beginTransaction().add(R.id.ll_content,infoFragment).commit();
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("相关内容");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cf_activity;
    }



    private GameBaseInfoListFragment createFragment(String weaponId) {

        // The two channel names are passed to createArguments together with index 0.
        List<String> channels = new ArrayList<String>();
        channels.add("武器详情");
        channels.add("相关内容");

        GameBaseInfoListFragment newsFragment = new GameBaseInfoListFragment();
        // Each addItem pairs a type key with an item layout, the item class that binds it and a
        // fourth layout resource, which is -1 for the old-style entry. The request URL is
        // MobileWikiCommon.articleUrl with the weapon id appended, passed through
        // UrlUtil.resolveUrl.
        newsFragment.setArguments(GameBaseInfoListFragment.createArguments(0, channels, new InfoItemBuilder.Factory().
                addItem("cf_news_old", R.layout.list_news_item_video_ex, CFNewsInfoItemOld.class, -1).
                addItem("cf_news_big", R.layout.news_item_big_image_ex, CFNewsInfoItemBig.class, R.layout.pageitem_nba2k_auto_play_slide).
                addItem("cf_news_three", R.layout.news_item_images_ex, CFNewsInfoItemThree.class, R.layout.pageitem_nba2k_auto_play_slide).
                        addItem("cf_news_activity", R.layout.list_news_item_activity_nomargin, CFNewsInfoItemActivity.class, R.layout.pageitem_nba2k_auto_play_slide).
                        build(), UrlUtil.resolveUrl(MobileWikiCommon.articleUrl+weaponId)));

        return newsFragment;
    }

    /**
     * Created as a field initializer, so it exists before initContentView passes it on. It reads
     * itemNotifier only when modify runs, after both fields are set, so the order in which the two
     * fields are declared does not matter.
     */
    private InfoItemModifyer itemModifier = new InfoItemModifyer() {

        @Override
        public void modify(BaseInfoItem item) {
            item.setNotifier(itemNotifier);
        }
    };
    private BaseInfoItem.InfoItemNotifyer itemNotifier = new BaseInfoItem.InfoItemNotifyer() {
        @Override
        public void onNotify(String event, Map<String, Object> data, BaseInfoItem infoItem) {
            // The null check guards the equals call. Only EVENTID_CLICKED is traced, and every
            // other event is ignored.
            if (event != null) {
                if (event.equals("EVENTID_CLICKED")) {
                    MtaHelper.traceEvent("火线百科_相关资讯点击");
                }
            }
        }
    };

}
