// Stand-in for the video player SDK's GLRenderer (com.tencent.qqlive.mediaplayer.opengl), which cannot
// be had. The renderer of YUV frames is not rebuilt here: this plain stand-in keeps the frame it is
// given, clears the surface to black on every draw, and then gives the frame back (releases the
// render lock), so the producer may hand on the next one.
package com.tencent.qqlive.mediaplayer.opengl;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer {

	private final boolean useOpenGLES2;
	private FrameSemaphore renderLock;
	private int width;
	private int height;
	private boolean hasFrame;

	public GLRenderer(boolean useOpenGLES2) {
		this.useOpenGLES2 = useOpenGLES2;
	}

	public void setRenderLock(FrameSemaphore renderLock) {
		this.renderLock = renderLock;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0f, 0f, 0f, 1f);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		if (gl != null) {
			gl.glViewport(0, 0, width, height);
		}
	}

	public void setFrameData(byte[] y, byte[] u, byte[] v, int yStride, int uvStride, int videoWidth, int videoHeight, float angle,
			boolean flipped, int cropX, int cropY, float scaleX, float scaleY, int rotation, int offsetX, int offsetY) {
		hasFrame = y != null;
	}

	public void setFrameBuffers(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format, int yStride, int uvStride, int videoWidth,
			int videoHeight, float angle, boolean flipped, int cropX, int cropY, float scaleX, float scaleY, int rotation,
			int offsetX, int offsetY) {
		hasFrame = y != null;
	}

	public void onDrawFrame(GL10 gl) {
		if (gl != null) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		}
		hasFrame = false;
		if (renderLock != null) {
			renderLock.release();
		}
	}

	public void release() {
		hasFrame = false;
	}

	public void destroy() {
		renderLock = null;
	}
}
