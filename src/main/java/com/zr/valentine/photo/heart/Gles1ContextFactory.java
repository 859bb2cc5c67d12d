/*
 * Creates EGL contexts requesting client version 1 with no shared context, and destroys them
 * directly through EGL.
 */
package com.zr.valentine.photo.heart;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class Gles1ContextFactory implements ContextFactory {
	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display,
			EGLConfig eglConfig) {
		// The client version goes into the attribute list; EGL_NO_CONTEXT means no objects are
		// shared with another context.
		int[] attrib_list = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE };
		return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
				attrib_list);
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
}
