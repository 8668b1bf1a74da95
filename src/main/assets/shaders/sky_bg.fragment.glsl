#ifdef GL_ES
precision mediump float;
#endif
uniform vec2 u_resolution;
uniform vec3 u_sunpos;
varying vec2 v_texCoord;

// a blue sky darkening upwards and a sun at u_sunpos.y (1 high, 0 low)
void main() {
    vec2 uv = gl_FragCoord.xy / u_resolution;
    vec3 sky = mix(vec3(0.55, 0.75, 0.95), vec3(0.15, 0.35, 0.75), uv.y);
    float sun = 1.0 - smoothstep(0.05, 0.07, distance(uv, vec2(0.5 + u_sunpos.x, u_sunpos.y)));
    gl_FragColor = vec4(mix(sky, vec3(1.0, 0.9, 0.5), sun), 1.0);
}
