/*
 * Pairs a numeric error code with a message and sorts codes into recoverable or not; the defaults
 * are code 0 and an empty message.
 */
package com.tencent.ads.view;

/**
 * 错误码
 */
public class ErrorCode {
    
    private int code = 0;
    private String message = "";

    public ErrorCode() {
    }

    public ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 获取错误码
     * 
     * @return 错误码
     */
    public int getCode() {
        return code;
    }

    /**
     * 获取错误信息
     * 
     * @return 错误信息
     */
    public String getMessage() {
        return message;
    }

    /**
     * 错误是否为可恢复错误
     * 
     * @return 是否为可恢复错误
     */
    public boolean isRecoverable() {
        boolean b = false;
        // The fifteen listed codes are not recoverable; every other code, including the default 0,
        // counts as recoverable.
        switch (getCode()) {
            case 113:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 220:
            case 221:
            case 300:
            case 401:
            case 402:
            case 403:
            case 502:
            case 504:
            case 505:
                b = false;
                break;
            default:
                b = true;
                break;
        }
        return b;
    }

    @Override
    public String toString() {
        // Formats as code and message joined by a dash, e.g. ErrorCode(201, "x") gives "201-x".
        StringBuilder sb = new StringBuilder();
        sb.append(code);
        sb.append("-");
        sb.append(message);
        return sb.toString();
    }
}
