/*
 * Base for use cases: it holds an optional scheduler, a map of named boolean flags, and a response
 * subject made by the overridable createSubject. ResponseValue carries a success flag, a value and
 * a loaded flag.
 */
package com.tencent.common.domain.interactor;

import android.support.annotation.NonNull;

import com.tencent.common.mvp.Releaseable;

import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseUseCase<Params, R> implements IUseCase<Params, R>, Releaseable {
    private final Scheduler scheduler;
    private final Map<String, Boolean> enabledFlags;
    private final Subject<R> responseSubject;

    public BaseUseCase() {
        // The no-argument form leaves the scheduler null.
        this(null);
    }

    public BaseUseCase(Scheduler scheduler) {
        this.scheduler = scheduler;
        this.enabledFlags = new HashMap<>();
        // Called from the constructor, so an override runs before subclass fields are initialized.
        this.responseSubject = createSubject();
    }

    @NonNull
    protected Subject<R> createSubject() {
        return PublishSubject.create();
    }

    public static class ResponseValue<T> {
        private boolean success;
        private T value;
        private boolean loaded;

        public ResponseValue() {
            // The default is a failed result with a null value. It is still marked loaded, since
            // every constructor path sets loaded true.
            this(false, null);
        }

        public ResponseValue(boolean success, T value) {
            this.success = success;
            this.value = value;
            this.loaded = true;
        }
    }

}
