/*
 * Shows the guess-game points mall: the signed-in user's name, avatar, points and membership
 * badges above a list of goods that can be exchanged for points. On each resume the handler
 * schedules reloadData, which refreshes the points and game-role area and asks GuessLoader for the
 * goods only while the adapter is still empty. MallGoodsListCallback flattens the returned
 * categories into one list and hands it to GoodsAdapter on the handler, or sends message 3 on
 * failure. Tapping a goods item's exchange button needs a positive roleAreaId, then opens
 * MallGoodsDialog, whose confirmed role is passed to GuessLoader.exchangeGoods.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.ImageScaleType;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.comment.CommentGuestJumperHelp;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.score.GetScoreActivity;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.CFVipUserLoader;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.AccountGroupProfile;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MallListFragment extends CFFragment {

    @InjectView(viewId = R.id.mall_list_view)
    private ListView listView;
    @InjectView(viewId = R.id.head_icon)
    private RoundedImageView headIcon;
    @InjectView(viewId = R.id.tv_user_name)
    private TextView userNameView;
    @InjectView(viewId = R.id.tv_score)
    private TextView scoreView;

    @InjectView(viewId = R.id.iv_cf_vip)
    private ImageView cfVipIcon;
    @InjectView(viewId = R.id.iv_qq_vip)
    private ImageView qqVipIcon;
    @InjectView(viewId = R.id.tv_get_coin)
    private TextView coinView;
    @InjectView(viewId = R.id.rl_notification)
    private FrameLayout notificationLayout;
    @InjectView(viewId = R.id.btn_close)
    private ImageView closeButton;
    @InjectView(viewId = R.id.tv_tips)
    private TextView tipsView;
    /**
     * Starts with a null list, so getCount is 0 until MallGoodsListCallback calls setGoods.
     */
    GoodsAdapter goodsAdapter;
    /**
     * Created in setupContent; refreshScore and the exchange click check it for null because they
     * can run before that.
     */
    private GuessLoader guessLoader;
    private GuessLoader.MallGoodsListListener goodsListListener;
    private QQVipProfile qqVipProfile;
    private CFVipUserLoader cfVipLoader;
    private DisplayImageOptions imageOptions;

    /**
     * Area of the user's game role; the exchange button refuses to act while this is 0 or less,
     * which covers both the initial -1 and the 0 set at the start of initRoleArea.
     */
    private long roleAreaId = -1;
    /**
     * Written only by the CF membership callback in initCFVip.
     */
    private boolean isCfVip = false;

    @Override
    protected int getLayoutId() {
        return R.layout.mall_list_layout;
    }

    @Override
    protected void onContentViewCreated(View rootView) {
        InjectUtil.injectViews(this, rootView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TLog.d("MallListFragment", "onHiddenChanged");

    }

    @Override
    protected void setupContent() {
        // Row spacing comes from the padding GoodsAdapter.getView sets on each row, not from list
        // dividers.
        listView.setDividerHeight(0);

        // The listener is a single instance, so every goods query in reloadData reports through
        // the same MallGoodsListCallback.
        goodsListListener = new MallGoodsListCallback();
        goodsAdapter = new GoodsAdapter(getActivity(), null);
        listView.setAdapter(goodsAdapter);

        guessLoader = new GuessLoader();

        // Built here, before any goods can arrive, because GoodsAdapter.getView passes these
        // options to every image load; a missing or failed URL shows the default icon.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.drawable.image_default_icon)
                .showImageOnFail(R.drawable.image_default_icon)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The two membership lookups and the user info run independently, and each updates only
        // its own views when it completes.
        initQQVip();
        initCFVip();

        initUserInfo();
    }


    /**
     * The QQ membership badge switches between the active and disabled drawable; on failure it is
     * only logged and the badge keeps whatever image it had.
     */
    private void initQQVip() {
        if (qqVipProfile == null) {
            qqVipProfile = new QQVipProfile();
        }
        qqVipProfile.sendVerifyRequest(new QQVipProfile.onQQVipListener() {
            @Override
            public void onVipChecked(boolean isVip) {
                if (isVip) {
                    qqVipIcon.setImageResource(R.drawable.qq_vip);
                } else {
                    qqVipIcon.setImageResource(R.drawable.qq_vip_disable);
                }
            }

            @Override
            public void onVerifyFailed(int retCode, Exception e) {
                TLog.e("MallListFragment", "获取QQ会员信息失败！");
            }
        });
    }

    /**
     * The loader is created once and reused, and every call asks for a remote load; anything other
     * than a successful non-null result is logged and leaves the CF badge unchanged.
     */
    private void initCFVip() {
        if (cfVipLoader == null) {
            cfVipLoader = new CFVipUserLoader(getActivity(), AuthorizeSession.getInstance().getSessionId());
        }
        cfVipLoader.load(DataLoader.LoadType.REMOTE, new DataLoader.DataListner<CFVipUser>() {
            @Override
            public void onResult(DataLoader.ResultType resultType, CFVipUser data) {
                if (resultType == DataLoader.ResultType.LOAD_SUCCESS && data != null) {
                    isCfVip = data.isVip;
                    if (isCfVip) {
                        cfVipIcon.setImageResource(R.drawable.cf_vip);
                    } else {
                        cfVipIcon.setImageResource(R.drawable.cf_vip_disable);
                    }
                } else {
                    TLog.e("MallListFragment", "获取CF会员信息失败！");
                }
            }
        });
    }

    /**
     * The close handler is attached each time the bar is shown, and it only hides the bar again.
     */
    private void setNotificationVisible(boolean show) {
        if (!show) {
            notificationLayout.setVisibility(View.GONE);
        } else {
            notificationLayout.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNotificationVisible(false);
                }
            });
        }
    }

    private void initUserInfo() {
        // The user comes from the local cache only; if it is null, the name, avatar and avatar
        // click stay unset, but the role area and points button are still set up.
        User user = DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getSessionId(),
                null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
        if (user != null) {
            userNameView.setText(user.getShowName());
            if (user.getHeadUrl(0) != null) {
                TGPImageLoader.displayImage(user.getHeadUrl(0), headIcon, R.drawable.image_default_icon);
            }

            headIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentGuestJumperHelp.jumpToGuestProfile(getActivity(), AuthorizeSession.getInstance().getSessionId(), "竞猜商城");
                }
            });
        }
        // Called here so roleAreaId is usually resolved before the user can tap an exchange
        // button.
        initRoleArea();

        coinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetScoreActivity.start(getActivity());
                MtaHelper.traceEvent("收取积分按钮点击次数", (Properties) null);
            }
        });
    }

    private void initRoleArea() {
        // Reset to 0 so a zone other than 1 or 2, or a login area that is not positive, falls
        // through to the remote role lookup below.
        roleAreaId = 0;
        // zone 1: PC, zone 2: mobile
        switch (ZoneManager.getInstance().getCurrentZone()) {
            case 1:
                roleAreaId = CFUserUtil.getLoginPcArea();
                break;
            case 2:
                roleAreaId = CFUserUtil.getLoginMcfArea();
                break;
            default:
                break;
        }

        // Example: zone 3 matches no switch case, so roleAreaId stays 0 and the area is taken from
        // the first entry in wcfRoleList of the roles returned for this account.
        if (roleAreaId <= 0) {
            // The lookup is asynchronous, so roleAreaId may still be 0 when the list first shows;
            // an exchange tapped before it answers gets the no-role toast.
            new AccountGroupProfile(getClass().getSimpleName()).requestRolesForGame(AuthorizeSession.getInstance().getSessionId(),
                    ZoneManager.getInstance().getCurrentZone(), false, new AccountGroupProfile.OnAccountRoleListener() {
                        @Override
                        public void onRolesLoaded(final List<AccountRole> roleList) {
                            if (roleList != null) {
                                for (AccountRole accountRole : roleList) {
                                    // Only the entry whose account equals the current session id
                                    // is used; other accounts in the list are skipped.
                                    if (accountRole.getAccount().equals(AuthorizeSession.getInstance().getSessionId())) {

                                        if (ZoneManager.getInstance().getCurrentZone() == 1 && !accountRole.pcRoleList.isEmpty()) {
                                            roleAreaId = accountRole.pcRoleList.get(0).getAreaId();
                                            return;
                                        } else if (ZoneManager.getInstance().getCurrentZone() == 2 && !accountRole.mcfRoleList.isEmpty()) {
                                            roleAreaId = accountRole.mcfRoleList.get(0).getAreaId();
                                            return;
                                        } else if (ZoneManager.getInstance().getCurrentZone() == 3 && !accountRole.wcfRoleList.isEmpty()) {
                                            roleAreaId = accountRole.wcfRoleList.get(0).getAreaId();
                                            return;
                                        }
                                        // only the first role of the current account is considered
                                        return;
                                    }
                                }

                            }
                        }

                        @Override
                        public void onFail(int retCode, String errMessage) {

                        }
                    });
        }
    }

    /**
     * Public and null-guarded, so calling it before setupContent or after the views are gone
     * does nothing. The text is set through postToMainLooper because the callback is not assumed
     * to be on the UI thread.
     */
    public void refreshScore() {
        if (guessLoader != null && scoreView != null) {
            guessLoader.queryMyScore(new GuessLoader.UserScoreListListener() {
                @Override
                public void onUserScoreResult(boolean bSuc, final UserScoreInfo userScoreInfo) {
                    // Drops the result once the activity is gone, so no text is posted to views
                    // that no longer exist.
                    if (isActivityGone()) {
                        return;
                    }
                    if (bSuc && userScoreInfo != null) {
                        postToMainLooper(new Runnable() {
                            @Override
                            public void run() {
                                scoreView.setText(String.valueOf(userScoreInfo.score));
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing any pending message 2 first means quick repeated resumes collapse into one
        // reload 300 ms after the last one.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Does nothing when the adapter already holds goods, so a failed refresh after a good load
     * keeps the old list on screen; otherwise it hides the list and both badges and shows the
     * empty view.
     */
    private void hideListIfEmpty() {
        if (goodsAdapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            cfVipIcon.setVisibility(View.GONE);
            qqVipIcon.setVisibility(View.GONE);
            showEmptyView();
        }
    }

    /**
     * Runs on every resume through message 2; the points and role area are always refreshed, but
     * the goods are only fetched while the list is empty.
     */
    private void reloadData() {
        refreshScore();
        initRoleArea();
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
        // Once goods are loaded they are not fetched again on later resumes, only redrawn.
        if (goodsAdapter != null && goodsAdapter.getCount() > 0) {
            return;
        }

        listView.setVisibility(View.VISIBLE);
        hideEmptyView();
        // Set before the query so that, if it fails and message 3 shows the empty view, the
        // network hint is shown; a successful but empty result replaces it with the no-data hint.
        setEmptyHint("您的网络不太给力，换个地方试试吧");

        try {
            // Any exception the query throws is only logged, so the list stays visible and empty
            // with no empty view shown.
            guessLoader.queryMallGoods(goodsListListener, true);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
    }

    /**
     * One row per goods item, sized to the screen width and showing its image, title, validity,
     * price line and an exchange button.
     */
    private class GoodsAdapter extends BaseAdapter {
        /**
         * Horizontal space around each image is counted twice per side when sizing it below.
         */
        int smallPadding = DeviceManager.dpToPx(CFContext.getContext(), 9.0F);
        int largePadding = DeviceManager.dpToPx(CFContext.getContext(), 13.0F);
        private LayoutInflater inflater;
        private List<MallGoodInfo> goods;
        private int itemWidth;
        private int itemHeight;

        public GoodsAdapter(Context context, List<MallGoodInfo> data) {
            inflater = LayoutInflater.from(context);
            this.goods = data;
            // Example on a 1080 px wide screen at density 3: paddings are 27 and 39 px, so
            // itemWidth = 1080 - (27 + 39) * 2 = 948.
            itemWidth = (int) DeviceManager.getScreenWidth(context) - (smallPadding + largePadding) * 2;
            // Keeps the image at a 460:100 ratio; with itemWidth 948, itemHeight = 94800 / 460 =
            // 206 after integer division.
            itemHeight = itemWidth * 100 / 460;
        }

        /**
         * The list is kept by reference, and the callback builds a new list for each result.
         */
        public void setGoods(List<MallGoodInfo> goods) {
            this.goods = goods;
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {
            return goods != null ? goods.size() : 0;
        }

        public MallGoodInfo getGoodsInfo(int position) {
            // Returns null only when no list is set; a position outside the list still throws from
            // List.get.
            return (goods == null) ? null : goods.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getGoodsInfo(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodsItemViewHolder holder = null;
            // Image size and holder lookups are done only when a row is first inflated; recycled
            // rows keep them through the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_mall, null);

                holder = new GoodsItemViewHolder();

                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_goods);
                holder.exchange = (TextView) convertView.findViewById(R.id.tv_exchange);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.exchangeHint = (TextView) convertView.findViewById(R.id.tv_exchange_hint);

                // The image keeps its fixed width and height from then on, and only its scale type
                // changes per item.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;

                convertView.setTag(holder);
            } else {
                holder = (GoodsItemViewHolder) convertView.getTag();
            }

            MallGoodInfo goodsInfo = getGoodsInfo(position);
            if (goodsInfo != null) {
                holder.name.setText(goodsInfo.title);
                // Type "1" images are stretched to fill the fixed size; other types are shown
                // whole inside it.
                if ("1".equals(goodsInfo.type)) {
                    holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                ImageLoader.getInstance().displayImage(goodsInfo.imageUrl, holder.icon, imageOptions);
                holder.name.setText(goodsInfo.title);
                holder.time.setText("(" + goodsInfo.validity + ")");

                // The button is greyed and disabled when the server disallows exchanges for the
                // whole list or this item's status is false; a disabled view does not deliver
                // clicks to the listener set below.
                if (!exchangeEnabled || !goodsInfo.status) {
                    holder.exchange.setEnabled(false);
                    holder.exchange.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    holder.exchange.setEnabled(true);
                    holder.exchange.setTextColor(getResources().getColor(R.color.white));
                }

                // Every row shares one listener, and the item travels in the tag so the click
                // knows which goods to exchange.
                holder.exchange.setOnClickListener(exchangeClickListener);
                holder.exchange.setTag(goodsInfo);

                String src;
                String coinInfo = "积分：%d/<font color=\"#e96639\">会员%d</font>";
                if (!TextUtils.isEmpty(goodsInfo.price)) {
                    // The price string must parse as a number here, since Long.valueOf is not
                    // guarded.
                    long score = Long.valueOf(goodsInfo.price);
                    // vipDiscount is a percentage of the normal price
                    if (!TextUtils.isEmpty(goodsInfo.discount) && !goodsInfo.discount.equals("100")) {
                        // Example: price "200" with discount "80" gives 200 * 80 / 100 = 160.0,
                        // shown as 积分：200/会员160; discount "100" or an empty discount shows only
                        // 积分：200.
                        float curGoodScore = score * Integer.valueOf(goodsInfo.discount) / 100f;
                        src = String.format("积分：%s/<font color=\"#e96639\">会员%s</font>", score, (int) curGoodScore);
                    } else {
                        src = String.format("积分：%s", score);
                    }
                } else {
                    src = "";
                }

                // Html.fromHtml renders the font tag, so the member price appears in color; an
                // empty price leaves the line blank.
                holder.exchangeHint.setText(Html.fromHtml(src));
            }

            // Only the last row gets bottom padding, so each gap between rows is just the next
            // row's top padding and the list ends with the same margin.
            if (goods != null && position == goods.size() - 1) {
                convertView.setPadding(largePadding, largePadding, largePadding, largePadding);
            } else {
                convertView.setPadding(largePadding, largePadding, largePadding, 0);
            }

            return convertView;
        }

        public class GoodsItemViewHolder extends BaseViewHolder {
            TextView name;
            ImageView icon;
            TextView exchange;
            TextView exchangeHint;
            TextView time;
        }
    }


    /**
     * Receives goods results from GuessLoader; local and successful results both fill the list,
     * and any other result code sends message 3.
     */
    private class MallGoodsListCallback implements GuessLoader.MallGoodsListListener {

        @Override
        public void onMallGoodsResult(Downloader.ResultCode resultCode, final List<CategoryGoods> goodsList,
                                      final String loadMsg, final boolean canExchange) {
            if (Downloader.ResultCode.FROM_LOCAL != resultCode &&
                    Downloader.ResultCode.SUCCESS != resultCode) {
                handler.sendEmptyMessage(3);
                return;
            }

            // Stored before the rows are rebuilt so getView applies the new exchange permission to
            // every item.
            exchangeEnabled = canExchange;
            final List<MallGoodInfo> result;
            // Example: categories holding 2, null and 3 goods give one list of 5, in category
            // order; a null goodsList leaves result null, which leads to the empty view.
            if (goodsList != null) {
                result = new ArrayList<MallGoodInfo>();
                for (int i = 0; i < goodsList.size(); i++) {
                    if (goodsList.get(i).goods != null) {
                        result.addAll(goodsList.get(i).goods);
                    }
                }
            } else {
                result = null;
            }

            // The UI update is posted 300 ms later on the fragment's handler, so it runs on that
            // handler's looper rather than the loader's callback thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(loadMsg)) {
                        tipsView.setText(loadMsg);
                        setNotificationVisible(true);
                    }

                    hideEmptyView();
                    listView.setVisibility(View.VISIBLE);
                    // The badges are shown again here because hideListIfEmpty hides them with the
                    // list.
                    if (result != null && result.size() > 0) {
                        qqVipIcon.setVisibility(View.VISIBLE);
                        cfVipIcon.setVisibility(View.VISIBLE);
                        goodsAdapter.setGoods(result);
                        goodsAdapter.notifyDataSetChanged();
                    } else {
                        // Replaces the network hint set in reloadData, because the request itself
                        // succeeded.
                        setEmptyHint("暂无相关数据！");
                        hideListIfEmpty();
                    }
                }
            }, 300);


        }
    }

    /**
     * Created with the fragment and used for both message types and the delayed list update.
     */
    private final Handler handler  = new MessageHandler2(this);

    // message 2 reloads the data, message 3 shows the empty state
    static class MessageHandler2 extends Handler {
        /**
         * Held weakly so queued messages do not keep a destroyed fragment in memory.
         */
        private WeakReference<MallListFragment> fragmentRef;

        MessageHandler2(MallListFragment activity) {
            fragmentRef = new WeakReference<MallListFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MallListFragment fragment = fragmentRef.get();
            // Messages that arrive after the fragment is collected or its activity is gone are
            // dropped.
            if (fragment != null && !fragment.isActivityGone()) {
                if (msg.what == 2) {
                    fragment.reloadData();
                } else if (msg.what == 3) {
                    fragment.hideListIfEmpty();
                }
            }
        }
    }


    /**
     * Set from each successful goods result; it starts true, so rows drawn before any result have
     * their buttons enabled.
     */
    private boolean exchangeEnabled = true;
    View.OnClickListener exchangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Checked before the dialog opens, because the exchange cannot go ahead without a
            // registered game role in the current zone.
            if (roleAreaId <= 0) {
                UIUtil.showToast(getActivity(), "未注册游戏角色！", false);
                return;
            }

            // The tag is set in getView, so any view without a MallGoodInfo tag is ignored.
            if (v.getTag() != null && v.getTag() instanceof MallGoodInfo) {

                final MallGoodInfo goodsInfo = (MallGoodInfo) v.getTag();

                final MallGoodsDialog dialog = new MallGoodsDialog(getActivity());
                dialog.setGoodsName(goodsInfo.title);
                dialog.setConfirmListener(new MallGoodsDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean bConfirm, AccountRole.GameProfile role) {
                        // Cancelling the dialog or confirming without a role does nothing;
                        // otherwise the dialog closes and a progress dialog stays up until the
                        // exchange answers.
                        if (bConfirm && role != null) {
                            dialog.cancel();
                            showProgressDialog("正在兑换...");
                            if (guessLoader != null) {
                                guessLoader.exchangeGoods(new GuessLoader.ExchangeGoodsListener() {
                                    @Override
                                    public void onExchangeResult(boolean isSuccess, String errorMsg) {
                                        dismissProgressDialog();
                                        if (isSuccess) {
                                            // The points are queried again after a successful
                                            // exchange so the header shows the new balance; a
                                            // server message, if any, replaces the default success
                                            // toast.
                                            refreshScore();
                                            UIUtil.showToast(getActivity(), TextUtils.isEmpty(errorMsg) ? "兑换成功" : errorMsg, false);
                                        } else {
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                UIUtil.showToast(getActivity(), errorMsg, false);
                                            }
                                        }
                                    }
                                }, goodsInfo.id, role);
                            }
                        }
                    }
                });
                dialog.show();

                MtaHelper.traceEvent("用户道具兑换次数", (Properties) null);
            }


        }
    };
}
