// Stand-in for the QQ sign-in SDK's ErrMsg (oicq.wlogin_sdk.tools), which cannot be had: the text
// of a sign-in error; c() gives the message.
package oicq.wlogin_sdk.tools;

public class ErrMsg {

	private final String message;

	public ErrMsg() {
		this("");
	}

	public ErrMsg(String message) {
		this.message = message;
	}

	/** The message shown to the user. */
	public String c() {
		return message;
	}

	@Override
	public String toString() {
		return "ErrMsg[" + message + "]";
	}
}
