/*
 * Ties a presenter, a model and a browser together for a host such as MVPFragment. The constructor
 * asks the Delegator for a presenter, then supplies a model and a browser only where the presenter
 * has none yet. bindView attaches the view and pushes the current visibility to the browser. It
 * then triggers a model load, at once when the block is visible or after 800 ms otherwise. release
 * hands cleanup to the presenter and sets a flag that cancels any deferred load still pending.
 */
package com.tencent.common.mvp;

import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.wegame.common.thread.MainLooper;

public class MVPBlock<M extends Model, B extends Browser>
        implements Releaseable {
    private Delegator<M, B> delegator;
    private Presenter<M, B> presenter;
    /**
     * autoLoad is set true in the constructor and is not reassigned in this class; it gates
     * loading in bindView.
     */
    private boolean autoLoad;
    private boolean userVisible;
    private boolean released;

    public MVPBlock(Delegator<M, B> delegator) {
        autoLoad = true;
        userVisible = true;

        this.delegator = delegator;
        this.presenter = createPresenter();
        // The model and browser are requested only when the presenter lacks them, so a presenter
        // that builds its own parts keeps those parts; a null presenter leaves both null.
        if (presenter != null && getModel() == null) {
            presenter.setModel(createModel());
        }
        if (presenter != null && getBrowser() == null) {
            presenter.setBrowser(createBrowser());
        }
    }

    public void bindView(View v) {
        B browser = getBrowser();
        if (browser != null) {
            browser.attachView(v);
            notifyUserVisible();
        }

        final M model = getModel();
        if (model != null && autoLoad) {
            // A hidden block posts the load to the main looper for 800 ms later. The task checks
            // released only, not visibility, so a block released in the meantime skips the load.
            if (isUserVisible()) {
                loadModel(model);
            } else {
                Runnable deferLoadTask = new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            loadModel(model);
                        }
                    }
                };

                MainLooper.getInstance().postDelayed(deferLoadTask, 800);
            }
        }
    }

    public void destroyView() {
        B browser = getBrowser();
        if (browser != null) {
            browser.onDestroyView();
        }
    }

    public void setUserVisible(boolean visible) {
        TLog.info("MVPBlock", "setUserVisibleHint " + visible);
        // Only real changes reach the browser, so repeated hints with the same value are logged
        // and then dropped.
        if (userVisible != visible) {
            userVisible = visible;
            notifyUserVisible();
        }
    }

    public M getModel() {
        return (presenter == null ? null : presenter.getModel());
    }

    public B getBrowser() {
        return (presenter == null ? null : presenter.getBrowser());
    }

    @Override
    public void release() {
        if (presenter != null) {
            presenter.release();
        }
        released = true;
    }

    private Presenter<M, B> createPresenter() {
        return delegator.getPresenter();
    }

    private M createModel() {
        return delegator.getModel();
    }

    private B createBrowser() {
        return delegator.getBrowser();
    }

    private boolean isUserVisible() {
        return userVisible;
    }

    /**
     * Invalid data makes the model report itself empty. Valid data marks the model changed and
     * notifies its observers, so observers such as the presenter can refresh the browser.
     */
    private void loadModel(M model) {
        if (!model.isDataValid()) {
            showModelEmpty();
        } else {
            model.setChanged();
            model.notifyObservers();
        }
    }

    private void showModelEmpty() {
        Model model = getModel();
        if (model != null) {
            model.reportEmpty();
        }
    }

    private void notifyUserVisible() {
        Browser browser = getBrowser();
        if (browser != null) {
            browser.setUserVisible(isUserVisible());
        }
    }

    /**
     * Supplies the parts of a block. The presenter is always requested; the model and browser are
     * requested only when that presenter returns none.
     */
    public interface Delegator<M extends Model, B extends Browser> {
        Presenter<M, B> getPresenter();
        M getModel();
        B getBrowser();
    }
}
