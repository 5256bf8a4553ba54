/*
 * Shows the daily popup page with three fixed sections, recommend, must_do and achieve, filled
 * from the DailyTipsWorker's item map. A section whose key is missing is hidden, and an empty or
 * missing map closes the page. setupContent reads the popup id, initData builds the view holders
 * and initOthers binds data to them, so initOthers relies on initData having run. Finishing or
 * destroying the activity reports that id to PopupManager as hidden, so the next queued popup can
 * be dispatched.
 */
package com.tencent.qtcf.promotion;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFActivity;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.Map;
import java.util.Properties;

public class DailyTipsActivity extends CFActivity {
    private static final ALog.ALogger logger = new ALog.ALogger("CFPromotion", "DailyTipsActivity");

    private static class ItemViewHolder {
        View root;
        ImageView titleImage;
        TextView summaryText;
        RoundedImageView image1;
        RoundedImageView image2;
        Button button;
    }

    /**
     * Index 0 is the recommend section, 1 is must_do and 2 is achieve, matching the map keys read
     * in initOthers.
     */
    private ItemViewHolder[] itemViews = new ItemViewHolder[3];
    private Map<String, DailyItem> itemMap;
    private int popupId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_daily_popup;
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        // The request id given by DailyTipsControl, or 0 when the extra is absent.
        popupId = getIntent().getIntExtra("popup_id", 0);
    }

    @Override
    public void onDestroy(){
        // The id is reported from both onDestroy and finish, so the popup slot is released however
        // the page closes. A repeated call finds nothing to remove and only runs showNext again.
        CFContext.getPopupManager().notifyPopupHidden(popupId);
        super.onDestroy();
    }

    @Override
    public void finish(){
        CFContext.getPopupManager().notifyPopupHidden(popupId);
        super.finish();
    }

    @Override
    protected void initData() {
        super.initData();

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View recommendView = findViewById(R.id.recommand_item);
        // Each section gets its own title image, and only the recommend button uses the green
        // background.
        itemViews[0] = createItemHolder(recommendView);
        itemViews[0].titleImage.setImageResource(R.drawable.img_daily_headitem_title);
        itemViews[0].button.setBackgroundResource(R.drawable.cf_green_btn);

        View mustDoView = findViewById(R.id.must_do_item);
        itemViews[1] = createItemHolder(mustDoView);
        itemViews[1].titleImage.setImageResource(R.drawable.img_daily_mustdo_title);
        itemViews[1].button.setBackgroundResource(R.drawable.cf_dark_orange_btn);

        View achieveView = findViewById(R.id.achieve_item);
        itemViews[2] = createItemHolder(achieveView);
        itemViews[2].titleImage.setImageResource(R.drawable.img_daily_achieve);
        itemViews[2].button.setBackgroundResource(R.drawable.cf_dark_orange_btn);
    }

    private ItemViewHolder createItemHolder(View parent) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.root = parent;
        holder.titleImage = (ImageView) parent.findViewById(R.id.item_title_image);
        holder.summaryText = (TextView) parent.findViewById(R.id.summary_text);
        holder.image1 = (RoundedImageView) parent.findViewById(R.id.imageView1);
        holder.image2 = (RoundedImageView) parent.findViewById(R.id.imageView2);
        holder.button = (Button) parent.findViewById(R.id.item_button);
        return holder;
    }

    @Override
    protected void initOthers() {
        super.initOthers();

        // getWorker also calls start(), which begins a download if no config is ready yet. The map
        // read here is whatever has already been parsed, possibly null.
        DailyTipsWorker worker = DailyTipsControl.getWorker(this);
        itemMap = worker.getItems();

        if (itemMap == null || itemMap.size() == 0) {
            logger.error("empty list!");
            // finish() also reports the popup as hidden, so an empty list does not hold up later
            // popups.
            finish();
        } else {
            // Keys must equal the type field of entries in the downloaded config.
            DailyItem item = itemMap.get("recommend");
            ItemViewHolder holder = itemViews[0];
            if (item != null) {
                holder.root.setVisibility(View.VISIBLE);
                bindItem(holder, item);
            } else {
                holder.root.setVisibility(View.GONE);
            }

            item = itemMap.get("must_do");
            holder = itemViews[1];
            if (item != null) {
                holder.root.setVisibility(View.VISIBLE);
                bindItem(holder, item);
            } else {
                holder.root.setVisibility(View.GONE);
            }

            item = itemMap.get("achieve");
            holder = itemViews[2];
            if (item != null) {
                holder.root.setVisibility(View.VISIBLE);
                bindItem(holder, item);
            } else {
                holder.root.setVisibility(View.GONE);
            }
        }

    }

    private void bindItem(ItemViewHolder holder, DailyItem item) {
        holder.summaryText.setText(item.title);
        holder.button.setText(item.buttonName);
        // Stays null without a jump URL, so the button keeps no handler and the images below get a
        // null click listener.
        UrlClickListener clickListener = null;
        if (!TextUtils.isEmpty(item.jumpUrl)) {
            clickListener = new UrlClickListener(item.jumpUrl);
            holder.button.setOnClickListener(clickListener);
        }

        // Only one or two images are displayed. With one, image2 is hidden and image1 is stretched
        // to fill the row. With none or more than two, nothing is loaded and only a log line is
        // written.
        if (item.imageUrls == null || item.imageUrls.length == 0) {
            logger.error("have no image for item: " + item.type);
        } else if (item.imageUrls.length == 1){
            holder.image2.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.image1.setLayoutParams(lp);
            TGPImageLoader.displayImage(item.imageUrls[0], holder.image1, R.drawable.image_default_icon);
            holder.image1.setOnClickListener(clickListener);
        } else if (item.imageUrls.length == 2) {
            TGPImageLoader.displayImage(item.imageUrls[0], holder.image1, R.drawable.image_default_icon);
            TGPImageLoader.displayImage(item.imageUrls[1], holder.image2, R.drawable.image_default_icon);
            holder.image1.setOnClickListener(clickListener);
            holder.image2.setOnClickListener(clickListener);
        } else {
            logger.warn("image size greater than 2, for item: " + item.type);
        }
    }

    private class UrlClickListener implements View.OnClickListener {

        private String url;

        public UrlClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // The click is recorded as a tracking event with the URL, the page is opened through
            // WebUtils, and this activity finishes, which releases the popup slot.
            Properties params = new Properties();
            params.put("url", url);
            MtaHelper.traceEvent("火线日报点击", params);

            WebUtils.openWebPage(DailyTipsActivity.this, url, "活动详情");
            DailyTipsActivity.this.finish();
        }
    }
}
