package com.tencent.qt.sns.mobile.user;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.qt.sns.R;

public class MobileUserInfoView extends RelativeLayout {
    public MobileUserInfoView(Context context) {
        super(context);
        initViews();
    }

    public MobileUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors inflate the layout into this view, then inject fields. Injection must come
     * after inflation so the ids can be found.
     */
    private void initViews() {
        inflate(getContext(), R.layout.mobile_user_info_view, this);
        InjectUtil.injectViews(this, this);
    }

}
