/*
 * Picks an EGL configuration in two steps: chooseConfig asks EGL for every config matching
 * configSpec, then hands that list to the subclass's selectBestConfig. ComponentSizeChooser builds
 * the spec from the requested channel, depth and stencil sizes, and scores each candidate by its
 * distance from the requested RGBA sizes. Rgb565ConfigChooser reuses that scoring with a looser
 * 4-bit spec but aims at 5/6/5. A spec that matches nothing, or a selection that returns null,
 * ends in IllegalArgumentException.
 */
package com.zr.valentine.photo.heart;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseConfigChooser implements ConfigChooser {
	/**
	 * Attribute/value pairs ending in EGL_NONE, passed unchanged to both eglChooseConfig calls.
	 */
	protected int[] configSpec;

	/**
	 * Receives only a non-empty list, because chooseConfig throws first when nothing matches; a
	 * null result here also becomes an exception.
	 */
	abstract EGLConfig selectBestConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs);

	public BaseConfigChooser(int[] configSpec) {
		this.configSpec = configSpec;
		
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

		// The first call passes a null array and size 0 only to learn the match count; the second
		// fills an array of exactly that size.
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(display, configSpec, null, 0, numConfigs);

		int numConfig = numConfigs[0];
		if (numConfig <= 0)
			throw new IllegalArgumentException("No configs match configSpec");

		EGLConfig[] configs = new EGLConfig[numConfig];
		egl.eglChooseConfig(display, configSpec, configs, numConfig, numConfigs);

		EGLConfig result = selectBestConfig(egl, display, configs);
		
		if (result == null)
			throw new IllegalArgumentException("No config chosen");
		else
			return result;
	}

	public static class ComponentSizeChooser extends BaseConfigChooser {

		/**
		 * One-element output buffer reused by every getConfigAttrib query.
		 */
		private int[] attribValue = new int[1];
		protected int redSize;
		protected int greenSize;
		protected int blueSize;
		protected int alphaSize;
		protected int depthSize;
		protected int stencilSize;

		public ComponentSizeChooser(int redSize, int greenSize, int blueSize,
				int alphaSize, int depthSize, int stencilSize) {
			// EGL treats these sizes as minimums, so the returned list can hold deeper configs;
			// the pair before EGL_NONE limits it to OpenGL ES 2 renderable configs.
			super(new int[] { EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE,
					greenSize, EGL10.EGL_BLUE_SIZE, blueSize,
					EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE,
					depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize,
					EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE });

			this.redSize = redSize;
			this.greenSize = greenSize;
			this.blueSize = blueSize;
			this.alphaSize = alphaSize;
			this.depthSize = depthSize;
			this.stencilSize = stencilSize;
		}

		private int getConfigAttrib(EGL10 egl, EGLDisplay display,
				EGLConfig config, int attribute, int defaultValue) {
			// A failed query yields defaultValue (0 at every call site), which counts as zero
			// bits.
			return egl.eglGetConfigAttrib(display, config, attribute,
					attribValue) ? attribValue[0] : defaultValue;

		}

		@Override
		public EGLConfig selectBestConfig(EGL10 egl, EGLDisplay display,
				EGLConfig[] configs) {
			EGLConfig result = null;
			// The start value of 1000 is above any realistic score, so the first config that
			// passes the depth/stencil test is taken. Strict < keeps the earliest of equal scores.
			// Example: with a 5/6/5/0 request, 8/8/8/8 scores 3+2+3+8=16 and 5/6/5/0 scores 0, so
			// the latter wins.
			int min = 1000;

			for (EGLConfig config : configs) {

				int depth = getConfigAttrib(egl, display, config,
						EGL10.EGL_DEPTH_SIZE, 0);

				int stencil = getConfigAttrib(egl, display, config,
						EGL10.EGL_STENCIL_SIZE, 0);

				// Skip configs below the requested depth and stencil sizes
				if (depth < depthSize || stencil < stencilSize)
					continue;

				int r = getConfigAttrib(egl, display, config,
						EGL10.EGL_RED_SIZE, 0);

				int g = getConfigAttrib(egl, display, config,
						EGL10.EGL_GREEN_SIZE, 0);

				int b = getConfigAttrib(egl, display, config,
						EGL10.EGL_BLUE_SIZE, 0);

				int a = getConfigAttrib(egl, display, config,
						EGL10.EGL_ALPHA_SIZE, 0);

				// Find a match that is closest the requested RGBA
				int score = Math.abs(r - redSize) + Math.abs(g - greenSize)
						+ Math.abs(b - blueSize) + Math.abs(a - alphaSize);

				if (score < min) {
					min = score;
					result = config;
				}

			}

			// Null when no config met the depth and stencil minimums.
			return result;
		}
	}

	public static class Rgb565ConfigChooser extends ComponentSizeChooser {

		public Rgb565ConfigChooser(boolean withDepthBuffer) {
			// The spec only demands at least 4 bits per colour, no alpha or stencil, and 16 or 0
			// depth bits. The fields are then reset, so the scoring favours 5/6/5 while the spec
			// stays loose.
			super(4, 4, 4, 0, withDepthBuffer ? 16 : 0, 0);

			redSize = 5;
			greenSize = 6;
			blueSize = 5;
		}
	}
}
