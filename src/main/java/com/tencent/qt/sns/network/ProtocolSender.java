package com.tencent.qt.sns.network;

import android.text.TextUtils;

import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.login.loginservice.NetworkAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The sender that CFApplication installs into ProtocolSenderManager: every protocol packet goes
 * out through the shared NetworkEngine. It also holds the fixed key of the unauthenticated
 * channels 2 and 3 and the proxy addresses they connect to.
 */
public class ProtocolSender implements com.tencent.tgp.network.ProtocolSender {

    /**
     * Key of channels 2 and 3 before a session key is known.
     */
    public static final byte[] keyBytes = "cf_proxy_chn_key".getBytes();

    public static final byte[] encryptKey = keyBytes;

    private static final String DEFAULT_PROXY_HOST = "127.0.0.1";
    private static final int DEFAULT_PROXY_PORT = 8000;

    private static ProtocolSender instance;

    public static synchronized ProtocolSender getInstance() {
        if (instance == null) {
            instance = new ProtocolSender();
        }
        return instance;
    }

    private ProtocolSender() {
    }

    /**
     * Proxy addresses come from the "proxy_host" and "proxy_port" settings of AppConfig; several
     * hosts may be given separated by commas. Without a setting this machine is used.
     */
    public static List<NetworkAddress> getProxyAddresses() {
        List<NetworkAddress> addresses = new ArrayList<NetworkAddress>();
        String hosts = AppConfig.getProperties().getProperty("proxy_host");
        String portText = AppConfig.getProperties().getProperty("proxy_port");
        int port = DEFAULT_PROXY_PORT;
        if (!TextUtils.isEmpty(portText)) {
            try {
                port = Integer.parseInt(portText.trim());
            } catch (NumberFormatException e) {
                port = DEFAULT_PROXY_PORT;
            }
        }
        if (TextUtils.isEmpty(hosts)) {
            hosts = DEFAULT_PROXY_HOST;
        }
        for (String host : hosts.split(",")) {
            if (!TextUtils.isEmpty(host.trim())) {
                addresses.add(new NetworkAddress(host.trim(), port));
            }
        }
        return addresses;
    }

    @Override
    public boolean send(int itemType, int serviceCmd, byte[] packet, MessageHandler handler) {
        return NetworkEngine.shareEngine().sendRequest(itemType, serviceCmd, packet, handler) >= 0;
    }
}
