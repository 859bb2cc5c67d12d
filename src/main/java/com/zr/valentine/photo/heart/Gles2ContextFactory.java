/*
 * Creates EGL contexts requesting client version 2 with no shared context, and destroys them
 * directly through EGL.
 */
package com.zr.valentine.photo.heart;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class Gles2ContextFactory implements ContextFactory {
	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display,
			EGLConfig eglConfig) {
		
		// Asks for an OpenGL ES 2 context, which fits the ES 2 renderable configs
		// ComponentSizeChooser asks for.
		int[] attrib_list = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
		return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
				attrib_list);
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
}
