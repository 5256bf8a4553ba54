/*
 * Holds the views of one row in the group chat settings list: a label, a right arrow, a divider
 * and an extra area on the right. The extra area shows at most one of three things: a text, an
 * image or a slide switch.
 */
package com.tencent.qt.sns.activity.chat.chatinfo;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.views.SlideSwitch;

/**
 * 群聊信息会话列表的项
 *
 */
@ContentView(layoutId = R.layout.listitem_chat_setting)
public class SettingViewHolder extends BaseViewHolder {
    /**
     * 列表项的文本内容
     */
    @InjectView(viewId = R.id.tv_content)
    public TextView textContent;
    /**
     * 右侧箭头
     */
    @InjectView(viewId = R.id.iv_arrow_right)
    public ImageView arrowImage;
    /**
     * 底部分隔线
     */
    @InjectView(viewId = R.id.list_divider)
    public View divider;
    /**
     * 附加内容
     */
    @InjectView(viewId = R.id.ext_content)
    public ViewGroup extContent;
    /**
     * 开关
     */
    @InjectView(viewId = R.id.setting_select_cb)
    public SlideSwitch switchView;
    /**
     * 附加文本
     */
    @InjectView(viewId = R.id.setting_select_text)
    public TextView selectText;
    /**
     * 附加图片
     */
    @InjectView(viewId = R.id.setting_select_img)
    public ImageView selectImage;

    /**
     * 隐藏附加内容
     */
    public void hideContent() {
        // Only the container is hidden, so the inner views keep the visibility the last show call
        // gave them.
        extContent.setVisibility(View.GONE);

    }

    /**
     * 附加内容显示文本
     *
     * @param text 文本
     */
    public void showText(String text) {
        // Each show method makes the area visible and sets all three inner views, so exactly one
        // of them is shown whatever was shown before. This matters when a reused holder binds
        // another row.
        extContent.setVisibility(View.VISIBLE);
        switchView.setVisibility(View.GONE);
        selectText.setVisibility(View.VISIBLE);
        selectImage.setVisibility(View.GONE);
        selectText.setText(text);
    }

    /**
     * 附加内容显示图片
     *
     * @param drawable 图片
     */
    public void showImage(Drawable drawable) {
        extContent.setVisibility(View.VISIBLE);
        switchView.setVisibility(View.GONE);
        selectText.setVisibility(View.GONE);
        selectImage.setVisibility(View.VISIBLE);
        selectImage.setImageDrawable(drawable);
    }

    /**
     * 附加内容显示开关
     *
     * @param switchOpen 开关状态
     */
    public void showSwitch(boolean switchOpen) {
        // Shows only the switch and sets its state from switchOpen.
        extContent.setVisibility(View.VISIBLE);
        switchView.setVisibility(View.VISIBLE);
        selectText.setVisibility(View.GONE);
        selectImage.setVisibility(View.GONE);
        switchView.setState(switchOpen);
    }

}
