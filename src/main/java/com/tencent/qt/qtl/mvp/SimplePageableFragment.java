package com.tencent.qt.qtl.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tencent.common.base.FragmentEx;
import com.tencent.common.log.TLog;
import com.tencent.common.model.provider.base.HttpReq;
import com.tencent.common.mvp.MVPFragment;
import com.tencent.common.mvp.Model;
import com.tencent.common.mvp.base.BasePresenter;
import com.tencent.common.mvp.base.PageableProviderModel;

import java.util.List;

/**
 * List fragment whose model is a pageable provider exposing view data through getViewDataList.
 */
public abstract class SimplePageableFragment<VIEW_DATA_BEAN, PAGEABLE_MODEL extends SimplePageableFragment.SimplePageableList> extends MVPFragment<PAGEABLE_MODEL, ListBrowser<List<VIEW_DATA_BEAN>>> {
    /**
     * Builds the fragment by class name through Fragment.instantiate with the extras as arguments;
     * a null class throws when getName is called.
     */
    @NonNull
    public static Fragment createFragment(Context mContext, Class clazz, Bundle extra) {
        TLog.e(SimplePageableFragment.class.getSimpleName(), "Create news fragment clazz=" + clazz);
        return instantiate(mContext, clazz.getName(), extra);
    }

    /**
     * The model base: a pageable HTTP provider that must also expose its loaded data as a list of
     * view beans.
     */
    public static abstract class SimplePageableList<DATA_BEAN, VIEW_DATA_BEAN> extends PageableProviderModel<HttpReq, DATA_BEAN> {

        public SimplePageableList(String tag) {
            super(tag);
        }

        public abstract List<VIEW_DATA_BEAN> getViewDataList();
    }

    protected static class SimplePageablePresenter<VIEW_DATA_BEAN, PAGEABLE_MODEL extends SimplePageableList> extends BasePresenter {

        public SimplePageablePresenter(Context mContext) {
            super(mContext);
        }

        /**
         * Unchecked cast: the element type is not checked at runtime.
         */
        protected List<VIEW_DATA_BEAN> toViewDataList(PAGEABLE_MODEL model) {
                return (List<VIEW_DATA_BEAN>) model.getViewDataList();
        }

        @Override
        protected Object transformModel(Model model) {
            // Each model update reaches the browser as the model's current view-data list.
            return toViewDataList((PAGEABLE_MODEL) model);
        }

        @Override
        protected boolean handleAction(int action, View actionView, Object actionArgs) {
            super.handleAction(action, actionView, actionArgs);
            // Every action is reported as handled, whatever the superclass returned.
            return true;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics for this fragment are recorded with duration.
        setMtaMode(FragmentEx.MtaMode.EI_WITH_DURATION);
    }
}
