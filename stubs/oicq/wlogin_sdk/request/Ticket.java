// Stand-in for the QQ sign-in SDK's Ticket (oicq.wlogin_sdk.request), which cannot be had: one
// signature of a signed-in account: b the signature (some callers read it as data), c its key,
// f the per-domain signatures.
package oicq.wlogin_sdk.request;

import java.util.HashMap;
import java.util.Map;

public class Ticket {

	public byte[] b;
	public byte[] data;
	public byte[] c;
	public Map<String, byte[]> f = new HashMap<String, byte[]>();

	public Ticket(byte[] sig, byte[] sigKey) {
		this.b = sig;
		this.data = sig;
		this.c = sigKey;
	}
}
