/*
 * Shows a grid of public rooms and opens a chat for the one tapped. initData takes the room id
 * list from DataCenter and gives it to the adapter. Each cell looks its room up by id with
 * dataListener attached, and a successful lookup triggers a redraw so names and heads fill in as
 * they arrive. A tap looks the room up again and passes its id and name to ChatActivity.
 */
package com.tencent.qt.sns.activity.user;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.PubRoomInfo;
import com.tencent.qt.sns.datacenter.models.PubroomList;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class PubRoomActivity extends TitleBarActivity {
    PubroomList pubroomList;
    GridView gridView;
    RoomInfoAdapter adapter;

    @ContentView(layoutId=R.layout.listitem_pubroom)
    public static class RoomInfoViewHolder extends BaseViewHolder
    {
        @InjectView(viewId = R.id.imageView1)
        RoundedImageView avatarView;
        @InjectView(viewId = R.id.tv_title)
        TextView titleView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pub_room;
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        gridView = (GridView) findViewById(R.id.xListView);
    }


    @Override
    protected void initListeners() {
        super.initListeners();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Grid items are room id strings, not room objects.
                String infoid = adapter.getItem(position);
                // Looked up again with the hybrid type, only to get the name for the chat screen.
                PubRoomInfo info = DataCenter.getInstance().getPubRoomInfo(infoid, dataListener,
                        DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);

                ChatActivity.startFromPublicRoom(PubRoomActivity.this, infoid, info.name);
            }
        });
    }

    /**
     * Redraws the grid whenever a room lookup succeeds, so cells bound before the data came are
     * filled in; errors are ignored.
     */
    DataCenter.DataListener dataListener = new DataCenter.DataListener() {

        @Override
        public void onDataStateChanged(BaseCacheData sender, BaseCacheData.DataState state) {
            if (state == BaseCacheData.DataState.DataStateSUCCESS) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    @Override
    protected void initData()
    {
        super.initData();
        // No listener is passed here, so this screen does not watch the id list; the adapter gets
        // whatever getPubroomList returns now.
        pubroomList = DataCenter.getInstance().getPubroomList((DataCenter.DataListener) null);
        adapter = new RoomInfoAdapter();
        adapter.setData(pubroomList);
        gridView.setAdapter(adapter);
        setTitle("官方账号");
    }

    private class RoomInfoAdapter extends ListAdapter<RoomInfoViewHolder,String>
    {
        @Override
        public void bindView(RoomInfoViewHolder holder, String item, int position)
        {
            // Runs on every bind; a null name or head URL leaves that view unchanged until a later
            // redraw supplies it.
            PubRoomInfo info = DataCenter.getInstance().getPubRoomInfo(item, dataListener,
                    DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
            if (info.name != null) {
                holder.titleView.setText(info.name);
            }

            if (info.headUrl != null) {
                TGPImageLoader.displayImage(info.headUrl, holder.avatarView, R.drawable.image_default_icon);
            }
        }
    }

}
