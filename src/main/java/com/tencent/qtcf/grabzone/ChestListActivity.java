/*
 * Shows the user's chests in a grid and opens them on tap. requestChests asks ChestProfile for the
 * list, and listListener merges the reply into the shared chests list that ChestAdapter draws.
 * listListener also binds the title-bar share button to a recruit chest that still needs helpers.
 * A tap dispatches on sortOrder: order 2 opens CFBoxGetActivity until enough friends have helped,
 * and every other case opens the chest through CfBoxGetDialogManager. A ChestAwardListener bound
 * to the tapped position marks the chest opened when the award arrives, and onResume and onPause
 * bracket a dwell-time tracking event.
 */
package com.tencent.qtcf.grabzone;

import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.grabzone.box.CFBoxGetActivity;
import com.tencent.qt.sns.grabzone.box.CfBoxGetDialogManager;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.utils.QTToast;
import com.tencent.qtcf.common2.Utils2;
import com.tencent.qtcf.grabzone.datastructure.CfUserInfo;
import com.tencent.qtcf.grabzone.datastructure.ChestInfo;
import com.tencent.qtcf.grabzone.zonecontent.ChestProfile;
import com.tencent.qtcf.grabzone.zonecontent.PersonPlayProfile;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoError;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * 宝箱列表清单。
 * Activity for my chests on grab zone. Show whole chests list.
 */
public class ChestListActivity extends TitleBarActivity {

    /**
     * Single list shared by ChestAdapter, textAdapter, bindShareTool and the award listeners; grid
     * positions are indexes into it.
     */
    private List<ChestInfo> chests = new LinkedList<ChestInfo>();
    private ChestProfile chestProfile;
    private ChestAdapter adapter;
    private GridView gridView;
    private TextView hintView;

    private PersonPlayProfile personPlayProfile;

    private QTImageButton shareButton;
    private ShareBaseTool shareTool;

    /**
     * Set by requestChests so that the next successful reply replaces the list instead of adding
     * to it; that reply clears the flag.
     */
    private boolean refreshing;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chest_list;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        gridView = (GridView) findViewById(R.id.gridView1);
        hintView = (TextView) findViewById(R.id.tv_hint);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("我的宝箱");
        // Starts with no click action; bindShareTool sets its action and visibility once chests
        // arrive.
        shareButton = addLeftTextButton("请好友帮忙", null);
    }

    @Override
    protected void initData() {
        super.initData();
        // Highlights the recruit chest name and the helper count in the same color the recruit
        // titles use for an unfinished count.
        hintView.setText(Html.fromHtml("<font color=\"#f74d00\">征兵宝箱</font>需要<font color=\"#f74d00\">3位好友</font>帮忙开启"));
        personPlayProfile = new PersonPlayProfile();
        chestProfile = new ChestProfile();
        adapter = new ChestAdapter();
        // The adapter holds this same list, so later changes only need notifyDataSetChanged.
        adapter.setData(chests);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new listener and dialog manager are made for each tap, so each open reports
                // back only for the tapped position.
                final ChestAwardListener listener = new ChestAwardListener();
                CfBoxGetDialogManager dialogManager = new CfBoxGetDialogManager(ChestListActivity.this);
                dialogManager.setAwardListener(listener);

                final ChestInfo chestInfo = chests.get(position);
                // sortOrder 1 is the new-recruit chest and 2 the recruit chest that needs friends;
                // any other value is handled as the extreme chest, the same mapping as
                // ChestAdapter.buildTitle.
                if (chestInfo.sortOrder == 1) {
                    MtaHelper.traceEvent("新兵宝箱点击次数", (Properties) null);
                    // An unopened chest goes through openChest, and an opened one through
                    // openChestSkippingArea with true. The listener is bound first so the award
                    // callback knows which position to mark.
                    if (!chestInfo.isAward) {
                        listener.bind(chestInfo, position);
                        dialogManager.openChest(chestInfo.chestId, chestInfo.sortOrder);
                    } else {
                        listener.bind(chestInfo, position);
                        dialogManager.openChestSkippingArea(chestInfo.chestId, chestInfo.sortOrder, true);
                    }
                } else if (chestInfo.sortOrder == 2) {
                    // 请求好友帮忙开启, 如果没满，打开帮忙界面
                    if (!chestInfo.isFull()){
                        // Until the chest is full, a tap opens the help screen and passes the
                        // current helper count as keys_num instead of opening the chest.
                        startChestActivity(chestInfo.chestId, chestInfo.sortOrder, chestInfo.currentCount);
                    }
                    // 领奖
                    else {
                        if (!chestInfo.isAward) {
                            listener.bind(chestInfo, position);
                            dialogManager.openChest(chestInfo.chestId, chestInfo.sortOrder);
                        } else {
                            listener.bind(chestInfo, position);
                            dialogManager.openChestSkippingArea(chestInfo.chestId, chestInfo.sortOrder, true);
                        }
                    }
                } else {
                    MtaHelper.traceEvent("极品宝箱点击");
                    // 领奖
                    if (!chestInfo.isAward) {
                        listener.bind(chestInfo, position);
                        dialogManager.openChest(chestInfo.chestId, chestInfo.sortOrder);
                    } else {
                        listener.bind(chestInfo, position);
                        dialogManager.openChestSkippingArea(chestInfo.chestId, chestInfo.sortOrder, true);
                    }
                }
            }
        });
        reloadChests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same uin property is sent at start and end so that both calls describe one
        // dwell-time event.
        long uin = AuthorizeSession.getInstance().getUin();
        Properties prop = new Properties();
        prop.setProperty("uin", uin + "");
        MtaHelper.traceEventStart("宝箱列表停留时长", prop);
    }

    @Override
    public void onPause(){
        long uin = AuthorizeSession.getInstance().getUin();
        Properties prop = new Properties();
        prop.setProperty("uin", uin + "");
        MtaHelper.traceEventEnd("宝箱列表停留时长", prop);
        super.onPause();
    }

    private void reloadChests() {
        requestChests();
    }

    private void requestChests() {
        String uuid = AuthorizeSession.getInstance().getUuid();
        // Without a uuid no request is made, so loading is never shown and the list stays as it
        // is.
        if (uuid == null) {
            TLog.e("ChestListActivity", "uuid is null, why??");
            return;
        }
        // refreshing must be set before the query so that the reply clears the old chests.
        refreshing = true;
        showLoading();
        chestProfile.queryChests(new CfUserInfo(uuid), listListener);
    }

    private OnProtoMessagerListener<List<ChestInfo>, Integer> listListener =
            new OnProtoMessagerListener<List<ChestInfo>, Integer>() {
                @Override
                public void onResult(Integer totalNumber, List<ChestInfo> chestInfoList) {
                    TLog.d("ChestListActivity", "chest list response: uuid=" + AuthorizeSession.getInstance().getUuid()
                            + " totalNumber=" + totalNumber
                            + ", size=" + (chestInfoList != null ? chestInfoList.size() : -1));
                    hideLoading();
                    // Success needs a positive total and a non-null list. For example, a refresh
                    // reply with total 3 and three chests clears the list and shows those three.
                    if (totalNumber != null && totalNumber > 0 && chestInfoList != null) {
                        if (refreshing) {
                            chests.clear();
                            refreshing = false;
                        }
                        // Applies only when chests already holds earlier entries: a leading
                        // sortOrder-1 chest goes to the front instead of after them. Right after a
                        // refresh clear the list is empty, so this step is skipped.
                        if (chests.size() > 0 && chestInfoList.get(0) != null && chestInfoList.get(0).sortOrder == 1) {
                            chests.add(0, chestInfoList.remove(0));
                        }
                        chests.addAll(chestInfoList);
                        adapter.notifyDataSetChanged();
                        // The share button is rebound after every successful reply, because the
                        // set of unfinished recruit chests may have changed.
                        ChestListActivity.this.bindShareTool();
                        hideEmptyView();
                    } else if (totalNumber != null && totalNumber == 0) {
                        chests.clear();
                        adapter.notifyDataSetChanged();
                        showEmptyHintUnchecked("你还没有宝箱!");
                        showEmptyView();
                    } else if (chests.size() == 0) {
                        showEmptyHintUnchecked("获取宝箱失败!");
                        showEmptyView();
                    } else {
                        QTToast.show(activity, "获取宝箱失败!");
                    }
                }

                @Override
                public void onError(ProtoError error) {
                    TLog.e("ChestListActivity", "chest list response error: uuid="
                            + AuthorizeSession.getInstance().getUuid() + ", code=" + error.name());
                    hideLoading();
                    // Same split as onResult: with an empty list the error text fills the empty
                    // view, otherwise it appears as a toast over the kept list.
                    String message = error.toHumanEasyReadText();
                    if (chests.size() == 0) {
                        showEmptyHintUnchecked(message);
                        showEmptyView();
                    } else {
                        QTToast.show(activity, message);
                    }
                }
            };

    /**
     * Plain-text adapter that reads the same chests list and writes each chest as
     * id(current/total)-full; e.g. id abc with 1 of 3 helpers gives abc(1/3)-false.
     */
    private BaseAdapter textAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return chests.size();
        }

        @Override
        public Object getItem(int position) {
            return chests.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            // Reuses convertView only when it is a TextView; otherwise a new wrap-content TextView
            // is created.
            if (convertView instanceof TextView) {
                tv = (TextView) convertView;
            }
            if (tv == null) {
                tv = new TextView(activity);
                tv.setLayoutParams(new GridView.LayoutParams(
                        GridView.LayoutParams.WRAP_CONTENT,
                        GridView.LayoutParams.WRAP_CONTENT));
            }

            ChestInfo chest = chests.get(position);
            tv.setText(chest.chestId + "("
                    + chest.currentCount + '/' + chest.totalCount + ")-" + chest.isFull());
            return tv;
        }
    };

    /**
     * Passes the chest id, type and current helper count to CFBoxGetActivity as box_key, box_type
     * and keys_num.
     */
    private void startChestActivity(String boxKey, int boxType, int keysNum) {
        Intent chestGetIntent = new Intent(ChestListActivity.this, CFBoxGetActivity.class);
        chestGetIntent.putExtra("box_key", boxKey);
        chestGetIntent.putExtra("box_type", boxType);
        chestGetIntent.putExtra("keys_num", keysNum);
        TLog.d("ChestListActivity", "on chest clicked: id=" + boxKey + ", uuid=" + AuthorizeSession.getInstance().getUuid());
        ChestListActivity.this.startActivity(chestGetIntent);
    }

    private static class ChestAdapter extends ListAdapter<ChestViewHolder, ChestInfo> {

        @Override
        public void bindView(ChestViewHolder holder, ChestInfo chest, int position) {
            // Opened chests get the open icon and all others the closed icon.
            int icon = chest.isAward ? R.drawable.cfic_chest_item_open
                    : R.drawable.cfic_chest_item_close;
            // 助力已满但尚未领取时显示关闭状态
            if (chest.totalCount == chest.currentCount && !chest.isAward) {
                icon = R.drawable.cfic_chest_item_close;
            }
            CharSequence title = buildTitle(chest);
            holder.iconView.setImageResource(icon);
            holder.titleView.setText(title);
        }

        private CharSequence buildTitle(ChestInfo chest) {
            // Uses the same sortOrder mapping as the tap handler: 1, 2, and every other value.
            switch (chest.sortOrder) {
                case 1:
                    return newRecruitTitle(chest.isAward);
                case 2:
                    return recruitTitle(chest.isAward, chest.currentCount, chest.totalCount);
                default:
                    return extremeTitle(chest.isAward);
            }
        }

        /**
         * Black name on the first line, then the status in grey when opened or in green when not.
         */
        private CharSequence newRecruitTitle(boolean isAward) {
            SpannableString foo = Utils2.colorize("新兵宝箱\n", 0xFF000000);
            SpannableString bar;
            if (isAward) {
                bar = Utils2.colorize("已开启", 0xFF818181);
            } else {
                bar = Utils2.colorize("可开启", 0xFF7DB411);
            }
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(foo);
            builder.append(bar);
            return builder;
        }

        /**
         * Example: 2 of 3 helpers and not opened gives the black name, then "可开启 " in black, "2"
         * in the accent color and "/3" in grey. A count of 0 changes the status to "未开启 ", and a
         * full count turns the number green.
         */
        private CharSequence recruitTitle(boolean isAward, int currentCount, int totalCount) {
            SpannableString foo = Utils2.colorize("征兵宝箱\n", 0xFF000000);
            CharSequence bar;
            if (isAward) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(foo);
                bar = builder.append(Utils2.colorize("已开启", 0xFF818181));
            } else {
                String status;
                int currentCountBgColor = 0xFFF74D00;
                if (currentCount == totalCount) {// 可开启
                    status = "可开启 ";
                    currentCountBgColor = 0xFF7DB411;
                } else {
                    if (currentCount == 0) {// 未开启
                        status = "未开启 ";
                    } else {
                        status = "可开启 ";
                    }
                }
                SpannableString part0 = Utils2.colorize(status, 0xFF000000);
                SpannableString part1 = Utils2.colorize(currentCount + "", currentCountBgColor);
                SpannableString part2 = Utils2.colorize("/" + totalCount, 0xFF818181);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(foo);
                builder.append(part0);
                builder.append(part1);
                bar = builder.append(part2);
            }
            return bar;
        }

        private CharSequence extremeTitle(boolean isAward) {
            // The extreme chest name has its own color; the status line follows the same rule as
            // the new-recruit title.
            SpannableString foo = Utils2.colorize("极品宝箱\n", 0xFFE8A93F);
            SpannableString bar;
            if (isAward) {
                bar = Utils2.colorize("已开启", 0xFF818181);
            } else {
                bar = Utils2.colorize("可开启", 0xFF7DB411);
            }
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(foo);
            builder.append(bar);
            return builder;
        }
    }

    @ContentView(layoutId = R.layout.item_my_chest)
    public static
    class ChestViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.imageView1)
        public ImageView iconView;
        @InjectView(viewId = R.id.textView1)
        public TextView titleView;
    }

    /**
     * Bound to a chest and its grid position at tap time; the position is used to find the chest
     * in chests when the award arrives.
     */
    private class ChestAwardListener implements CfBoxGetDialogManager.GetAwardListener {

        private ChestInfo chest;
        private int index;

        public void bind(ChestInfo chest, int index) {
            this.chest = chest;
            this.index = index;
        }

        @Override
        public void onAwardGot() {
            // Marks the chest at the bound index as opened only once: a repeated callback finds
            // isAward already true and changes nothing, so the count event is traced once.
            if (chests != null) {
                ChestInfo current = chests.get(index);
                if (current != null && !current.isAward) {
                    current.isAward = true;
                    adapter.notifyDataSetChanged();
                    // sortOrder 1 traces the new-recruit count event, and every other order traces
                    // the recruit count event.
                    if (chest.sortOrder == 1) {
                        MtaHelper.traceEvent("新兵宝箱领取次数");
                    } else {
                        MtaHelper.traceEvent("征兵宝箱领取次数");
                    }
                }
            }
        }
    }

    /**
     * Scans all chests and keeps the last sortOrder-2 chest whose currentCount is below
     * totalCount. For example, with recruit chests at 1/3 and then 2/3 in that order, the 2/3
     * chest becomes the share target.
     */
    private void bindShareTool() {
        ChestInfo lastChest = null;
        for (ChestInfo chest: chests) {
            if (chest.sortOrder == 2 && chest.currentCount < chest.totalCount) {
                lastChest = chest;
            }
        }
        if (lastChest != null) {
            shareButton.setVisibility(View.VISIBLE);
            final ChestInfo chest = lastChest;
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share tool is created on the first click and reused for later shares.
                    if (shareTool == null) {
                        shareTool = new ShareBaseTool(activity);
                    }

                    CFBoxGetActivity.shareBox(activity, shareTool, chest.chestId);
                }
            });
        } else {
            // Hidden when no recruit chest exists or every recruit chest is full.
            shareButton.setVisibility(View.GONE);
        }
    }
}
