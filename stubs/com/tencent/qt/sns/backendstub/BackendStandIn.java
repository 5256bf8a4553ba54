// Stand-in for the app's backend (the game's servers and the HTTP hosts that the code names), which
// is not rebuilt. Runs in-process on this machine, bound to loopback only:
//  - a TCP port speaking NetworkEngine's framing (com.tencent.qt.base.net.PacketCodec): every request
//    is answered with a frame of the same command, subcommand, sequence number and client type;
//  - an HTTP port answering every host and path (also proxy-style absolute URLs).
// It holds no answers of its own: replies come from the data the run hands it, either a folder or a
// map (see ReplySource); with none for a request, result 0 and an empty payload (HTTP: 200, empty body).
// An HTTP reply may carry response headers too (ReplySource's <name>.headers); push() sends a message
// that no request asked for, as a server pushes a notice to a connected client.
// A run starts it with new BackendStandIn((File) folderOrNull).start(0) (any free ports; start(port) uses
// port and port + 1) and then calls pointAppHere(), which sets the settings the app reads:
//  - system properties qt.network.host=127.0.0.1 and qt.network.port=<tcpPort()>, which NetworkEngine
//    uses for every channel instead of the hosts the app configured (and the login ProxyStore reads);
//  - AppConfig's proxy_host=127.0.0.1 and proxy_port=<tcpPort()> (ProtocolSender, CFContext);
//  - system properties http.proxyHost=127.0.0.1 and http.proxyPort=<httpPort()>, so the JVM's
//    HttpURLConnection sends plain-HTTP requests for any host here; https.proxyHost/https.proxyPort the
//    same, so an HTTPS request asks this port for a tunnel and fails here, never leaving the machine.
// From a command line with fixed ports the same is -Dqt.network.host=127.0.0.1 -Dqt.network.port=P
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=P+1. stop() puts the system properties back.
// pointAppHere() runs where the app runs (the Robolectric sandbox): AppConfig needs the Android runtime.
package com.tencent.qt.sns.backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.PacketCodec;
import com.tencent.qt.sns.constants.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class BackendStandIn {

	/** Most requests of each kind kept for a run to look at. */
	public static final int MAX_RECORDED = 1000;
	/** Most connections served at once. */
	public static final int MAX_CONNECTIONS = 16;

	/** Its threads never keep the process alive, even when a run forgets stop(). */
	private static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}
	};

	private final ReplySource replies;
	private final List<Message> tcpRequests = Collections.synchronizedList(new ArrayList<Message>());
	private final List<String> httpRequests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> httpBodies = Collections.synchronizedList(new ArrayList<String>());
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	/** The connection that last sent a request of each command, for push(). */
	private final Map<Integer, OutputStream> lastByCommand = new java.util.concurrent.ConcurrentHashMap<Integer, OutputStream>();

	private ServerSocket serverSocket;
	private HttpServer httpServer;
	private ExecutorService tcpExecutor;
	private ExecutorService httpExecutor;
	private volatile boolean running;
	/** System properties as they were before pointAppHere(), put back by stop(). */
	private final Map<String, String> savedProperties = new HashMap<String, String>();

	/** Replies read from a folder (see ReplySource.fromFolder); null for none. */
	public BackendStandIn(File replyFolder) {
		this(replyFolder == null ? ReplySource.empty() : ReplySource.fromFolder(replyFolder));
	}

	/** Replies from a map (see ReplySource.fromMap); null for none. */
	public BackendStandIn(Map<String, byte[]> replyMap) {
		this(replyMap == null ? ReplySource.empty() : ReplySource.fromMap(replyMap));
	}

	public BackendStandIn(ReplySource replies) {
		this.replies = replies;
	}

	/** Starts the TCP port on {@code port} and the HTTP port on {@code port + 1} (0: any free ports). */
	public synchronized void start(int port) throws IOException {
		start(port, port == 0 ? 0 : port + 1);
	}

	public synchronized void start(int tcpPort, int httpPort) throws IOException {
		if (running) {
			throw new IllegalStateException("already started");
		}
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		serverSocket = new ServerSocket(tcpPort, 50, loopback);
		tcpExecutor = Executors.newFixedThreadPool(MAX_CONNECTIONS + 1, DAEMON_THREADS);
		httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
		httpExecutor = Executors.newFixedThreadPool(4, DAEMON_THREADS);
		httpServer.setExecutor(httpExecutor);
		httpServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveHttp(exchange);
			}
		});
		running = true;
		httpServer.start();
		tcpExecutor.execute(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		});
	}

	/**
	 * Points the app at this stand-in: 127.0.0.1 and the TCP port for the protocol engine and the
	 * login proxy, 127.0.0.1 and the HTTP port as the HTTP proxy (see the top of this file).
	 */
	public synchronized void pointAppHere() {
		if (!running) {
			throw new IllegalStateException("not started");
		}
		String tcp = String.valueOf(tcpPort());
		setProperty("qt.network.host", "127.0.0.1");
		setProperty("qt.network.port", tcp);
		setProperty("http.proxyHost", "127.0.0.1");
		setProperty("http.proxyPort", String.valueOf(httpPort()));
		setProperty("https.proxyHost", "127.0.0.1");
		setProperty("https.proxyPort", String.valueOf(httpPort()));
		AppConfig.getProperties().setProperty("proxy_host", "127.0.0.1");
		AppConfig.getProperties().setProperty("proxy_port", tcp);
	}

	private void setProperty(String key, String value) {
		if (!savedProperties.containsKey(key)) {
			savedProperties.put(key, System.getProperty(key));
		}
		System.setProperty(key, value);
	}

	/** Stops both ports, closes every connection and ends every thread it started. */
	public synchronized void stop() {
		if (!running) {
			return;
		}
		running = false;
		for (Map.Entry<String, String> saved : savedProperties.entrySet()) {
			if (saved.getValue() == null) {
				System.clearProperty(saved.getKey());
			} else {
				System.setProperty(saved.getKey(), saved.getValue());
			}
		}
		savedProperties.clear();
		try {
			serverSocket.close();
		} catch (IOException ignored) {
		}
		for (Socket client : clients) {
			closeQuietly(client);
		}
		httpServer.stop(0);
		tcpExecutor.shutdownNow();
		httpExecutor.shutdownNow();
		try {
			tcpExecutor.awaitTermination(5, TimeUnit.SECONDS);
			httpExecutor.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private volatile Socket lastClient;

	public int tcpPort() {
		return serverSocket.getLocalPort();
	}

	public int httpPort() {
		return httpServer.getAddress().getPort();
	}

	/** The TCP requests received so far (the first MAX_RECORDED). */
	public List<Message> tcpRequests() {
		synchronized (tcpRequests) {
			return new ArrayList<Message>(tcpRequests);
		}
	}

	/** The bodies of the HTTP requests, in the order of httpRequests(). */
	public List<String> httpBodies() {
		synchronized (httpBodies) {
			return new ArrayList<String>(httpBodies);
		}
	}

	/** The HTTP requests received so far, as "METHOD host path?query" (the first MAX_RECORDED). */
	public List<String> httpRequests() {
		synchronized (httpRequests) {
			return new ArrayList<String>(httpRequests);
		}
	}

	private void acceptLoop() {
		while (running) {
			final Socket client;
			try {
				client = serverSocket.accept();
			} catch (IOException e) {
				return; // closed by stop()
			}
			if (clients.size() >= MAX_CONNECTIONS) {
				closeQuietly(client);
				continue;
			}
			clients.add(client);
			try {
				tcpExecutor.execute(new Runnable() {
					@Override
					public void run() {
						serveConnection(client);
					}
				});
			} catch (java.util.concurrent.RejectedExecutionException e) {
				clients.remove(client);
				closeQuietly(client);
			}
		}
	}

	private void serveConnection(Socket client) {
		try {
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			while (running) {
				Message request = PacketCodec.read(in, new PacketCodec.Header(), null);
				record(tcpRequests, request);
				lastClient = client;
				ReplySource.Reply reply = replies.forPacket(request.command, request.subcmd, request.payload);
				Message response = Message.createMessage(request.command, request.subcmd, request.clientType,
						request.sequenceNumber, reply.body, null, null, reply.result);
				lastByCommand.put(request.command, out);
				synchronized (out) {
					PacketCodec.write(out, response, null, null);
				}
			}
		} catch (EOFException | SocketException e) {
			// the app closed the connection, or stop() did
		} catch (IOException e) {
			// a malformed frame ends this connection only
		} finally {
			clients.remove(client);
			closeQuietly(client);
		}
	}

	/**
	 * Sends a frame that no request asked for (a server push, sequence number 0) on the connection
	 * that last sent a request of this command, else on the one that sent the last request; false when none has.
	 */
	public boolean push(int command, int subcmd, byte[] payload) throws IOException {
		Socket client = lastClient;
		OutputStream out = lastByCommand.get(command);
		if (out == null && client != null && !client.isClosed()) {
			out = client.getOutputStream();
		}
		if (out == null) {
			return false;
		}
		synchronized (out) {
			PacketCodec.write(out, Message.createMessage(command, subcmd, 0, 0, payload, null, null, 0), null, null);
		}
		return true;
	}

	private void serveHttp(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = exchange.getRequestHeaders().getFirst("Host");
			}
			if (host != null && host.indexOf(':') >= 0) {
				host = host.substring(0, host.indexOf(':'));
			}
			String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
			record(httpBodies, drain(exchange.getRequestBody()));
			record(httpRequests, exchange.getRequestMethod() + " " + host + " " + path
					+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
			ReplySource.Reply reply = replies.forHttp(host, path, uri.getRawQuery());
			byte[] body = reply.body == null ? new byte[0] : reply.body;
			int status = reply.result == 0 ? 200 : reply.result;
			for (String line : reply.headers == null ? new String[0] : new String(reply.headers, "UTF-8").split("\n")) {
				if (line.indexOf(':') > 0) {
					exchange.getResponseHeaders().add(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
				}
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		} finally {
			exchange.close();
		}
	}

	private static <T> void record(List<T> list, T item) {
		synchronized (list) {
			if (list.size() < MAX_RECORDED) {
				list.add(item);
			}
		}
	}

	private static String drain(InputStream in) throws IOException {
		byte[] buffer = new byte[8192];
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		int n;
		while ((n = in.read(buffer)) > 0 && sink.size() < PacketCodec.MAX_FRAME_LENGTH) {
			sink.write(buffer, 0, n);
		}
		return sink.toString("UTF-8");
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}
}
