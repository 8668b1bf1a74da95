package com.dralevan.numbermemory;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

class SpringPendulum {
    private float damping = 0.1f;
    private float length = 6f;
    private float angle = 0;
    private Vector2 position = new Vector2();
    private Vector2 anchor = new Vector2();
    private Vector2 tmp = new Vector2();
    // end1, end2: end points of the chord
    private Vector2 end1, end2;
    // length of the chord
    private float chord;
    // chord angle with positive x-axis
    private float chordAngle;
    // max vertical distance from the chord
    private float verticalRange;
    private float dampingRatio;
    private float frequencyFactor;
    
    public SpringPendulum(float x1, float y1, float x2, float y2) {
        // The third values are not used, so 1.0 has no effect.
        this(x1, y1, 1.0f, x2, y2, 1.0f);
    }
    
    public void update(float dt) {
        float rDistance = Math.max(length, verticalRange);
        // Conic form r = a(1 - e²) / (1 - e·cos θ), with dampingRatio as e.
        float amplitude = rDistance * (1 - dampingRatio * dampingRatio) / (1 - dampingRatio * MathUtils.cos(angle));
        // The step scales with 1 / amplitude², so the mass moves faster where it is nearer the
        // anchor.
        angle += (length * verticalRange) / (frequencyFactor * amplitude * amplitude) * MathUtils.PI2 * dt * 10;
        // calculate position of the mass in chord pos (xt, yt)
        float cos = MathUtils.cos(angle);
        float sin = MathUtils.sin(angle);
        float xt = amplitude * cos - chord / 2;
        float yt = amplitude * sin;
        // rotate by the chord angle and translate to the anchor
        float cosE = MathUtils.cos(chordAngle);
        float sinE = MathUtils.sin(chordAngle);
        tmp.x = anchor.x + xt * cosE - yt * sinE;
        tmp.y = anchor.y + xt * sinE + yt * cosE;
        position.set(tmp);
    }

    /**
     * @param x1    x coordinate of the first end of the chord
     * @param y1    y coordinate of the first end of the chord
     * @param lowerOut1     not used
     * @param x2    x coordinate of the second end of the chord
     * @param y2    y coordinate of the second end of the chord
     * @param upperOut1     not used
     */
    public SpringPendulum(float x1, float y1, float lowerOut1, float x2, float y2, float upperOut1) {
        end1 = new Vector2(x1, y1);
        end2 = new Vector2(x2, y2);
        chord = end1.dst(end2);
        chordAngle = MathUtils.atan2(end2.y - end1.y, end2.x - end1.x);
        anchor.set((end1.x + end2.x) / 2, (end1.y + end2.y) / 2);
        // With length 6 and chord 6: √(36 - 9) ≈ 5.196; a chord longer than 12 gives NaN.
        verticalRange = (float)Math.sqrt(length * length - (chord * chord) / 4);
        // prepare physics
        dampingRatio = chord / (2 * length);
        // √(216 / 0.1) ≈ 46.5 with the defaults.
        frequencyFactor = (float)Math.sqrt((length * length * length) / damping);
        position.x = anchor.x + length * MathUtils.cos(chordAngle);
        position.y = anchor.y + verticalRange * MathUtils.sin(chordAngle);
    }

    public Vector2 getPosition() {
        return position;
    }
}
