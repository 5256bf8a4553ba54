// Stand-in for the video player SDK's EGLConfigChooser (com.tencent.qqlive.mediaplayer.opengl), which
// cannot be had: asks EGL for a configuration matching a strategy and keeps the first one found.
package com.tencent.qqlive.mediaplayer.opengl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EGLConfigChooser {

	private final EGLConfigStrategy strategy;
	private EGLConfig config;

	public EGLConfigChooser(EGLConfigStrategy strategy) {
		this.strategy = strategy;
	}

	public boolean chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		if (egl.eglChooseConfig(display, strategy.getAttributes(), configs, 1, count) && count[0] > 0 && configs[0] != null) {
			config = configs[0];
			return true;
		}
		return false;
	}

	public EGLConfig getConfig() {
		return config;
	}
}
