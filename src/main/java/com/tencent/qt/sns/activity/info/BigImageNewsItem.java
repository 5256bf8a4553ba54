/*
 * Binds a news entry into a recycled big-image list row: title, relative publication date, a title
 * color that depends on read state, the image, and a selection checkbox when the list is in select
 * mode. The constructor computes one image height from the screen width, and getView applies it to
 * the icon's layout params on each bind.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qtcf.step.CFContext;

public class BigImageNewsItem {
    static class BigImageNewsItemHolder {
        ImageView icon;
        TextView title;
        TextView pubDate;
        ImageView select;

        TextView playCount;
    }

    int imageHeight;

    protected BigImageNewsItem(NewsEntry item) {
        // Height keeps a 341:102 width-to-height ratio over the screen width minus 26 dp; e.g. a
        // 1080 px screen at density 3 gives (1080 - 78) * 102 / 341 ≈ 299.7, truncated to 299 px.
        imageHeight = (int) ((DeviceManager.getScreenWidth(CFContext.getContext()) - DeviceManager.dpToPx(CFContext.getContext(), 26f)) * 102f/341f);
    }

    public View getView(Context context,
            View convertView, final NewsEntry entry, boolean inSelectMode) {
    	BigImageNewsItemHolder holder;

        // Reuses convertView only when its tag is a BigImageNewsItemHolder; otherwise it inflates
        // a new row and stores the holder in its tag.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof BigImageNewsItemHolder)) {
            holder = new BigImageNewsItemHolder();
            convertView = View.inflate(context, R.layout.news_item_big_image_ex, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.news_icon_iv);
            holder.title = (TextView) convertView.findViewById(R.id.news_title_tv);
            holder.pubDate = (TextView) convertView.findViewById(R.id.news_pub_date_tv);
            holder.select = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.playCount = (TextView) convertView.findViewById(R.id.news_play_cnt_tv);

            convertView.setTag(holder);
        } else {
            holder = (BigImageNewsItemHolder) convertView.getTag();
        }

        holder.title.setText(entry.title);
        // The play count is hidden on every bind of this row.
        holder.playCount.setVisibility(View.INVISIBLE);
        holder.pubDate.setText(TimeUtils.formatRelativeDate(entry.publicationDate));
        // Read entries get the dimmed title color, except in select mode, where every title uses
        // the normal color.
        if (entry.isRead && !inSelectMode){
        	holder.title.setTextColor(context.getResources().getColor(R.color.news_list_item_title_readed));
        } else {
        	holder.title.setTextColor(context.getResources().getColor(R.color.news_list_item_title));
        }
        
        holder.icon.setImageResource(R.drawable.image_default_icon);
        if (!TextUtils.isEmpty(entry.imageUrl))
        	ImageLoader.getInstance().displayImage(entry.imageUrl, holder.icon);
        
        //选择模式
        if (inSelectMode){
        	holder.select.setVisibility(View.VISIBLE);
        	if (!entry.isSelected){
        		holder.select.setBackgroundResource(R.drawable.chat_checkbox_unchecked);
        	} else {
        		holder.select.setBackgroundResource(R.drawable.select_icon_red);
        	}
        } else {
        	holder.select.setVisibility(View.GONE);
        }

        // The icon height is set to the value computed in the constructor, so new and recycled
        // rows get the same image height.
        ViewGroup.LayoutParams param = holder.icon.getLayoutParams();
        if(param.height != imageHeight){
            param.height = imageHeight;
        }

        return convertView;
    }
}
