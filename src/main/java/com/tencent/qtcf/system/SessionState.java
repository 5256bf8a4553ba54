package com.tencent.qtcf.system;

/**
 * Session状态
 * 
 */
public interface SessionState {
}
