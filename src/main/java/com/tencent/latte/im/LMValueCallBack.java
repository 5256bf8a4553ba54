package com.tencent.latte.im;

/**
 * <b>LatteIm</b>值的回掉函数
 * @param <T>
 */
public interface LMValueCallBack<T> {
    /**
     * onResult回调方法
     * @param resultValue 返回的对象
     */
    public abstract void onResult(T resultValue);

    /**
     * error 回调
     * @param errKey
     * @param errMsg
     */
    public abstract void onError(int errKey,String errMsg);

}
