#ifdef GL_ES
precision mediump float;
#endif
uniform vec2 u_resolution;
uniform float u_time;
varying vec2 v_texCoord;

// deep blue space with a slowly pulsing glow in the middle
void main() {
    vec2 uv = gl_FragCoord.xy / u_resolution;
    float glow = 0.15 * (1.0 - distance(uv, vec2(0.5))) * (0.8 + 0.2 * sin(u_time));
    gl_FragColor = vec4(0.02 + glow * 0.5, 0.02, 0.08 + glow, 1.0);
}
