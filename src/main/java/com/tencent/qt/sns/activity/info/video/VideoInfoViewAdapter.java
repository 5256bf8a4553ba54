/*
 * Binds a video info header with title, play count and update time, using a Data supplier that can
 * be swapped at any time. setData replaces the supplier and calls refresh. bindHolder formats the
 * count and turns the "yyyy-MM-dd HH:mm:ss" time string into a relative date.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoInfoViewAdapter extends ViewAdapter {

    /**
     * The default empty-string data lets binding run before setData is called.
     */
    private Data data = new DefaultData();
    /**
     * The update time must use this pattern. SimpleDateFormat keeps mutable state, so this
     * instance belongs to one adapter.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public VideoInfoViewAdapter(Context context) {
        super(context, R.layout.video_detail_header_ex);
    }

    public interface Data {
        @NonNull
        String getTitle();
        @NonNull
        String getPlayCount();
        @NonNull
        String getUpdateTime();
    }

    public static class DefaultData implements Data {

        @NonNull
        @Override
        public String getTitle() {
            return "";
        }

        @NonNull
        @Override
        public String getPlayCount() {
            return "";
        }

        @NonNull
        @Override
        public String getUpdateTime() {
            return "";
        }
    }

    public void setData(Data data) {
        // Null is replaced with DefaultData so that bindHolder never sees a null supplier.
        this.data = data == null ? new DefaultData() : data;
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean useTemplate) {
        holder.setText(R.id.tv_title, this.data.getTitle());
        // An empty count shows "0"; otherwise the string goes through parseIntSafe and then
        // Common.formatCount.
        holder.setText(R.id.tv_play_count, !TextUtils.isEmpty(this.data.getPlayCount())? Common.formatCount(NumberUtils.parseIntSafe(this.data.getPlayCount())): "0");

        TextView updateTextView = (TextView) holder.findView(R.id.tv_update);
        try{
            // An unparsable time, including the empty string from DefaultData, throws. The
            // exception is logged, and the view keeps whatever visibility and text it had.
            Date date = dateFormat.parse(this.data.getUpdateTime());
            if(date != null){
                updateTextView.setVisibility(View.VISIBLE);
                updateTextView.setText(TimeUtils.formatRelativeDate(date));
            }else{
                updateTextView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            TLog.printStackTrace(e);
        }
    }

}
