/*
 * Hosts the player overlays in one FrameLayout and switches between them: the media controller
 * from ControllerViewFactoryCreate, a loading view, and the open, error and complete screens. Each
 * show method clears all children before adding its screen, so only one screen is present at a
 * time. Each hide method removes only its own view. Most paths are gated by
 * UIconfig.config.uiEnabled, and the constructor builds the controller only for the COMMON_STYLE
 * scheme. The show methods first ask the controller to refresh its definition.
 */
package com.tencent.video.player.uicontroller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.video.player.uicontroller.config.UIconfig;
import com.tencent.video.player.uicontroller.playerController.PlayControllerViewListener;
import com.tencent.video.player.uicontroller.playerController.api.ControllerViewFactoryCreate;
import com.tencent.video.player.uicontroller.playerController.api.ILoading;
import com.tencent.video.player.uicontroller.playerController.api.IMediaControllerView;

/**
 * UI管理器
 */
public class UIManager extends FrameLayout {

    protected IMediaControllerView controllerView;
    private Context context;
    private Context activityContext;
    private UIconfig.SCHEME scheme;
    private UIControllerListener listener;
    private ILoading loadingView;
    private OpenPlayerView openView;
    private VideoCompleteView completeView;
    private Playerror errorView;
    /**
     * The last error passed to showErrorView is stored here and handed to each new Playerror.
     */
    private Object errorData;
    private String errorMessage;
    private int errorExtra;
    private int errorSubCode;
    private int errorCode;

    /**
     * Checked by showLoading and hideLoading, which both skip their work while it is true.
     */
    private Boolean loadingDisabled = false;

    public UIManager(Context context,
            UIControllerListener listener) {
        super(context);
        this.context = context;
        // The scheme is read from UIconfig once, so later changes to UIconfig.scheme do not affect
        // this manager.
        scheme = UIconfig.scheme;
        this.listener = listener;
        initControllerView(listener);
    }

    public void setPlayControllerViewListener(
            PlayControllerViewListener listener) {
        // controllerView is null when the UI was disabled or the scheme was not COMMON_STYLE at
        // construction, so a controller must exist before this is called.
        controllerView.setPlayControllerViewListener(listener);
    }

    /**
     * The controller is built and attached only when the UI is enabled and the scheme is
     * COMMON_STYLE. Otherwise controllerView stays null until updateController creates it.
     */
    private void initControllerView(UIControllerListener listener) {
        if(UIconfig.config.uiEnabled){
            if (scheme == UIconfig.SCHEME.COMMON_STYLE) {
                // 通用风格
                controllerView = createControllerView(context, listener, true);
                if (controllerView != null) {
                    controllerView.attachTo(this);
                }
            }
        }
    }

    public void resetController() {
        if (scheme == UIconfig.SCHEME.COMMON_STYLE) {
            // Removes every child, including any open, error, complete or loading view, before the
            // controller is attached again.
            this.removeAllViews();
            if (controllerView != null && UIconfig.config.uiEnabled) {
                controllerView.attachTo(this);
                // A null listener or null video info counts as "not play index 1", so progress
                // updates stop in those cases too.
                if (listener == null
                        || listener.getVideoInfo() == null
                        || listener.getVideoInfo()
                                .getPlayIndex() != 1) {
                    controllerView.stopProgressUpdates();
                }
                // Uses the context from setmActivityContext, which must be called first; otherwise
                // init receives null.
                controllerView.init(activityContext);

            }
        }
    }

    public void pauseController() {
        if (controllerView != null) {
            controllerView.startProgressUpdates();
        }
    }

    public void resumeController() {
        if (controllerView != null) {
            controllerView.resetState();
        }
    }

    /**
     * Both branches refresh the definition under the same play-index rule. The non-playing branch
     * also requires the COMMON_STYLE scheme.
     */
    public void onPlaybackChanged(boolean playing) {
        if (playing) {
            if (controllerView != null && UIconfig.config.uiEnabled) {
                // 刷新视频清晰度
                if (listener == null
                        || listener.getVideoInfo() == null
                        || listener.getVideoInfo()
                                .getPlayIndex() != 1) {
                    if (controllerView != null) {
                        controllerView.refreshDefinition();
                    }
                }

            }
        } else {
            if (scheme == UIconfig.SCHEME.COMMON_STYLE) {
                if (controllerView != null
                        && UIconfig.config.uiEnabled) {
                    if (listener == null
                            || listener.getVideoInfo() == null
                            || listener.getVideoInfo()
                                    .getPlayIndex() != 1) {
                        if (controllerView != null) {
                            controllerView.refreshDefinition();
                        }
                    }
                }
            }
        }
    }

    public void showErrorView(int errorCode, int errorSubCode, int errorExtra,
            String errorMessage, Object errorData) {
        // The error details are stored before the UI check, so they update even when the UI is
        // off.
        this.errorCode = errorCode;
        this.errorSubCode = errorSubCode;
        this.errorExtra = errorExtra;
        this.errorMessage = errorMessage;
        this.errorData = errorData;
        if (UIconfig.config.uiEnabled) {
            // 显示错误信息
            if (controllerView != null) {
                // 刷新视频清晰度
                controllerView.refreshDefinition();
            }
            // Clears the controller and every other child, so the new error screen stands alone.
            removeAllViews();
            errorView = new Playerror(context, this.errorCode,
                    this.errorSubCode, this.errorExtra, this.errorMessage,
                    this.errorData, listener);
            this.addView(errorView);
        }
    }

    public void showCompleteView() {
        if (UIconfig.config.uiEnabled) {
            if (controllerView != null) {
                // 刷新视频清晰度
                controllerView.refreshDefinition();
            }
            removeAllViews();
            completeView = new VideoCompleteView(context,  listener);
            this.addView(completeView);
        }
    }

    public void showOpenView(String coverUrl) {

        if (UIconfig.config.uiEnabled) {
            if (controllerView != null) {
                // 刷新视频清晰度
                controllerView.refreshDefinition();
            }
            removeAllViews();
            openView = new OpenPlayerView(context, listener, coverUrl);
            this.addView(openView);
        }
    }

    public void hideOpenView() {
        // The field is not cleared, so it still refers to the last open view after removal.
        if (openView != null) {
            this.removeView(openView);
        }
    }

    public void hideErrorView() {

        if (errorView != null) {
            this.removeView(errorView);
        }
    }

    public void hideCompleteView() {
        if (completeView != null) {
            this.removeView(completeView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Refreshes the definition unless the play index is 1. It then removes every child view,
     * including whatever the controller attached, until resetController attaches it again.
     */
    public void hideController() {
        // 隐藏manager
        if (controllerView != null && UIconfig.config.uiEnabled) {
            // 刷新视频清晰度
            if (listener == null
                    || listener.getVideoInfo() == null
                    || listener.getVideoInfo().getPlayIndex() != 1) {
                if (controllerView != null) {
                    controllerView.refreshDefinition();
                }
            }
            // 隐藏controller
            removeAllViews();
        }
    }

    public void showLoading() {
        if (UIconfig.config.uiEnabled) {
            if (!loadingDisabled) {
                // Created lazily on the first show and reused afterwards. Each show detaches and
                // reattaches it before making it visible.
                if (loadingView == null) {
                    loadingView = (ILoading) ControllerViewFactoryCreate
                            .createLoadingView(context);
                }
                if (loadingView != null) {
                    loadingView.detachFrom(this);
                    loadingView.attachTo(this);
                    loadingView.setViewVisibility(View.VISIBLE);
                    loadingView.show();
                }
            }
        }
    }

    public void hideLoading() {
        if (UIconfig.config.uiEnabled) {
            if (!loadingDisabled && loadingView != null) {
                loadingView.setViewVisibility(View.GONE);
                loadingView.hide();
                loadingView.detachFrom(this);
            }
        }
    }

    public void startController() {
        if (UIconfig.config.uiEnabled) {
            if (controllerView != null) {
                controllerView.hide();
            }
        }
    }

    /**
     * With no controller, one is created and attached, but setControlsVisible and show are not
     * called. An existing controller gets the visibility flag and is shown. Unlike
     * initControllerView, this path does not check the scheme.
     */
    public void updateController(boolean VisiableWhenShow) {
        if (UIconfig.config.uiEnabled) {
            if (controllerView == null) {
                controllerView = createControllerView(context, listener, true);
                if (controllerView != null) {
                    controllerView.attachTo(this);
                }
            } else {
                controllerView.setControlsVisible(VisiableWhenShow);
                controllerView.show();
            }
        }
    }

    /**
     * Protected, so a subclass can override it to supply another controller. The cast requires the
     * factory to return an IMediaControllerView.
     */
    protected IMediaControllerView createControllerView(Context context,
            UIControllerListener listener, boolean libSoLoadSuccess) {
        return (IMediaControllerView) ControllerViewFactoryCreate
                .createMediaControllerView(context, listener, libSoLoadSuccess);
    }

    public void setListener(UIControllerListener listener) {
        this.listener = listener;
        // controllerView must be non-null here, since this line calls it without a check.
        controllerView.setListener(listener);
    }

    public void setmActivityContext(Context activityContext) {
        this.activityContext = activityContext;
    }

    /**
     * 销毁UIManager时触发
     */
    public void destroy() {
        // Releases only the controller. The child views and the loading view are left in place.
        if (controllerView != null)
            controllerView.release();

    }

}
