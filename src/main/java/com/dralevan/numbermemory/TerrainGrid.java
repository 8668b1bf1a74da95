package com.dralevan.numbermemory;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;

/**
 * A flat grid of columns x rows cells on the XZ plane, centred on the origin. Each vertex is a
 * position followed by one packed colour float (index 3 of every 4 floats).
 */
public class TerrainGrid {
    public final float[] vertices;
    private final short[] indices;

    public TerrainGrid(int columns, int rows, float cellWidth, float cellDepth) {
        vertices = new float[(columns + 1) * (rows + 1) * 4];
        for (int row = 0, i = 0; row <= rows; row++) {
            for (int column = 0; column <= columns; column++, i += 4) {
                vertices[i] = (column - columns / 2f) * cellWidth;
                vertices[i + 2] = (row - rows / 2f) * cellDepth;
            }
        }
        // two triangles a cell
        indices = new short[columns * rows * 6];
        for (int row = 0, i = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++, i += 6) {
                short corner = (short) (row * (columns + 1) + column);
                short below = (short) (corner + columns + 1);
                indices[i] = corner;
                indices[i + 1] = below;
                indices[i + 2] = (short) (corner + 1);
                indices[i + 3] = (short) (corner + 1);
                indices[i + 4] = below;
                indices[i + 5] = (short) (below + 1);
            }
        }
    }

    public Mesh createMesh() {
        Mesh mesh = new Mesh(true, vertices.length / 4, indices.length, VertexAttribute.Position(), VertexAttribute.ColorPacked());
        mesh.setVertices(vertices);
        mesh.setIndices(indices);
        return mesh;
    }
}
