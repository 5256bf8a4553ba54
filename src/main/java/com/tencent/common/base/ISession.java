/*
 * Contract for the session object that BaseApp stores; it supplies a user id string.
 */
package com.tencent.common.base;

public interface ISession {
    public String getUserId();
}
