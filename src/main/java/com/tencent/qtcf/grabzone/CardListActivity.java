/*
 * Shows the signed-in user's cards in a grid, with a count of how many are owned. initData starts
 * an asynchronous query keyed by the session id, then builds an adapter over the activity's cards
 * list. The query callback appends to that same list and notifies the adapter, so the grid and the
 * count refresh when results arrive. Errors are only logged.
 */
package com.tencent.qtcf.grabzone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qtcf.grabzone.datastructure.CfCardInfo;
import com.tencent.qtcf.grabzone.datastructure.CfUserInfo;
import com.tencent.qtcf.grabzone.zonecontent.MyCardListProfile;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoError;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CardListActivity extends TitleBarActivity {

    private GridView gridView;
    private CardAdapter adapter;
    private TextView cardCountText;
    /**
     * Shared by the adapter and the query callback. It is never replaced, only appended to.
     */
    private List<CfCardInfo> cards = new ArrayList<>();
    private MyCardListProfile profile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mycard_list;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        gridView = (GridView) findViewById(R.id.gridView1);
        cardCountText = (TextView) findViewById(R.id.card_number);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("我的卡牌");

        profile = new MyCardListProfile();
        queryCards();

        adapter = new CardAdapter();
        // The adapter is given this list instance, so later addAll calls in the callback appear in
        // the grid after notifyDataSetChanged.
        adapter.setData(cards);
        gridView.setAdapter(adapter);
        // Item clicks are accepted but do nothing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void queryCards() {
        // The session id is sent as the user's identifier for the card query.
        String uuid = AuthorizeSession.getInstance().getSessionId();
        profile.queryCards(new CfUserInfo(uuid), new OnProtoMessagerListener<List<CfCardInfo>, Boolean>() {
            @Override
            public void onResult(Boolean status, List<CfCardInfo> result) {
                TLog.i("CardListActivity", "my card list response: uuid=" + AuthorizeSession.getInstance().getSessionId() + " status=" + status + ", size=" + (result == null ? -1 : result.size()));
                // A false status or a null result leaves the list unchanged.
                if (status && result != null) {
                    cards.addAll(result);
                    adapter.notifyDataSetChanged();
                }

                // Runs on every result, including failures, so the text shows the current list
                // size; for example, 0 after a failed first query.
                cardCountText.setText("我拥有的卡牌：" + cards.size());
            }

            @Override
            public void onError(ProtoError error) {
                // On error only a log line is written, and the count text is not updated.
                TLog.e("CardListActivity", "chest list response error: uuid=" + AuthorizeSession.getInstance().getSessionId() + ", code=" + error.name());
            }
        });
    }

    private static class CardAdapter extends ListAdapter<CardViewHolder, CfCardInfo> {

        @Override
        public void bindView(CardViewHolder vh, CfCardInfo data, int index) {
            vh.titleText.setText(data.cardName);
            // The description field is used as the image source. When it is null, no image load
            // starts and the view keeps whatever image it had.
            if (null != data.description) {
                TGPImageLoader.displayImage(data.description, vh.avatarImage, R.drawable.image_default_icon);
            }
        }
    }

    @ContentView(layoutId = R.layout.item_my_card)
    public static class CardViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.textView1)
        public TextView titleText;

        @InjectView(viewId = R.id.imageView1)
        public RoundedImageView avatarImage;
    }
}
