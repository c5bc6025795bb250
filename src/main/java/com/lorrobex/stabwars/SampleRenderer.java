/*
 * Runs one of five Scene objects held in static fields, so every renderer instance shares them.
 * Each frame applies any scene switch requested through changeScene, updates the scene with a 15
 * ms step, and resets fixed GL state. It then loads the scene's camera matrix and draws opaque 3D,
 * translucent 3D and then 2D. isInitialize makes onSurfaceCreated start the scene; after that,
 * resume sets isResume so the next frame re-uploads the scene's textures.
 */
package com.lorrobex.stabwars;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SampleRenderer implements GLSurfaceView.Renderer {

	/**
	 * Created once per class load and reused; switching scenes calls startScene on the same
	 * instance and never recreates it.
	 */
	private static Scene SCENE_PLAY = new ScenePlay();
	private static Scene SCENE_TITLE = new SceneTitle();
	private static Scene SCENE_SELECT_QUEST = new SceneSelectQuest();
	private static Scene SCENE_GAME_OVER = new SceneGameOver();
	private static Scene SCENE_GAME_CLEAR = new SceneGameClear();
	private static Scene CURRENT_SCENE;
	private static int mSceneIDCurrent = GameConst.SCENE_ID_TITLE;
	private static int mSceneIDNext = GameConst.SCENE_ID_TITLE;
	/**
	 * True from construction or initialize until onSurfaceCreated has started the scene.
	 */
	private static boolean isInitialize = true;
	private static boolean isResume = false;
	private static long mCurrentTimeMillis;

	private Context context;

	public SampleRenderer(Context _context) {

		Log.d("Dribble", "renderer new");
		isInitialize = true;
		mSceneIDCurrent = GameConst.SCENE_ID_TITLE;
		mSceneIDNext = GameConst.SCENE_ID_TITLE;
		setCurrentScene();
		context = _context;

	}

	public void initialize() {
		Log.d("Dribble", "renderer initialize");
		isInitialize = true;
		mSceneIDCurrent = GameConst.SCENE_ID_TITLE;
		mSceneIDNext = GameConst.SCENE_ID_TITLE;
	}

	public void finalize() {

	}

	public void resume() {
		// Flags a reload only after initialization is done; while it is still pending,
		// onSurfaceCreated's full start covers the textures.
		if ( isInitialize != true ) isResume = true;
		Log.d("Dribble", "renderer resume");
	}

	public void onDrawFrame(GL10 gl) {

		// Deferring the texture reload to here runs those GL calls on the GL thread with a current
		// context.
		if ( isResume == true ) {
			Log.d("Dribble", "renderer resume DONE");
			CURRENT_SCENE.startGLTexture3D(DribbleActivity.glView, gl, context);
			CURRENT_SCENE.startGLTexture2D(DribbleActivity.glView, gl);
			isResume = false;
		}

		// Runs before the clear so that a scene switch and this frame's update happen before
		// anything is drawn.
		processScene(gl);

		gl.glDisable(GL10.GL_DITHER);
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glEnable(GL10.GL_BLEND);
		// 0x10000 is 1.0 in 16.16 fixed point, so the current color is opaque white, and
		// GL_MODULATE leaves texels unchanged.
		gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthMask(true);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		CURRENT_SCENE.calcCameraMatrix();
		gl.glLoadMatrixf(CURRENT_SCENE.getCameraMatrix(), 0);

		drawScene3D_OPA(gl);
		// Translucent geometry still tests against the opaque depth but does not write depth, so
		// translucent surfaces do not hide each other.
		gl.glDepthMask(false);
		drawScene3D_XLU(gl);
		// 2D drawing comes last with no depth test, so it lands on top of the 3D scene.
		gl.glDisable(GL10.GL_DEPTH_TEST);

		drawScene2D(gl);

	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 90f, (float) width / height, 1f, 2000.0f);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		Log.d("Dribble", "surfaceCreated");
		// Also runs after the context is recreated; only the first call after initialize starts
		// the scene, and later recreation relies on the resume flag.
		if ( isInitialize == true ) {
			Log.d("Dribble", "renderer initialize DONE");
			startScene(gl);
			isResume = false;
			isInitialize = false;
		}

		mCurrentTimeMillis = System.currentTimeMillis();

	}

	private void startScene(GL10 gl) {

		// Drops touches queued before the switch so that the new scene does not receive them.
		SampleGlView.eventClear();

		CURRENT_SCENE.startGL(DribbleActivity.glView, gl, context);

	}

	public void processScene(GL10 gl) {

		mCurrentTimeMillis = System.currentTimeMillis();
		// fixed time step per frame
		long delta_time = 15;

		if ( mSceneIDCurrent != mSceneIDNext ) {
			mSceneIDCurrent = mSceneIDNext;
			setCurrentScene();
			startScene(gl);
		}

		CURRENT_SCENE.processGL(gl, DribbleActivity.glView, delta_time);

	}

	private void drawScene3D_OPA(GL10 gl) {

		CURRENT_SCENE.drawGL3D_OPA(gl);

	}

	private void drawScene3D_XLU(GL10 gl) {

		CURRENT_SCENE.drawGL3D_XLU(gl);

	}

	private void drawScene2D(GL10 gl) {

		CURRENT_SCENE.drawGL2D(gl);

	}

	private void setCurrentScene() {

		switch ( mSceneIDCurrent ) {
			case GameConst.SCENE_ID_TITLE :
				CURRENT_SCENE = SCENE_TITLE;
				break;
			case GameConst.SCENE_ID_SELECT_QUEST :
				CURRENT_SCENE = SCENE_SELECT_QUEST;
				break;
			case GameConst.SCENE_ID_PLAY :
				CURRENT_SCENE = SCENE_PLAY;
				break;
			case GameConst.SCENE_ID_GAME_OVER :
				CURRENT_SCENE = SCENE_GAME_OVER;
				break;
			case GameConst.SCENE_ID_GAME_CLEAR :
				CURRENT_SCENE = SCENE_GAME_CLEAR;
				break;
			// An unknown id leaves CURRENT_SCENE unchanged even though mSceneIDCurrent already
			// holds the new value.
			default :
		}

	}

	/**
	 * Only records the target; the switch happens at the next processScene, and of several calls
	 * in one frame only the last one counts.
	 */
	public static void changeScene(int next) {

		mSceneIDNext = next;

	}

}
