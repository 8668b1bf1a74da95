#ifdef GL_ES
precision mediump float;
#endif
uniform vec2 u_resolution;
uniform vec2 u_tapCoords;
uniform float u_time;
varying vec2 v_texCoord;

// sea water, lighter towards the surface, with slow waves and a ripple where it was tapped
void main() {
    vec2 uv = gl_FragCoord.xy / u_resolution;
    float wave = 0.03 * sin(uv.x * 12.0 + u_time);
    float ripple = 0.05 * sin(distance(gl_FragCoord.xy, u_tapCoords) * 0.1 - u_time * 4.0);
    gl_FragColor = vec4(0.0, 0.25 + 0.3 * uv.y + wave, 0.45 + 0.3 * uv.y + ripple, 1.0);
}
