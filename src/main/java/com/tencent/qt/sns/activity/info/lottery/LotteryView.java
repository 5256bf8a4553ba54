/*
 * Renders a ten-cell lottery board and runs one draw at a time. setData binds gifts to the cells.
 * startLottery sends a LotterManager request and starts the roll animation right away. The server
 * reply stops the roll on the won gift's cell or on a no-prize cell. The roll listener then
 * highlights that cell and, after a short delay, shows the result dialog, which can start another
 * draw. The request callback, roll listener and dialogs all share rollAnimation, giftItems, gift
 * and gameArea, and roll indices are positions in the list setData built.
 */
package com.tencent.qt.sns.activity.info.lottery;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LotteryView extends RelativeLayout {

    @InjectView(R.id.btn_start_lottery)
    View startButton;


    /**
     * Ten cells in layout order (lotteryItemView1 to lotteryItemView10), filled by findItemViews
     * from every constructor; roll index n highlights itemViews[n].
     */
    private LotteryItemView[] itemViews = null;
    /**
     * Gift list from the last setData, padded to at least ten entries; null until setData runs, in
     * which case both index lookups return 0.
     */
    private List<LotterGift.GiftItem> giftItems = null;
    /**
     * Last bound gift set; its lotteryChance is overwritten by each successful server reply and
     * decides whether the dialogs offer another draw.
     */
    private LotterGift gift;
    /**
     * Non-null from the start of a roll until the roll listener or its delayed result runnable
     * clears it.
     */
    private LotterRollAnimation rollAnimation;
    /**
     * Kept so the "draw again" buttons in showResult can call startLottery with the same area.
     */
    private GameAreaEx gameArea = null;

    public LotteryView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView();
    }

    public LotteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public LotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LotteryView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.view_info_lottery, this);
        InjectUtil.inject(this, this);
        initViews();
    }

    private void initViews() {
        findItemViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips zero-size passes such as when the view is detached or collapsed, which would give
        // zero or negative cell sizes.
        if(w<1 || h<1){
            return;
        }
        // Three cells per row after 13dp margins on both sides, e.g. w=1080 at density 3: (1080 -
        // 39*2) / 3 = 334 px per cell.
        final int itemSize = (w - DeviceManager.dpToPx(getContext(), 13.0F) * 2) / 3;
        layoutItems(itemSize);
    }


    /**
     * Makes every cell a square of itemSize, the start button the same square, and the two
     * decorative images full width but half height; requires itemViews to be filled.
     */
    public void layoutItems(int itemSize) {
        for(int idx=0; idx<itemViews.length; ++idx){
            ViewUtil.setSize(itemViews[idx], itemSize, itemSize);
        }
        ViewUtil.setSize(findViewById(R.id.img_item_down), itemSize, itemSize/2);
        ViewUtil.setSize(findViewById(R.id.img_item_up), itemSize, itemSize/2);
        ViewUtil.setSize(findViewById(R.id.btn_start_lottery), itemSize, itemSize);
    }


    public void setData(LotterGift gift) {
        this.gift = gift;
        // Pads with empty items so all ten cells always get data, e.g. seven gifts leave empty
        // items in cells 7, 8 and 9; with more than ten gifts only the first ten are bound, but
        // giftItems keeps them all.
        List<LotterGift.GiftItem> list = new ArrayList<LotterGift.GiftItem>(10);
        if(gift!=null && gift.gifts!=null){
            list.addAll(gift.gifts);
        }
        for(int count = list.size(); count<10; count++){
            list.add(LotterGift.createEmptyItem());
        }
        itemViews[0].setData(list.get(0));
        itemViews[1].setData(list.get(1));
        itemViews[2].setData(list.get(2));
        itemViews[3].setData(list.get(3));
        itemViews[4].setData(list.get(4));
        itemViews[5].setData(list.get(5));
        itemViews[6].setData(list.get(6));
        itemViews[7].setData(list.get(7));
        itemViews[8].setData(list.get(8));
        itemViews[9].setData(list.get(9));
        giftItems = list;
    }

    /**
     * Returns the first placeholder index, or 0 when there is none or setData has not run, so a
     * no-prize roll then stops on cell 0.
     */
    public int getNoGiftIndex() {
        int result = 0;
        if(giftItems!=null){
            for(int idx = 0; idx<giftItems.size(); ++idx){
                if(giftItems.get(idx).placeholder){
                    result = idx;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first index whose propId equals giftId, or 0 when giftId is null, nothing
     * matches or setData has not run.
     */
    public int findGiftIndex(String giftId) {
        int result = 0;
        if(giftItems!=null && giftId!=null){
            for(int idx=0; idx<giftItems.size(); ++idx){
                if(giftId.equals(giftItems.get(idx).propId)){
                    result = idx;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isRolling() {
        return rollAnimation !=null && rollAnimation.isRunning();
    }

    /**
     * A null area does nothing. The area is stored before the rolling check, so a later "draw
     * again" uses it even if this call returns early.
     */
    public void startLottery(final LotteryInfoActivity activity, GameAreaEx gameArea) {
        if(gameArea==null){
            return;
        }
        this.gameArea = gameArea;
        if(isRolling()){
            return;
        }
        LotterManager lotterManager = new LotterManager();
        // The request is sent before the animation exists; the reply stops a roll already in
        // progress instead of starting one.
        boolean started = lotterManager.requestLottery(AuthorizeSession.getInstance().getSessionId(), gameArea, new CommonCallback<LotterManager.LotteryResult>() {
            @Override
            public void onResult(boolean success, LotterManager.LotteryResult result) {
                // Stops any roll and drops the reply when no animation is running or the screen is
                // going away.
                if(rollAnimation == null || getContext()==null || activity.isFinishingOrDestroyed()){
                    resetRoll();
                    return;
                }
                if(success && result!=null){
                    // Updated before stopping the roll, so showResult later sees the draws left.
                    if(gift !=null){
                        gift.lotteryChance = result.chance;
                    }
                    int index = 0;
                    if(result.hasPrize){
                        index = findGiftIndex(result.packageId);
                    }else{
                        index = getNoGiftIndex();
                    }
                    // The roll listener gets this index as endAt and uses it for the highlight and
                    // the dialog.
                    stopRollAt(index);
                    Properties prop = new Properties();
                    prop.put("type", "成功抽奖");
                    MtaHelper.traceEvent("抽奖按钮点击", prop);
                }else{
                    // Falls back to a fixed text when the reply carries no message; the roll is
                    // stopped either way.
                    String msg = "抽奖失败";
                    if(result!=null && !TextUtils.isEmpty(result.message)){
                        msg = result.message;
                    }
                    UIUtil.showToast(getContext(), msg, false);
                    resetRoll();
                }


            }
        });
        // If the request could not be sent, no animation is created and a network error is shown.
        if(!started){
            UIUtil.showNetworkError(getContext());
            return;
        }
        rollAnimation = new LotterRollAnimation();
        // Must match the ten cells in itemViews.
        rollAnimation.setItemCount(10);
        rollAnimation.setOnRollListener(new LotterRollAnimation.OnRollListener() {
            @Override
            public void onRoll(boolean success, boolean canceled, int endAt) {
                // A canceled roll or a closing screen clears the highlight and ends the draw
                // without a dialog.
                if(getContext()==null || canceled || activity.isFinishingOrDestroyed()){
                    clearSelection();
                    rollAnimation = null;
                    return;
                }
                setItemSeleted(endAt);
                if(success){
                    // endAt outside giftItems shows an "unknown result" toast instead of a dialog.
                    if(giftItems!=null && giftItems.size()>endAt){
                        final LotterGift.GiftItem item = giftItems.get(endAt);
                        // Waits 150 ms so the final highlighted cell stays visible before the
                        // dialog; rollAnimation is cleared only inside this runnable.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!activity.isFinishingOrDestroyed()){
                                    rollAnimation = null;
                                    showResult(activity, item);
                                    clearSelection();
                                }
                            }
                        }, 150);
                    }else{
                        UIUtil.showToast(getContext(), "未知抽奖结果", false);
                        rollAnimation = null;
                    }

                    // Flags the activity on every successful roll end, prize or not.
                    activity.setLotteryChanged(true);
                }
            }
        });
        rollAnimation.start();
    }

    /**
     * Picks one of four dialogs: prize or no prize, each with or without a "draw again" button
     * depending on the remaining chances.
     */
    private void showResult(final LotteryInfoActivity activity, LotterGift.GiftItem item) {
        if(gift == null || item == null || activity.isFinishingOrDestroyed()){
            return;
        }
        boolean hasLottery = false;
        // lotteryChance was already updated from the server reply before the roll stopped, so it
        // counts the draws left after this one.
        if(gift != null && gift.lotteryChance>0){
            hasLottery = true;
        }
        if(!item.placeholder){
            final LotteryGiftDialog dialog = new LotteryGiftDialog(getContext());
            if(hasLottery){
                dialog.showGift("再抽一次", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!activity.isFinishingOrDestroyed()){
                            dialog.dismiss();
                            startLottery(activity, gameArea);
                        }
                    }
                }, item);
            }else{
                dialog.showGift("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!activity.isFinishingOrDestroyed()){
                            dialog.dismiss();
                        }
                    }
                }, item);
            }

            dialog.show();
        }else{
            if(hasLottery){
                final LotteryNoGiftDialog dialog = new LotteryNoGiftDialog(getContext());
                dialog.setContent("很遗憾，你没有中奖~\n别灰心，再抽一次", "再抽一次", "取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!activity.isFinishingOrDestroyed()){
                            startLottery(activity, gameArea);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }else{
                final LotteryNoGiftDialog dialog = new LotteryNoGiftDialog(getContext());
                dialog.setContent("很遗憾，你没有中奖~", "确定", null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!activity.isFinishingOrDestroyed()){
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }

        }
    }


    /**
     * Clears all cells first so at most one stays highlighted; an index past the last cell leaves
     * none highlighted.
     */
    private void setItemSeleted(int selectedIdx){
        if(itemViews != null){
            clearSelection();
            if(selectedIdx<itemViews.length){
                itemViews[selectedIdx].setSelectedStatus(true);
            }
        }
    }

    private void clearSelection() {
        if(itemViews != null){
            for(LotteryItemView view:itemViews){
                view.setSelectedStatus(false);
            }
        }
    }

    private void findItemViews() {
        itemViews = new LotteryItemView[10];
        itemViews[0] = (LotteryItemView) findViewById(R.id.lotteryItemView1);
        itemViews[1] = (LotteryItemView) findViewById(R.id.lotteryItemView2);
        itemViews[2] = (LotteryItemView) findViewById(R.id.lotteryItemView3);
        itemViews[3] = (LotteryItemView) findViewById(R.id.lotteryItemView4);
        itemViews[4] = (LotteryItemView) findViewById(R.id.lotteryItemView5);
        itemViews[5] = (LotteryItemView) findViewById(R.id.lotteryItemView6);
        itemViews[6] = (LotteryItemView) findViewById(R.id.lotteryItemView7);
        itemViews[7] = (LotteryItemView) findViewById(R.id.lotteryItemView8);
        itemViews[8] = (LotteryItemView) findViewById(R.id.lotteryItemView9);
        itemViews[9] = (LotteryItemView) findViewById(R.id.lotteryItemView10);
    }

    /**
     * Stops the running animation; does nothing when no roll is active.
     */
    public void resetRoll() {
        if(rollAnimation != null){
            rollAnimation.stop();
        }
    }

    private void stopRollAt(int index) {
        if(rollAnimation != null){
            rollAnimation.stopAt(index);
        }
    }
}
