// Stand-in for the QQ sign-in SDK's WloginSimpleInfo (oicq.wlogin_sdk.sharemem), which cannot be
// had: the basic profile of a signed-in account.
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {

	public long _uin;
	public byte[] _nick = new byte[0];
	public byte[] _img_url = new byte[0];
	public byte[] _age = new byte[]{0};
	public byte[] _gender = new byte[]{0};
}
