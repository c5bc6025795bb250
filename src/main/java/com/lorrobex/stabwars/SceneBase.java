/*
 * Default Scene whose lifecycle and draw hooks do nothing, so a screen overrides only what it
 * needs. It also holds the camera vectors and a matrix. calcCameraMatrix rebuilds cameraMatrix.m
 * from cameraPos, cameraLookat and cameraUp, and getCameraMatrix returns that same array, so
 * holders of it see each recalculation.
 */
package com.lorrobex.stabwars;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class SceneBase implements Scene
{
  public MyVector3f cameraPos;
  public MyVector3f cameraLookat;
  public MyVector3f cameraUp;
  public MyMatrix44f cameraMatrix;
  
  public SceneBase()
  {
    cameraPos = new MyVector3f();
    cameraLookat = new MyVector3f();
    cameraUp = new MyVector3f();
    cameraMatrix = new MyMatrix44f();
  }

  public void startGL(GLSurfaceView glview, GL10 gl, Context context)
  {
  }

  public void startGLTexture3D(GLSurfaceView glview, GL10 gl, Context context)
  {}
  public void startGLTexture2D(GLSurfaceView glview, GL10 gl)
  {}
  public void processGL(GL10 gl, GLSurfaceView glview, long ms_per_frame)
  {
  }
  
  public void drawGL3D_OPA(GL10 gl){}
  public void drawGL3D_XLU(GL10 gl){  }
  public void drawGL2D(GL10 gl){  }

  public float getCameraPosX(){return cameraPos.x;}
  public float getCameraPosY(){return cameraPos.y;}
  public float getCameraPosZ(){return cameraPos.z;}
  
  public float getCameraLookatX(){return cameraLookat.x;}
  public float getCameraLookatY(){return cameraLookat.y;}
  public float getCameraLookatZ(){return cameraLookat.z;}

  public float getCameraUpX(){return cameraUp.x;}
  public float getCameraUpY(){return cameraUp.y;}
  public float getCameraUpZ(){return cameraUp.z;}
  
  public float[] getCameraMatrix(){return cameraMatrix.m;}
  
  /**
   * Builds a view matrix from three camera axes; call it after changing any camera vector, since
   * the getters do not recompute it.
   */
  public void calcCameraMatrix()
  {
    MyVector3f vecX = new MyVector3f();
    MyVector3f vecY = new MyVector3f();
    MyVector3f vecZ = new MyVector3f();
    float m[] = cameraMatrix.m;
    
    // The Z axis points from the target back toward the eye, so the camera looks along negative Z.
    vecZ.sub(cameraPos, cameraLookat);
    vecZ.normalize();
    vecX.cross(cameraUp, vecZ); vecX.normalize();
    // Y is derived from Z and X rather than taken from cameraUp, so the three axes are mutually
    // perpendicular even when cameraUp is not perpendicular to the view direction.
    vecY.cross(vecZ, vecX);

    vecY.normalize();

    // Column-major storage as OpenGL expects: each camera axis fills a row of the rotation part,
    // and m[3], m[7] and m[11] stay 0 with m[15] at 1 for an affine transform.
    m[0] = vecX.x;
    m[1] = vecY.x;
    m[2] = vecZ.x;
    m[3] = 0.0f;

    m[4] = vecX.y;
    m[5] = vecY.y;
    m[6] = vecZ.y;
    m[7] = 0.0f;

    m[8] = vecX.z;
    m[9] = vecY.z;
    m[10] = vecZ.z;
    m[11] = 0.0f;

    m[12] = -(vecX.naiseki( cameraPos ));
    m[13] = -(vecY.naiseki( cameraPos ));
    m[14] = -(vecZ.naiseki( cameraPos ));
    m[15] = 1.0f;
  }
  
  
}
