/*
 * Lets a host say whether refreshing is allowed; BasePresenter checks this on its context before
 * doing its own refresh handling.
 */
package com.tencent.common.mvp;

public interface Refreshable {
    boolean canRefresh();

    class Helper {
    }
}
