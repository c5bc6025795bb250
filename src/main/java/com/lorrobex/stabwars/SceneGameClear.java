/*
 * Game-clear screen: on entry it starts the clear music, records the start time and sizes one
 * image relative to screen height. It ignores touches for the first two seconds, after which
 * lifting a finger plays a sound and switches to the title scene.
 */
package com.lorrobex.stabwars;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

final class SceneGameClear extends SceneBase
{
  /**
   * Static, so every instance shares one sprite; setTexture deletes the texture this sprite
   * generated before making a new one.
   */
  private static SampleSprite gameclearImg = new SampleSprite();
  private long start;
  private final static long WAIT = 2000;
  
  public void startGL(GLSurfaceView glview, GL10 gl, Context context)
  {
    Sounds.playBgmGameClear();
    
    start = System.currentTimeMillis();

    startGLTexture3D(glview, gl, context);
    startGLTexture2D(glview, gl);
  }

  public void startGLTexture3D(GLSurfaceView glview, GL10 gl, Context context){}
  public void startGLTexture2D(GLSurfaceView glview, GL10 gl)
  {
    int cw = glview.getWidth(), ch = glview.getHeight();
    int cwh = cw / 2, chh = ch / 2;
    // Layout values are given in reference units for a screen GameConst.XHDPI_HEIGHT pixels tall
    // and multiplied by this factor, so a screen exactly that tall draws them 1:1.
    float h_xhdpi_height = ch / GameConst.XHDPI_HEIGHT;
    float gameclear_posy = -28 * h_xhdpi_height;
    float gameclear_width = 512 * h_xhdpi_height;
    float gameclear_height = 512 * h_xhdpi_height;
    
    /*
     * gameclear Image
     */
    gameclearImg.setTexture(gl, glview.getResources(), R.drawable.gameclear002, 1, GL10.GL_LINEAR);
    gameclearImg.width = gameclear_width;
    gameclearImg.height = gameclear_height;
    gameclearImg.pos_x = cwh - gameclear_width / 2;
    // glDrawTexfOES measures y from the bottom edge, so this places the image's lower edge 28
    // scaled units above the vertical center and centers it horizontally.
    gameclearImg.pos_y = chh - gameclear_posy;
  }

  public void processGL(GL10 gl, GLSurfaceView glview, long ms_per_frame)
  {
    // タッチイベントを取得
    final MotionEvent event = SampleGlView.event();

    // Touches within WAIT ms of startGL are ignored, so the screen cannot be skipped the moment it
    // appears.
    if (WAIT < System.currentTimeMillis() - start){
      if (event != null && event.getAction() == MotionEvent.ACTION_UP){
        Sounds.playTouchOK();
        // タイトルへ
        SampleRenderer.changeScene(GameConst.SCENE_ID_TITLE);
      }
    }
  }
  
  public void drawGL3D(GL10 gl)
  {
  }
  
  public void drawGL2D(GL10 gl)
  {
    gameclearImg.draw(gl);
  }
  
}
