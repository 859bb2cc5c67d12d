/*
 * Stand-in for the system's EGLContextImpl, which EGL10's own constant EGL_NO_CONTEXT is made
 * of: the system's one starts GLImpl's native code, which dies under Robolectric. This one only
 * keeps its handle. On a device the system's class wins.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	private final long handle;

	public EGLContextImpl(long handle) {
		this.handle = handle;
	}

	@Override
	public GL getGL() {
		// getGL() gives null here, where the system's EGLContextImpl hands back the GLImpl it
		// made.
		return null;
	}
}
