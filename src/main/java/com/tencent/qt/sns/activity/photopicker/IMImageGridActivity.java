/*
 * Shows the pictures of one chat conversation in a grid. start() passes the conversation id as an
 * extra. initLayout reads that id and wires the grid, and initData, which needs the id, loads the
 * picture messages of type 1 from the conversation's message store into imageUrls. The grid
 * adapter and the click handler both read imageUrls, so a grid position is also the gallery start
 * index.
 */
package com.tencent.qt.sns.activity.photopicker;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.message.LMMessage;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.activity.info.ImgGalleryData;
import com.tencent.qt.sns.activity.info.NewsImgGalleryActivity;
import com.tencent.qt.sns.base.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures sent in one conversation, in a grid; a tap opens them in the gallery.
 */
public class IMImageGridActivity extends TitleBarActivity {

    /** Message type of a picture message. */
    private static final int MESSAGE_TYPE_IMAGE = 1;

    private String conversationId;
    private GridView gridView;
    /**
     * Filled only by initData, in the order findAll returns the messages.
     */
    private final List<String> imageUrls = new ArrayList<String>();
    private final ImageGridAdapter adapter = new ImageGridAdapter();

    public static void start(Context context, String conversationId) {
        Intent intent = new Intent(context, IMImageGridActivity.class);
        // The extra key must match the one read in initLayout.
        intent.putExtra("conversationId", conversationId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_grid;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        conversationId = getIntent().getStringExtra("conversationId");
        gridView = (GridView) findViewById(R.id.gv_image);
        // The shared photo-grid layout has a send button, which this view-only screen hides.
        findViewById(R.id.btn_send).setVisibility(View.GONE);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole URL list with the tapped position as the start page, so the
                // gallery can swipe through every picture.
                ImgGalleryData data = new ImgGalleryData(position, imageUrls.toArray(new String[0]), null, null);
                NewsImgGalleryActivity.start(IMImageGridActivity.this, data, "聊天图片", "");
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("聊天图片");
        // Cleared first so that running initData again does not duplicate entries.
        imageUrls.clear();
        // A missing id or an unknown conversation leaves the grid empty.
        LMConversation conversation = conversationId == null ? null : LatteChatManager.getInstance().getConversation(conversationId);
        if (conversation != null) {
            // The message database is opened before its entity manager is fetched.
            conversation.initMessageDB();
            EntityManager<LMMessage> messages = conversation.getMessageEntityManager();
            if (messages != null) {
                Selector selector = Selector.create();
                selector.where("type", "=", MESSAGE_TYPE_IMAGE);
                List<LMMessage> list = messages.findAll(selector);
                if (list != null) {
                    // Read once, outside the loop, and prefixed to every relative path.
                    String baseUrl = ChatUtil.getChatImageBaseUrl();
                    for (LMMessage message : list) {
                        String url = message.content;
                        if (url == null) {
                            continue;
                        }
                        // A picture message holds a full URL, a file URI or a path under the chat image server.
                        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
                            url = baseUrl + url;
                        }
                        imageUrls.add(url);
                    }
                }
            }
        }
        // Notifies even when nothing was found, so a grid with older data is emptied.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads imageUrls directly, with no copy of its own.
     */
    private class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The selection mark is hidden once at inflation. Recycled views keep it hidden.
            if (convertView == null) {
                convertView = LayoutInflater.from(IMImageGridActivity.this).inflate(R.layout.listitem_photo_grid, parent, false);
                convertView.findViewById(R.id.isselected).setVisibility(View.GONE);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image);
            // Called on every bind so that a recycled cell loads the URL of its new position.
            ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView);
            return convertView;
        }
    }
}
