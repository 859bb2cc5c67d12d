// Plain textured, lit fragment shader: ambient plus diffuse light over the texture.
precision mediump float;

uniform sampler2D textureUnit0;

varying vec2 texCoord;
varying vec3 eyeNormal;
varying vec3 lightDir;

void main() {
	float diffuse = max(dot(normalize(eyeNormal), normalize(lightDir)), 0.0);
	vec4 base = texture2D(textureUnit0, texCoord);
	gl_FragColor = vec4(base.rgb * (0.3 + 0.7 * diffuse), base.a);
}
