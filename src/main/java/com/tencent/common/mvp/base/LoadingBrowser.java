/*
 * Optional browser side for loading and error display, driven by BasePresenter on visibility
 * changes and load results.
 */
package com.tencent.common.mvp.base;

public interface LoadingBrowser {
    void hideLoading();

    void showError(String message);

    void setLoadingVisible(boolean loading);
}
