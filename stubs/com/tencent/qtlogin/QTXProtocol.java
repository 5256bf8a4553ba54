// Stand-in for the QT sign-in library's QTXProtocol (com.tencent.qtlogin), which is not in the first
// commit: the packets of the login proxy (hello, sign-in ticket exchange "ST", logout). Their wire
// format is not in the first commit, so this is only the shape the app's code uses, and no
// implementation exists (see ProxyRegistry).
package com.tencent.qtlogin;

import java.io.IOException;

public interface QTXProtocol {

	/** Settings of the protocol. */
	class Config {
	}

	/** One request: service and command ids, body, and the keys it is sent with. */
	class Packet {
		public int serviceId;
		public int cmdId;
		public byte[] data;
		public byte[] dataKey;
		public byte[] encryptKey;
	}

	/** The answer to a ticket exchange: status 0 on success, with the proxy identity. */
	class STResult {
		public int status;
		public String message;
		public String uuid;
		public String openid;
	}

	interface StPacketBuilder {
		Packet buildStRequest(String account, byte[] ticket, boolean withLogin);

		STResult parseStResponse(byte[] payload) throws IOException;
	}

	interface HelloPacketBuilder {
		Packet buildHello(long uin);

		boolean isHelloOk(byte[] payload) throws IOException;
	}

	interface LogoutPacketBuilder {
		Packet buildLogout(long uin);
	}

	Config getConfig();

	StPacketBuilder getStBuilder();

	HelloPacketBuilder getHelloBuilder();

	LogoutPacketBuilder getLogoutBuilder();
}
