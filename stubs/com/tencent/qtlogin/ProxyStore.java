// Stand-in for the QT sign-in library's ProxyStore (com.tencent.qtlogin), which is not in the first
// commit: the login proxy addresses. No directory service is reached: the addresses are the ones
// the run gives (system properties "qt.network.host" and "qt.network.port", as for NetworkEngine),
// kept in the app's preferences once found.
package com.tencent.qtlogin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ProxyStore {

	private final SharedPreferences prefs;
	private final List<ProxyHost> hosts = new ArrayList<ProxyHost>();

	public ProxyStore(Context context) {
		prefs = context.getSharedPreferences("qtlogin_proxy_hosts", Context.MODE_PRIVATE);
	}

	public void init() {
		hosts.clear();
	}

	/** Reads the stored addresses. */
	public synchronized void load() {
		hosts.clear();
		String stored = prefs.getString("hosts", "");
		for (String entry : stored.split("\n")) {
			int colon = entry.lastIndexOf(':');
			if (colon > 0) {
				try {
					hosts.add(new ProxyHost(entry.substring(0, colon), Integer.parseInt(entry.substring(colon + 1))));
				} catch (NumberFormatException ignored) {
				}
			}
		}
	}

	public synchronized List<ProxyHost> getProxyHosts() {
		return new ArrayList<ProxyHost>(hosts);
	}

	/** Looks the addresses up and tells the callback. */
	public void queryProxyHosts(ProxyQueryCallback callback) {
		List<ProxyHost> found = lookUp();
		if (found.isEmpty()) {
			callback.onQueryFailed();
		} else {
			store(found);
			callback.onQuerySucceeded(found);
		}
	}

	/** Looks the addresses up again, keeping them when found. */
	public void refreshInBackground() {
		List<ProxyHost> found = lookUp();
		if (!found.isEmpty()) {
			store(found);
		}
	}

	private static List<ProxyHost> lookUp() {
		List<ProxyHost> found = new ArrayList<ProxyHost>();
		String host = System.getProperty("qt.network.host");
		String port = System.getProperty("qt.network.port");
		if (host != null && port != null) {
			try {
				found.add(new ProxyHost(host, Integer.parseInt(port)));
			} catch (NumberFormatException ignored) {
			}
		}
		return found;
	}

	private synchronized void store(List<ProxyHost> found) {
		hosts.clear();
		hosts.addAll(found);
		StringBuilder sb = new StringBuilder();
		for (ProxyHost h : found) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(h.host).append(':').append(h.port);
		}
		prefs.edit().putString("hosts", sb.toString()).apply();
	}
}
