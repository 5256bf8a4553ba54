/*
 * Shows broadcast tips one at a time in an overlay window near the top of the screen. showRunnable
 * takes messages from the head of TipsManager's shared list and renders each by type. It then
 * reposts itself after displayDuration to hide the tip, and hiding reposts it 800 ms later to try
 * the next one. Tapping a tip passes its URL to the ViewHandler and hides it. The window is added
 * once, in the constructor, and is removed by release or destroyView.
 */
package com.tencent.component.base.Tips;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.protocol.cf.personplay.CFappBroadcastMsg;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

public class TipViewController implements View.OnClickListener, View.OnTouchListener, ViewContainer.KeyEventHandler {

    private Context context;

    /**
     * Milliseconds a rendered tip stays up before showRunnable runs again and hides it.
     */
    int displayDuration = 5000;
    /**
     * True while the container is visible; showRunnable uses it to choose between hiding and
     * showing.
     */
    private boolean showing;

    private ViewContainer container;
    private View contentView;
    private TextView contentText;
    private RoundedImageView iconView;

    private WindowManager windowManager;
    /**
     * URL of the current tip. It is reset to empty before each message, so an operation tip, which
     * never sets it, opens nothing on click.
     */
    private String clickUrl;
    private ViewHandler viewHandler;

    /**
     * Runs on the main looper and alternates between two jobs. If a tip is up, it hides it;
     * otherwise it takes the head message and renders type 0 as text, 1 as image and 2 as an
     * operation tip. A null head is neither removed nor retried, so it stops the chain.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                TLog.v("TipsManager", "mRunnable");

                if (showing) {
                    hideView();
                } else {
                    boolean isShow = false;
                    List<CFappBroadcastMsg> list = TipsManager.getInstance().getTipMessages();
                    if (list.size() > 0) {
                        TLog.v("TipsManager", "mRunnable list size:" + list.size());
                        CFappBroadcastMsg msg = list.get(0);
                        clickUrl = "";
                        if (msg != null) {
                            switch (msg.type) {
                                case 0:
                                    isShow = showTextTips(msg.content);
                                    break;
                                case 1:
                                    isShow = showImageTips(msg.content);
                                    break;
                                case 2:
                                    isShow = showOperationTips(msg.content);
                                    break;
                                default:
                                    break;
                            }
                            // The head is removed even when the type is unknown or rendering
                            // failed, so a bad message is dropped, not retried.
                            TipsManager.getInstance().getTipMessages().remove(0);
                        }
                    }

                    TLog.v("TipsManager", "mRunnable isShow:" + isShow);
                    // Only a shown tip reposts this run to hide it later. When nothing renders,
                    // the next queued tip, if any, is tried at once.
                    if (isShow) {
                        MainLooper.getInstance().postDelayed(this, displayDuration);
                    } else if (!TipsManager.getInstance().getTipMessages().isEmpty()
                            && TipsManager.getInstance().getTipMessages().get(0) != null) {
                        MainLooper.getInstance().post(this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The overlay window is added right away, hidden, so each instance must later be released.
     */
    public TipViewController(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        initView();
    }

    public void setViewHandler(ViewHandler viewHandler) {
        this.viewHandler = viewHandler;
    }

    /**
     * Removing first leaves at most one pending showRunnable, so repeated calls do not queue
     * several shows.
     */
    public void scheduleShow() {
        MainLooper.getInstance().removeCallbacks(showRunnable);
        MainLooper.getInstance().post(showRunnable);
    }

    /**
     * hideView reposts showRunnable for 800 ms later; destroyView then removes that callback, so
     * nothing runs after release.
     */
    public void release() {
        hideView();
        destroyView();
    }

    private void initView() {
        container = (ViewContainer) View.inflate(context, R.layout.tips_view, null);
        contentText = (TextView) container.findViewById(R.id.tv_content);
        iconView = (RoundedImageView) container.findViewById(R.id.tips_icon);
        contentView = container.findViewById(R.id.tips_content_view);
        contentView.setOnClickListener(this);
        container.setOnTouchListener(this);
        container.setKeyEventHandler(this);

        container.setVisibility(View.GONE);

        // TYPE_TOAST on KitKat and later, TYPE_PHONE before that.
        int windowType = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            windowType = WindowManager.LayoutParams.TYPE_TOAST;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;//消息不截断
        params.type = windowType;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Full width and wrapped height, anchored top-left and pushed 45 dp down from the top.
        params.y = DeviceManager.dpToPx(context, 45);
        params.windowAnimations = R.style.AnimTop;

        windowManager.addView(container, params);
    }

    public boolean isShowing() {
        return showing;
    }

    private void showView() {
        if (!showing) {
            container.setVisibility(View.VISIBLE);
            showing = true;
        }
    }

    private void hideView() {
        // Cancelling first drops a pending timed hide. Example: a tip shown at t is hidden at
        // t+5000, and the next one is tried at t+5800.
        MainLooper.getInstance().removeCallbacks(showRunnable);
        if (showing) {
            showing = false;
            container.setVisibility(View.GONE);
            MainLooper.getInstance().postDelayed(showRunnable, 800);
        }
    }

    /**
     * The payload is JSON with name, item_name and an optional uuid. The tip shows only when name,
     * item and uuid are non-empty and a session id exists that differs from uuid. A missing name
     * or item_name throws inside the try, and the method returns false.
     */
    private boolean showOperationTips(String msg) {
        boolean isShow = false;
        try {
            JSONObject object = new JSONObject(msg);
            if (object != null) {
                String name = object.getString("name");
                String item = object.getString("item_name");
                String uuid = "";
                if (!object.isNull("uuid"))
                    uuid = object.getString("uuid");

                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(item)
                        && !TextUtils.isEmpty(uuid)
                        && !TextUtils.isEmpty(AuthorizeSession.getInstance().getSessionId())
                        && (TextUtils.isEmpty(uuid) || !AuthorizeSession.getInstance().getSessionId().equals(uuid))) {

                    contentText.setText(Html.fromHtml(name + ":手气不错抽到了<font color=\"#ea5d31\">" + item + "</font>"));
                    // This type has no icon, and clickUrl stays empty as set by showRunnable.
                    iconView.setVisibility(View.GONE);

                    showView();
                    isShow = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isShow;
    }

    /**
     * The text, url and image keys must all be present, or getString throws and false is returned.
     * An empty url is allowed, and then a tap only hides the tip.
     */
    private boolean showImageTips(String msg) {
        boolean isShow = false;
        try {
            JSONObject object = new JSONObject(msg);
            if (object != null) {
                String text = object.getString("text");
                String url = object.getString("url");
                String image = object.getString("image");

                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(image)) {
                    clickUrl = url;
                    contentText.setText(text);
                    iconView.setVisibility(View.VISIBLE);
                    int size = DeviceManager.dpToPx(context, 20);
                    // Layout params are rebuilt on every show because text tips reuse this view at
                    // 15 dp with square corners.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.leftMargin = DeviceManager.dpToPx(context, 5);
                    iconView.setLayoutParams(params);
                    iconView.setCornerRadius(DeviceManager.dpToPx(context, 20) * 1.0f);
                    TGPImageLoader.displayImage(image, iconView);
                    showView();
                    isShow = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isShow;
    }

    /**
     * Requires the text and url keys; it shows the built-in notice icon at 15 dp with square
     * corners.
     */
    private boolean showTextTips(String msg) {
        boolean isShow = false;
        try {
            JSONObject object = new JSONObject(msg);
            if (object != null) {
                String text = object.getString("text");
                String url = object.getString("url");

                if (!TextUtils.isEmpty(text)) {
                    contentText.setText(text);
                    clickUrl = url;
                    iconView.setVisibility(View.VISIBLE);
                    int size = DeviceManager.dpToPx(context, 15);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.leftMargin = DeviceManager.dpToPx(context, 5);
                    iconView.setLayoutParams(params);
                    iconView.setCornerRadius(0);
                    iconView.setImageResource(R.drawable.tips_icon_notice);
                    showView();
                    isShow = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isShow;
    }


    @Override
    public void onClick(View v) {
        // Every tap hides the tip; the handler sees the URL only when one was set.
        if (!TextUtils.isEmpty(clickUrl) && viewHandler != null) {
            viewHandler.onTipClick(clickUrl);
        }
        hideView();
    }

    /**
     * Removes the window and fires onTipDismiss. Nothing here adds the window back, so showing
     * tips again needs a new controller.
     */
    public void destroyView() {
        if (windowManager != null && container != null)
            windowManager.removeView(container);

        if (viewHandler != null)
            viewHandler.onTipDismiss();
        contentView.setOnClickListener(null);

        if (container != null) {
            container.setOnTouchListener(null);
            container.setKeyEventHandler(null);
        }
        MainLooper.getInstance().removeCallbacks(showRunnable);
    }


    /**
     * Touches that contentView does not take reach the container here and are consumed by
     * returning true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Rect rect = new Rect();
        contentView.getGlobalVisibleRect(rect);
        return true;
    }

    /**
     * Key events arrive from ViewContainer and are ignored.
     */
    @Override
    public void onKeyEvent(KeyEvent event) {
    }

    /**
     * Owner callbacks: onTipClick gets a tip's non-empty URL, and onTipDismiss is called from
     * destroyView.
     */
    public interface ViewHandler {
        void onTipDismiss();

        void onTipClick(String url);
    }
}
