/*
 * Adds a Boolean publish subject for refresh events to BaseUseCase. RefreshParams, the bound for
 * parameter types, carries a refreshing flag.
 */
package com.tencent.common.domain.interactor;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public abstract class RefreshUseCase<Params extends RefreshUseCase.RefreshParams, R> extends BaseUseCase<Params, R> {
    private final Subject<Boolean> refreshSubject;

    public RefreshUseCase() {
        // Uses the base constructor without a scheduler, so the scheduler stays null.
        super();
        refreshSubject = PublishSubject.create();
    }

    public static class RefreshParams {
        private boolean refreshing;

        public RefreshParams(boolean refreshing) {
            this.refreshing = refreshing;
        }
    }
}
