/*
 * Shows the grab-zone store as a grid. Setup reads the starting coin balance from the clip_number
 * extra, asks a GrabzoneStore for its goods and shows a loading view until goodsListener reports
 * back. Loaded goods fill GoodsAdapter. An empty list or an error shows a message and makes the
 * root view clickable, so a tap reloads. Each buy button opens the purchase dialog of one lazily
 * created GoodsPurchaseController, and a successful purchase writes the new balance back into
 * clipNumber.
 */
package com.tencent.qtcf.grabzone;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.protomessager.ProtoError;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.List;

public class GrabZoneStoreActivity extends GridActivity {

    private static final ALog.ALogger logger = new ALog.ALogger("GrabzoneStore", "Activity");

    private GoodsAdapter goodsAdapter;

    private GrabzoneStore grabzoneStore;

    private GoodsPurchaseController purchaseController;

    private int clipNumber;

    @Override
    protected void initContentView() {
        super.initContentView();
        setTitleText("我的商城");

        this.goodsAdapter = new GoodsAdapter();
        setListAdapter(goodsAdapter);

        readClipNumber();
        initStore();
    }

    private void readClipNumber() {
        // Falls back to 0 when the intent carries no clip_number extra.
        clipNumber = getIntent().getIntExtra("clip_number", 0);
    }

    private void initStore(){
        grabzoneStore = new GrabzoneStore();
        grabzoneStore.setGoodsListener(goodsListener);
        setRootClickListener(refreshClickListener);
        // The root stays unclickable while loading, so a tap cannot start a second load. Only the
        // empty and error paths make it clickable.
        setRootClickable(false);
        refreshGoods();
    }

    private void refreshGoods() {
        showLoadingView();
        grabzoneStore.loadGoodsList();
    }

    private void showGoodsPurchase(int position) {
        // position indexes the store's current list, the same list the adapter received in
        // onGoodsLoaded.
        GrabzoneStore.GrabZoneGoodsInfo goodsInfo = grabzoneStore.getGoodsList().get(position);
        getPurchaseController().showPurchaseDialog(goodsInfo);
    }

    public GoodsPurchaseController getPurchaseController() {
        if (purchaseController == null) {
            // clipNumber is passed only once. After that the controller tracks the balance itself
            // and reports each new value through purchaseListener.
            purchaseController = new GoodsPurchaseController(activity, grabzoneStore, clipNumber);
            purchaseController.setPurchaseListener(purchaseListener);
        }
        return purchaseController;
    }

    private void onGoodsClick(int position) {
        showGoodsPurchase(position);
    }

    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideEmptyView();
            setRootClickable(false);
            refreshGoods();
        }
    };

    private GrabzoneStore.OnGoodsListener goodsListener = new GrabzoneStore.OnGoodsListener() {

        @Override
        public void onGoodsLoaded(List<GrabzoneStore.GrabZoneGoodsInfo> goodsInfoList) {
            hideLoadingView();
            // Assumes the list is non-null. Zero items shows the empty text instead of changing
            // the adapter's data.
            if (goodsInfoList.size() > 0){
                hideEmptyView();
                setRootClickable(false);
                goodsAdapter.setData(goodsInfoList);
            } else {
                showEmptyText("暂无商品！");
                setRootClickable(true);
            }
        }

        @Override
        public void onGoodsError(int rspCode, ProtoError errorCode) {
            hideLoadingView();
            showEmptyText("拉取信息异常，请稍候再试！");
            setRootClickable(true);
        }
    };

    private GoodsPurchaseController.OnPurchaseListener purchaseListener = new GoodsPurchaseController.OnPurchaseListener() {
        @Override
        public void onPurchaseSuccess(int balance) {
            // Keeps clipNumber in step with the controller's own balance after a successful
            // purchase.
            clipNumber = balance;
        }

        @Override
        public void onPurchaseFailed() {
        }
    };

    private class GoodsAdapter extends ListAdapter<GoodsViewsHolder, GrabzoneStore.GrabZoneGoodsInfo> {

        @Override
        public void bindView(GoodsViewsHolder holder, GrabzoneStore.GrabZoneGoodsInfo data, int position) {
            holder.titleView.setText(data.name);
            holder.priceView.setText(data.price + "金币");
            // A new listener is made on each bind and captures the position at that moment, so a
            // recycled item opens the right goods.
            holder.buyButton.setOnClickListener(new GoodsClickListener(position));
            if (!TextUtils.isEmpty(data.picUrl)){
                TGPImageLoader.displayImage(data.picUrl, holder.imageView, R.drawable.image_default_icon);
            }
        }
    }

    private class GoodsClickListener implements View.OnClickListener{

        private int position;

        public GoodsClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onGoodsClick(position);
        }
    }


    /**
     * ContentView and InjectView bind each field by id from item_grabzone_goods.
     */
    @ContentView(layoutId = R.layout.item_grabzone_goods)
    public static class GoodsViewsHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.top_text_view)
        public TextView titleView;
        @InjectView(viewId = R.id.image_view)
        public RoundedImageView imageView;
        @InjectView(viewId = R.id.bottom_text_view)
        public TextView priceView;
        @InjectView(viewId = R.id.button_view)
        public Button buyButton;
    }
}
