package com.tencent.qtcf.protomessager;

/**
 * Why a ProtoMessager request failed. The values are shared, so the exception set on one stays
 * until the next failure of that kind replaces it.
 */
public enum ProtoError {
    /**
     * A request of this messager is still waiting for its answer.
     */
    BUSY("请求正在进行中，请稍候"),
    /**
     * The packet could not be handed to the network.
     */
    SEND_ERROR("网络请求发送失败"),
    /**
     * No answer came in time.
     */
    TIMEOUT("网络请求超时，请稍后重试"),
    /**
     * The answer could not be read.
     */
    IO_ERROR("数据读取失败"),
    /**
     * The answer was not in the expected format.
     */
    FORMAT_ERROR("数据格式错误");

    private final String readableText;
    private Exception exception;

    ProtoError(String readableText) {
        this.readableText = readableText;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * A message that can be shown to the user.
     */
    public String toHumanEasyReadText() {
        return readableText;
    }
}
