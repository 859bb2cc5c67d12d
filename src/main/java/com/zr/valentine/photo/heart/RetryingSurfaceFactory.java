/*
 * Creates the window surface for a native window, retrying until EGL returns a real surface, and
 * destroys surfaces through EGL.
 */
package com.zr.valentine.photo.heart;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class RetryingSurfaceFactory implements SurfaceFactory {
	@Override
	public EGLSurface createSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow) {

		EGLSurface result = null;

		// Keep retrying until the window surface can be created
		while (result == null || result == EGL10.EGL_NO_SURFACE) {
			try {
				// After a failed attempt it waits 10 ms. An exception from the create call leads
				// to the same pause in the Throwable handler, and an interrupt during any sleep is
				// swallowed, so the loop keeps going.
				if ((result = egl.eglCreateWindowSurface(display, config,
						nativeWindow, null)) == null || result == EGL10.EGL_NO_SURFACE)
					Thread.sleep(10);

			} catch (InterruptedException i) {
			} catch (Throwable t) {
				if (result == null || result == EGL10.EGL_NO_SURFACE)
					try {
						Thread.sleep(10);
					} catch (InterruptedException i) {
					}
			}
		}

		return result;
	}

	@Override
	public void destroySurface(EGL10 egl, EGLDisplay display,
			EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
}
