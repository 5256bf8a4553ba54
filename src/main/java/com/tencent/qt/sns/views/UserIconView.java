/*
 * Shows a user's avatar in a rounded image, with an optional pendant image layered over it.
 * bindUser and bindUserIfEnabled load the head image, then show or hide the pendant and pad the
 * head inward so it sits inside the pendant. updatePadding recomputes that padding from the view's
 * size whenever the size changes. registerPendantListener and unregisterPendantListener must be
 * called in pairs; while registered, every pendant-change event rebinds the last bound user.
 */
package com.tencent.qt.sns.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.growth.PandentChanedEvent;
import com.tencent.qt.sns.db.user.User;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class UserIconView extends RelativeLayout {

    /**
     * In the TypedArray read by initView, index 0 is the width and index 1 is the height.
     */
    private static final int[] ATTRS = new int[] {
      android.R.attr.layout_width,
      android.R.attr.layout_height,
      android.R.attr.padding
    };

    private RoundedImageView headIcon;
    private User user = null;
    private ImageView pendantIcon;

    private boolean pendantEnabled = true;
    private float cornerRadius;
    private Subscriber<PandentChanedEvent> pendantSubscriber = null;
    /**
     * The layout width and height in pixels, falling back to 55dp when absent. For match_parent or
     * wrap_content they hold the negative layout constants, so the > 0 checks skip the padding.
     */
    int  defaultWidth;
    int  defaultHeight;

    public UserIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RoundedImageView getRoundedImageView() {
        return headIcon;
    }

    public void setHeadIconPadding() {
        if(defaultWidth > 0 && defaultHeight > 0)   {
            headIcon.setPadding(defaultWidth / 10, defaultHeight / 10, defaultWidth / 10, defaultHeight / 10);
        }
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    /**
     * This constructor does not call initView, so no child views are inflated and the default
     * sizes stay zero. Binding needs one of the other constructors.
     */
    public UserIconView(Context context) {
        super(context);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.view_user_icon,this );
        headIcon = (RoundedImageView) view.findViewById(R.id.user_icon_view_head_icon);
        pendantIcon = (ImageView) view.findViewById(R.id.user_icon_view_head_icon_pendant);

        cornerRadius =  DeviceManager.dpToPx(context,180);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        float w = typedArray.getLayoutDimension(0, DeviceManager.dpToPx(context, 55));
        float h = typedArray.getLayoutDimension(1, DeviceManager.dpToPx(context, 55));
        defaultWidth = (int)w;
        defaultHeight = (int)h;
        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h,  int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        updatePadding(w,h);

    }

    /**
     * Padding is applied only when the bound user has a pendant URL. A size of zero falls back to
     * the measured size. The padding is a sixth of the size per side, so 120x120 gives 20px.
     */
    private void updatePadding(int w, int h) {
        if (user != null && user.getPendantIconUrl() != null) {
            if(w == 0 || h  == 0) {
                w = getMeasuredWidth();
                h = getMeasuredHeight();
            }
            if(w > 0 && h > 0){
                headIcon.setPadding(w / 6, h / 6, w / 6, h/ 6);
            }
        }
    }

    public void setDefaultCornerRadius(float radius) {
        cornerRadius = radius;
    }

    public void setDefaultImageSource(int resId){
        headIcon.setImageResource(resId);
        pendantIcon.setVisibility(View.INVISIBLE);
        headIcon.setPadding(0,0,0,0);
    }

    public void bindUser(User user, String headUrl){
        this.user = user;
        // An explicit headUrl takes precedence; a null one falls back to user.getHeadUrl(0).
        if(headUrl == null && user != null){
            headUrl = user.getHeadUrl(0);
        }
        if(!TextUtils.isEmpty(headUrl)){
            TGPImageLoader.displayImage(headUrl, headIcon);
        }else{
            headIcon.setImageResource(R.drawable.image_default_icon);
        }
        headIcon.setCornerRadius(cornerRadius);
        String pendantIconUrl = user != null ? user.getPendantIconUrl() : null;
        if(!StringUtil.isEmpty(pendantIconUrl)){
            pendantIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(pendantIconUrl, this.pendantIcon);
            // With a pendant, the head is inset by a seventh per side, so a 70px default gives
            // 10px. Without a pendant, the inset is a tenth.
            if(defaultWidth > 0 && defaultHeight > 0)   {
                    headIcon.setPadding(defaultWidth/7, defaultHeight/7, defaultWidth/7, defaultHeight/7);
            }
        }else {
            headIcon.setPadding(defaultWidth/10, defaultHeight/10, defaultWidth/10, defaultHeight/10);
            pendantIcon.setVisibility(View.INVISIBLE);
        }

    }

    public void bindUserIfEnabled(User user, String headUrl){
        this.user = user;
        if(headUrl == null && user != null){
            headUrl = user.getHeadUrl(0);
        }
        // Unlike bindUser, a null URL leaves the previous image in place instead of showing the
        // default icon. The whole pendant branch is skipped when pendantEnabled is false.
        if(headUrl != null){
            TGPImageLoader.displayImage(headUrl, headIcon);
        }
        if(pendantEnabled)
        {
            String pendantIconUrl = user != null ? user.getPendantIconUrl() : null;
            if(!StringUtil.isEmpty(pendantIconUrl)){
                pendantIcon.setVisibility(View.VISIBLE);
                // getWidth may still be 0 before layout. In that case updatePadding uses the
                // measured size, and onSizeChanged reapplies the padding once the view is laid
                // out.
                int w = getWidth();
                int  h = getHeight();
                // The corner radius drops to 0 while a pendant is shown. Without a pendant, the
                // head gets zero padding and cornerRadius again.
                headIcon.setCornerRadius(0);
                updatePadding(w, h);
                ImageLoader.getInstance().displayImage(pendantIconUrl, this.pendantIcon);
            }else {
                headIcon.setPadding(0,0,0,0);
                headIcon.setCornerRadius(cornerRadius);
                pendantIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setUser(User u) {
        bindUserIfEnabled(u,null);
    }

    /**
     * 注册挂件修改事件，显示挂件
     * 要实现显示挂件功能，需同步调用registerPendantListener()和unregisterPendantListener()
     */
    public void registerPendantListener(){
        // The null check keeps repeated calls from subscribing twice.
        if(pendantSubscriber == null){
            pendantSubscriber = new Subscriber<PandentChanedEvent>() {
                @Override
                public void onEvent(PandentChanedEvent event) {
                    // Rebinds the last bound user with a null headUrl, so both the head URL and
                    // the pendant URL are read from the user again.
                    setUser(user);
                }
            };
            NotificationCenter.getInstance().subscribe(PandentChanedEvent.class, pendantSubscriber);
        }
    }

    public void unregisterPendantListener(){
        if(pendantSubscriber != null){
            NotificationCenter.getInstance().unsubscribe(PandentChanedEvent.class, pendantSubscriber);
            pendantSubscriber = null;
        }
    }
}
