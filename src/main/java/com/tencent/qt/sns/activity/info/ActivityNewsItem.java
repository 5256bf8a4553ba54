/*
 * Binds a news entry for a time-limited event into a recycled list row: title, gift summary, date
 * range, status label and color, participation-channel tag, unread tag, a five-star rating and an
 * optional operate button. The status comes from resolveState, which compares the entry's begin
 * and end dates with a server timestamp that instances load from shared preferences into a static
 * field. getView creates or reuses the row's holder, resets its fields, then calls bindState and
 * updateStars. Clicks on the operate button are forwarded to the registered
 * OnEventItemClickCallback.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.PreferenceUtils;
import com.tencent.qt.sns.R;
import com.tencent.qtcf.step.CFContext;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Instances are made through the protected constructor, so only subclasses or classes in this
 * package create them.
 */
public class ActivityNewsItem {

	/***************************************************************************
     *  Listener
     */
    public interface OnEventItemClickCallback {
    	/**
    	 * Receives the entry of the row whose operate button was clicked.
    	 */
    	void onItemClick(NewsEntry entry);
    }

    /**
     * May be null, in which case button clicks do nothing.
     */
    OnEventItemClickCallback clickCallback;

    public void setOnEventItemClickCallback(OnEventItemClickCallback callback){
    	clickCallback = callback;
    }
    /***************************************************************************
     *  Listener end
     */
    public enum State {
        STATE_PREPARE_NONE,  //没有活动或者无法判断
        STATE_PREPARE_START, //预热未开始
        STATE_IN_PROGRESS,   //进行中
        STATE_FINISH_SOON,   //即将结束
        STATE_FINISH         //已经结束
    }
    private Context context;

    /**
     * Shared by all instances; -1 means no time is known, which makes every status
     * STATE_PREPARE_NONE. Each new instance reloads it from preferences while it is still -1.
     */
    private static long serverTime = -1;

    private static class ActivityNewsItemHolder {
        ImageView icon;
        ImageView joinType;
        TextView title;
        TextView prize;
        TextView state;
        TextView time;
        ImageView tagIcon;
        TextView operate;
        /**
         * Five star views, filled in index order by updateStars.
         */
        ImageView[] stars = new ImageView[5];
    }

    /**
     * Formats dates as month.day, e.g. 3 March becomes "03.03".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");


    protected ActivityNewsItem() {
        context = CFContext.getContext();

        // Preferences are read from the file named after the app's package name, with -1 when no
        // value is stored.
        if (serverTime == -1) {
            PreferenceUtils pref = new PreferenceUtils(context, context.getPackageName());
            serverTime = pref.getLong("serverTime", -1L);
        }
    }

    /**
     * Before begin gives STATE_PREPARE_START and at or after end gives STATE_FINISH; in between it
     * is STATE_FINISH_SOON when 86400000 ms (24 hours) or less remain, else STATE_IN_PROGRESS.
     * Example: end 10 hours after serverTime leaves 36000000 <= 86400000, so STATE_FINISH_SOON.
     * Missing dates or an unknown serverTime give STATE_PREPARE_NONE.
     */
    private State resolveState(Date beginDate, Date endDate) {
        State state = State.STATE_PREPARE_NONE;

        if (beginDate == null || endDate == null) {
            return state;
        }
        try {
            if (serverTime == -1) {
                state = State.STATE_PREPARE_NONE;
            } else {
                long begin = beginDate.getTime();
                long end = endDate.getTime();
                if (serverTime < begin) {
                    state = State.STATE_PREPARE_START;
                } else if (serverTime < end) {
                    if (end - serverTime <= 86400000L) {
                        state = State.STATE_FINISH_SOON;
                    } else {
                        state = State.STATE_IN_PROGRESS;
                    }
                } else {
                    state = State.STATE_FINISH;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            state = State.STATE_PREPARE_NONE;
        }
        return state;
    }


    /**
     * Reuses convertView only when its tag is an ActivityNewsItemHolder; otherwise it inflates a
     * new row and caches the holder in its tag. The context parameter, not the field, is used for
     * inflation and colors.
     */
    public View getView(Context context,
            View convertView, final NewsEntry entry) {
        ActivityNewsItemHolder holder;

        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ActivityNewsItemHolder)) {
            holder = new ActivityNewsItemHolder();
            convertView = View.inflate(context, R.layout.list_news_item_activity_nomargin, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.news_icon_iv);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);

            holder.prize = (TextView) convertView.findViewById(R.id.tv_prize);
            holder.state = (TextView) convertView.findViewById(R.id.tv_state);
            holder.joinType = (ImageView) convertView.findViewById(R.id.iv_join_type);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag);

            holder.operate = (TextView) convertView.findViewById(R.id.btn_operate);

            holder.stars[0] = (ImageView) convertView.findViewById(R.id.iv_star1);
            holder.stars[1] = (ImageView) convertView.findViewById(R.id.iv_star2);
            holder.stars[2] = (ImageView) convertView.findViewById(R.id.iv_star3);
            holder.stars[3] = (ImageView) convertView.findViewById(R.id.iv_star4);
            holder.stars[4] = (ImageView) convertView.findViewById(R.id.iv_star5);

            convertView.setTag(holder);
        } else {
            holder = (ActivityNewsItemHolder) convertView.getTag();
        }

        // Reset first because a recycled row still shows the previous entry's text, tag and
        // status; with a null entry only these fields are cleared before the row is returned.
        holder.title.setText("");
        holder.time.setText("");
        holder.tagIcon.setVisibility(View.GONE);
        holder.state.setText("");
        holder.state.setTextColor(context.getResources().getColor(R.color.activity_state_pre_color));
        holder.joinType.setVisibility(View.INVISIBLE);

        if (entry != null) {
            // The unread tag shows only for cached entries that have not been read.
            if(entry.cacheValid && !entry.isRead){
                holder.tagIcon.setVisibility(View.VISIBLE);
            }
            // 展示礼物
            try {
                holder.prize.setText("相关礼品：" + entry.summary);
                // Status, channel tag and date range all need both dates; otherwise the time stays
                // empty and the state keeps its reset text and color.
                if (entry.beginDate != null && entry.endDate != null)
                {
                    bindState(context, entry, holder);
                    String btString = dateFormat.format(entry.beginDate);
                    String endString = dateFormat.format(entry.endDate);
                    // Example: 1 March to 15 March gives "（03.01~03.15）".
                    String time = "（" + btString + "~" + endString + "）";
                    holder.time.setText(time);
                }
                holder.title.setText(entry.title);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The placeholder goes in before loading so a recycled row does not keep the previous
            // image while the new one loads.
            holder.icon.setImageResource(R.drawable.image_default_icon);
            if (!TextUtils.isEmpty(entry.imageUrl))
            	ImageLoader.getInstance().displayImage(entry.imageUrl, holder.icon);

            // Shown for invite entries unless the event is finished; missing dates give
            // STATE_PREPARE_NONE, so such invite entries still show it. The listener is replaced
            // on every bind so it refers to this row's entry.
            if (entry.invite && (resolveState(entry.beginDate, entry.endDate) != State.STATE_FINISH)){
                holder.operate.setVisibility(View.VISIBLE);
                holder.operate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickCallback != null){
                            clickCallback.onItemClick(entry);
                        }
                    }
                });
            }else{
                holder.operate.setVisibility(View.GONE);
            }

            updateStars(entry, holder);
        }

        return convertView;
    }

    private void updateStars(NewsEntry entry, ActivityNewsItemHolder holder){
        for (int i = 0; i < holder.stars.length; i++){
            // starLevel N fills indices 0 to N-1 yellow: level 3 gives three yellow and two gray
            // stars, 0 or less gives all gray, 5 or more all yellow.
            if (i <= entry.starLevel - 1){
                holder.stars[i].setImageResource(R.drawable.star_yellow);
            }else{
                holder.stars[i].setImageResource(R.drawable.star_gray);
            }
        }
    }

    /**
     * Sets the status label and color from resolveState and the channel icon from joinType; a
     * joinType outside 0 to 6 hides the icon. STATE_PREPARE_NONE leaves the label empty with the
     * default color.
     */
    private void bindState(Context context, NewsEntry entry, ActivityNewsItemHolder holder) {

        if (entry != null) {
            // 参与方式 0:pc，1:移动端，2:登录器，3:微信，4:QQ，5:CF APP，6:其他
            String stateString = "";
            int stateColor = R.color.activity_state_pre_color;
            State statEnum = State.STATE_PREPARE_NONE;

            statEnum = resolveState(entry.beginDate, entry.endDate);
            switch (statEnum) {
            case STATE_PREPARE_START:
                stateString = "预热中";
                stateColor = R.color.activity_state_pre_text_color;
                break;
            case STATE_IN_PROGRESS:
                stateString = "进行中";
                stateColor = R.color.activity_state_in_progress_color;
                break;
            case STATE_FINISH_SOON:
                stateString = "即将结束";
                stateColor = R.color.activity_state_finish_soon_color;
                break;
            case STATE_FINISH:
                stateString = "已结束";
                stateColor = R.color.activity_state_finish_color;
                break;
            default:
                break;
            }

            holder.state.setTextColor(context.getResources().getColor(stateColor));
            holder.state.setText(stateString);

            holder.joinType.setVisibility(View.VISIBLE);
            if (entry.joinType == 0) {
                holder.joinType.setImageResource(R.drawable.join_tag_pc);
            } else if (entry.joinType == 1) {
                holder.joinType.setImageResource(R.drawable.join_tag_mobile);
            } else if (entry.joinType == 2) {
                holder.joinType.setImageResource(R.drawable.join_tag_login);
            } else if (entry.joinType == 3) {
                holder.joinType.setImageResource(R.drawable.join_tag_wechat);
            } else if (entry.joinType == 4) {
                holder.joinType.setImageResource(R.drawable.join_tag_qq);
            } else if (entry.joinType == 5) {
                holder.joinType.setImageResource(R.drawable.join_tag_cfapp);
            } else if (entry.joinType == 6) {
                holder.joinType.setImageResource(R.drawable.join_tag_other);
            } else {
                holder.joinType.setVisibility(View.INVISIBLE);
            }
        }
    }
}
