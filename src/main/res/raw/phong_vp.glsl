// Plain textured, lit vertex shader for the heart and the red object.
uniform mat4 modelViewMatrix;
uniform mat4 modelViewProjectionMatrix;
uniform vec3 lightPositions[8];

attribute vec4 position;
attribute vec3 normal;
attribute vec2 texture0;

varying vec2 texCoord;
varying vec3 eyeNormal;
varying vec3 lightDir;

void main() {
	vec4 eyePosition = modelViewMatrix * position;
	eyeNormal = normalize((modelViewMatrix * vec4(normal, 0.0)).xyz);
	lightDir = normalize(lightPositions[0] - eyePosition.xyz);
	texCoord = texture0;
	gl_Position = modelViewProjectionMatrix * position;
}
