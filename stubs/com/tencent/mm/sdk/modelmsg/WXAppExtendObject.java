// Stand-in for the WeChat SDK's WXAppExtendObject (com.tencent.mm.sdk.modelmsg), which cannot be
// had: app-defined info (extInfo) carried by a message.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}
