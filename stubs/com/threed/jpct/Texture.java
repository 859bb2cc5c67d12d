/*
 * Stand-in for the jPCT-AE 3D engine's Texture: keeps the size of the bitmap it is made from and
 * whether its alpha is used.
 */
package com.threed.jpct;

import android.graphics.Bitmap;

public class Texture {
	private final int width;
	private final int height;
	private final boolean useAlpha;

	public Texture(Bitmap image) {
		this(image, false);
	}

	public Texture(Bitmap image, boolean useAlpha) {
		width = image.getWidth();
		height = image.getHeight();
		this.useAlpha = useAlpha;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
