/*
 * Models one numbered cell on the board. It keeps a screen point, used for taps, apart from a
 * world point, which is the vector itself. A CellState value drives the four is* queries, and new
 * cells start HIDDEN. compareTo orders cells by number. setWorldPosition moves the cell in place,
 * so the same object stays the map key.
 */
package com.dralevan.numbermemory;

import com.dralevan.numbermemory.GameConfig.CellState;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

/**
 * A numbered cell: its world position is the vector itself, beside the screen position it was
 * placed at. Cells move while they are keys of HashMaps, so equality and hash code stay Object's.
 */
public class Cell extends Vector3 implements Comparable<Cell> {
    private float screenX, screenY;
    private float size;
    private int number;
    private Color color;
    /**
     * Starts HIDDEN, so isHidden is true until setState is called.
     */
    private CellState state = CellState.HIDDEN;

    public Cell(float screenX, float screenY, float x, float y, float z, float size, int number, Color color) {
        super(x, y, z);
        this.screenX = screenX;
        this.screenY = screenY;
        this.size = size;
        this.number = number;
        this.color = color;
    }

    public float getScreenX() {
        return screenX;
    }

    public float getScreenY() {
        return screenY;
    }

    public float getSize() {
        return size;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Color getColor() {
        return color;
    }

    public void setColors(Color color) {
        this.color = color;
    }

    public void setState(CellState state) {
        this.state = state;
    }

    public boolean isHidden() {
        return state == CellState.HIDDEN;
    }

    public boolean isRevealed() {
        return state == CellState.REVEALED;
    }

    public boolean isDimmed() {
        // REVEALED_2 is the state this reports, not REVEALED.
        return state == CellState.REVEALED_2;
    }

    public boolean isMarked() {
        // True only for ERROR.
        return state == CellState.ERROR;
    }

    public float distanceTo(Vector3 point) {
        // Euclidean distance in world units; the screen point plays no part.
        return dst(point);
    }

    /**
     * Copies the components into this vector rather than replacing the object, so identity-keyed
     * maps still find it.
     */
    public void setWorldPosition(Vector3 position) {
        set(position);
    }

    @Override
    public int compareTo(Cell other) {
        // Integer.compare avoids the overflow that subtracting numbers could give; for example, 3
        // against 7 gives a negative value, so 3 sorts first.
        return Integer.compare(number, other.number);
    }

    @Override
    public boolean equals(Object other) {
        return this == other;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
