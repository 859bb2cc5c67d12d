/*
 * Stand-in for the jPCT-AE 3D engine's FrameBuffer: no GPU here, so it keeps its size, the GL10
 * it was given (GLES 1 form; none in GLES 2 form) and how many frames were displayed.
 */
package com.threed.jpct;

import javax.microedition.khronos.opengles.GL10;

public class FrameBuffer {
	private final GL10 gl;
	private final int width;
	private final int height;
	private volatile int framesDisplayed;
	private boolean disposed;

	public FrameBuffer(int width, int height) {
		this(null, width, height);
	}

	public FrameBuffer(GL10 gl, int width, int height) {
		this.gl = gl;
		this.width = width;
		this.height = height;
	}

	void check() {
		if (disposed)
			throw new IllegalStateException("FrameBuffer disposed");
	}

	public void clear() {
		check();
	}

	/**
	 * Only counts the frame; jPCT's display() shows the rendered image.
	 */
	public void display() {
		check();
		framesDisplayed++;
	}

	public void dispose() {
		disposed = true;
	}

	public GL10 getGL() {
		return gl;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFramesDisplayed() {
		return framesDisplayed;
	}
}
