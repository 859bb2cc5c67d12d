/*
 * Stand-in for the device's EGL: under Robolectric the system's EGL classes die in native code.
 * getEGL() gives a stand-in EGL10 device with one display and a few fixed configs; it filters
 * them by the spec's minimum sizes and renderable bits, answers their attributes, makes
 * contexts of the client version asked for, window surfaces on a surface holder, and swaps at
 * 60 frames a second. It draws nothing. On a device the system's classes win.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = new Device();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	private static class Display extends EGLDisplay {
	}

	private static class Config extends EGLConfig {
		final int[] attributes;

		Config(int... attributes) {
			this.attributes = attributes;
		}

		int get(int attribute) {
			for (int i = 0; i < attributes.length; i += 2)
				if (attributes[i] == attribute)
					return attributes[i + 1];
			return -1;
		}
	}

	private static class Context extends EGLContext {
		final int clientVersion;
		/**
		 * Every GL10 call through this proxy does nothing and gives null, so a call declared to
		 * return a primitive, such as glGetError, throws NullPointerException; a real context's GL
		 * runs the call.
		 */
		final GL gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class },
				(proxy, method, args) -> method.getDeclaringClass() == Object.class
						? method.invoke(this, args) : null);

		Context(int clientVersion) {
			this.clientVersion = clientVersion;
		}

		@Override
		public GL getGL() {
			return gl;
		}
	}

	private static class Surface extends EGLSurface {
	}

	private static class Device implements EGL10 {
		private static final int CLIENT_VERSION = 0x3098;
		private static final int ES1 = 1, ES2 = 4;
		private final Display display = new Display();
		private final Config[] configs = {
				config(8, 8, 8, 8, 24, 8, ES1 | ES2),
				config(5, 6, 5, 0, 16, 0, ES1 | ES2),
				config(5, 6, 5, 0, 0, 0, ES1 | ES2),
				config(8, 8, 8, 0, 16, 0, ES1) };
		private EGLContext current = EGL_NO_CONTEXT;

		private static Config config(int r, int g, int b, int a, int depth, int stencil,
				int renderable) {
			return new Config(EGL_RED_SIZE, r, EGL_GREEN_SIZE, g, EGL_BLUE_SIZE, b,
					EGL_ALPHA_SIZE, a, EGL_DEPTH_SIZE, depth, EGL_STENCIL_SIZE, stencil,
					EGL_RENDERABLE_TYPE, renderable);
		}

		private static boolean matches(Config config, int[] spec) {
			for (int i = 0; spec != null && spec[i] != EGL_NONE; i += 2) {
				int value = config.get(spec[i]);
				if (spec[i] == EGL_RENDERABLE_TYPE ? (value & spec[i + 1]) != spec[i + 1]
						: value < spec[i + 1])
					return false;
			}
			return true;
		}

		@Override
		public synchronized boolean eglChooseConfig(EGLDisplay display, int[] attrib_list,
				EGLConfig[] configs, int config_size, int[] num_config) {
			int count = 0;
			// Matching configs come in the fixed order of the list above, not sorted as the EGL
			// spec asks.
			for (Config config : this.configs) {
				if (!matches(config, attrib_list))
					continue;
				if (configs != null && count < config_size)
					configs[count] = config;
				count++;
			}
			num_config[0] = configs == null ? count : Math.min(count, config_size);
			return true;
		}

		@Override
		public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute,
				int[] value) {
			value[0] = ((Config) config).get(attribute);
			return value[0] >= 0;
		}

		@Override
		public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config,
				EGLContext share_context, int[] attrib_list) {
			// The config and share context are ignored, where EGL would share objects with
			// share_context; the context only records its client version, 1 when none is asked
			// for.
			int version = 1;
			for (int i = 0; attrib_list != null && attrib_list[i] != EGL_NONE; i += 2)
				if (attrib_list[i] == CLIENT_VERSION)
					version = attrib_list[i + 1];
			return new Context(version);
		}

		@Override
		public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute,
				int[] value) {
			if (!(context instanceof Context) || attribute != CLIENT_VERSION)
				return false;
			value[0] = ((Context) context).clientVersion;
			return true;
		}

		@Override
		public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config,
				Object native_window, int[] attrib_list) {
			if (native_window == null)
				throw new IllegalArgumentException("No window");
			return new Surface();
		}

		@Override
		public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw,
				EGLSurface read, EGLContext context) {
			// Only records the context, for every thread at once, and ignores the surfaces; in EGL
			// the current context is per thread.
			current = context;
			return true;
		}

		@Override
		public synchronized EGLContext eglGetCurrentContext() {
			return current;
		}

		@Override
		public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
			try {
				// Sleeps about one frame instead of posting the back buffer to the window as EGL
				// does.
				Thread.sleep(16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return true;
		}

		@Override
		public EGLDisplay eglGetDisplay(Object native_display) {
			return display;
		}

		@Override
		public synchronized boolean eglInitialize(EGLDisplay display, int[] major_minor) {
			major_minor[0] = 1;
			major_minor[1] = 4;
			return true;
		}

		@Override
		public synchronized boolean eglTerminate(EGLDisplay display) {
			return true;
		}

		@Override
		public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
			return true;
		}

		@Override
		public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
			return true;
		}

		// Not called by the wallpaper

		@Override
		public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size,
				int[] num_config) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int eglGetError() {
			throw new UnsupportedOperationException();
		}

		@Override
		public EGLDisplay eglGetCurrentDisplay() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
			throw new UnsupportedOperationException();
		}

		@Override
		public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config,
				int[] attrib_list) {
			throw new UnsupportedOperationException();
		}

		@Override
		public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config,
				Object native_pixmap, int[] attrib_list) {
			throw new UnsupportedOperationException();
		}

		@Override
		public EGLSurface eglGetCurrentSurface(int readdraw) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String eglQueryString(EGLDisplay display, int name) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute,
				int[] value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean eglReleaseThread() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean eglWaitGL() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean eglWaitNative(int engine, Object bindTarget) {
			throw new UnsupportedOperationException();
		}
	}
}
