/*
 * Draws a rectangle at pos, turned to face the camera and scaled by scale; setRect must be called
 * before draw.
 */
package com.lorrobex.stabwars;

import javax.microedition.khronos.opengles.GL10;

public class SampleBillboard {
	public float scale;
	public MyVector3f pos = new MyVector3f();
 
	private SampleRect rect;
	private MyMatrix44f matrix = new MyMatrix44f();
	

	
	SampleBillboard() {
		scale = 1.0f;
		pos.init();
		matrix.init();
	}
	
	private void calcMatrix(MyMatrix44f cameraMatrix){
		// For a pure rotation the transpose undoes the camera's turn. Elements 3, 7, 11 and 15
		// keep their values from init.
		matrix.tenchiRot(cameraMatrix);
		matrix.scaleRot(scale);
		
		matrix.m[12] = pos.x;
		matrix.m[13] = pos.y;
		matrix.m[14] = pos.z;

	}
	
	public void setRect(SampleRect _rect) {
		rect = _rect;
	}
	
	public void draw(GL10 gl, MyMatrix44f cameraMatrix) {
		calcMatrix(cameraMatrix);
		rect.draw(gl, matrix.m);
	}

}
