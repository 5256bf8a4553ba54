// Part of the stand-in for the app's backend (see BackendStandIn): the replies that a run hands it.
// Folder layout (map keys are the same relative paths, '/'-separated):
//   tcp/<command>_<subcmd>.bin      payload of the reply to that command/subcommand (decimal numbers)
//   tcp/<command>_<subcmd>.result   optional: the reply's result, as decimal text (default 0)
//   http/<host>/<path>              body of the reply to that host and path
//   http/<path>                     body of the reply to that path on any host
//   http/<host>/<path>?<rawQuery>   the same for that exact query, tried before the two above
//   http/<path>?<rawQuery>
//   http/.../<name>.status          optional: the HTTP status as decimal text (default 200)
//   http/.../<name>.headers         optional: response headers, one "Name: value" a line
// With nothing found: result 0 (HTTP 200) and an empty payload.
package com.tencent.qt.sns.backendstub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReplySource {

	public static final class Reply {
		public final int result;
		public final byte[] body;
		/** HTTP only: "Name: value" lines, or null. */
		public final byte[] headers;

		public Reply(int result, byte[] body) {
			this(result, body, null);
		}

		public Reply(int result, byte[] body, byte[] headers) {
			this.result = result;
			this.body = body;
			this.headers = headers;
		}
	}

	/** The bytes stored under a relative path, or null. */
	protected abstract byte[] get(String relativePath);

	public Reply forPacket(int command, int subcmd) {
		String base = "tcp/" + command + "_" + subcmd;
		byte[] body = get(base + ".bin");
		return new Reply(parseInt(get(base + ".result"), 0), body == null ? new byte[0] : body);
	}

	/** The reply to a request of that command/subcommand; a source may read the request's payload to answer it. */
	public Reply forPacket(int command, int subcmd, byte[] request) {
		return forPacket(command, subcmd);
	}

	public Reply forHttp(String host, String path, String rawQuery) {
		String clean = path.startsWith("/") ? path.substring(1) : path;
		if (clean.contains("..")) {
			return new Reply(0, new byte[0]);
		}
		List<String> candidates = new ArrayList<String>();
		for (String key : rawQuery == null || rawQuery.contains("..") ? new String[]{clean} : new String[]{clean + "?" + rawQuery, clean}) {
			if (host != null) {
				candidates.add("http/" + host + "/" + key);
			}
			candidates.add("http/" + key);
		}
		for (String candidate : candidates) {
			byte[] body = get(candidate);
			if (body != null) {
				return new Reply(parseInt(get(candidate + ".status"), 0), body, get(candidate + ".headers"));
			}
		}
		return new Reply(0, new byte[0]);
	}

	public static ReplySource empty() {
		return fromMap(new HashMap<String, byte[]>());
	}

	public static ReplySource fromMap(final Map<String, byte[]> map) {
		final Map<String, byte[]> copy = new HashMap<String, byte[]>(map);
		return new ReplySource() {
			@Override
			protected byte[] get(String relativePath) {
				return copy.get(relativePath);
			}
		};
	}

	public static ReplySource fromFolder(final File folder) {
		return new ReplySource() {
			@Override
			protected byte[] get(String relativePath) {
				File file = new File(folder, relativePath);
				if (!file.isFile()) {
					return null;
				}
				try {
					return readAll(file);
				} catch (IOException e) {
					return null;
				}
			}
		};
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static int parseInt(byte[] text, int defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(new String(text, "UTF-8").trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
