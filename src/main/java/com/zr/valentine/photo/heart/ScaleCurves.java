/*
 * Position p gives 0.0008 × (p + 1) per ms. At 0.0048 (position 5), 40 ms grows a scale of 1 to
 * 1.192.
 */
package com.zr.valentine.photo.heart;

/**
 * Particle growth per ms for each position of the grow speed slider (0 to 6). Index 0 is the
 * engine's start value; each step adds the same amount, as the rotation and radius speeds do.
 */
class ScaleCurves {
	static final float[] scaleValues = { 0.0008f, 0.0016f, 0.0024f, 0.0032f, 0.004f, 0.0048f,
			0.0056f };
}
