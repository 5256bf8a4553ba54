/*
 * Shows the conversations found by a chat-history search, and each one opens its chat at the
 * matched message. A caller launches it through start, which puts the conversation list, title and
 * keyword into the intent. initContentView reads them back through loadIntentData, sets the title
 * and gives the list to a MsgSearchAdapter that also gets the keyword. A tap's position is mapped
 * back into that same conversations list, so the adapter's data and the list must stay in step.
 */
package com.tencent.qt.sns.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.chat.Conversation;

import java.util.ArrayList;

/**
 *
 * 聊天记录详细查找界面
 */

public class MsgSearchDetailActivity extends TitleBarActivity {
    @InjectView(id = R.id.lv_content)
    private ListView listView;
    private MsgSearchAdapter adapter;
    private ArrayList<Conversation> conversations;
    private String title;
    private String keyWord;

    /**
     * The extra keys written here must match the ones read in loadIntentData. The list travels as
     * a Serializable extra.
     */
    public static void start(Context context, ArrayList<Conversation> conversations,String title,String keyWord){
        Intent intent = new Intent(context,MsgSearchDetailActivity.class);
        intent.putExtra("DetailConversations",conversations);
        intent.putExtra("ConversationTitle",title);
        intent.putExtra("KeyWord",keyWord);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_bar;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Binds the @InjectView fields, such as listView, from this activity's layout.
        InjectUtil.inject(this,this);
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        loadIntentData(getIntent());
        this.setTitle(title);
        adapter = new MsgSearchAdapter(this);
        adapter.setKeyword(keyWord);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows take the first positions, so with one header a tap at position 3
                // maps to index 2. Taps that map outside the list, such as a tap on a header, are
                // ignored.
                int index = position - listView.getHeaderViewsCount();
                if(index < 0 || index >= conversations.size()){
                    return;
                }

                openConversation(conversations.get(index));
            }
        });
        listView.setAdapter(adapter);
        adapter.setData(conversations);
    }

    private void loadIntentData(Intent intent){
        try{
            conversations = (ArrayList<Conversation>)intent.getSerializableExtra("DetailConversations");
            title = intent.getStringExtra("ConversationTitle");
            keyWord = intent.getStringExtra("KeyWord");
        }catch (Exception e){
            conversations = new ArrayList<>();
            title = "聊天记录";
            keyWord = "";
        }
    }

    private void openConversation(Conversation conversation){
        // The conversation's searchSeq picks the message the chat opens at.
        ChatActivity.startAtMessage(this,conversation,conversation.searchSeq);
    }
}
