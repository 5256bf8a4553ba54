// Stand-in for the QQ sign-in SDK's WUserSigInfo (oicq.wlogin_sdk.request), which cannot be had:
// the signatures of one account, by signature type, and the domains asked for.
package oicq.wlogin_sdk.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WUserSigInfo {

	public String uin;
	public List<String> _domains = new ArrayList<String>();
	final Map<Integer, Ticket> tickets = new HashMap<Integer, Ticket>();
}
