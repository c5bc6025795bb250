/*
 * Loads a drawable resource into an OpenGL ES texture and draws it as a screen-space rectangle
 * through the OES draw-texture extension. setTexture must run on the GL thread before draw. It
 * frees any texture this object generated earlier, uploads the bitmap, resets crop, position, size
 * and color to defaults, then recycles the bitmap. Callers then adjust these package-visible
 * fields, often between draws, and draw applies whatever values they hold at that moment.
 */
package com.lorrobex.stabwars;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class SampleSprite
{
  /**
   * One-element array because glGenTextures and glDeleteTextures take an array and offset.
   */
  int[]  textureID;
  public int textureNo;
  Bitmap bitmap;
  boolean isDecode;
  /**
   * True only while a texture generated here exists, so recycleTexture issues at most one
   * glDeleteTextures for each glGenTextures.
   */
  boolean isDecoded;

  int colorR;
  int colorG;
  int colorB;
  int colorA;
  int blendsrc;

      /**
       * texX..texHeight form the crop rectangle in texel units that draw passes to
       * GL_TEXTURE_CROP_RECT_OES.
       */
      int texX;   /* 画像切り出しX */
      int texY;   /* 画像切り出しY */
      int texWidth;    /* 画像切り出し幅 */
      int texHeight;   /* 画像切り出し高さ */
      float pos_x;
      float pos_y;
      float pos_z;
      float width;
      float height;
  
  public SampleSprite()
  {
    textureID = new int[1];
    isDecode = false;
    isDecoded = false;
  }
  
  public void recycleTexture(GL10 gl)
  {
        if (isDecoded == true) {
          gl.glDeleteTextures(1, textureID, 0);
          isDecoded = false;
        }
  }
    
  
  public void setTexture(GL10 gl, Resources res, int id, int blendsource, int texmagminfilter)
  {
    recycleTexture(gl);
    
    /*
     * 画像データ読み込み 
     */
    bitmap =    BitmapFactory.decodeResource(res, id);
    isDecode = true;
    
    //  テクスチャ環境モードを設定
    gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        /*
         * テクスチャの登録 GL文脈の現在のテクスチャをtextureNoに設定 
         */
        gl.glGenTextures(1, textureID, 0);
        isDecoded = true;
        textureNo = textureID[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        
        /* 
         * テクスチャパラメータを リピート指定 
         */
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, texmagminfilter);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, texmagminfilter);

        /*
         * ビットマップイメージを切り出し、表示する場合crop情報を設定
         *   crop[0] = x (Uになる)
         *   crop[1] = y (Vになる)
         *   crop[2] = 横幅
         *   crop[3] = 縦幅
         */
        texX = 0;
        // The crop starts at the last row with a negative height, which flips the image
        // vertically. For a 512x512 bitmap the crop is {0, 512, 512, -512}, so the bitmap's first
        // row lands at the top of the drawn rectangle.
        texY = bitmap.getHeight();
        texWidth = bitmap.getWidth();
        texHeight = -bitmap.getHeight();

        pos_x = 0;
        pos_y = 0;
        pos_z = 0;
        
        width  = bitmap.getWidth();
        height = bitmap.getHeight();
        
        // 0x10000 is 1.0 in 16.16 fixed point for glColor4x, so with GL_MODULATE the texture is
        // drawn at its own colors and full alpha.
        colorR = 0x10000;
        colorG = 0x10000;
        colorB = 0x10000;
        colorA = 0x10000;

        blendsrc = blendsource;
        
        
       // The pixels already live in the GL texture, so the bitmap is released; only the sizes
       // copied into the fields above survive.
       bitmap.recycle();
       bitmap = null;
  }
  
  public void draw(GL10 gl)
  {
      /* GL_SRC_ALPHA GL_SRC_ALPHA_SATURATE*/
    gl.glBlendFunc(blendsrc, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glColor4x(colorR, colorG, colorB, colorA);
    
    /*
     * テクスチャへイメージの設定 
     */
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo);
    // The crop is rebuilt on every draw because callers change texX..texHeight between draws of
    // the same sprite. The casts require the GL object to also implement GL11 and GL11Ext.
    int[] crop = {
            texX, texY, texWidth, texHeight
    };
    ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
            GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);

    ((GL11Ext)gl).glDrawTexfOES(pos_x, pos_y, pos_z, width, height);
  }
  
  
}
