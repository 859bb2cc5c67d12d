/*
 * The engine reads and writes these fields directly on each frame, and a restarted particle goes
 * back to radius 0 and scale 1.
 */
package com.zr.valentine.photo.heart;

import com.threed.jpct.Object3D;

/**
 * One glowing heart on the spiral: its object, its distance from the centre, its angle and its
 * scale, which starts at 1.
 */
class Particle {
	Object3D object;
	float radius;
	float angle;
	float scale = 1f;

	Particle(Object3D object, float radius, float angle) {
		this.object = object;
		this.radius = radius;
		this.angle = angle;
	}
}
