/*
 * Row for one battle record in the battle flow list, with a BattleInfo object as its data. Binding
 * fills five parts of the row in turn: an optional date header, the map picture, a win or lose
 * icon, a map and time line with the mode name, and a kills/deaths figure. Whether the date header
 * is visible is set from outside through setShowTimestamp before binding. Clicking the row only
 * reports an analytics event.
 */
package com.tencent.qt.sns.cfweb.myinfo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.cfweb.myinfo.CFWBattleUtils;
import com.tencent.qt.sns.cfweb.protocol.bean.BattleInfo;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mta.CFMTAHelper;

import java.util.Properties;

public class CFWBattleFlowItem extends BaseItem {
    /**
     * Set by the list adapter while it prepares items, and read only when the date view is bound.
     */
    private boolean showTimestamp; // 是否显示时间戳

    public CFWBattleFlowItem(Context context, Bundle extras, Object data, ItemMetaData metaData, int layoutID, String TAG) {
        super(context, extras, data, metaData, layoutID, TAG);
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    @Override
    protected void onBindView(ViewHolder holder, int position, int indexInAdapter, boolean firstBind) {
        bindTimestamp(holder, position, indexInAdapter, firstBind);
        bindPicture(holder, position, indexInAdapter, firstBind);
        bindResult(holder, position, indexInAdapter, firstBind);
        bindTitle(holder, position, indexInAdapter, firstBind);
        bindKillDeath(holder, position, indexInAdapter, firstBind);
    }

    /**
     * Returns an empty string for a null item or null data. Otherwise it converts the battle's
     * timestamp to an int with NumberUtils and formats it as a date. The NonNull contract rests on
     * those two fallbacks.
     */
    @NonNull
    public static String formatTimestamp(CFWBattleFlowItem item) {
        if (item == null) return "";
        BattleInfo info = (BattleInfo) item.getData();
        return info == null ? "" : BattleCommon.formatDate(NumberUtils.getIntValue(info.timestamp));
    }

    @Override
    public void onClick(Context context) {
        // Exceptions thrown while reporting are caught and printed, so they do not propagate out
        // of the click.
        try {
            CFMTAHelper.reportEvent("手游战绩_单局战绩详情", new Properties());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindTimestamp(ViewHolder holder, int position, int indexInAdapter, boolean firstBind) {
        TextView date = (TextView) holder.findView(R.id.timestamp_view);
        // GONE rather than INVISIBLE, so rows without a date header take no space for it.
        date.setVisibility(showTimestamp ? View.VISIBLE : View.GONE);
        date.setText(formatTimestamp(this));
    }

    private void bindPicture(ViewHolder holder, int position, int indexInAdapter, boolean firstBind) {
        BattleInfo info = (BattleInfo) this.data;

        ImageView picture = (ImageView) holder.findView(R.id.pic_view);
        // The picture URL is derived from the battle's map id, and image_default_icon is passed as
        // the fallback drawable.
        TGPImageLoader.displayImage(CFWBattleUtils.getMapImageUrl(info.mapId), picture, R.drawable.image_default_icon);
    }

    private void bindResult(ViewHolder holder, int position, int indexInAdapter, boolean firstBind) {
        BattleInfo info = (BattleInfo) this.data;

        ImageView resultImage = (ImageView) holder.findView(R.id.victory_or_lose_icon_view);
        // Both branches make the icon visible, so a recycled view always shows a result icon; only
        // the drawable depends on win.
        if (info.win) {
            resultImage.setVisibility(View.VISIBLE);
            resultImage.setImageResource(R.drawable.battle_flow_victory);
        } else {
            resultImage.setVisibility(View.VISIBLE);
            resultImage.setImageResource(R.drawable.battle_flow_lose);
        }
    }

    private void bindTitle(ViewHolder holder, int position, int indexInAdapter, boolean firstBind) {
        BattleInfo info = (BattleInfo) this.data;

        holder.setText(R.id.left_top_text_view, String.format("%s | %s", info.mapName, BattleCommon.formatTime(info.timestamp)));

        String modeText;
        String middleName = info.battleModeName;
        String bigName = info.gameModeName;
        // A mode name is shown once when both names are equal and the battle mode name is
        // non-empty. Otherwise they are joined as game mode, dash, battle mode. Example: X and X
        // give X, X and Y give X-Y, and an empty battle mode name gives X followed by a dash.
        if (!TextUtils.isEmpty(middleName) && middleName.equals(bigName)) {
            modeText = bigName;
        } else {
            modeText = String.format("%s-%s", bigName, middleName);
        }
        holder.setText(R.id.left_bottom_text_view, modeText);
    }

    private void bindKillDeath(ViewHolder holder, int position, int indexInAdapter, boolean firstBind) {
        BattleInfo info = (BattleInfo) this.data;

        TextView top = (TextView) holder.findView(R.id.middle_top_text_view);
        TextView bot = (TextView) holder.findView(R.id.middle_bottom_text_view);

        // The top line is kills over deaths, so 12 kills and 5 deaths show as 12/5; the bottom
        // line is the fixed label for that pair.
        top.setText(String.format("%s/%s", info.killNum, info.killedNum));
        bot.setText("杀/死");
    }
}
