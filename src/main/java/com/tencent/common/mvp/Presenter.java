package com.tencent.common.mvp;

/**
 * Joins a {@link Model} to a {@link Browser}: it shows the model's data in the browser and turns
 * the browser's actions into model work.
 */
public interface Presenter<M extends Model, B extends Browser> extends Releaseable {

    M getModel();

    void setModel(M model);

    B getBrowser();

    void setBrowser(B browser);
}
