/*
 * Runs request and reply traffic over one TCP socket per channel type. send numbers and records
 * each request and arms its timeout; the channel's single thread connects and writes the frame;
 * and a reader thread per socket decodes packets, routing replies by sequence number and
 * broadcasting everything else. Whichever of reply and timeout removes the request from the
 * pending map first calls its handler, on the main thread. Socket state changes only on the
 * channel's thread, and the reader hands closing back to that thread. A hello helper adds a
 * periodic request whose failure closes its channel, and a verifier adds an ST request after
 * channel 0 connects.
 */
package com.tencent.qt.base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qt.alg.network.NetworkFlowController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The protocol engine. It keeps one TCP connection for each channel type (0 to 4; the app uses
 * 2 for the host list, 3 for ticket exchange and 4 for the service proxy), writes each request's
 * packet ({@link PacketCodec}) to the channel's host, matches replies to their
 * {@link MessageHandler} by sequence number, hands every other packet to the broadcast handlers
 * whose match accepts it, and times requests out. Handlers are called on the main thread.
 * <p>
 * A channel connects on its first request, on {@link #connectChannel} or {@link #connect}, trying
 * its hosts in order. Connects, losses and failures reach the broadcast handlers as
 * {@link ChannelBroadcast} and the {@link onChannelConnectedListener}.
 * <p>
 * Setting: when the system property {@value #HOST_PROPERTY} is set, every channel connects to
 * that host instead of the hosts the app configured, on port {@value #PORT_PROPERTY} (or on the
 * configured port when that property is not set). A run points the engine at this machine with
 * {@code -Dqt.network.host=127.0.0.1 -Dqt.network.port=PORT}.
 * <p>
 * Encryption keys given to {@link #setEncryptKey} are kept per channel; packets carry their
 * bodies as given (see {@link PacketCodec}).
 */
public class NetworkEngine {

    /**
     * HOST_PROPERTY is read on every send and every connect attempt, but PORT_PROPERTY only on
     * connect, so a change takes effect at the next connection without a new engine.
     */
    public static final String HOST_PROPERTY = "qt.network.host";
    public static final String PORT_PROPERTY = "qt.network.port";

    /** Timeout of a request, in milliseconds, when the caller gives none. */
    public static final int DEFAULT_TIMEOUT = 20 * 1000;

    /** Channel of the sendRequest forms that name none: the service proxy. */
    public static final int DEFAULT_CHANNEL = 4;

    /** Channel that {@link #connect} opens and that the {@link VerifyHelper} verifies. */
    public static final int VERIFY_CHANNEL = 0;

    /**
     * Limits each single socket connect; with several hosts the attempts run one after another, so
     * three unreachable hosts can hold the channel thread for about 30 seconds.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    /** Hello interval in seconds when the hello helper gives 0 or less. */
    private static final int DEFAULT_HELLO_INTERVAL = 60;

    /**
     * Called on the main thread after a channel is up (on channel 0 with a verifier, only after
     * the ST reply is accepted) and after a connected channel is closed.
     */
    public interface onChannelConnectedListener {
        void onChannelConnected(int channel);

        void onChannelDisConnected(int channel);
    }

    /**
     * clientType and clientVersion are set by init and stamped into every request and header; they
     * stay 0 if requests are sent before init.
     */
    private static NetworkEngine engine;
    private static int clientType;
    private static int clientVersion;

    /**
     * Sets the client type and version that every request carries and starts watching the
     * network.
     */
    public static synchronized void init(Context context, int type, int version) {
        clientType = type;
        clientVersion = version;
        // send checks this helper's network status before every request.
        NetworkHelper.sharedHelper().init(context);
        shareEngine();
        PLog.i("init clientType=" + type + " clientVersion=" + version);
    }

    /**
     * Lazily creates the single engine; it is synchronized on the class like init, so concurrent
     * first calls share one instance.
     */
    public static synchronized NetworkEngine shareEngine() {
        if (engine == null) {
            engine = new NetworkEngine();
        }
        return engine;
    }

    public static void enableLogging(boolean enable, int level) {
        PLog.enable(enable, level);
    }

    public static void traceLogging(PLog.TraceMode mode, PLog.StoreMode storeMode, String dir) {
        PLog.trace(mode, storeMode, dir);
    }

    /**
     * Channel objects are created on first use and never removed, and each has its own
     * single-thread executor.
     */
    private final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
    /**
     * Holds requests that have been sent but not yet answered or timed out, keyed by sequence
     * number; removing an entry is what claims the request for either the reply or the timeout.
     */
    private final Map<Integer, Request> pending = new ConcurrentHashMap<Integer, Request>();
    /**
     * The timer task of each pending request, cancelled when its reply arrives.
     */
    private final Map<Integer, ScheduledFuture<?>> timeouts = new ConcurrentHashMap<Integer, ScheduledFuture<?>>();
    /**
     * Copy-on-write, so dispatch on the main thread can iterate while handlers are added or
     * removed, even from inside onBroadcast.
     */
    private final List<BroadcastHandler> broadcastHandlers = new CopyOnWriteArrayList<BroadcastHandler>();
    private final AtomicInteger sequence = new AtomicInteger(0);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One daemon thread runs both the request timeouts and the hellos; sendHello calls into the
     * helper on this thread.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("NetworkEngine-timer"));

    private volatile HelloHelper helloHelper;
    private volatile VerifyHelper verifyHelper;
    private volatile NetworkFlowController flowController;
    private volatile onChannelConnectedListener channelConnectedListener;
    /**
     * Guarded by the engine's monitor, in startHello and stopHello.
     */
    private ScheduledFuture<?> helloTask;

    /**
     * Login and account state is read when each frame is written, so a change affects only
     * requests written afterwards.
     */
    private volatile int accountType;
    private volatile long uin;
    private volatile byte[] signature;
    private volatile byte[] signatureKey;

    private NetworkEngine() {
    }

    // ---------------------------------------------------------------- settings

    public void setHosts(int channelType, String[] hosts, int[] ports) {
        Channel channel = channel(channelType);
        synchronized (channel) {
            // Copies the arrays so later changes to the caller's arrays do not reach the channel;
            // a null list becomes empty, and send then refuses the channel unless a host override
            // is set.
            channel.hosts = hosts == null ? new String[0] : hosts.clone();
            channel.ports = ports == null ? new int[0] : ports.clone();
            // Restarts rotation at the first host; an open socket is kept until it closes.
            channel.hostIndex = 0;
        }
        PLog.i("setHosts channel=" + channelType + " count=" + channel.hosts.length);
    }

    public void setEncryptKey(int channelType, byte[] key) {
        Channel channel = channel(channelType);
        synchronized (channel) {
            channel.encryptKey = key;
        }
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setFlowController(NetworkFlowController controller) {
        this.flowController = controller;
    }

    public void setHelloHelper(HelloHelper helper) {
        this.helloHelper = helper;
    }

    public void setVerifyHelper(VerifyHelper helper) {
        this.verifyHelper = helper;
    }

    public void setOnChannelConnectedListener(onChannelConnectedListener listener) {
        this.channelConnectedListener = listener;
    }

    public void addBroadcastHandler(BroadcastHandler handler) {
        // Ignores null and handlers already registered, so one handler gets each broadcast once.
        if (handler != null && !broadcastHandlers.contains(handler)) {
            broadcastHandlers.add(handler);
        }
    }

    public void removeBroadcastHandler(BroadcastHandler handler) {
        broadcastHandlers.remove(handler);
    }

    public void onLogin(long uin) {
        // From here on, each written frame's header carries this uin, and channel 0 asks the
        // verifier for the logged-in form of its ST request (the uin is non-zero).
        this.uin = uin;
        PLog.i("onLogin uin=" + uin);
    }

    public void onLogin(long uin, byte[] signature, byte[] signatureKey) {
        this.signature = signature;
        this.signatureKey = signatureKey;
        onLogin(uin);
    }

    /**
     * Forgets the user, stops the hello and closes every channel.
     */
    public void onLogout() {
        PLog.i("onLogout uin=" + uin);
        uin = 0;
        signature = null;
        signatureKey = null;
        // Stops the hello before closing, so its timer no longer queues requests that would
        // reconnect the channels.
        stopHello();
        List<Channel> all;
        // Takes a snapshot under the map lock, then runs each close on its channel's own thread,
        // where socket state may change; pending requests are not cleared and still time out.
        synchronized (channels) {
            all = new ArrayList<Channel>(channels.values());
        }
        for (final Channel channel : all) {
            channel.executor.execute(new Runnable() {
                @Override
                public void run() {
                    close(channel, true);
                }
            });
        }
    }

    // ---------------------------------------------------------------- connecting

    public void connect() {
        // Opens channel 0, which sends the verifier's ST request after connecting and before
        // reporting connected.
        connectChannel(VERIFY_CHANNEL);
    }

    public void connectChannel(int channelType) {
        final Channel channel = channel(channelType);
        // Connecting runs on the channel thread, queued behind any writes already there; a failure
        // only broadcasts SUBCMD_CONNECT_FAILED.
        channel.executor.execute(new Runnable() {
            @Override
            public void run() {
                ensureConnected(channel);
            }
        });
    }

    /**
     * Sends the hello helper's hello now and then every hello interval on the helper's channel. A
     * hello that fails or times out closes that channel.
     */
    public void startHello() {
        final HelloHelper helper = helloHelper;
        if (helper == null) {
            PLog.w("startHello without hello helper");
            return;
        }
        // An interval of 0 or less falls back to 60 seconds; for example, a helper interval of 30
        // gives a hello at once and every 30 seconds after.
        int interval = helper.getHelloInterval() > 0 ? helper.getHelloInterval() : DEFAULT_HELLO_INTERVAL;
        synchronized (this) {
            // Cancelling the previous task first keeps a single hello schedule when startHello is
            // called again.
            if (helloTask != null) {
                helloTask.cancel(false);
            }
            // The initial delay of 0 sends the first hello from the timer thread right away.
            helloTask = timer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    sendHello(helper);
                }
            }, 0, interval, TimeUnit.SECONDS);
        }
    }

    private synchronized void stopHello() {
        if (helloTask != null) {
            helloTask.cancel(false);
            helloTask = null;
        }
    }

    private void sendHello(final HelloHelper helper) {
        Request hello = helper.getHello();
        // Skips only this round; the schedule keeps running and asks again at the next tick.
        if (hello == null) {
            return;
        }
        // Because the channel is set here, a hello to a closed channel reopens it through write's
        // ensureConnected.
        final int channelType = helper.getConnectType();
        hello.channel = channelType;
        hello.handler = new MessageHandler() {
            @Override
            public void onMessage(Request request, Message response) {
                // isHelloOK decides; a rejected reply, like no reply in time, closes the channel
                // so the next request reconnects.
                if (!helper.isHelloOK(response)) {
                    PLog.w("hello failed on channel " + channelType);
                    closeChannel(channelType);
                }
            }

            @Override
            public void onTimeout(Request request) {
                PLog.w("hello timeout on channel " + channelType);
                closeChannel(channelType);
            }

            @Override
            public boolean match(int command, int subcmd, int clientType) {
                return false;
            }
        };
        send(hello);
    }

    /**
     * Queues the close on the channel thread, so it cannot race a connect or write already running
     * there.
     */
    private void closeChannel(int channelType) {
        final Channel channel = channel(channelType);
        channel.executor.execute(new Runnable() {
            @Override
            public void run() {
                close(channel, true);
            }
        });
    }

    // ---------------------------------------------------------------- sending

    public int sendRequest(int command, int subcmd, byte[] payload, MessageHandler handler) {
        // With no channel argument, the request goes to channel 4 with the 20-second default
        // timeout.
        return sendRequest(DEFAULT_CHANNEL, command, subcmd, payload, null, null, handler, DEFAULT_TIMEOUT);
    }

    public int sendRequest(int channelType, int command, int subcmd, byte[] payload, MessageHandler handler) {
        return sendRequest(channelType, command, subcmd, payload, null, null, handler, DEFAULT_TIMEOUT);
    }

    public int sendRequest(int channelType, int command, int subcmd, byte[] payload, byte[] reserved,
                           byte[] extra, MessageHandler handler) {
        return sendRequest(channelType, command, subcmd, payload, reserved, extra, handler, DEFAULT_TIMEOUT);
    }

    /**
     * @return the request's sequence number, or -1 when it was not sent (no network, or the
     * channel has no host); then no handler call follows.
     */
    public int sendRequest(int channelType, int command, int subcmd, byte[] payload, byte[] reserved,
                           byte[] extra, MessageHandler handler, int timeout) {
        // createEncryptRequest builds the request; the engine fills in channel, handler and
        // timeout here, and send adds the sequence number and client type.
        Request request = Request.createEncryptRequest(command, subcmd, payload, reserved, extra);
        request.channel = channelType;
        request.handler = handler;
        // A zero or negative timeout means DEFAULT_TIMEOUT; for example, 0 becomes 20000 ms.
        request.timeout = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
        return send(request);
    }

    /**
     * Like {@link #sendRequest(int, int, int, byte[], byte[], byte[], MessageHandler, int)}, with
     * the signature token carried in the packet; context is handed back in
     * {@link Request#context}.
     */
    public int sendRequestWithSignature(int channelType, int command, int subcmd, byte[] payload, byte[] reserved,
                                        byte[] extra, MessageHandler handler, Object context, int timeout,
                                        byte[] signature) {
        // The signature given here travels with the request, and write hands it to
        // PacketCodec.encode.
        Request request = Request.createEncryptRequest(command, subcmd, payload, reserved, extra, signature);
        request.channel = channelType;
        request.handler = handler;
        request.context = context;
        request.timeout = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
        return send(request);
    }

    private int send(final Request request) {
        // Refused before a sequence number is taken: broadcast handlers matching command 65536,
        // subcmd 1 are told on the main thread, and the caller gets -1.
        if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable) {
            PLog.w("send refused, network not reachable: " + request);
            dispatchBroadcast(networkUnavailable());
            return -1;
        }
        final Channel channel = channel(request.channel);
        synchronized (channel) {
            // A host override set by system property lets a channel with no configured hosts still
            // send.
            if (hostOverride() == null && (channel.hosts == null || channel.hosts.length == 0)) {
                PLog.w("send refused, no host for channel " + request.channel + ": " + request);
                return -1;
            }
        }
        // Sequence 0 is never used because onPacket treats 0 as a push; on overflow, after
        // 2147483647 the increment gives -2147483648, so numbering restarts at 1.
        int seq = sequence.incrementAndGet();
        if (seq <= 0) {
            sequence.set(1);
            seq = 1;
        }
        request.sequenceNumber = seq;
        request.clientType = clientType;
        // The pending entry and the timeout are both in place before the write is queued, so the
        // timeout also covers waiting in the queue and connecting.
        pending.put(seq, request);
        final int timeoutSeq = seq;
        timeouts.put(seq, timer.schedule(new Runnable() {
            @Override
            public void run() {
                onRequestTimeout(timeoutSeq);
            }
        }, request.timeout, TimeUnit.MILLISECONDS));
        // The write is queued on the channel thread; send returns the sequence number at once
        // without waiting for the socket.
        channel.executor.execute(new Runnable() {
            @Override
            public void run() {
                write(channel, request);
            }
        });
        PLog.d("send " + request);
        return seq;
    }

    /** Runs on the channel's thread. */
    private void write(Channel channel, Request request) {
        // Its handler has already had onTimeout, so writing it would only bring an unmatched
        // reply.
        if (!pending.containsKey(request.sequenceNumber)) {
            return; // timed out while waiting
        }
        // A connect failure leaves the request in pending; the timer later removes it and calls
        // onTimeout.
        if (!ensureConnected(channel)) {
            return; // the request times out
        }
        // The header takes the current client version, account type and uin, so frames written
        // after onLogin carry the new uin.
        PacketCodec.Header header = new PacketCodec.Header();
        header.clientVersion = clientVersion;
        header.accountType = accountType;
        header.uin = uin;
        byte[] frame = PacketCodec.encode(request, header, request.signature);
        try {
            channel.out.write(frame);
            channel.out.flush();
            // Send time and frame size are kept for flow reporting; onPacket uses packetSize when
            // the reply arrives.
            request.sendTime = System.currentTimeMillis();
            request.packetSize = frame.length;
        } catch (IOException e) {
            PLog.e("write failed on channel " + channel.type, e);
            // A failed write drops the socket and notifies; the request stays pending and ends by
            // timeout, and the next write reconnects.
            close(channel, true);
        }
    }

    private void onRequestTimeout(int seq) {
        // Removes the request from both maps; a null request means the reply came first and
        // already took it.
        timeouts.remove(seq);
        final Request request = pending.remove(seq);
        if (request == null) {
            return;
        }
        PLog.w("timeout " + request);
        NetworkFlowController controller = flowController;
        if (controller != null) {
            Channel channel = channel(request.channel);
            // Reports the timeout with result -1 against the channel's last connected host and
            // port.
            controller.reportRequestDetail(request.channel, channel.connectedHost, channel.connectedPort,
                    request.command, request.subcmd, 0, -1, false);
        }
        if (request.handler != null) {
            // onTimeout runs on the main thread like replies, after the request has left the
            // pending map.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.handler.onTimeout(request);
                }
            });
        }
    }

    // ---------------------------------------------------------------- receiving

    private void onPacket(Channel channel, final Message message, int size) {
        // Sequence 0 marks a push; a non-zero sequence with no pending request, such as a reply
        // arriving after its timeout, also falls through to the broadcast handlers.
        final Request request = message.sequenceNumber != 0 ? pending.remove(message.sequenceNumber) : null;
        if (request != null) {
            // Cancelling the timer task stops the timer queue from holding answered requests until
            // they expire; onRequestTimeout would find nothing anyway.
            ScheduledFuture<?> timeout = timeouts.remove(message.sequenceNumber);
            if (timeout != null) {
                timeout.cancel(false);
            }
            PLog.d("reply seq=" + message.sequenceNumber + " result=" + message.result);
            NetworkFlowController controller = flowController;
            if (controller != null) {
                // Counts bytes both ways: the request's written frame size and the reply's size as
                // read from the stream.
                controller.reportFlowCountsExtended(channel.type, request.command, request.subcmd, 0,
                        request.packetSize, size);
                // Only non-zero results get a detail report; a result of 0 is only counted above.
                if (message.result != 0) {
                    controller.reportRequestDetail(channel.type, channel.connectedHost, channel.connectedPort,
                            request.command, request.subcmd, 0, message.result, true);
                }
            }
            if (request.handler != null) {
                // The handler gets the request back together with the reply, on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.handler.onMessage(request, message);
                    }
                });
            }
        } else {
            PLog.d("push command=0x" + Integer.toHexString(message.command) + " subcmd=0x"
                    + Integer.toHexString(message.subcmd));
            dispatchBroadcast(message);
        }
    }

    /**
     * Every handler whose match accepts the message's command, subcmd and clientType gets it, in
     * registration order; a message that no handler matches is dropped.
     */
    private void dispatchBroadcast(final Message message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastHandler handler : broadcastHandlers) {
                    if (handler.match(message.command, message.subcmd, message.clientType)) {
                        handler.onBroadcast(message);
                    }
                }
            }
        });
    }

    /**
     * Carries only command and subcmd; handlers matching command 65536 see it each time a send is
     * refused.
     */
    private static Message networkUnavailable() {
        Message message = new Message();
        message.command = ChannelBroadcast.COMMAND_NETWORK;
        message.subcmd = 1;
        return message;
    }

    // ---------------------------------------------------------------- channels

    private Channel channel(int type) {
        // Lazily creates the channel under the map lock, so concurrent callers of one type share
        // one object and one thread.
        synchronized (channels) {
            Channel channel = channels.get(type);
            if (channel == null) {
                channel = new Channel(type);
                channels.put(type, channel);
            }
            return channel;
        }
    }

    private static String hostOverride() {
        // An empty property counts as not set.
        String host = System.getProperty(HOST_PROPERTY);
        return TextUtils.isEmpty(host) ? null : host;
    }

    /** Runs on the channel's thread. */
    private boolean ensureConnected(final Channel channel) {
        // Already connected; the socket is set only here and cleared only in close, both on this
        // thread.
        if (channel.socket != null) {
            return true;
        }
        String[] hosts;
        int[] ports;
        int start;
        // Copies the host list under the lock, since setHosts may replace it from another thread
        // while the loop runs.
        synchronized (channel) {
            hosts = channel.hosts;
            ports = channel.ports;
            start = channel.hostIndex;
        }
        String overrideHost = hostOverride();
        if (overrideHost != null) {
            String portValue = System.getProperty(PORT_PROPERTY);
            // The port comes from the port property, else the first configured port, else 0; for
            // example, -Dqt.network.port=8000 with configured ports {443} connects to 8000.
            int port = !TextUtils.isEmpty(portValue) ? Integer.parseInt(portValue.trim())
                    : (ports != null && ports.length > 0 ? ports[0] : 0);
            hosts = new String[]{overrideHost};
            ports = new int[]{port};
            start = 0;
        }
        // With no hosts this returns false quietly, with no connect-failed broadcast.
        if (hosts == null || hosts.length == 0) {
            return false;
        }
        NetworkFlowController controller = flowController;
        for (int i = 0; i < hosts.length; i++) {
            // Rotation starts at the last host that worked: with three hosts and hostIndex 2, the
            // order is 2, 0, 1.
            int index = (start + i) % hosts.length;
            String host = hosts[index];
            // A missing port entry means port 0.
            int port = ports != null && index < ports.length ? ports[index] : 0;
            long begin = System.currentTimeMillis();
            InetAddress address;
            try {
                // The DNS lookup is timed separately from the connect and reported with the
                // resolved address.
                address = InetAddress.getByName(host);
                if (controller != null) {
                    controller.reportConnection(0, host, address.getHostAddress(), (int) (System.currentTimeMillis() - begin));
                }
            } catch (IOException e) {
                PLog.w("resolve failed " + host + ": " + e);
                if (controller != null) {
                    controller.reportRequest(0, host, -2);
                }
                // An unresolvable host is skipped and the next one is tried.
                continue;
            }
            Socket socket = new Socket();
            try {
                begin = System.currentTimeMillis();
                socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
                socket.setTcpNoDelay(true);
                socket.setKeepAlive(true);
                // Socket and stream are set before the reader and onConnected start, since the
                // reader compares against channel.socket and the ST write uses channel.out.
                channel.socket = socket;
                channel.out = socket.getOutputStream();
                channel.connectedHost = address.getHostAddress();
                channel.connectedPort = port;
                synchronized (channel) {
                    // Remembers the host that worked, so the next reconnect tries it first.
                    channel.hostIndex = index;
                }
                if (controller != null) {
                    controller.reportRequestResult(channel.type, channel.connectedHost, port,
                            (int) (System.currentTimeMillis() - begin), true);
                }
                PLog.i("channel " + channel.type + " connected to " + host + ":" + port);
                // The reader starts before onConnected, so the ST reply sent from there can be
                // read.
                startReader(channel, socket);
                onConnected(channel);
                return true;
            } catch (IOException e) {
                PLog.w("connect failed " + host + ":" + port + ": " + e);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                if (controller != null) {
                    // Reports each failed host with the error text; the last flag is true for
                    // every host after the first one tried.
                    controller.reportRequestWithHost(channel.type, host, port, String.valueOf(e.getMessage()), i > 0);
                }
            }
        }
        // Every host failed: broadcast handlers see SUBCMD_CONNECT_FAILED, and a write that
        // started the connect leaves its request to time out.
        dispatchBroadcast(new ChannelBroadcast(ChannelBroadcast.SUBCMD_CONNECT_FAILED, channel.type));
        return false;
    }

    /** Runs on the channel's thread, right after the socket is connected. */
    private void onConnected(final Channel channel) {
        final VerifyHelper verifier = verifyHelper;
        // Only channel 0 with a verifier waits for the ST exchange; other channels, or a null ST
        // request, report connected at once.
        if (channel.type == VERIFY_CHANNEL && verifier != null) {
            // Asks for the logged-in form when a uin is set.
            Request st = verifier.getSTRequest(uin != 0);
            if (st != null) {
                st.channel = channel.type;
                st.handler = new MessageHandler() {
                    @Override
                    public void onMessage(Request request, Message response) {
                        // A return of 0 from onSTReponse accepts; any other value, like a timeout,
                        // closes the channel, which broadcasts SUBCMD_DISCONNECTED with no
                        // connected notice before it.
                        if (verifier.onSTReponse(response) == 0) {
                            notifyConnected(channel.type);
                        } else {
                            closeChannel(channel.type);
                        }
                    }

                    @Override
                    public void onTimeout(Request request) {
                        closeChannel(channel.type);
                    }

                    @Override
                    public boolean match(int command, int subcmd, int clientType) {
                        return false;
                    }
                };
                // send queues the ST write on this same thread, so it runs after this method
                // returns, with the socket already set.
                send(st);
                return;
            }
        }
        notifyConnected(channel.type);
    }

    private void notifyConnected(final int channelType) {
        // Broadcast handlers get the connected message and then the listener is told, both on the
        // main thread, posted in that order.
        dispatchBroadcast(new ChannelBroadcast(ChannelBroadcast.SUBCMD_CONNECTED, channelType));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onChannelConnectedListener listener = channelConnectedListener;
                if (listener != null) {
                    listener.onChannelConnected(channelType);
                }
            }
        });
    }

    private void startReader(final Channel channel, final Socket socket) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = socket.getInputStream();
                    CountingInputStream counting = new CountingInputStream(in);
                    // Reads one packet per loop; the count is reset first, so the size passed to
                    // onPacket covers only that packet's bytes.
                    while (true) {
                        counting.count = 0;
                        Message message = PacketCodec.read(counting, null, null);
                        onPacket(channel, message, (int) counting.count);
                    }
                } catch (IOException e) {
                    // A mismatch means close already cleared or replaced this socket, so the read
                    // error that follows is not logged as a loss.
                    if (channel.socket == socket) {
                        PLog.w("channel " + channel.type + " lost: " + e);
                    }
                }
                // Closing goes back to the channel thread and happens only if this socket is still
                // current, so an old reader cannot close a newer connection.
                channel.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (channel.socket == socket) {
                            close(channel, true);
                        }
                    }
                });
            }
        }, "NetworkEngine-read-" + channel.type);
        // A daemon thread, so a blocked read does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Runs on the channel's thread. */
    private void close(final Channel channel, boolean notify) {
        // Returns at once if the channel is already closed, so no second notice is sent.
        Socket socket = channel.socket;
        if (socket == null) {
            return;
        }
        // Clearing the fields before closing lets the reader see that its socket is no longer
        // current when its read fails.
        channel.socket = null;
        channel.out = null;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        PLog.i("channel " + channel.type + " closed");
        if (notify) {
            // Broadcast handlers and then the listener hear of the loss, on the main thread.
            dispatchBroadcast(new ChannelBroadcast(ChannelBroadcast.SUBCMD_DISCONNECTED, channel.type));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onChannelConnectedListener listener = channelConnectedListener;
                    if (listener != null) {
                        listener.onChannelDisConnected(channel.type);
                    }
                }
            });
        }
    }

    /**
     * Gives the channel and timer threads a name and makes them daemons, so they do not keep the
     * process alive.
     */
    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * Per-type connection state: hosts, ports, hostIndex and encryptKey are guarded by the
     * channel's monitor, while socket, out and the connected address are volatile and written only
     * on the executor thread.
     */
    private static class Channel {
        final int type;
        final ExecutorService executor;
        String[] hosts = new String[0];
        int[] ports = new int[0];
        /**
         * Index of the host last connected, where the next connect attempt starts.
         */
        int hostIndex;
        byte[] encryptKey;
        volatile Socket socket;
        volatile OutputStream out;
        /**
         * The last connected host and port are kept after close, so timeout reports still name
         * them.
         */
        volatile String connectedHost;
        volatile int connectedPort;

        /**
         * Each channel gets its own single daemon thread, so connects and writes of one channel
         * run in order and channels do not block each other.
         */
        Channel(int type) {
            this.type = type;
            this.executor = Executors.newSingleThreadExecutor(daemon("NetworkEngine-channel-" + type));
        }
    }

    /**
     * Counts the bytes actually read or skipped, so onPacket can report the size of the packet
     * received.
     */
    private static class CountingInputStream extends java.io.FilterInputStream {
        long count;

        CountingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                count++;
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = super.read(buffer, offset, length);
            // End of stream (-1) or a read of zero adds nothing.
            if (n > 0) {
                count += n;
            }
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            // skip returns the number of bytes actually skipped, which may be fewer than asked.
            long skipped = super.skip(n);
            count += skipped;
            return skipped;
        }
    }
}
