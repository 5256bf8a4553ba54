/*
 * Callback interface that delivers a single result, of a type the caller chooses, through
 * onResult.
 */
package com.tencent.qtcf.common2;

public interface GeneralListener<RESULT> {

    public void onResult(RESULT result);

}
