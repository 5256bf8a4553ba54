/*
 * Shows a player's visitor, praise and PK counts for one area, read from the praise detail through
 * GetVisitorsRecProfile. start passes the uuid and area id as intent extras. getCustomContentView
 * builds the three text lines, and initData relies on those views already existing. initData then
 * fetches the detail, fills the lines and marks the visits read, so the new-visitor count is
 * displayed before it is cleared.
 */
package com.tencent.qt.sns.activity.user.visitors;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.sns.activity.user.pk.CFPraiseDetail;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.CommonCallback;

/**
 * 访客记录：shows how many players visited, praised and challenged the player in the area, and
 * marks the visits as seen.
 */
public class VisitorsActivity extends TitleBarActivity {
    private static final String EXTRA_UUID = "uuid";
    private static final String EXTRA_AREA_ID = "areaId";

    private GetVisitorsRecProfile profile;
    private TextView visitorText;
    private TextView praiseText;
    private TextView pkText;

    public static void start(Context context, String uuid, int areaId) {
        Intent intent = new Intent(context, VisitorsActivity.class);
        intent.putExtra(EXTRA_UUID, uuid);
        intent.putExtra(EXTRA_AREA_ID, areaId);
        context.startActivity(intent);
    }

    @Override
    protected View getCustomContentView() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        visitorText = addLine(content);
        praiseText = addLine(content);
        pkText = addLine(content);
        return content;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        setTitle("访客记录");
    }

    private TextView addLine(LinearLayout parent) {
        TextView textView = new TextView(this);
        textView.setTextSize(16);
        textView.setTextColor(0xff222222);
        // 12dp converted to pixels, for example 24 px at a density of 2.0; it pads the left, top
        // and right, leaving a bottom padding of 0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, 0);
        parent.addView(textView);
        return textView;
    }

    @Override
    protected void initData() {
        super.initData();
        String uuid = getIntent().getStringExtra(EXTRA_UUID);
        // A missing area extra gives -1, which is still passed on; only a null uuid makes
        // fetchDetail fail at once.
        int areaId = getIntent().getIntExtra(EXTRA_AREA_ID, -1);
        profile = new GetVisitorsRecProfile(areaId, uuid);
        visitorText.setText("访客加载中...");
        showLoading();
        profile.fetchDetail(new CommonCallback<CFPraiseDetail>() {
            @Override
            public void onResult(boolean success, CFPraiseDetail detail) {
                // The reply can arrive after the user has left; a finishing activity skips every
                // view update and does not mark the visits read.
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                // On failure markRead is not reached, so the next open shows the same new count
                // again.
                if (!success || detail == null) {
                    visitorText.setText("加载访客记录失败，请稍后再试");
                    return;
                }
                // getUnreadCount was set in fetchDetail before this callback as visitorNum minus
                // the stored read count, floored at 0; for example, 15 visitors with 12 read shows
                // 3 new.
                visitorText.setText(String.format("共有 %d 位访客（新访客 %d 位）", detail.visitorNum, profile.getUnreadCount()));
                praiseText.setText(String.format("收到赞 %d 次", detail.praiseTotalNum));
                pkText.setText(String.format("PK %d 场", detail.pkTotalNum));
                // Runs after the texts are set, so the new count shown is the one from before;
                // markRead stores visitorNum as read and zeroes the unread count.
                profile.markRead();
            }
        });
    }
}
