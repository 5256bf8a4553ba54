/*
 * Pairs a host with a port, basing equality and hashing on both fields so instances work as map
 * keys or set members. fromString builds one from a host and a port string.
 */
package com.tencent.qt.sns.login.loginmanager;

import android.text.TextUtils;

public class NetworkAddress
{
  public String host;
  public int port;

  public NetworkAddress()
  {
  }

  public NetworkAddress(String host, int port)
  {
    this.host = host;
    this.port = port;
  }

  public String toString()
  {
    // Example: host "h" with port 80 prints as NetworkAddress[IP=h, port=80].
    return NetworkAddress.class.getSimpleName() + "[IP=" + this.host + ", port=" + this.port + "]";
  }

  public boolean equals(Object obj)
  {
    boolean result = false;
    if ((obj != null) && ((obj instanceof NetworkAddress))) {
      NetworkAddress addr = (NetworkAddress)obj;
      if ((addr.host.equals(this.host)) && (addr.port == this.port)) {
        result = true;
      }
    }
    return result;
  }

  public int hashCode() {
    int code = 0;
    code += this.host.hashCode();
    // The hash is the host's hash plus the port's hash, and Integer's hash is the value itself. It
    // stays consistent with equals, which compares the same two fields.
    code += Integer.valueOf(this.port).hashCode();
    return code;
  }

  /**
   * Returns null when either string is null or empty, or when the trimmed port is not an int. For
   * example, ("h", " 8080 ") gives port 8080, while ("h", "80a") logs the error and returns null.
   * The port is not range-checked, so "-1" yields port -1.
   */
  public static NetworkAddress fromString(String host, String portString)
  {
    NetworkAddress result = null;
    if ((TextUtils.isEmpty(host)) || (TextUtils.isEmpty(portString))) {
      LoginUtils.logger.error("NetworkAddress.fromString: null test host");
    } else {
      int port = 0;
      if (!TextUtils.isEmpty(portString)) {
        try {
          port = Integer.parseInt(portString.trim());
        } catch (NumberFormatException e) {
          LoginUtils.logger.error(new StringBuilder().append("NetworkAddress.fromString: wrong test port[").append(portString).append("]: ").append(e).toString());
          return result; }
      }
      NetworkAddress temp = new NetworkAddress();
      temp.host = host;
      temp.port = port;
      result = temp;
    }
    return result;
  }
}
