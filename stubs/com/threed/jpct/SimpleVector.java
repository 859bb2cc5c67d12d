/*
 * Stand-in for the jPCT-AE 3D engine's SimpleVector (the engine is not to be had here): a plain
 * x, y, z triple.
 */
package com.threed.jpct;

public class SimpleVector {
	public float x;
	public float y;
	public float z;

	public SimpleVector() {
	}

	public SimpleVector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
