/*
 * Inflates the event guide layout into itself and takes every touch that reaches it, so views
 * underneath receive none. Its only action is a click on the bottom image, which is forwarded to
 * the OnGuideClickListener if one has been set.
 */
package com.tencent.qt.sns.activity.info.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

public class EventGuideView extends RelativeLayout {

    @InjectView(viewId = R.id.iv_guide_bottom)
    private ImageView bottomImage;

    private Context context;

    private OnGuideClickListener clickListener;

    public EventGuideView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.guide_view_event, this);
        // Injection must follow inflation, because bottomImage is found among the inflated views
        // and used on the next line.
        InjectUtil.injectViews(this,this);
        bottomImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that happen before setClickListener is called are ignored.
                if(clickListener!=null){
                    clickListener.onGuideClick();
                }
            }
        });
    }

    public void setClickListener(OnGuideClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**引导页面截取了触摸事件*/
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true claims each touch the children do not handle, including the initial down,
        // so the gesture does not reach views behind the guide.
        return true;
    }

    public interface OnGuideClickListener{
        void onGuideClick();
    }
}
