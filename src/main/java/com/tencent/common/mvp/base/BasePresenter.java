/*
 * Presenter that observes a model, pushes transformed model data into a browser, and handles the
 * browser's actions. setModel and setBrowser each rebind callbacks: the browser's listener routes
 * into dispatchAction, the presenter adds itself as a model observer, and an AsynLoadModel's
 * loader gets the query listener. Model notifications become browser updates, and after updates
 * and load results the empty, paging and loading states of optional browser interfaces are
 * refreshed. release cancels any pending update and releases the model and browser.
 */
package com.tencent.common.mvp.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.common.model.provider.Provider;
import com.tencent.common.model.provider.base.BaseOnQueryListener;
import com.tencent.common.mvp.Browser;
import com.tencent.common.mvp.Model;
import com.tencent.common.mvp.Pageable;
import com.tencent.common.mvp.Presenter;
import com.tencent.common.mvp.Refreshable;
import com.tencent.common.mvp.Releaseable;
import com.tencent.common.mvp.ViewActionListener;
import com.tencent.common.observer.Observable;
import com.tencent.common.observer.Observer;
import com.tencent.mvc.R;
import com.tencent.wegame.common.thread.MainLooper;

import java.util.ArrayList;
import java.util.List;

public class BasePresenter<M extends Model, B extends Browser>
        implements Presenter<M, B>, Observer {

    /**
     * Static list shared by every presenter and consulted last by handleAction; nothing in this
     * class adds to it.
     */
    private static List<ViewActionListener> globalActionListeners = new ArrayList<>();

    protected M model;
    protected B browser;
    private boolean released;
    protected Context context;
    private ViewActionListener actionListener;
    /**
     * Chooses between running an update at once and posting a debounced one; update sets it and
     * updateBrowser clears it.
     */
    private boolean pendingUpdate;

    /**
     * The tag holds the class name and the identity hash in hex, so log lines from different
     * presenter instances can be told apart.
     */
    private final String tag = "topmvc_" + getClass().getSimpleName() + "#"
            + Integer.toHexString(hashCode());

    private boolean autoRefresh = true;
    private boolean initialLoad = true;

    /**
     * hadData records that the model was ever non-empty; modelChanged is set by event -2 and
     * cleared by showEmptyState. Together they decide in updateBrowser whether the empty state is
     * refreshed.
     */
    private boolean hadData;
    private boolean emptyPending;
    private boolean modelChanged;

    public BasePresenter(Context context) {
        this.context = context;
    }

    /**
     * Resolves a VIEW intent for the string; deepCheck restricts matching to this app's own
     * package. An empty string gives false, and any exception while parsing or querying is logged
     * and also gives false.
     */
    public static boolean canHandleUri(Context context, String urlstring, boolean deepCheck) {
        boolean ret = false;
        if (!TextUtils.isEmpty(urlstring)) {
            try {
                PackageManager pm = context.getPackageManager();
                Intent it = new Intent(Intent.ACTION_VIEW);
                if (deepCheck) {
                    it.setPackage(context.getPackageName());
                }
                Uri d = Uri.parse(urlstring);
                it.setData(d);
                List<ResolveInfo> list = pm.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && !list.isEmpty()) {
                    ret = true;
                }
            } catch (Throwable e) {
                TLog.printStackTrace(e);
            }
        }
        return ret;
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void setModel(M model) {
        // Switching models detaches the presenter from the old model; bindCallbacks runs even when
        // the same model is set again.
        if (this.model != model) {
            if (this.model != null) {
                this.model.removeObserver(this);
            }
            this.model = model;
        }
        bindCallbacks();
    }

    @Override
    public B getBrowser() {
        return browser;
    }

    @Override
    public void setBrowser(B browser) {
        // Calls bindCallbacks, which touches both the browser and the model, not only the browser.
        this.browser = browser;
        bindCallbacks();
    }

    @Override
    public void release() {

        // Cancelling the posted update first keeps a debounced update from running against parts
        // that are about to be nulled; updateTask also checks released.
        MainLooper.getInstance().removeCallbacks(updateTask);

        if (model != null) {
            model.removeObserver(this);
            if (model instanceof Releaseable) {
                ((Releaseable) model).release();
            }
            model = null;
        }

        if (browser != null) {
            if (browser instanceof Releaseable) {
                ((Releaseable) browser).release();
            }
            browser = null;
        }
        context = null;
        // After this, updateTask does nothing and scheduleUpdate logs instead of updating.
        released = true;
    }

    /**
     * Each call wraps dispatchAction in a fresh listener for the browser. The query listener goes
     * to the loader only for AsynLoadModel models whose loader is non-null.
     */
    private void bindCallbacks() {
        if (browser != null) {
            browser.setActionListener(new ViewActionListener() {
                @Override
                public boolean onAction(int id, View v, Object param) {
                    return dispatchAction(id, v, param);
                }
            });
        }

        if (model != null) {
            model.addObserver(this);
        }

        if (model instanceof AsynLoadModel) {
            AsynLoadModel asynLoadModel = (AsynLoadModel) model;
            AsynLoadModel.DataLoader dataLoader = asynLoadModel.getDataLoader();
            if (dataLoader != null) {
                dataLoader.setQueryListener(queryListener);
            }
        }
    }

    /**
     * Reads the model when it runs, not when it is posted, so a debounced update sees the latest
     * state; transformModel decides what the browser receives.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (!isReleased()) {
                Object data = transformModel(getModel());
                updateBrowser(data);
            }
        }
    };

    // Default implement do transport & update
    @Override
    public void update(Observable self, int event, Object param) {
        // -2 marks a model modification, which forces the empty state to refresh on the next
        // browser update.
        if (event == -2) {
            modelChanged = true;
        }

        // Runs before the flags change. Example: from rest, notification A updates the browser
        // synchronously, but pendingUpdate ends up true. Notification B then posts the task for 50
        // ms, and C arriving within that window replaces it, so B and C produce one update. After
        // that, pendingUpdate is false and the next notification runs synchronously again.
        scheduleUpdate();

        initialLoad = false;
        pendingUpdate = true;
    }

    /**
     * A released or browserless presenter logs an IllegalStateException trace instead of updating.
     * Otherwise pendingUpdate chooses between a 50 ms post, which replaces any earlier post, and a
     * direct run.
     */
    protected final void scheduleUpdate() {
        if (isReleased()) {
            TLog.printStackTrace(new IllegalStateException("Update browser after released !" + this + "," + getModel()));
        } else if (getBrowser() == null) {
            TLog.printStackTrace(new IllegalStateException("No browser bind!" + this + "," + getModel()));
        } else {
            if (pendingUpdate) {
                MainLooper ml = MainLooper.getInstance();
                ml.removeCallbacks(updateTask);
                ml.postDelayed(updateTask, 50);
            } else {
                updateTask.run();
            }
        }
    }

    /**
     * The data goes to the browser first, then the empty state is refreshed. This happens after a
     * -2 modification, or when data was ever shown (or an empty refresh is pending) and the
     * browser's empty view is not already visible; both paths pass valid as true.
     */
    protected void updateBrowser(Object data) {
        getBrowser().setData(data);
        if (!isModelEmpty()) {
            hadData = true;
        }
        if (modelChanged) {
            TLog.info(tag, "Update empty on Model modify");
            showEmptyState(true, null);
        } else if ((hadData || emptyPending) && !isEmptyShown()) {
            TLog.info(tag, "Update empty simple");
            showEmptyState(true, null);
        }

        initialLoad = false;
        pendingUpdate = false;
    }

    /**
     * Returns true when handled, and BaseBrowser.dispatchAction passes that result back to its
     * caller.
     */
    private boolean dispatchAction(int action, View v, Object pickedData) {
        // the outer listener goes first, then the default handling
        if (actionListener != null && actionListener.onAction(action, v, pickedData)) {
            return true;
        }
        return handleAction(action, v, pickedData);
    }

    // return true if handled
    protected boolean handleAction(int action, View v, Object param) {
        // Built-in codes are handled first. Unknown codes, and codes whose case breaks out (-12,
        // and -8 without an Activity context), fall through to the global listeners.
        switch (action) {
            case -12: { // browser visibility changed
                boolean loading = false;
                // Loading is shown only when the browser becomes visible while its loader is still
                // busy; becoming hidden does nothing here.
                if (Boolean.TRUE.equals(param)) {
                    loading = isLoadingModel();
                }
                if (loading) {
                    setLoadingVisible(true);
                }
                break;
            }

            case -8: { // finish the hosting activity
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                    return true;
                }
                break;
            }

            case -5: { // open an intent or uri
                return openTarget(param);
            }

            // Both -4 and -2 load more pages; both branches return true, and a non-paging model is
            // only logged.
            case -4:
            case -2: // load more
                if (model instanceof PageableModel) {
                    ((PageableModel) model).getPageable().loadMore();
                    return true;
                } else {
                    TLog.e(tag, "Model not a 'PageableModel' !" + model);
                    return true;
                }

            case -3: // refresh the pages
                if (model instanceof PageableModel) {
                    // With an empty model, -3 behaves like a plain refresh (-1); otherwise the
                    // pageable refreshes.
                    if (isModelEmpty()) {
                        return isRefreshable() || handleRefresh();
                    } else {
                        ((PageableModel) model).getPageable().refresh();
                        return true;
                    }
                } else {
                    TLog.e(tag, "Model not a 'PageableModel' !" + model);
                    return true;
                }

            case -1: // refresh
                // A refreshable context short-circuits the check, so handleRefresh runs only when
                // the context is not Refreshable or refuses to refresh.
                return isRefreshable() || handleRefresh();

            default:
                break;
        }

        for (ViewActionListener globalActionListener : globalActionListeners) {
            if (globalActionListener.onAction(action, v, param)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A model that is not an AsynLoadModel is treated as loaded at once, with success and valid
     * data. The result is whether the model was loading before that.
     */
    private boolean handleRefresh() {
        Model model = getModel();
        boolean loading = (model != null && model.isLoading());
        if (!(model instanceof AsynLoadModel)) {
            onModelLoaded(true, true, null);
        }

        return loading;
    }

    private boolean isRefreshable() {
        return (context instanceof Refreshable) && ((Refreshable) context).canRefresh();
    }

    /**
     * A failing startActivity is logged and gives false; a param that toIntent cannot convert is
     * logged at debug level and also gives false.
     */
    protected boolean openTarget(Object param) {
        Intent intent = toIntent(param);
        if (intent != null) {
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception ex) {
                TLog.printStackTrace(ex);
            }
        } else {
            TLog.d(tag, "Unsupported intent :" + param);
        }

        return false;
    }

    /**
     * Intents pass through unchanged. Text becomes a VIEW intent only if an activity in this app's
     * package resolves it, and anything else gives null.
     */
    protected Intent toIntent(Object param) {
        if (param == null) return null;

        if (param instanceof Intent) {
            return (Intent) param;
        } else if (param instanceof CharSequence) {
            if (canHandleUri(context, param.toString(), true)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(param.toString()));
                return intent;
            }
        }

        return null;
    }

    protected boolean isReleased() {
        return released;
    }

    // result is passed to the browser on update
    protected Object transformModel(M model) {
        return model;
    }

    /**
     * Skipped when the browser is hidden or does not implement LoadingBrowser.
     */
    protected void setLoadingVisible(boolean loading) {
        if (browser != null && browser.isUserVisible()) {
            if (browser instanceof LoadingBrowser) {
                LoadingBrowser loadingBrowser = (LoadingBrowser) browser;
                loadingBrowser.setLoadingVisible(loading);
            }
        }
    }

    /**
     * Handles a load result and needs both a browser and a model. It forces inflation, refreshes
     * the empty state, and updates the paging state when both sides support paging. It then hides
     * loading on success. On failure it shows an error while the browser is visible (a default
     * string when the message is empty) and hides loading 500 ms later.
     */
    protected void onModelLoaded(boolean success, boolean valid, String message) {
        if (browser == null || model == null) {
            return;
        }

        // Makes BaseBrowser inflate and run onViewReady before any states are set, even when
        // setData was never called.
        if (browser instanceof BaseBrowser) {
            ((BaseBrowser) browser).inflateView();
        }

        if (initialLoad) {
            initialLoad = false;
        }

        TLog.info(tag, "Update empty when model load end");
        // The success flag is what the empty state receives as its valid argument.
        showEmptyState(success, message);
        // The paging state combines isModelEmpty with whether the pageable has a previous page and
        // a next page.
        if (browser instanceof PageableBrowser && model instanceof PageableModel) {
            PageableModel pageableModel = (PageableModel) model;
            boolean empty = isModelEmpty();
            Pageable pageable = pageableModel.getPageable();
            ((PageableBrowser) browser).updatePageState(empty, pageable.hasPreviousPage(), pageable.hasNextPage());
        }

        // Set loading/error state
        if (browser instanceof LoadingBrowser) {
            if (success) {
                ((LoadingBrowser) browser).hideLoading();
            } else {
                if (browser.isUserVisible()) {
                    if (TextUtils.isEmpty(message)) {
                        // Only reached with a browser present, and release nulls the browser, so
                        // context is still set here.
                        message = context.getString(R.string.data_fail);
                    }
                    ((LoadingBrowser) browser).showError(message);
                }

                // The delayed hide runs whether or not the error was shown, and it checks browser
                // again because release may have cleared it.
                MainLooper.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (browser != null) {
                            ((LoadingBrowser) browser).hideLoading();
                        }
                    }
                }, 500);
            }
        }
    }

    private boolean isEmptyShown() {
        return browser instanceof EmptyBrowser && (((EmptyBrowser) browser).isEmptyVisible());
    }

    /**
     * Empty means there is no model or its data is invalid. Only EmptyBrowser browsers are told,
     * but modelChanged is cleared whenever any browser exists.
     */
    protected void showEmptyState(boolean valid, String message) {
        if (browser != null) {
            boolean empty = isModelEmpty();

            if (browser instanceof EmptyBrowser) {
                ((EmptyBrowser) browser).updateEmptyState(empty, valid);
            }
            modelChanged = false;
        }
    }

    /**
     * A null model counts as empty.
     */
    protected boolean isModelEmpty() {
        return (model == null || !model.isDataValid());
    }

    /**
     * @return 是否正在加载数据
     */
    private boolean isLoadingModel() {
        // Only AsynLoadModel models can report loading here, through their loader's isLoading2;
        // every other model counts as not loading.
        M model = getModel();
        if (model instanceof AsynLoadModel) {
            AsynLoadModel asynLoadModel = (AsynLoadModel) model;
            AsynLoadModel.DataLoader dataLoader = asynLoadModel.getDataLoader();
            return (dataLoader != null && dataLoader.isLoading2());
        }
        return false;
    }

    /**
     * Handed to async loaders in bindCallbacks; it adds nothing to BaseOnQueryListener.
     */
    private Provider.OnQueryListener queryListener = new BaseOnQueryListener() {
    };
}
