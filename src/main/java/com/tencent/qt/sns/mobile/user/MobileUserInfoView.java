/*
 * Displays a user's head image and name from a layout inflated into this view. Both constructors
 * inflate and then inject the two views, so setHeadAndName and setUser can be called as soon as
 * the view exists.
 */
package com.tencent.qt.sns.mobile.user;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.db.user.User;

public class MobileUserInfoView extends RelativeLayout {
    @InjectView(R.id.iv_head)
    private ImageView headImage;
    @InjectView(R.id.tv_user_name)
    private TextView nameText;

    public MobileUserInfoView(Context context) {
        super(context);
        initViews();
    }

    public MobileUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflation has to come before injection, since the injected ids are looked up in the
        // inflated layout.
        inflate(getContext(), R.layout.mobile_user_info_view, this);
        InjectUtil.injectViews(this, this);
    }

    public void setHeadAndName(String headUrl, String name) {
        TGPImageLoader.displayImage(headUrl, headImage, R.drawable.image_default_icon);
        // A null name shows as empty text, so the previous name is not left in place.
        nameText.setText(name == null ? "" : name);
    }

    /**
     * A null user leaves the head and name as they are.
     */
    public void setUser(User user) {
        if (user != null) {
            setHeadAndName(user.headUrl, user.getShowName());
        }
    }
}
