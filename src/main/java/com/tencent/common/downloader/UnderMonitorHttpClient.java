/*
 * Wraps the Apache DefaultHttpClient so that every request sent through its request executor is
 * reported to one static HttpMonitor when it starts, ends or fails. When a monitor is set, a
 * request's start gives it a tag such as "Http#7" from a counter shared by all instances and
 * stores that tag per request. The end or error path then removes the tag and passes it to the
 * monitor. The monitor is shared by all clients, while each client keeps its own tag map.
 */
package com.tencent.common.downloader;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpClientConnection;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;

/**
 * 被监控的HttpClient，请求开始、结束和出错时通知 {@link HttpMonitor}
 */
public class UnderMonitorHttpClient extends DefaultHttpClient
{
    /**
     * Shared by every client instance; while null, no tags are created and no callbacks fire.
     */
    private static HttpMonitor monitor;

    public static void setMonitor(HttpMonitor httpMonitor)
    {
        monitor = httpMonitor;
    }
    /**
     * Holds the tag of each request in flight; an entry is added at start and removed at end or
     * error.
     */
    private Map<HttpRequest, String> requestTags = new ConcurrentHashMap<HttpRequest, String>();
    private static final AtomicInteger requestCounter = new AtomicInteger(1);

    /**
     * Returns the current counter value and advances it with a compare-and-set loop, retrying if
     * another thread moved it first. Ids stay in the range 1 to 0x00ffffff: when the current value
     * is 16777215 it is returned and the counter wraps to 1.
     */
    private static int nextRequestId()
    {
        int current, next;
        do
        {
            current = requestCounter.get();
            next = current + 1;
            if (next > 0x00ffffff)
            {
                next = 1;
            }
        } while (!requestCounter.compareAndSet(current, next));
        return current;
    }

    public UnderMonitorHttpClient(ClientConnectionManager conman, HttpParams params)
    {
        super(conman, params);
    }

    public UnderMonitorHttpClient(HttpParams params)
    {
        super(params);
    }

    public UnderMonitorHttpClient()
    {
        super();
    }

    @Override
    protected HttpRequestExecutor createRequestExecutor()
    {
        return new HttpRequestExecutor()
        {
            @Override
            public HttpResponse execute(HttpRequest request, HttpClientConnection conn, HttpContext context) throws IOException, HttpException
            {
                // Start is reported before sending and end only after a response; any failure is
                // reported as an error and then rethrown unchanged to the caller.
                try
                {
                    notifyRequestStart(request);
                    HttpResponse response = super.execute(request, conn, context);
                    notifyRequestEnd(request);
                    return response;
                } catch (Exception exception)
                {
                    notifyRequestError(request, exception.getMessage());
                    throw exception;
                }
            }
        };
    }

    private void notifyRequestStart(HttpRequest request)
    {
        if (monitor != null)
        {
            String tag = "Http#" + nextRequestId();
            requestTags.put(request, tag);
            monitor.onRequestStart(tag, request);
        }
    }

    private void notifyRequestEnd(HttpRequest request)
    {
        if (monitor != null)
        {
            String tag = requestTags.remove(request);
            monitor.onRequestEnd(tag, request);
        }
    }

    private void notifyRequestError(HttpRequest request, String errorMessage)
    {
        if (monitor != null)
        {
            String tag = requestTags.remove(request);
            monitor.onRequestError(tag, request, errorMessage);
        }
    }

    public interface HttpMonitor
    {
        void onRequestStart(String traceTag, HttpRequest request);

        void onRequestError(String traceTag, HttpRequest request, String errorMessage);

        void onRequestEnd(String traceTag, HttpRequest request);
    }

}
