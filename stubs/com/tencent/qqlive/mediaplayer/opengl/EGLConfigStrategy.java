// Stand-in for the video player SDK's EGLConfigStrategy (com.tencent.qqlive.mediaplayer.opengl), which
// cannot be had: which EGL configuration is wanted: "FASTEST" (16-bit colour, RGB565) or "BEST"
// (32-bit colour, RGBA8888), both for OpenGL ES 2 windows.
package com.tencent.qqlive.mediaplayer.opengl;

import javax.microedition.khronos.egl.EGL10;

public class EGLConfigStrategy {

	private static final int EGL_OPENGL_ES2_BIT = 4;

	private final String name;

	public EGLConfigStrategy(String name) {
		this.name = name;
	}

	/** The EGL attribute list of this strategy. */
	int[] getAttributes() {
		if ("BEST".equals(name)) {
			return new int[] {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_NONE};
		}
		return new int[] {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_NONE};
	}
}
