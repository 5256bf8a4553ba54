package com.tencent.latte.im;

/**
 * <b>LatteIm</b>值的结果回调函数
 * @param <T> 需要定义的对象
 */
public interface LMResultCallBack<T> {
    /**
     * onResult回调方法
     * @param resultValue 返回的对象
     */
    abstract public void onResult(T resultValue,boolean isNew);

    /**
     * 错误回调
     */
    abstract public void onError(int errKey,String errMsg);
}
