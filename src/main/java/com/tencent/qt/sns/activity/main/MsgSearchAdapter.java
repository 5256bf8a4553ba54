/*
 * Binds conversation search results into ConversationViewHolder rows. It shows the session name,
 * the highlighted snippet and the chat time, then picks a head image. Session types 2 and 5 use
 * either the item's head URL or a grid of member heads; every other type uses the destination
 * user's head. The keyword used for highlighting is set by the activity before each setData.
 */
package com.tencent.qt.sns.activity.main;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

public class MsgSearchAdapter extends ListAdapter<ConversationViewHolder, Conversation> {

    private Context context;
    private String keyword;

    public MsgSearchAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void bindView(ConversationViewHolder holder, Conversation item, int position) {
		// The holder may be recycled, so the content view is hidden first and shown again only
		// when there is search text.
		holder.contentText.setVisibility(View.GONE);		
    	
    	String name = item.getSessionName();
    	if (name != null) {
    		holder.nicknameText.setText(name);
    	}
    	
		if (item.searchText != null) {
			holder.contentText.setVisibility(View.VISIBLE);
            // The snippet's keyword is highlighted first, then face markup is rendered into the
            // view.
            SpannableStringBuilder text = ChatUtil.highlightKeyword(this.context, keyword, item.searchText);
            ChatUtil.setTextWithFaces(this.context, holder.contentText, text);
		}else {
			holder.contentText.setVisibility(View.GONE);
		}

        if (item.time != null) {
            holder.datetimeText.setText(ChatUtil.formatChatTime(item.time));
        }

        if (item.session_type == 2
        		|| item.session_type == 5) {
        	// With no head URL, the member-head grid is shown instead of a single image.
        	if (TextUtils.isEmpty(item.headUrl)) {
        		holder.groupHeadImage.setVisibility(View.VISIBLE);
            	holder.headImage.setVisibility(View.GONE);
            	// If the item lacks a destination uuid, it is copied from the locally stored
            	// conversation and the name is set again after the uuid is filled in.
            	if(TextUtils.isEmpty(item.getDstUuid())){
            		Conversation conversation =  DataCenter.getInstance().getConversationFrom(item.session_id, null,
        					DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                	if(conversation.getDstUuid()!=null&&!conversation.getDstUuid().equals("")){
                		item.setDstUuid(conversation.getDstUuid());
                		holder.nicknameText.setText(item.getSessionName());
                	}               
            	}
        		holder.groupHeadImage.setUUids(item.getDstUuid(), item.session_id);
        		holder.groupHeadImage.setClickable(false);
        		
        		// The grid gets 1 dp padding, and the other branch resets it to 0 because holders
        		// are reused.
        		int padding =DeviceManager.dpToPx(context, 1);
        		holder.groupHeadImage.setPadding(padding,padding , padding, padding);

        	} else {
        		holder.groupHeadImage.setPadding(0, 0, 0, 0);
        		holder.groupHeadImage.setVisibility(View.GONE);
        		holder.headImage.setVisibility(View.VISIBLE);
            	holder.headImage.setClickable(false);
        		ImageLoader.getInstance().displayImage(item.headUrl, holder.headImage);
        	}
        } else {
        	holder.headImage.setVisibility(View.VISIBLE);
        	holder.groupHeadImage.setVisibility(View.GONE);
			// Read from local data only; no image is requested unless the user and its head URL
			// exist.
			User user = DataCenter.getInstance().getUser(item.getDstUuid(), null,
					DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
            if (user != null && user.getHeadUrl(0) != null) {
                ImageLoader.getInstance().displayImage(user.getHeadUrl(0), holder.headImage);
            }
        }

    }

}
