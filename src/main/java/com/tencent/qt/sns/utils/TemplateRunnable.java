/*
 * Captures one value at construction and passes it to the subclass's process method when run, so a
 * runnable carries its own argument.
 */
package com.tencent.qt.sns.utils;

/**
 * Description: 模版Runnable
 */
public abstract class TemplateRunnable<E> implements Runnable {
    E data;

    public TemplateRunnable(E data) {
        this.data = data;
    }

    @Override
    public void run() {
        process(data);
    }

    protected abstract void process(E data);

}
