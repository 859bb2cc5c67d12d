/*
 * GLEngine forwards its surface callbacks to a GLThread, whose fields hold the holder, the size,
 * the render mode and the flags under the thread object's own monitor. Callbacks write those
 * fields and call notifyAll. run waits on them, copies them under the lock, and then calls EGL and
 * the renderer outside it. setEGLContextFactory, then setRenderer, must come before the first
 * surface callback, because every callback uses glThread.
 */
package com.zr.valentine.photo.heart;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper service whose engines draw with OpenGL ES on a GL thread of their own. The thread
 * sets up EGL, creates the window surface on the engine's surface and calls the renderer.
 */
public abstract class GLWallpaperService extends WallpaperService {

	/**
	 * All three run only on the GL thread with its context current: onSurfaceCreated after each
	 * new EGL surface, onSurfaceChanged on a surface's first frame and after each resize, and
	 * onDrawFrame once per frame before the buffer swap.
	 */
	public interface GLRenderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	public class GLEngine extends Engine {
		private GLThread glThread;
		/**
		 * The thread receives this when setRenderer builds it, so setting a factory afterwards has
		 * no effect on that thread.
		 */
		private ContextFactory contextFactory = new Gles2ContextFactory();

		/** Starts the GL thread; an engine has one renderer only. */
		public void setRenderer(GLRenderer renderer) {
			if (glThread != null)
				throw new IllegalStateException("setRenderer has already been called");
			glThread = new GLThread(renderer, contextFactory);
			glThread.start();
		}

		/** Must come before setRenderer. */
		public void setEGLContextFactory(ContextFactory factory) {
			contextFactory = factory;
		}

		/** 1 draws continuously, 0 only when a frame is owed (new surface or size). */
		public void setRenderMode(int renderMode) {
			glThread.setRenderMode(renderMode);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			glThread.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			glThread.surfaceChanged(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// The thread is told first, and this call blocks until the thread has released its EGL
			// surface, so that surface is gone before super runs.
			glThread.surfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			glThread.requestExitAndWait();
		}
	}

	private static class GLThread extends Thread {
		private final GLRenderer renderer;
		private final ContextFactory contextFactory;
		private final ConfigChooser configChooser = new BaseConfigChooser.Rgb565ConfigChooser(true);
		private final SurfaceFactory surfaceFactory = new RetryingSurfaceFactory();

		// Guarded by this
		private SurfaceHolder holder;
		private int width;
		private int height;
		private boolean sizeChanged;
		/**
		 * In render mode 0 a frame is drawn only while this is set, and taking a frame clears it.
		 */
		private boolean frameOwed;
		private int renderMode = 1;
		private boolean exit;
		/**
		 * True from the creation of the EGL surface until its release; surfaceDestroyed waits for
		 * it to become false.
		 */
		private boolean surfaceHeld;

		GLThread(GLRenderer renderer, ContextFactory contextFactory) {
			super("GLThread");
			this.renderer = renderer;
			this.contextFactory = contextFactory;
		}

		@Override
		public void run() {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			// Display, config and context are made once per thread and kept when the window goes
			// away; only the EGL surface is made again.
			egl.eglInitialize(display, new int[2]);
			EGLConfig config = configChooser.chooseConfig(egl, display);
			EGLContext context = contextFactory.createContext(egl, display, config);
			GL10 gl = (GL10) context.getGL();
			EGLSurface surface = null;
			try {
				while (true) {
					SurfaceHolder window;
					boolean resized;
					int w, h;
					// Example: surfaceCreated alone sets frameOwed but leaves width at 0, so the
					// thread keeps waiting until surfaceChanged gives a size. With no holder, it
					// wakes only while a surface is still held, so that it can release it.
					synchronized (this) {
						// A surface and its size are needed to draw; a lost surface is released
						while (!exit && (holder == null ? surface == null
								: width == 0 || (renderMode == 0 && !frameOwed)))
							wait();
						// Exit wins over any owed frame, and returning still runs the cleanup in
						// finally.
						if (exit)
							return;
						window = holder;
						// A new surface always gets onSurfaceChanged on its first frame, even when
						// no fresh size change came in.
						resized = sizeChanged || surface == null;
						sizeChanged = false;
						frameOwed = false;
						w = width;
						h = height;
					}
					if (window == null) {
						releaseSurface(egl, display, surface);
						surface = null;
						synchronized (this) {
							surfaceHeld = false;
							notifyAll();
						}
						continue;
					}
					if (surface == null) {
						surface = surfaceFactory.createSurface(egl, display, config, window);
						synchronized (this) {
							surfaceHeld = true;
						}
						egl.eglMakeCurrent(display, surface, surface, context);
						renderer.onSurfaceCreated(gl, config);
					}
					if (resized)
						renderer.onSurfaceChanged(gl, w, h);
					renderer.onDrawFrame(gl);
					egl.eglSwapBuffers(display, surface);
				}
			} catch (InterruptedException e) {
				// Ends the thread
			} finally {
				if (surface != null)
					releaseSurface(egl, display, surface);
				contextFactory.destroyContext(egl, display, context);
				egl.eglTerminate(display);
			}
		}

		private void releaseSurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			surfaceFactory.destroySurface(egl, display, surface);
		}

		synchronized void surfaceCreated(SurfaceHolder surfaceHolder) {
			holder = surfaceHolder;
			frameOwed = true;
			notifyAll();
		}

		synchronized void surfaceChanged(int w, int h) {
			width = w;
			height = h;
			sizeChanged = true;
			frameOwed = true;
			notifyAll();
		}

		/** Returns once the GL thread has let go of the surface. */
		synchronized void surfaceDestroyed() {
			// Width 0 stops a later holder from being drawn to until a fresh surfaceChanged
			// arrives. wait releases the monitor, so the GL thread can enter it and clear
			// surfaceHeld.
			holder = null;
			width = 0;
			notifyAll();
			try {
				// isAlive ends the wait if the thread has already exited and can no longer clear
				// the flag; the 100 ms timeout makes that check happen again.
				while (surfaceHeld && isAlive())
					wait(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		synchronized void setRenderMode(int mode) {
			renderMode = mode;
			notifyAll();
		}

		void requestExitAndWait() {
			synchronized (this) {
				exit = true;
				notifyAll();
			}
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
