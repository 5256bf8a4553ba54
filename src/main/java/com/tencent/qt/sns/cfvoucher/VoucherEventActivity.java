/*
 * Full-screen list of all activity news items, opened from the "view all" link of
 * VoucherEventView. initContentView creates a GameBaseInfoListFragment whose arguments point it at
 * newsActivityPath and register a single item type. Every item passes through itemModifier, which
 * attaches itemNotifier. The notifier refreshes the list when an item's read status changes and
 * records an analytics event when an item is clicked.
 */
package com.tencent.qt.sns.cfvoucher;

import android.content.Context;
import android.content.Intent;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.GameBaseInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemModifyer;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VoucherEventActivity extends TitleBarActivity{
    private GameBaseInfoListFragment fragment;
    /**
     * Gives every item the shared notifier, so that item events reach this activity.
     */
    private InfoItemModifyer itemModifier = new InfoItemModifyer() {
        @Override
        public void modify(BaseInfoItem item) {
            item.setNotifier(itemNotifier);
        }
    };
    private BaseInfoItem.InfoItemNotifyer itemNotifier = new BaseInfoItem.InfoItemNotifyer() {
        @Override
        public void onNotify(String eventId, Map<String, Object> params, BaseInfoItem infoItem) {
            // Null event ids are ignored. The two ids are checked separately, so one event can
            // match at most one of them.
            if (eventId != null) {
                if (eventId.equals("EVENTID_READ_STATUS_CHANGE")) {
                    // fragment is already set here, because initContentView assigns it before
                    // installing the modifier that attaches this notifier.
                    fragment.notifyAdapterChanged();
                }

                if (eventId.equals("EVENTID_CLICKED")){
                    MtaHelper.traceEvent("火线币_相关活动点击");
                }
            }
        }
    };

    /**
     * Needs no extras; the list URL is fixed in createListFragment.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context, VoucherEventActivity.class));
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // The fragment is built before setItemModifier and the transaction, so it has its
        // arguments and modifier before it is attached.
        fragment = createListFragment();
        fragment.setItemModifier(itemModifier);
        getSupportFragmentManager().beginTransaction().add(R.id.ll_content, fragment).commit();

    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("全部活动");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cf_activity;
    }

    /**
     * The three labels and the "cf_news_activity" item type, which is mapped to its layout and
     * CFNewsInfoItemActivity, are passed with the list URL through createArguments. The URL is
     * newsActivityPath with nothing added after its trailing "?".
     */
    private GameBaseInfoListFragment createListFragment() {
        GameBaseInfoListFragment f = new GameBaseInfoListFragment();
        List<String> types = new ArrayList<String>();
        types.add("基地");
        types.add("火线币");
        types.add("相关活动");

        InfoItemBuilder.Factory factory = new InfoItemBuilder.Factory()
                .addItem("cf_news_activity", R.layout.list_news_item_activity_nomargin, CFNewsInfoItemActivity.class, -1);
        f.setArguments(GameBaseInfoListFragment.createArguments(0, types, factory.build(), UrlUtil.resolveUrl(VoucherConstants.newsActivityPath)));
        return f;
    }
}
