/*
 * Builds a flat 17 by 17 vertex grid at z = -8, spanning -1 to 1 in x and y. Each vertex is mapped
 * to a point in an equidistant fisheye image. The frame holds two fisheye images, so two texture
 * coordinate sets are made, one per half, while both slots share one vertex buffer.
 */
package com.cmcc.vrlib.projection;

import android.content.Context;

import com.cmcc.vrlib.constants.DirectionType;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MultiFisheye3D extends AbstractObject3D {

    /**
     * The mapping uses r = radius * angle / PI, so radius 1 reaches the image edge at 90 degrees
     * off-axis.
     */
    private final float radius;
    /**
     * DirectionType.HORIZONTAL splits the frame left and right; any other value splits it top and
     * bottom.
     */
    private final int direction;

    public MultiFisheye3D(float radius, int direction) {
        this.radius = radius;
        this.direction = direction;
    }

    @Override
    protected void executeLoad(Context context) {
        generateMesh();
    }

    private void generateMesh() {

        // 16 cells per side gives 17 vertices per row and column, 289 in all.
        final int LATITUDEMAP = 16, LONGITUDEMAP = 16;
        final int LONGITUDEMAPV = 17 * 17;

        float z = -8.0f;
        float R = 1f / LONGITUDEMAP;
        float S1 = 1f / LONGITUDEMAP;
        float[] vertexs = new float[3 * LONGITUDEMAPV];
        float[] texs1 = new float[2 * LONGITUDEMAPV];
        float[] texs2 = new float[2 * LONGITUDEMAPV];
        short[] indices = new short[6 * LONGITUDEMAPV]; // 每四个顶点组合成两个三角形
        int currentVertex = 0;
        int currentIndices = 0;

        for (short j = 0; j < LONGITUDEMAP + 1; j++) {

            for (short i = 0; i < LATITUDEMAP + 1; i++) {

                // Maps i = 0..16 to x = -1..1; j does the same for y.
                vertexs[currentVertex++] = i * S1 * 2 - 1;
                vertexs[currentVertex++] = j * R * 2 - 1;
                vertexs[currentVertex++] = z;

                float objW = 1f;
                float objH = 1f;
                float FOV = (float) Math.PI;

                // The grid position becomes angles from -PI/2 to PI/2, then a unit direction with
                // py along the view axis.
                float theta = (float) Math.PI * (i * S1 - 0.5f);
                float phi = (float) Math.PI * (j * R - 0.5f);
                float thetaSph = theta;
                float phiSph = phi;
                float px = (float) (Math.cos(phiSph) * Math.sin(thetaSph));
                float py = (float) (Math.cos(phiSph) * Math.cos(thetaSph));
                float pz = (float) (Math.sin(phiSph));
                // Azimuth around the py axis and polar angle from it; the centre vertex i = j = 8
                // gives px = pz = 0, py = 1, so both angles are 0.
                thetaSph = (float) Math.atan2(pz, px);
                phiSph = (float) Math.atan2(Math.sqrt(px * px + pz * pz), py);

                phi = phiSph;
                // Radius grows linearly with angle, centred at 0.5: vertex i = 16, j = 8 has polar
                // angle PI/2, so x = 0.5 + radius / 2.
                float r = radius * phi / FOV;
                float x = (float) (0.5f * objW + r * Math.cos(thetaSph));
                float y = (float) (0.5f * objH + r * Math.sin(thetaSph));


                // Here u is halved and texs2 is shifted by 0.5, so the centre maps to u = 0.25 and
                // 0.75.
                if (direction == DirectionType.HORIZONTAL) {
                    texs1[2 * currentIndices] = 0.5f * x;
                    texs1[2 * currentIndices + 1] = y;

                    texs2[2 * currentIndices] = 0.5f * x + 0.5f;
                    texs2[2 * currentIndices + 1] = y;

                } else {
                    // Top-bottom split: v is halved and texs2 is shifted by 0.5.
                    texs1[2 * currentIndices] = x;
                    texs1[2 * currentIndices + 1] = 0.5f * y;

                    texs2[2 * currentIndices] = x;
                    texs2[2 * currentIndices + 1] = 0.5f * y + 0.5f;
                }
                currentIndices++;
            }
        }

        int currentMeshIndexCount = 0;
        for (short j = 0; j < LONGITUDEMAP; j++) {
            for (short i = 0; i < LATITUDEMAP; i++) {

                short t0, t1, t2, t3, t4, t5;
                // The row stride LONGITUDEMAP + 1 equals the 17 vertices per row only because both
                // grid sizes are 16.
                t0 = (short) (j * (LONGITUDEMAP + 1) + (i + 1));
                t1 = (short) ((j + 1) * (LONGITUDEMAP + 1) + i);
                t2 = (short) (j * (LONGITUDEMAP + 1) + i);

                t3 = (short) (j * (LONGITUDEMAP + 1) + (i + 1));
                t4 = (short) ((j + 1) * (LONGITUDEMAP + 1) + (i + 1));
                t5 = (short) ((j + 1) * (LONGITUDEMAP + 1) + i);

                // Cell j = 0, i = 0 gives triangles 1, 17, 0 and 1, 18, 17.
                indices[currentMeshIndexCount++] = t0;
                indices[currentMeshIndexCount++] = t1;
                indices[currentMeshIndexCount++] = t2;

                indices[currentMeshIndexCount++] = t3;
                indices[currentMeshIndexCount++] = t4;
                indices[currentMeshIndexCount++] = t5;

            }
        }

        // OpenGL reads attribute data from direct buffers in native byte order, at 4 bytes per
        // float.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertexs.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertexs);
        ((Buffer) vertexBuffer).position(0);

        ByteBuffer tbb = ByteBuffer.allocateDirect(texs1.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        FloatBuffer texBuffer = tbb.asFloatBuffer();
        texBuffer.put(texs1);
        ((Buffer) texBuffer).position(0);

        ByteBuffer tbb2 = ByteBuffer.allocateDirect(texs2.length * 4);
        tbb2.order(ByteOrder.nativeOrder());
        FloatBuffer texBuffer2 = tbb2.asFloatBuffer();
        texBuffer2.put(texs2);
        ((Buffer) texBuffer2).position(0);

        ByteBuffer ebb = ByteBuffer.allocateDirect(indices.length * 2);
        ebb.order(ByteOrder.nativeOrder());
        ShortBuffer indicesBuffer = ebb.asShortBuffer();
        indicesBuffer.put(indices);
        ((Buffer) indicesBuffer).position(0);

        setIndicesBuffer(indicesBuffer);
        setTexCoordinateBuffer(0, texBuffer);
        setTexCoordinateBuffer(1, texBuffer2);
        // Both vertex slots share one buffer; only the texture coordinates differ between the two
        // slots.
        setVerticesBuffer(0, vertexBuffer);
        setVerticesBuffer(1, vertexBuffer);
        setNumIndices(indices.length);
    }
}
