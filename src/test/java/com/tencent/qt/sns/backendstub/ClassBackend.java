package com.tencent.qt.sns.backendstub;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One stand-in backend for a whole test class: the app keeps its first connections and HTTP client for the run,
 * so each test swaps the replies that the same backend serves.
 */
public final class ClassBackend {

    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private BackendStandIn backend;

    /** Serves these replies from now on (starting the backend on first use) and points the app at it. */
    public void serve(Map<String, byte[]> replies) throws IOException {
        served.clear();
        served.putAll(replies);
        if (backend == null) {
            backend = new BackendStandIn(new ReplySource() {
                @Override
                protected byte[] get(String relativePath) {
                    return served.get(relativePath);
                }
            });
            backend.start(0);
        }
        backend.pointAppHere();
    }

    /** The TCP requests that the app has sent so far. */
    public List<com.tencent.qt.base.net.Message> tcpRequests() {
        return backend.tcpRequests();
    }

    /** The bodies of the HTTP requests that the app has sent so far. */
    public List<String> httpBodies() {
        return backend.httpBodies();
    }

    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }
}
