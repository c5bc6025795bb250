/*
 * Contract each screen of the game implements: setup with texture loading, a per-frame update that
 * receives the frame time, three draw passes (opaque 3D, translucent 3D, 2D), and access to a
 * camera position, target, up vector and view matrix.
 */
package com.lorrobex.stabwars;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

interface Scene
{
  public void startGL(GLSurfaceView glview, GL10 gl, Context context);
  public void startGLTexture3D(GLSurfaceView glview, GL10 gl, Context context);
  public void startGLTexture2D(GLSurfaceView glview, GL10 gl);
  
  public void processGL(GL10 gl, GLSurfaceView glview, long ms_per_frame);

  public void drawGL3D_OPA(GL10 gl);
  public void drawGL3D_XLU(GL10 gl);
  public void drawGL2D(GL10 gl);
  
  public float getCameraPosX();
  public float getCameraPosY();
  public float getCameraPosZ();
  public float getCameraLookatX();
  public float getCameraLookatY();
  public float getCameraLookatZ();
  public float getCameraUpX();
  public float getCameraUpY();
  public float getCameraUpZ();
  public float[] getCameraMatrix();
  public void calcCameraMatrix();
  
}
