/*
 * Polls a gift-box request for the current room and game, makes the anchor view open the returned
 * link while a box is active, and shows a tip popup above that view once per new link. start()
 * requests at once and repeats every five minutes through refreshRunnable on a Handler, and stop()
 * cancels that repeat and the pending expiry. Each active response replaces the click handler,
 * decides whether the tip is new and schedules hideTipsRunnable for the moment the box ends.
 * Visibility goes out through BonusCallback. showTipsDelayed() consumes the flag the response set,
 * and hideTips() cancels a tip that is still pending.
 */
package com.tencent.qt.sns.chatroom.competition;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.QTWebViewClientActivity;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.chatroom.protocol.GetBonusProtocol;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.step.CFContext;
import com.tencent.tgp.network.ProtocolCallback;

public class BonusView {
    /**
     * Seconds until the box ends, computed as end_time minus svr_time; for example end 1000 and
     * svr 940 give 60, which becomes the delay before hideTipsRunnable reports the box hidden.
     */
    private int bonusLeftSeconds;
    private int bonusStatus;
    private Context context;
    private View anchorView;
    private BonusCallback callback;
    /**
     * Set by an active response when its tip text is non-empty and its link differs from
     * lastLinkUrl; showTipsDelayed clears it, so one response yields at most one tip.
     */
    private boolean shouldShowTips;
    /**
     * hideTips sets this and showTipsDelayed resets it; the delayed show checks it, so a hide
     * within the 500 ms wait suppresses the popup.
     */
    boolean dismissed;
    /**
     * Created lazily on the first shown tip and reused afterwards with its text replaced.
     */
    private PopupWindow tipsWindow;
    private String linkText;
    private String roomId;
    private String gameId;
    private Handler handler;
    /**
     * Link of the last response that scheduled a tip; a later response with the same link does not
     * show the tip again.
     */
    private String lastLinkUrl;

    public interface BonusCallback {
        /**
         * Called with true after an active response, and with false on failure, on a missing box,
         * on an inactive or expired box, and when the expiry timer fires.
         */
        void onBonusVisibilityChanged(boolean visible);

    }

    /**
     * Re-posts itself before requesting, so the five-minute cycle continues even when requestBonus
     * returns early; removing first keeps only one pending copy.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 5 * 60 * 1000);
            requestBonus();
        }
    };

    /**
     * Fires when the active box's remaining time runs out; it reports hidden but leaves any open
     * popup to hideTips.
     */
    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            notifyCallback(false);
        }
    };
    /**
     * Overwritten by each response and read only when the anchor is clicked, so a click uses the
     * type from the latest response, not from the response that installed the listener.
     */
    private int webType = QTWebViewClientActivity.WEB_TYPE_NORMAL;

    public BonusView(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        // Created without a Looper argument, so it binds to the constructing thread's Looper; the
        // view must be built on a thread that has one.
        handler = new Handler();
    }

    public void setCallback(BonusCallback callback) {
        this.callback = callback;
    }

    public void setParams(String roomId, String gameId) {
        this.roomId = roomId;
        this.gameId = gameId;
    }

    public void start() {
        requestBonus();
        // Removing before posting keeps a second start() call from starting a second refresh
        // chain.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 5 * 60 * 1000);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        MainLooper.getInstance().removeCallbacks(hideTipsRunnable);
    }

    private void requestBonus() {
        // Without a room id, game id, login ticket or user id the request is skipped and no
        // callback fires, so setParams must come before start().
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(gameId) || AuthorizeSession.getInstance().getTicket() == null
                || TextUtils.isEmpty(AuthorizeSession.getInstance().getUserId()))
            return;
        final GetBonusProtocol.Param param = new GetBonusProtocol.Param();
        param.roomId = roomId;
        param.bizId = gameId;
        new GetBonusProtocol().request(param, new ProtocolCallback<GetBonusProtocol.Result>() {
            @Override
            public void onSuccess(final GetBonusProtocol.Result result) {
                try {
                    if (result.giftBoxMsg != null) {
                        bonusStatus = NumberUtils.getIntValue(result.giftBoxMsg.status);
                        // Remaining time comes from the server's own clock rather than the
                        // device's; an end time at or before svr_time gives zero or less and the
                        // box counts as inactive.
                        bonusLeftSeconds = NumberUtils.getIntValue(result.giftBoxMsg.end_time)
                                - NumberUtils.getIntValue(result.giftBoxMsg.svr_time);
                        // A need_login_state of 1 selects the token web type for the click; any
                        // other value, including a missing one parsed to the default, selects the
                        // normal type.
                        webType = NumberUtils.getIntValue(result.giftBoxMsg.need_login_state) == 1 ? QTWebViewClientActivity.WEB_TYPE_TOKEN : QTWebViewClientActivity.WEB_TYPE_NORMAL;
                        TLog.log("GetBonusProtocol", String.format("webType:%d, status:%d, left[%d - %d = %d]",
                                webType, bonusStatus,
                                result.giftBoxMsg.end_time, result.giftBoxMsg.svr_time, bonusLeftSeconds));
                        // Both a status of 1 and positive time are required; for example status 1
                        // with end_time equal to svr_time reports hidden.
                        if (bonusLeftSeconds > 0 && bonusStatus == 1) {
                            // Each active response replaces the listener, which captures that
                            // response, so clicks always use the newest link.
                            anchorView.setOnClickListener(new SafeClickListener() {
                                @Override
                                protected void onClicked(View v) {
                                    // An empty link makes the click do nothing and skips the
                                    // tracking event.
                                    if (!TextUtils.isEmpty(result.giftBoxMsg.link_url)) {
                                        WebUtils.openWebPageWithType(v.getContext(), result.giftBoxMsg.link_url,webType);
                                        MtaHelper.traceEvent("赛事聊天室_礼包点击");
                                    }
                                }
                            });
                            linkText = ByteStringUtils.utf8OrEmpty(result.giftBoxMsg.link_text);
                            // Show the tips only when there is link text and the link differs from the last one shown
                            shouldShowTips = !TextUtils.isEmpty(linkText)
                                    && !StringUtil.nullToEmpty(lastLinkUrl).equals(StringUtil.nullToEmpty(result.giftBoxMsg.link_url));
                            // Recording the link only when the tip will show means the first
                            // response with link X shows a tip and later responses with X leave
                            // shouldShowTips false.
                            if (shouldShowTips) {
                                lastLinkUrl = result.giftBoxMsg.link_url;
                            }
                            // Remove-then-post keeps a single expiry timer; multiplying by 1000L
                            // does the arithmetic in long so a large second count cannot overflow
                            // int.
                            MainLooper.getInstance().removeCallbacks(hideTipsRunnable);
                            MainLooper.getInstance().postDelayed(hideTipsRunnable, bonusLeftSeconds * 1000L);
                            notifyCallback(true);
                        } else {
                            notifyCallback(false);
                        }
                    } else {
                        // With no box the expiry timer is also cancelled so an earlier box cannot
                        // report hidden later.
                        notifyCallback(false);
                        MainLooper.getInstance().removeCallbacks(hideTipsRunnable);
                    }
                } catch (Exception e) {
                    // A parse or callback exception is logged and swallowed, so the callback may
                    // receive nothing for this response.
                    TLog.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                notifyCallback(false);
            }
        });
    }

    private void notifyCallback(boolean visible) {
        if (callback != null) {
            callback.onBonusVisibilityChanged(visible);
        }
    }

    /**
     * Does nothing unless a response set shouldShowTips; clearing it at once means repeated calls
     * post only one delayed show.
     */
    public void showTipsDelayed() {
        if (shouldShowTips) {
            dismissed = false;
            shouldShowTips = false;
            MainLooper.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!dismissed) {
                        if (tipsWindow == null) {
                            tipsWindow = createTipsWindow(linkText);
                        } else {
                            TextView tipsView = (TextView) tipsWindow.getContentView();
                            tipsView.setText(linkText);
                            // Measuring with zero specs (unspecified mode) refreshes the measured
                            // size for the new text, which the offsets below depend on.
                            tipsView.measure(0, 0);
                        }
                        // Places the popup's right edge 9 dp left of the anchor's right edge; for
                        // example popup 200 px, anchor 40 px and 9 dp = 27 px give offsetX -187,
                        // so the popup spans anchorLeft-187 to anchorLeft+13.
                        int offsetX = -(tipsWindow.getContentView().getMeasuredWidth() - anchorView.getWidth() + DeviceManager.dpToPx(CFContext.getContext(), 9.0F));
                        // showAsDropDown starts below the anchor, so subtracting the anchor and
                        // popup heights puts the popup's bottom at the anchor's top.
                        int offsetY = -(anchorView.getHeight() + tipsWindow.getContentView().getMeasuredHeight());
                        tipsWindow.showAsDropDown(anchorView, offsetX, offsetY);
                    }
                }
            }, 500);
        }
    }

    public void hideTips() {
        // Setting the flag before dismissing also cancels a show still waiting in its 500 ms
        // delay.
        dismissed = true;
        if (tipsWindow != null)
            tipsWindow.dismiss();
    }

    /**
     * Builds a white centred text tip on the bonus background and measures it before returning, so
     * the first show already has a size for its offsets.
     */
    private PopupWindow createTipsWindow(String text) {
        TextView view = new TextView(context);
        view.setTextColor(context.getResources().getColor(R.color.white));
        view.setText(text);
        view.setBackgroundResource(R.drawable.bonus_tips);
        view.setTextSize(13);
        view.setLineSpacing(DeviceManager.dpToPx(CFContext.getContext(), 5.0F), 1);
        view.setGravity(Gravity.CENTER);
        view.measure(0, 0);
        PopupWindow window = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        window.setTouchable(true);
        // A non-null background lets the popup handle back-key and outside dismissal on older
        // platform versions.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(false);
        window.setFocusable(true);
        return window;
    }
}
