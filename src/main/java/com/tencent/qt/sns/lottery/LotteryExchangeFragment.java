/*
 * Shows the exchange page: the user's avatar, nickname and ticket count above a grid of
 * exchangeable items. refresh, which the host calls when the tab is selected, loads the list
 * through LotteryXchgDataLoader and fills ExchangeItemAdapter on the main looper. Each grid cell
 * picks one of three layouts from the item's cost code, and limited-time cells keep a handler
 * message pending that redraws the grid, so the countdowns stay current. A cell's button asks for
 * a game area through ConfirmBetDialog and then calls the loader's exchange. The get-ticket button
 * opens a dialog whose confirm returns control to the host through ExchangePageCallback.
 */
package com.tencent.qt.sns.lottery;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.score.ConfirmBetDialog;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.grabzone.DialogFactory;

import java.util.List;

/**
 * 王者宝藏兑换页
 */
public class LotteryExchangeFragment extends CFFragment {

    @InjectView(viewId = R.id.iv_head)
    private ImageView headImage;
    @InjectView(viewId = R.id.tv_nick)
    private TextView nickView;
    @InjectView(viewId = R.id.tv_ticket)
    private TextView ticketView;
    @InjectView(viewId = R.id.tv_get_ticket)
    private TextView getTicketButton;
    @InjectView(viewId = R.id.gv_goods)
    private GridView goodsGrid;

    /**
     * Created on the first refresh. Exchange requests are made only once it exists.
     */
    LotteryXchgDataLoader dataLoader;
    ExchangeItemAdapter itemAdapter;
    /**
     * The one ticket dialog; showConfirmDialog dismisses and replaces it each time it runs.
     */
    CommonDialog confirmDialog;
    /**
     * Created in setupContent. Message 1 redraws the grid, which rebinds the cells, and
     * limited-time cells schedule the next redraw while they bind.
     */
    private Handler handler;

    public interface ExchangePageCallback {
        void onExchangeConfirmed();
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    ExchangePageCallback pageCallback;

    /**
     * The host calls this when the exchange tab is selected; it reloads the list and the nickname.
     */
    public void refresh() {
        loadExchangeList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_xchg_lottery;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        InjectUtil.injectViews(this, contentView);
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        itemAdapter = new ExchangeItemAdapter();
        goodsGrid.setAdapter(itemAdapter);

        // Uses only the locally cached user. When nothing is cached the avatar keeps its layout
        // default.
        User user = DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getSessionId(), null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
        if (user != null) {
            ImageLoader.getInstance().displayImage(user.getHeadUrl(0), headImage);
        }
        // Falls back to an empty nickname when no saved name exists for the session.
        nickView.setText(CFUserUtil.getSavedUserName(AuthorizeSession.getInstance().getSessionId(), ""));

        getTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 is handled; notifyDataSetChanged makes the grid rebind every
                // visible cell.
                if(msg.what == 1){
                    itemAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    private void loadExchangeList() {
        if (dataLoader == null) {
            dataLoader = new LotteryXchgDataLoader();
        }
        dataLoader.loadXchgList(true, new LotteryXchgDataLoader.XchgListListener() {
            @Override
            public void onXchgListLoaded(final boolean result, final List<XchgItem> data, final int ticket) {
                // View changes are posted to the main looper, because Android lets only that
                // thread touch views.
                LotteryExchangeFragment.this.postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load shows the network hint. A successful load with a null or
                        // empty list shows the no-data hint. Only a list with items shows the
                        // grid. The ticket count is updated only on success.
                        if (result) {
                            ticketView.setText(ticket + "");
                            if (data != null && data.size() != 0) {
                                goodsGrid.setVisibility(View.VISIBLE);
                                hideEmptyView();
                                itemAdapter.setData(data);
                            } else {
                                showEmptyView();
                                setEmptyHint("暂无数据");
                                goodsGrid.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            showEmptyView();
                            setEmptyHint("您的网络不给力，请检查连接");
                            goodsGrid.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
        // The null check covers a call made before the views are injected. The nickname is re-read
        // on every load, independently of the list request.
        if (nickView != null) {
            nickView.setText(CFUserUtil.getSavedUserName(AuthorizeSession.getInstance().getSessionId(), ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending redraw, so no delayed notifyDataSetChanged runs after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ExchangePageCallback, or this cast throws ClassCastException.
        pageCallback = (ExchangePageCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pageCallback = null;
    }


    /**
     * Binds one XchgItem to each grid cell. The cost code chooses the cell layout, the countdown
     * or stock text and whether the exchange button is enabled.
     */
    class ExchangeItemAdapter extends ListAdapter<DataViewHolder, XchgItem> {

        @Override
        public void bindView(DataViewHolder vh, final XchgItem item, int position) {
            if (item != null) {
                // An empty icon name clears the image, so a reused cell view does not keep the
                // previous item's icon.
                if (TextUtils.isEmpty(item.iconName)) {
                    vh.itemImage.setImageDrawable(null);
                } else {
                    ImageLoader.getInstance().displayImage(item.iconName, vh.itemImage);
                }
                // Items with exchangeType 1 get the accent name colour, and all others get white.
                if (item.exchangeType == 1) {
                    vh.itemName.setTextColor(Color.parseColor("#d6562f"));
                } else {
                    vh.itemName.setTextColor(Color.parseColor("#ffffff"));
                }
                vh.itemName.setText(item.description + "(" + item.remark + ")");
                // Each cost branch below sets these to the matching full or simple variant, so the
                // shared code after the branches always has both.
                TextView tvTicket = null;
                TextView tvExchange = null;
                if (item.cost.equals("2")) { // 限时
                    vh.topLayout.setVisibility(View.VISIBLE);
                    vh.topSimpleLayout.setVisibility(View.GONE);
                    vh.tagImage.setImageResource(R.drawable.tag_limit_time);
                    vh.tagImage.setVisibility(View.VISIBLE);
                    vh.timeLeft.setVisibility(View.VISIBLE);
                    tvTicket = vh.ticketLeft;
                    tvExchange = vh.exchangeButton;

                    // 预售
                    if (item.updateTime > 0) {
                        // 取出现在的时间
                        long curDate = System.currentTimeMillis() / 1000;
                        // Example: now = 1000, endTime = 900, updateTime = 300 gives timeLeft =
                        // 300 - (1000 - 900) = 200. The cell then shows a 200-second countdown to
                        // opening and keeps the button disabled.
                        long timeLeft = item.updateTime - (curDate - item.endTime);
                        if (timeLeft > 0) {
                            vh.timeLeft.setText("剩" + TimeUtils.formatRemaining(timeLeft) + "开放");
                            tvExchange.setEnabled(false);
                            TLog.d("XchgLoader", "update warm up countdown");
                            // Removing before sending leaves one pending redraw however many cells
                            // bind. A minute later the grid rebinds and the countdown text moves
                            // on.
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 60 * 1000);
                        } else {
                            TLog.d("XchgLoader", "set countdown to 0");
                            // Setting updateTime to 0 sends this item into the non-presale branch
                            // next time it binds, and the immediate message 1 forces that rebind.
                            item.updateTime = 0;
                            handler.sendEmptyMessage(1);
                        }
                        // 不是预售
                    } else {
                        TLog.d("XchgLoader", "update deadline time");
                        long curDate = System.currentTimeMillis() / 1000;
                        // Example: now = 1000, endTime = 900, beginTime = 500 gives timeLeft = 500
                        // - 100 = 400, so the cell shows 400 seconds and enables the button.
                        // beginTime = 0 always shows the ended text.
                        long timeLeft = item.beginTime - (curDate - item.endTime);
                        if (timeLeft > 0 && item.beginTime > 0) {
                            vh.timeLeft.setText(TimeUtils.formatRemaining(timeLeft));
                            tvExchange.setEnabled(true);
                        } else {
                            vh.timeLeft.setText("兑换结束");
                            tvExchange.setEnabled(false);
                        }
                        // A redraw is scheduled a minute ahead in both cases, including after the
                        // exchange has ended.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 60 * 1000);
                    }
                } else if (item.cost.equals("1")) { // 限量
                    vh.topLayout.setVisibility(View.VISIBLE);
                    vh.topSimpleLayout.setVisibility(View.GONE);
                    vh.tagImage.setImageResource(R.drawable.tag_limit_count);
                    vh.tagImage.setVisibility(View.VISIBLE);
                    vh.timeLeft.setVisibility(View.VISIBLE);
                    tvTicket = vh.ticketLeft;
                    tvExchange = vh.exchangeButton;

                    // extra must be a decimal integer string, because Integer.valueOf throws
                    // otherwise. A count above zero shows the remaining stock and enables the
                    // button; zero or less shows the ended text.
                    if (Integer.valueOf(item.extra) > 0) {
                        vh.timeLeft.setText("剩余" + item.extra);
                        tvExchange.setEnabled(true);
                    } else {
                        vh.timeLeft.setText("兑换结束");
                        tvExchange.setEnabled(false);
                    }
                } else {
                    // Any other cost code uses the simple layout with no tag and no countdown, and
                    // the button's enabled state is left as it is.
                    vh.topSimpleLayout.setVisibility(View.VISIBLE);
                    vh.topLayout.setVisibility(View.GONE);
                    vh.timeLeft.setVisibility(View.GONE);
                    vh.tagImage.setVisibility(View.GONE);
                    tvTicket = vh.ticketLeftSimple;
                    tvExchange = vh.exchangeSimple;
                }
                // The subtitle is shown as HTML: its value in the accent colour, followed by the
                // label text in grey.
                tvTicket.setText(Html.fromHtml("<font color=\"#d6562f\">" + item.subtitle + "</font><font color=\"#898989\">张兑换券</font>"));
                // A new listener is set on every bind and replaces the previous item's, so the
                // click always uses the item shown now.
                tvExchange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MtaHelper.traceEvent("兑换按钮点击量");
                        // The saved area id defaults to 0. Zero or below stops with a toast before
                        // any dialog opens.
                        int areaId = CFUserUtil.getSavedAreaId(AuthorizeSession.getInstance().getSessionId(), 0);
                        if (areaId <= 0) {
                            UIUtil.showToast(LotteryExchangeFragment.this.getActivity(), "无大区信息，暂不支持", false);
                        } else {

                            ConfirmBetDialog lotteryBetDialog = new ConfirmBetDialog(LotteryExchangeFragment.this.getActivity(), R.layout.dialog_confirm_bet_dark);
                            lotteryBetDialog.setGoodsName(item.description);
                            lotteryBetDialog.setDarkTheme(true);
                            lotteryBetDialog.setClickListener(new ConfirmBetDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog _dialog, boolean isConfirm, GameAreaEx gameAreaEx) {
                                    // The exchange goes ahead only on confirm with a chosen area.
                                    // A cancel, or a null area, does nothing here.
                                    if(isConfirm && gameAreaEx != null) {
                                        _dialog.cancel();
                                        LotteryExchangeFragment.this.showProgressDialog("正在兑换...");
                                        if (dataLoader != null) {
                                            // Sends the chosen area's id, nickname and uuid
                                            // together with the item through the same loader that
                                            // fetched the list.
                                            dataLoader.exchangeItem(gameAreaEx.areaId, gameAreaEx.nickName, gameAreaEx.uuid,  item, new LotteryXchgDataLoader.XchgItemListener() {
                                                @Override
                                                public void onExchangeResult(boolean result, final int ticket, final String errMsg) {
                                                    LotteryExchangeFragment.this.dismissProgressDialog();
                                                    // On success the ticket count comes from the reply,
                                                    // and the list is reloaded so stock and countdowns
                                                    // reflect the exchange.
                                                    if (result) {
                                                        MtaHelper.traceEvent("兑换成功次数");
                                                        ticketView.setText(ticket + "");
                                                        UIUtil.showToastWithIcon(R.drawable.icon_success, LotteryExchangeFragment.this.getActivity(), "兑换成功", false);
                                                        loadExchangeList();
                                                    } else {
                                                        // Uses the server's message when one is given, and a
                                                        // generic failure text when it is empty.
                                                        String errorMsg = errMsg;
                                                        if (TextUtils.isEmpty(errorMsg)) {
                                                            errorMsg = "兑换失败";
                                                        }
                                                        UIUtil.showToast(LotteryExchangeFragment.this.getActivity(), errorMsg, false);
                                                    }
                                                }

                                                @Override
                                                public void onNetworkError() {
                                                    // Both result paths dismiss the progress dialog
                                                    // before showing their toast.
                                                    LotteryExchangeFragment.this.dismissProgressDialog();
                                                    UIUtil.showToast(LotteryExchangeFragment.this.getActivity(), "网络错误，请检查网络", false);
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                            lotteryBetDialog.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * View holder injected from the list-item layout. It holds both the full top layout, used by
     * limited-time and limited-count items, and the simple one.
     */
    @ContentView(layoutId = R.layout.listitem_lottery_xchg)
    public static class DataViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.tv_time_left)
        TextView timeLeft;

        @InjectView(viewId = R.id.iv_tag)
        ImageView tagImage;

        @InjectView(viewId = R.id.iv_item)
        ImageView itemImage;

        @InjectView(viewId = R.id.tv_item_name)
        TextView itemName;

        @InjectView(viewId = R.id.tv_ticket_left)
        TextView ticketLeft;

        @InjectView(viewId = R.id.tv_exchange)
        TextView exchangeButton;

        @InjectView(viewId = R.id.ll_top)
        LinearLayout topLayout;

        @InjectView(viewId = R.id.ll_top_simple)
        LinearLayout topSimpleLayout;

        @InjectView(viewId = R.id.tv_ticket_left_simple)
        TextView ticketLeftSimple;

        @InjectView(viewId = R.id.tv_exchange_simple)
        TextView exchangeSimple;
    }

    /**
     * Dismissing any existing dialog first keeps at most one ticket dialog on screen.
     */
    private void showConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }

        confirmDialog = DialogFactory.createLotteryTicketDialog(getActivity());
        confirmDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the host is told, so it is already gone when the
                // page changes.
                confirmDialog.dismiss();
                // The host handles the confirm by switching to the draw page.
                if(pageCallback != null) {
                    pageCallback.onExchangeConfirmed();
                }
            }
        });

        confirmDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only dismisses the dialog and does not notify the host.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.show();
    }

}
