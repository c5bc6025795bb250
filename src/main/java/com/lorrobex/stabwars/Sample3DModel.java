/*
 * Places a shared model by a position and three axis vectors, packing them into an OpenGL
 * column-major 4×4 matrix on each draw, so changes to the public fields take effect at once.
 * setMqo must be given a model before draw or drawRepeat, which pass the matrix to it.
 */
package com.lorrobex.stabwars;

import javax.microedition.khronos.opengles.GL10;

public class Sample3DModel {
	
	public MyVector3f pos = new MyVector3f();
	public MyVector3f axisX = new MyVector3f();
	public MyVector3f axisY = new MyVector3f();
	public MyVector3f axisZ = new MyVector3f();
	
	private float [] matrix = new float [16];
	private SampleMqo mqo;

	
	Sample3DModel() {
		initPosAxis();
		calcMatrix();
	}
	
	void initPosAxis() {
		pos.init();
		axisX.init();
		axisY.init();
		axisZ.init();
		
		axisX.x = 1;
		axisY.y = 1;
		axisZ.z = 1;
	}
	
	private void calcMatrix(){
		matrix[ 0] = axisX.x;
		matrix[ 1] = axisX.y;
		matrix[ 2] = axisX.z;
		matrix[ 3] = 0.0f;
		
		matrix[ 4] = axisY.x;
		matrix[ 5] = axisY.y;
		matrix[ 6] = axisY.z;
		matrix[ 7] = 0.0f;

		matrix[ 8] = axisZ.x;
		matrix[ 9] = axisZ.y;
		matrix[10] = axisZ.z;
		matrix[11] = 0.0f;

		// The translation goes in elements 12–14, which is the last column in OpenGL's layout.
		matrix[12] = pos.x;
		matrix[13] = pos.y;
		matrix[14] = pos.z;
		matrix[15] = 1.0f;
	}
	
	public void setMqo(SampleMqo _mqo) {
		mqo = _mqo;
	}
	
	public void drawRepeat(GL10 gl) {
		calcMatrix();
		mqo.drawRepeat(gl, matrix);
	}

	public void draw(GL10 gl) {
		calcMatrix();
		mqo.draw(gl, matrix);
	}

}
