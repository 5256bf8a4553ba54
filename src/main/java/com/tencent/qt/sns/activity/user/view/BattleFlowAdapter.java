/*
 * Binds a list of battle records into expandable rows, one BattleFlowWrapper per row. getView
 * reuses the BattleFlowViewHodler kept in a row's tag and calls bind, which fills in the stats,
 * picks win or lose styling, sizes the date divider from showDate and shows the detail area from
 * expanded. showDate and expanded live on the wrapper rather than the view, so they survive row
 * recycling. A row click flips expanded and calls notifyDataSetChanged so the list re-binds its
 * visible rows.
 */
package com.tencent.qt.sns.activity.user.view;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.db.user.BattleFlow;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.util.ArrayList;

public class BattleFlowAdapter extends BaseAdapter {

    private int position = 0;

    /**
     * Raw list filled from outside this class. A null list counts as empty, and every element must
     * be a BattleFlowWrapper because getView casts it.
     */
    protected ArrayList items;

    private boolean isExpanded(BattleFlowWrapper wrapper) {
        return wrapper == null ? false : wrapper.expanded;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list yield null instead of throwing. getView then
        // rejects that null as a wrong item type.
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);

        // Anything other than a wrapper, including null, fails fast here rather than drawing a
        // blank row.
        if (!(item instanceof BattleFlowWrapper)) {
            throw new RuntimeException("error item type");
        }
        final BattleFlowWrapper wrapper = (BattleFlowWrapper) item;

        BattleFlowViewHodler holder = null;
        View view = null;
        // A recycled view is reused only when its tag holds a holder. Any other view is discarded
        // and a fresh row is inflated.
        if (null != convertView) {
            Object tag = convertView.getTag();
            if (tag instanceof BattleFlowViewHodler) {
                holder = (BattleFlowViewHodler) tag;
                view = holder.root;
            }
        }
        if (view == null) {
            holder = new BattleFlowViewHodler();
            view = holder.root;
            view.setTag(holder);
        }
        if (holder != null) {
            holder.bind(wrapper);
        }
        return view;
    }

    /**
     * Row model wrapping one BattleFlow with per-row UI state. showDate marks a row that opens a
     * new date group, and expanded controls whether its detail area is visible; both start false.
     */
    public static class BattleFlowWrapper {
        public BattleFlowWrapper(final BattleFlow flow) {
            this.flow = flow;
        }
        public boolean showDate = false;
        public boolean expanded = false;
        public final BattleFlow flow;
    }

    public class BattleFlowViewHodler {
        /**
         * Field initializers run in declaration order before the constructor body, so root is
         * inflated first and each findViewById below searches it.
         */
        public View root =  UIUtil.getLayoutInflater().inflate(R.layout.listitem_batlle_flow, null, false);

        public View timeDivider = root.findViewById(R.id.time_divider_view);
        private TextView dateSuffix = (TextView) root.findViewById(R.id.tv_date_suffix);
        private ImageView victoryIcon = (ImageView) root.findViewById(R.id.tv_battle_victory_desc);
        private TextView titleText = (TextView) root.findViewById(R.id.tv_battle_flow_title);
        private TextView killText = (TextView) root.findViewById(R.id.tv_battle_kill);
        private TextView headshotText = (TextView) root.findViewById(R.id.tv_battle_headshot);
        private TextView knifeKillText = (TextView) root.findViewById(R.id.tv_battle_knifht_kill);
        private TextView mineKillText = (TextView) root.findViewById(R.id.tv_battle_mine_kill);
        private TextView kdText = (TextView) root.findViewById(R.id.tv_battle_kd);
        private TextView headshotRateText = (TextView) root.findViewById(R.id.tv_battle_headshot_rate);
        private ImageView aceIcon = (ImageView) root.findViewById(R.id.icon_battle_flow_ace);
        private TextView modeText = (TextView) root.findViewById(R.id.tv_battle_mode);
        private TextView midDescText = (TextView) root.findViewById(R.id.tv_battle_mid_desc);;
        private View itemView = root.findViewById(R.id.battle_flow_item);
        private ImageView mapIcon = (ImageView) root.findViewById(R.id.iv_map);
        private ImageView arrowIcon = (ImageView) root.findViewById(R.id.icon_arrow_down);
        private View detailView = root.findViewById(R.id.battle_flow_item_detail);

        public BattleFlowViewHodler() {
            // Caps the mode and title widths at the screen width minus 235dp reserved for the
            // other columns. The casts require both views to sit directly in a FrameLayout.
            int maxWidth = (int) DeviceManager.getScreenWidth(CFContext.getContext()) - DeviceManager.dpToPx(CFContext.getContext(), 235);

            FrameLayout.LayoutParams modeParams = (FrameLayout.LayoutParams) this.modeText.getLayoutParams();
            modeParams.width = maxWidth;

            FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) this.titleText.getLayoutParams();
            titleParams.width = maxWidth;
        }

        /**
         * Produces "map | time"; with no map the title starts with " | ".
         */
        private String buildTitle(BattleFlowWrapper wrapper) {
            StringBuilder builder = new StringBuilder();
            if (wrapper.flow.map != null) {
                builder.append(wrapper.flow.map);
            }
            builder.append(" | " + wrapper.flow.getTimeText());
            return builder.toString();
        }

        /**
         * Sets both the shown and the hidden state of every view, because a recycled holder still
         * displays the previous row's values.
         */
        public void bind(final BattleFlowWrapper wrapper) {
            int descColor = CFContext.getContext().getResources().getColor(R.color.black_soft);
            // resId stays -1 for isWin 3, which keeps the default text color and hides the result
            // icon. isWin 1 is styled as a win, and every other value as a loss.
            int resId = -1;
            if (wrapper.flow.isWin == 1) {
                resId = R.drawable.battle_flow_victory;
                descColor = Color.parseColor("#5BBB12");
            } else if (wrapper.flow.isWin == 3) {
            } else {
                descColor = Color.parseColor("#D44545");
                resId = R.drawable.battle_flow_lose;
            }

            // kd is stored multiplied by 100, so a kd of 153 shows as "1.53".
            kdText.setText(String.format("%.2f", wrapper.flow.kd / 100.0f));

            if (resId != -1) {
                victoryIcon.setBackgroundResource(resId);
                victoryIcon.setVisibility(View.VISIBLE);
            } else {
                victoryIcon.setVisibility(View.GONE);
            }

            titleText.setText(buildTitle(wrapper));
            killText.setText(String.format("%d/%d", NumberUtils.getIntValue(wrapper.flow.kill), NumberUtils.getIntValue(wrapper.flow.death)));
            headshotText.setText(String.format("爆头：%d", wrapper.flow.headKill));
            knifeKillText.setText(String.format("刀杀：%d", wrapper.flow.knifeKill));
            mineKillText.setText(String.format("雷杀：%d", wrapper.flow.throwKill));
            // getHeadKillRate is a fraction: 0.375 becomes "37.50%". The doubled percent sign
            // prints a literal %.
            headshotRateText.setText(String.format("爆头率：%.2f%%", wrapper.flow.getHeadKillRate() * 100));
            modeText.setText(String.format("%s", wrapper.flow.gameMode));

            killText.setTextColor(descColor);
            kdText.setTextColor(descColor);

            // The cast requires a LinearLayout parent. When no params exist yet, a match-parent
            // set is created so the height can still be assigned.
            LinearLayout.LayoutParams divider_params = (LinearLayout.LayoutParams) timeDivider.getLayoutParams();
            if(divider_params == null) {
                divider_params =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // A row that opens a date group gets a 26dp divider carrying the date text and no top
            // margin on the item. Other rows get a 1dp line and a 13dp top margin instead.
            if(wrapper.showDate) {
                dateSuffix.setVisibility(View.VISIBLE);
                dateSuffix.setText(wrapper.flow.getDateText());
                divider_params.height = DeviceUtils.dp2px(CFApplication.getInstance().getApplicationContext(),26);
                timeDivider.setLayoutParams(divider_params);
                setViewMargins(itemView,0,0,0,0);
            } else {
                dateSuffix.setVisibility(View.GONE);
                divider_params.height = DeviceUtils.dp2px(CFApplication.getInstance().getApplicationContext(),1);
                timeDivider.setLayoutParams(divider_params);
                setViewMargins(itemView,0, DeviceUtils.dp2px(CFApplication.getInstance().getApplicationContext(),13),0,0);
            }
            if(wrapper.showDate) {
                dateSuffix.setVisibility(View.VISIBLE);
                dateSuffix.setText(wrapper.flow.getDateText());
            } else {
                dateSuffix.setVisibility(View.GONE);
            }

            if (isExpanded(wrapper)) {
                detailView.setVisibility(View.VISIBLE);
                arrowIcon.setImageResource(R.drawable.ic_common_arrow_up);
            } else {
                arrowIcon.setImageResource(R.drawable.ic_common_arrow_down);
                detailView.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind so it always captures the wrapper now shown.
            // Flipping the flag alone would not redraw, so notifyDataSetChanged re-runs bind.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wrapper.expanded = !wrapper.expanded;
                    notifyDataSetChanged();
                }
            });

            // MVP wins over ace when both are set, and the badge replaces the middle caption.
            // Otherwise the caption shows and the badge is INVISIBLE, so it still holds its space
            // in the layout.
            if (wrapper.flow.isMvp || wrapper.flow.isAce) {
                midDescText.setText("");
                aceIcon.setVisibility(View.VISIBLE);
                if (wrapper.flow.isMvp) {
                    aceIcon.setImageResource(R.drawable.battle_flow_mvp);
                } else {
                    aceIcon.setImageResource(R.drawable.battle_flow_ace);
                }
            } else {
                midDescText.setText("杀/死");
                aceIcon.setVisibility(View.INVISIBLE);
            }

            TGPImageLoader.displayImage(wrapper.flow.getModeIconUrl(), mapIcon, R.drawable.image_default_icon);
        }
    }

    /**
     * Sets margins only when the view's params support them; a null view or plain LayoutParams is
     * left unchanged.
     */
    private static void setViewMargins(View view,
                                       int left, int top, int right, int bottom) {
        if (view != null) {
            ViewGroup.LayoutParams p = view.getLayoutParams();
            if (p instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) p).setMargins(left, top, right, bottom);
            }
        }
    }
}
