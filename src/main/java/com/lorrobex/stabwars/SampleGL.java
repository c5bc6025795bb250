/*
 * Keeps the GL state of one textured mesh: a texture name with its blend source factor and
 * lighting flag, and the ids of vertex, normal, texture-coordinate and index buffer objects.
 * Subclasses fill those ids through makeFloatVBO and makeShortVBO and set drawMode and drawCount.
 * setTexture runs before draw so that textureNo is valid. draw sets lighting, binds the texture
 * and every buffer to its client array, then calls drawRepeat. drawRepeat can then redraw the same
 * mesh under other matrices because it reuses those bindings.
 */
package com.lorrobex.stabwars;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class SampleGL {

	public int textureNo;
	/**
	 * Source factor for glBlendFunc in draw; the destination factor there is fixed at
	 * GL_ONE_MINUS_SRC_ALPHA.
	 */
	int blendsrc;
	boolean isLighting;

	protected int vertexBufferId;
	protected int normalBufferId;
	protected int texcoordBufferId;
	protected int indexBufferId;
	/**
	 * Until a subclass sets these, drawRepeat issues a draw with a count of 0, which renders
	 * nothing.
	 */
	protected int drawMode = GL10.GL_POINTS;
	protected int drawCount = 0;

	Bitmap bitmap;
	/**
	 * Tells setTexture whether bitmap holds a decoded image, so it recycles only when one exists.
	 */
	boolean isDecode = false;

	public void setTexture(GL10 gl, Resources res, int resid, int blendsource, int texmagminfilter, boolean isLight) {

		// A live earlier bitmap is recycled before the next one is decoded.
		if ( isDecode == true && bitmap.isRecycled() == false ) {
			bitmap.recycle();
			isDecode = false;
		}

		bitmap = BitmapFactory.decodeResource(res, resid);
		isDecode = true;

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		int[] textureID = new int[1];
		// Each call generates a fresh texture name and stores it in textureNo, which draw binds.
		gl.glGenTextures(1, textureID, 0);
		textureNo = textureID[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		// The single filter argument serves both magnification and minification, and only mip
		// level 0 is uploaded, so a mipmap minification filter would leave the texture incomplete.
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, texmagminfilter);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, texmagminfilter);

		blendsrc = blendsource;
		isLighting = isLight;

	}

	/**
	 * Draws with whatever buffers and pointers are currently bound, so it relies on draw having
	 * run first; mat is a 16-float column-major matrix multiplied onto the modelview, and the
	 * push/pop restores the caller's matrix.
	 */
	public void drawRepeat(GL10 gl, float[] mat) {

		// The GL object is cast without a check, so it must implement GL11.
		GL11 gl11 = (GL11) gl;

		gl.glPushMatrix();
		gl.glMultMatrixf(mat, 0);
		// With an element buffer bound, the final 0 is a byte offset into that buffer, not a
		// client pointer.
		gl11.glDrawElements(drawMode,
				drawCount,
				GL10.GL_UNSIGNED_SHORT,
				0);
		gl.glPopMatrix();

	}

	public void draw(GL10 gl, float[] mat) {

		GL11 gl11 = (GL11) gl;

		if ( isLighting == true ) {
			gl.glEnable(GL10.GL_LIGHTING);
			gl.glEnable(GL10.GL_LIGHT0);
		} else {
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glDisable(GL10.GL_LIGHT0);
		}

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo);
		gl.glBlendFunc(blendsrc, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// The normal array is enabled only with lighting, and disabled otherwise, so an unlit mesh
		// does not read an earlier mesh's normals.
		if ( isLighting == true ) gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		else gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
		// Stride 0 and offset 0 read tightly packed x, y, z floats from the start of the bound
		// vertex buffer.
		gl11.glVertexPointer(3,
						GL10.GL_FLOAT,
						0,
						0);

		if ( isLighting == true ) {
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, normalBufferId);
			gl11.glNormalPointer(GL10.GL_FLOAT,
						0,
						0);
		}

		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texcoordBufferId);
		gl11.glTexCoordPointer(2,
						GL10.GL_FLOAT,
						0,
						0);

		// Left bound so that drawRepeat's offset 0 indexes this mesh's element buffer.
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);

		drawRepeat(gl, mat);

	}

	/**
	 * Copies the floats into a direct, native-order buffer, creates a buffer object and uploads it
	 * by byte size. For example, 9 floats give 9 * 32 / 8 = 36 bytes. The new buffer is left bound
	 * to GL_ARRAY_BUFFER, and its id is returned.
	 */
	protected int makeFloatVBO(GL11 gl11, float[] f) {

		FloatBuffer buffer = ByteBuffer.allocateDirect(f.length * Float.SIZE / 8)
							.order(ByteOrder.nativeOrder())
							.asFloatBuffer();
		((Buffer) buffer.put(f)).position(0);

		int[] vboId = new int[1];
		gl11.glGenBuffers(1, vboId, 0);
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboId[0]);
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER,
						buffer.capacity() * Float.SIZE / 8,
						buffer,
						GL11.GL_STATIC_DRAW);

		return vboId[0];

	}

	/**
	 * Same as makeFloatVBO but for 2-byte shorts on GL_ELEMENT_ARRAY_BUFFER, so 6 indices upload
	 * 12 bytes.
	 */
	protected int makeShortVBO(GL11 gl11, short[] s) {

		ShortBuffer buffer = ByteBuffer.allocateDirect(s.length * Short.SIZE / 8)
							.order(ByteOrder.nativeOrder())
							.asShortBuffer();
		((Buffer) buffer.put(s)).position(0);

		int[] vboId = new int[1];
		gl11.glGenBuffers(1, vboId, 0);
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vboId[0]);
		gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER,
						buffer.capacity() * Short.SIZE / 8,
						buffer,
						GL11.GL_STATIC_DRAW);

		return vboId[0];

	}

}
