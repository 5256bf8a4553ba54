// Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.modelmsg), which cannot be had:
// a web page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
