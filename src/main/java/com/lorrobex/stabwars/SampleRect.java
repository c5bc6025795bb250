package com.lorrobex.stabwars;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * One textured quad, one unit across and centred on the origin, for SampleBillboard to scale and
 * turn to the camera.
 */
public class SampleRect extends SampleGL {

	public void create(GL10 gl) {

		GL11 gl11 = (GL11) gl;

		float[] vertices_array = {
				-0.5f, -0.5f, 0.0f,
				 0.5f, -0.5f, 0.0f,
				-0.5f,  0.5f, 0.0f,
				 0.5f,  0.5f, 0.0f };
		// The bitmap's top row is t = 0, so the top corners take t = 0.
		float[] texcoord_array = {
				0.0f, 1.0f,
				1.0f, 1.0f,
				0.0f, 0.0f,
				1.0f, 0.0f };
		// As a strip, indexes 0..3 make triangles 0-1-2 and 2-1-3, both counter-clockwise seen
		// from +z.
		short[] indexs_array = { 0, 1, 2, 3 };

		drawMode = GL10.GL_TRIANGLE_STRIP;
		// drawCount counts indexes, here 4, not triangles.
		drawCount = indexs_array.length;

		vertexBufferId = makeFloatVBO(gl11, vertices_array);       // vertex
		texcoordBufferId = makeFloatVBO(gl11, texcoord_array);     // texcoord
		indexBufferId = makeShortVBO(gl11, indexs_array);          // index

	}

}
