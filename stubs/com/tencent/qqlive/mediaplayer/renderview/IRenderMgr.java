// Stand-in for the video player SDK's IRenderMgr (com.tencent.qqlive.mediaplayer.renderview), which
// cannot be had: draws decoded video frames (YUV planes) onto a surface, with pan, zoom and rotation.
package com.tencent.qqlive.mediaplayer.renderview;

import java.nio.ByteBuffer;

public interface IRenderMgr {

	void release();

	void renderByteArrays(byte[] y, byte[] u, byte[] v, int yStride, int uvStride, int videoWidth, int videoHeight,
			float offsetxFactor, boolean doubleFactor, int offsetX, int offsetY);

	void renderByteBuffers(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format, int yStride, int uvStride, int videoWidth,
			int videoHeight, float offsetxFactor, boolean doubleFactor, int offsetX, int offsetY);

	void requestFrame();

	void resize(int width, int height);

	Object getSurfaceObject();

	void setOffsetAndScale(int offsetX, int offsetY, float scale);

	void setTransform(float scaleX, float scaleY, float pvtAngle);

	void setScaleToFit(boolean isStretch);

	void setFlipped(boolean isUp);

	void setRotation(int degrees);

	void setAutoRotate(boolean auto);

	void setDisplayMode(int mode);

	void stop();
}
