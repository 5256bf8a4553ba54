/*
 * Runs the purchase flow for one store item. showPurchaseDialog fills a reusable confirm dialog
 * with the item and the cached balance. On confirm, the balance is rechecked, a progress dialog is
 * shown and GrabzoneStore.purchaseGoods is called. purchaseResultListener then hides the progress
 * and shows either a reusable result dialog or a failure toast. goodsInfo holds the item from the
 * latest showPurchaseDialog call and is read by the confirm and result paths. balance starts from
 * the constructor and is replaced by the server's clipNum after each success; outcomes are passed
 * to the optional OnPurchaseListener.
 */
package com.tencent.qtcf.grabzone;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.QTToast;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoError;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class GoodsPurchaseController {

    private static final ALog.ALogger logger = new ALog.ALogger("GrabzoneStore", "GoodsPurchaseController");
    private Context context;
    private CFLogoDialog purchaseDialog;
    private CFLogoDialog resultDialog;

    private GrabzoneStore grabZoneStore;
    private GrabzoneStore.GrabZoneGoodsInfo goodsInfo;
    private OnPurchaseListener purchaseListener;
    /**
     * The coin count compared with goodsInfo.price. It changes only when a purchase response
     * succeeds.
     */
    private int balance;
    private Dialog progressDialog;

    private DialogInterface.OnClickListener resultClickListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // The positive button opens ChestListActivity using the stored context. Both buttons
            // then cancel the result dialog.
            if (which == DialogInterface.BUTTON_POSITIVE){
                context.startActivity(new Intent(context, ChestListActivity.class));
            }
            dialog.cancel();
        }
    };

    private DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With too little balance the click does nothing and the dialog stays open. The gray
            // button only changes how it looks. The dialog is dismissed before the progress dialog
            // appears, so only one is on screen at a time.
            if (hasEnoughBalance()){
                dialog.dismiss();
                showProgress();
                // goodsInfo is read at click time, so the request is for the item passed to the
                // latest showPurchaseDialog call.
                grabZoneStore.purchaseGoods(goodsInfo.goodsId, goodsInfo.typeId, purchaseResultListener);
            }
        }
    };

    private OnProtoMessagerListener<GrabzoneStore.PurchaseGoodsResult,Boolean> purchaseResultListener =
            new OnProtoMessagerListener<GrabzoneStore.PurchaseGoodsResult,Boolean>() {
        @Override
        public void onResult(Boolean rspCode, GrabzoneStore.PurchaseGoodsResult response) {
            dismissProgress();
            // Success needs both a true code and a non-null response; a true code with a null
            // response takes the failure branch. Example: balance 100, price 30, server returns
            // clipNum 70. balance becomes 70, the result dialog shows 70, and the listener
            // receives 70.
            if (rspCode && response != null) {
                // Set before showResultDialog, because that dialog prints balance.
                balance = response.clipNum;
                showResultDialog();
                if (purchaseListener != null){
                    purchaseListener.onPurchaseSuccess(response.clipNum);
                }
            } else {
                logger.error("purchase error: status=" + rspCode);
                UIUtil.showToast(context, "购买失败！", false);
                if (purchaseListener != null){
                    purchaseListener.onPurchaseFailed();
                }
            }
        }

        @Override
        public void onError(ProtoError errorCode) {
            logger.error("purchase error: code=" + errorCode.name());
            dismissProgress();
            // A BUSY error only shows a retry toast and does not call onPurchaseFailed. Every
            // other error shows a failure toast and notifies the listener.
            if(errorCode == ProtoError.BUSY)
            {
                QTToast.show(context, "请稍候再试！");
            }
            else
            {
                UIUtil.showToast(context, "兑换失败，请销候再试！ ", false);
                if (purchaseListener != null){
                    purchaseListener.onPurchaseFailed();
                }
            }
        }
    };

    public GoodsPurchaseController(Context context, GrabzoneStore grabZoneStore, int balance) {
        this.context = context;
        this.grabZoneStore = grabZoneStore;
        this.balance = balance;
    }

    public void setPurchaseListener(OnPurchaseListener listener){
        this.purchaseListener = listener;
    }

    public void showPurchaseDialog(GrabzoneStore.GrabZoneGoodsInfo grabZoneGoodsInfo) {
        this.goodsInfo = grabZoneGoodsInfo;
        // Built once. Later calls reuse the same dialog, so every view below is refilled on each
        // call.
        if (purchaseDialog == null){
            purchaseDialog = new CFLogoDialog.Builder(context)
                    .setLeftButton("确认兑换", CFLogoDialog.ButtonColor.ORANGE, confirmClickListener)
                    .setTitle("CF极品宝箱")
                    .setContentLayout(R.layout.grabzone_store_purchase_content)
                    .setTrailingLayout(R.layout.grabzone_store_tail_view)
                    .create();
        }
        purchaseDialog.show();
        TextView titleView = (TextView) purchaseDialog.findContentViewById(R.id.textView1);
        TextView priceView = (TextView) purchaseDialog.findContentViewById(R.id.textView2);
        TextView trailingTitleView = (TextView) purchaseDialog.findTrailingViewById(R.id.textView1);
        TextView trailingBalanceView = (TextView) purchaseDialog.findTrailingViewById(R.id.textView2);

        RoundedImageView iconView = (RoundedImageView) purchaseDialog.findContentViewById(R.id.imageView1);
        if (!TextUtils.isEmpty(goodsInfo.picUrl)){
            TGPImageLoader.displayImage(goodsInfo.picUrl, iconView, R.drawable.image_default_icon);
        }

        titleView.setText(goodsInfo.introduction);
        trailingBalanceView.setText(balance + "金币");
        purchaseDialog.setMessage(goodsInfo.name);
        priceView.setText(""+goodsInfo.price);
        // Example: balance 50, price 80 takes the else branch. Both trailing texts turn gray, the
        // balance text gains the insufficient suffix, and the positive button gets the gray
        // background.
        if (hasEnoughBalance()){
            // Orange is applied again because the dialog is reused, and an earlier call with too
            // little balance may have grayed the button.
            purchaseDialog.setButtonColor(DialogInterface.BUTTON_POSITIVE, CFLogoDialog.ButtonColor.ORANGE);
            trailingTitleView.setTextColor(Color.WHITE);
            trailingBalanceView.setTextColor(0xFFEA9A0D);
        } else {
            trailingTitleView.setTextColor(0xFF9D999A);
            trailingBalanceView.setTextColor(0xFF9D999A);
            trailingBalanceView.append("(余额不足)");
            purchaseDialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.gray_normal_bg);
        }
    }

    private boolean hasEnoughBalance(){
        // A balance equal to the price counts as enough. goodsInfo must already be set, which
        // showPurchaseDialog does first.
        return balance >= goodsInfo.price;
    }

    private void showResultDialog() {
        if (resultDialog == null){
            resultDialog = new CFLogoDialog.Builder(context)
                    .setLeftButton("查看", CFLogoDialog.ButtonColor.ORANGE, resultClickListener)
                    .setRightButton("关闭", CFLogoDialog.ButtonColor.GRAY, resultClickListener)
                    .setTitle("兑换成功")
                    .setContentLayout(R.layout.gzstore_purchase_result_content)
                    .setTrailingLayout(R.layout.grabzone_store_tail_view)
                    .create();
        }
        resultDialog.show();
        TextView titleView = (TextView) this.resultDialog.findContentViewById(R.id.textView1);
        TextView trailingView = (TextView) this.resultDialog.findTrailingViewById(R.id.textView2);

        RoundedImageView iconView = (RoundedImageView) resultDialog.findContentViewById(R.id.imageView1);
        if (!TextUtils.isEmpty(goodsInfo.picUrl)){
            TGPImageLoader.displayImage(goodsInfo.picUrl, iconView, R.drawable.image_default_icon);
        }
        titleView.setText(goodsInfo.name);
        trailingView.setText(balance + "金币");
    }

    private void showProgress() {
        if (progressDialog == null){
            // Created on the first call with a timeout argument of 20. Later calls show the same
            // instance again. The null check covers showWithTimeout returning no dialog.
            this.progressDialog = QTProgressDialog.showWithTimeout(context, null, 20.0F);
            if (progressDialog != null){
                progressDialog.setCancelable(false);
            }
        } else {
            progressDialog.show();
        }

    }

    /**
     * Does nothing if the progress dialog was never created.
     */
    private void dismissProgress() {
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    public interface OnPurchaseListener {

        public void onPurchaseSuccess(int balance);

        public void onPurchaseFailed();
    }
}
