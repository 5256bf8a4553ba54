// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg), which cannot be had:
// a shared message: title, description, thumbnail and its media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What a message can carry. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
