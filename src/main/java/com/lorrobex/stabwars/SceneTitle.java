/*
 * Title screen scene: on start it plays the title music, records the start time and lays out three
 * shared sprites scaled to the screen height. Each frame it reads the latest touch and, once the
 * wait has passed, maps a finger release by its vertical position to either the quest-select scene
 * or the store page. Drawing renders the title, the start button and the link button in that
 * order.
 */
package com.lorrobex.stabwars;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

final class SceneTitle extends SceneBase {
	/**
	 * Milliseconds after startGL during which touches are ignored, so a release carried over from
	 * the previous screen does not press a button.
	 */
	private static final long WAIT = 500L;
	private long start;
	/**
	 * The sprites are static, so all instances share them, and each startGLTexture2D call reloads
	 * their textures and layout.
	 */
	private static SampleSprite titleImg = new SampleSprite();
	private static SampleSprite titleselect1Img = new SampleSprite();
	private static SampleSprite titleselect3Img = new SampleSprite();
	private float h_xhdpi_height;
	/**
	 * Button centres are in top-down touch coordinates and are compared directly with the
	 * MotionEvent y in processGL.
	 */
	private float buttonPlayPosY;
	private float buttonPlayHeightTouch;
	private float buttonLinkPosY;
	private float buttonLinkHeightView;
	@Override
	public void startGL(GLSurfaceView glSurfaceView, GL10 gl, Context context) {
		/* BGM再生 */
		Sounds.playBgmTitle();
		
		/* 開始時間 */
		start = System.currentTimeMillis();
		
		/* シーンに登録する3Dテクスチャを生成 */
		this.startGLTexture3D(glSurfaceView, gl, context);
		
		/* シーンに登録する2Dテクスチャを生成 */
		this.startGLTexture2D(glSurfaceView, gl);
	}
	@Override
	public void startGLTexture3D(GLSurfaceView glSurfaceView, GL10 gl, Context context) {
		/* まだないよ */
	}
	@Override
	public void startGLTexture2D(GLSurfaceView glSurfaceView, GL10 gl) {
		/* 画面サイズ */
		int w = glSurfaceView.getWidth();
		int h = glSurfaceView.getHeight();
		int w2 = w / 2;
		int h2 = h / 2;
		
		/* 高解像度への係数(基準の縦解像度:1280) */
		h_xhdpi_height = h / GameConst.XHDPI_HEIGHT;

		/* ゲームタイトル画像 */
		float titlePosY = h2 + (-128.0f * h_xhdpi_height);
		float titleWidth = (512.0f * h_xhdpi_height);
		float titleHeightTrue = (512.0f * h_xhdpi_height);
		float titleHeightView = (128.0f * h_xhdpi_height);
		titleImg.setTexture(gl, glSurfaceView.getResources(), R.drawable.title001, 1, GL10.GL_LINEAR);
		titleImg.width = titleWidth;
		titleImg.height = titleHeightTrue;
		titleImg.pos_x = w2 - (titleWidth/2.0f);
		// The sprite y is flipped as h minus the top-down position, and it is centred on the
		// visible 128-unit band rather than on the full 512-unit quad height.
		titleImg.pos_y = h - titlePosY - (titleHeightView/2.0f);
		
		/* 画面タッチスタート */
		buttonPlayPosY = h2 + (168.0f * h_xhdpi_height);
		float buttonPlayWidth = (256.0f * h_xhdpi_height);
		float buttonPlayHeightTrue = (256.0f * h_xhdpi_height);
		float buttonPlayHeightView = (64.0f * h_xhdpi_height);
		// Half-height of the start button's hit band. With factor 1 and h 1280, buttonPlayPosY is
		// 640+168=808, so releases between 680 and 936 count.
		buttonPlayHeightTouch = (128.0f * h_xhdpi_height);
		titleselect1Img.setTexture(gl, glSurfaceView.getResources(), R.drawable.titletouch001, 1, GL10.GL_LINEAR);
		titleselect1Img.width = buttonPlayWidth;
		titleselect1Img.height = buttonPlayHeightTrue;
		titleselect1Img.pos_x = w2 - (buttonPlayWidth/2.0f);
		titleselect1Img.pos_y = h - buttonPlayPosY - (buttonPlayHeightView/2.0f);
		
		/* リンクボタン */
		buttonLinkPosY = h2 + (-600.0f * h_xhdpi_height);
		float buttonLinkWidth = (512.0f * h_xhdpi_height);
		final float buttonLinkHeightTrue = (512.0f * h_xhdpi_height);
		// Also used as the link's hit half-height. With factor 1 and h 1280, buttonLinkPosY is
		// 640-600=40, so releases between -24 and 104 hit it.
		buttonLinkHeightView = (64.0f * h_xhdpi_height);
		titleselect3Img.setTexture(gl, glSurfaceView.getResources(), R.drawable.titleselect003, 1, GL10.GL_LINEAR);
		titleselect3Img.width = buttonLinkWidth;
		titleselect3Img.height = buttonLinkHeightTrue;
		titleselect3Img.pos_x = w2 - (buttonLinkWidth/2.0f);
		titleselect3Img.pos_y = h - buttonLinkPosY - (buttonLinkHeightView/2.0f);	
	}
	@Override
	public void processGL(GL10 gl, GLSurfaceView glSurfaceView, long ms_per_frame) {
		/* タッチイベント */
		MotionEvent event = SampleGlView.event();
		
		/* 待ち時間内は受け付けない */
		if(WAIT < System.currentTimeMillis() - start) {
			if(null != event) {
				/* 指を離した */
				if(MotionEvent.ACTION_UP == event.getAction()) {
					/* 指タッチ座標 */
					float y = event.getY();
					
					/* START! */
					if((buttonPlayPosY - buttonPlayHeightTouch) < y && y < (buttonPlayPosY + buttonPlayHeightTouch)) {
						Sounds.playTouchOK();
						/* Play画面へ移行 */
						SampleRenderer.changeScene(GameConst.SCENE_ID_SELECT_QUEST);
					}
					/* LINKS */
					else if((buttonLinkPosY - buttonLinkHeightView) < y && y < (buttonLinkPosY + buttonLinkHeightView)) {
						Sounds.playTouchOK();
						DribbleActivity.startGooglePlay();
					}
				}
			}
		}
	}
	public void drawGL3D(GL10 gl) {
		/* まだないよ */
	}
	@Override
	public void drawGL2D(GL10 gl) {
		/* ゲームタイトル */
		titleImg.draw(gl);
		
		/* 画面タッチスタート */
		titleselect1Img.draw(gl);
		
		/* リンクボタン */
		titleselect3Img.draw(gl);
	}
}
