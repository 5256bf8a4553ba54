package com.tencent.qtcf.protomessager;

/**
 * Receives the outcome of one ProtoMessager request; onResult may carry a null result.
 */
public interface OnProtoMessagerListener<RESULT, STATUS> {

    /**
     * 请求成功的回调
     *
     * @param status 结果状态
     * @param result 结果数据
     */
    void onResult(STATUS status, RESULT result);

    /**
     * 请求失败的回调
     *
     * @param error 错误类型和异常信息
     */
    void onError(ProtoError error);
}
