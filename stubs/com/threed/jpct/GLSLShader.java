/*
 * Stand-in for the jPCT-AE 3D engine's GLSLShader: keeps the vertex and fragment sources.
 */
package com.threed.jpct;

public class GLSLShader {
	private final String vertexSource;
	private final String fragmentSource;

	public GLSLShader(String vertexSource, String fragmentSource) {
		this.vertexSource = vertexSource;
		this.fragmentSource = fragmentSource;
	}
}
