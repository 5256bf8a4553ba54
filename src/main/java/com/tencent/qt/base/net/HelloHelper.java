/*
 * Supplies a hello request, its interval, a reply check and a connection type.
 */
package com.tencent.qt.base.net;

public interface HelloHelper {
    Request getHello();

    int getHelloInterval();

    boolean isHelloOK(Message message);


    int getConnectType();
}
