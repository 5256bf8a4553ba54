/*
 * Shows the QR card for a chat group identified by the "conversationId" intent extra. initPreMain
 * looks the conversation up through LatteChatManager and keeps its sessionId. initData then fills
 * in the group name, the head image and a 215dp square QR bitmap, and only does so when the
 * conversation was found. The QR content is the resolved proxy path followed by "S" and the
 * session id.
 */
package com.tencent.qt.sns.activity.qr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.utils.CQRUtil;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.views.AsyncGridImageView;

public class CGroupQrActivity extends TitleBarActivity {
    private ImageView groupHeadView;
    private TextView groupNameView;
    private ImageView qrCodeView;
    private String conversationId;
    private String sessionId;
    private LMConversation conversation;

    /**
     * 启动IM群二维码页面
     */
    public static void start(Context context, String conversationId) {
        // The extra key must match the one read in initPreMain, or the lookup receives a null id.
        Intent i = new Intent(context, CGroupQrActivity.class);
        i.putExtra("conversationId", conversationId);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_qr;
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        conversationId = getIntent().getStringExtra("conversationId");
        // When no conversation is found, sessionId stays null, and initData skips the whole
        // display step.
        conversation = LatteChatManager.getInstance().getConversation(conversationId);
        if (conversation != null) {
            sessionId = conversation.sessionId;
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // The layout must declare this view as an AsyncGridImageView or the cast fails. The field
        // keeps only the ImageView type because ImageLoader needs nothing more.
        groupHeadView = (AsyncGridImageView) findViewById(R.id.iv_group_head);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        qrCodeView = (ImageView) findViewById(R.id.iv_qr_code);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initData() {
        super.initData();
        if (conversation != null) {
            showGroupQr();
        }
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle(this.getString(R.string.title_group_qr));
    }

    private void showGroupQr() {
        if (this.conversation.name != null)
            groupNameView.setText(conversation.name);
        if (!TextUtils.isEmpty(this.conversation.headUrl))
            ImageLoader.getInstance().displayImage(this.conversation.headUrl, groupHeadView);
        // Without a session id no QR is drawn, but the name and head image set above are still
        // shown.
        if (sessionId != null)  {
            // Width and height are both 215dp converted to pixels. The last argument is null here,
            // whereas CMyQrActivity passes the loaded head bitmap in that position.
            Bitmap mBitmap= CQRUtil.generateQrCode(
                    UrlUtil.resolveUrl(CQRUtil.getProxyPath()+"S"+sessionId),
                    DeviceManager.dpToPx(this, 215.0F),
                    DeviceManager.dpToPx(this, 215.0F), null);
            qrCodeView.setImageBitmap(mBitmap);
        }

    }
}
