/*
 * Runs the play scene of a 3D dogfight in which a player fighter and a quest-sized group of enemy
 * fighters fly inside a sphere and fire needles at each other. startGL must run first: it
 * initializes every Fighter, then startGLTexture3D loads the shared meshes and billboard rects and
 * attaches them, and startGLTexture2D lays out the HUD from the view size. Each processGL call
 * moves the fighters and places the camera from a short delay buffer. It then aims and fires,
 * checks hits, and reads touch input into a steering pad. Once the player dies or the score
 * reaches the enemy count, it fades the music, waits END_TIME_MAX ms, logs the score and switches
 * scene. The draw methods render opaque models, translucent effects and the 2D score, HP bar and
 * pad from the state processGL leaves behind.
 */
package com.lorrobex.stabwars;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

final class ScenePlay extends SceneBase {
	
	private Fighter frPlayer = new Fighter();
	/**
	 * One Fighter per enemy, sized in startGL from the current quest; every enemy loop runs over
	 * enemyMax entries of this array.
	 */
	private Fighter frEnemy[];
	
	/**
	 * Enemy behaviour states kept in Fighter.stateID. randomChase draws one as (int)(random *
	 * limit), so their order matters: CENTER steers to the origin, the three RANDOMMOVE values all
	 * wander (giving wandering three slots in the draw), and CHASE steers at the player.
	 */
	final int ENEMY_STATE_CENTER = 0;
	final int ENEMY_STATE_RANDOMMOVE0 = 1;
	final int ENEMY_STATE_RANDOMMOVE1 = 2;
	final int ENEMY_STATE_RANDOMMOVE2 = 3;
	final int ENEMY_STATE_CHASE = 4;
	final int ENEMY_STATE_MAX = 5;
	
	/**
	 * Limits for that draw: 4 yields 0..3, so never CHASE, with CENTER 1/4 and wandering 3/4; 5
	 * yields 0..4, with CENTER and CHASE 1/5 each and wandering 3/5.
	 */
	final int ENEMY_STATE_MAX_NORMAL = 4;
	final int ENEMY_STATE_MAX_CHASE = ENEMY_STATE_MAX;
	
	/**
	 * Cleared at the start of drawGL3D_OPA; the first enemy fighter or needle drawn with draw()
	 * sets its flag, and every later enemy in that pass is then drawn with drawRepeat.
	 */
	private boolean isRepeatFighterEnemy;
	private boolean isRepeatNeedleEnemy;
	
	/**
	 * Meshes shared by all fighters of one side; startGLTexture3D loads them and Fighter.setMqo
	 * points each fighter's models at them.
	 */
	private SampleMqo mqoPlayerFighter = new SampleMqo();
	private SampleMqo mqoPlayerNeedle = new SampleMqo();
	private SampleMqo mqoEnemyFighter = new SampleMqo();
	private SampleMqo mqoEnemyNeedle = new SampleMqo();
	private SampleMqo mqoWorld = new SampleMqo();
	private Sample3DModel modelWorld = new Sample3DModel();
	
	/**
	 * Billboard rects for animation frames; player and enemies share rectBurst, while sparks have
	 * one set per side.
	 */
	private SampleRect rectBurst[] = new SampleRect[8];
	private SampleRect rectSparkPlayer[] = new SampleRect[3];
	private SampleRect rectSparkEnemy[] = new SampleRect[3];
	
	/**
	 * Count of enemies destroyed, raised by hitCheck and compared with the quest's enemy count to
	 * end the game and to unlock the CHASE state.
	 */
	private int score;
	/**
	 * Millisecond timers reduced by ms_per_frame. Because COUNTDOWN_TIME_MAX is 0, the countdown
	 * branch in processGL is skipped from the first frame, and endTime gives the 2500 ms pause
	 * between the game ending and the scene change.
	 */
	private long countdownTime;
	private long endTime;
	
	/**
	 * Size of one digit cell in the number texture, computed once in startGLTexture2D and
	 * reapplied to numberImg before each score draw.
	 */
	private float num_gl_texwidth, num_gl_texheight;
	/**
	 * Static, so these sprites are shared by every ScenePlay instance; drawGL2D sets the fields it
	 * depends on before each draw.
	 */
	private static SampleSprite numberImg = new SampleSprite();
	private static SampleSprite timerImg = new SampleSprite();
	private static SampleSprite timerlossImg = new SampleSprite();
	private static SampleSprite perImg = new SampleSprite();
	private static SampleSprite padcircleImg = new SampleSprite();
	private static SampleSprite padcenterImg = new SampleSprite();
	private static final long COUNTDOWN_TIME_MAX = 0, END_TIME_MAX = 2500;
	/**
	 * Each spark frame shows for SPARK_TEX_MOD drawEffect calls and each burst frame for
	 * BURST_TEX_MOD, so a spark lasts 3*2 = 6 calls and a burst 8*2 = 16.
	 */
	private static final int SPARK_TEX_MAX = 3, SPARK_TEX_MOD = 2, BURST_TEX_MAX = 8, BURST_TEX_MOD = 2;
	private int enemyMax;
	/**
	 * h_xhdpi is the view height divided by GameConst.XHDPI_HEIGHT and scales every HUD size;
	 * h_xhdpi_h is its inverse and turns screen pixel offsets back into that reference scale.
	 */
	private float h_xhdpi, h_xhdpi_h; //xhdpiで補正
	/**
	 * The pad centre sits at this fraction of the view height measured down from the top, matching
	 * touch coordinates.
	 */
	private static final float PAD_Y_RATIO = 0.8f; //スティック位置
	/**
	 * Caps the pad's turn rate per frame; it is also the full deflection that drawGL2D maps to the
	 * knob touching the ring's edge.
	 */
	private static final float PAD_MOVE_MAX = 0.04f; //速度上限
	private float scoreMaxPosx, scoreMaxPosy, scoreMaxWidth, scoreMaxHeight;
	private float scoreNumberPosy, scoreNumberWidth, scoreNumberHeight;
	private float timerPosinx, timerPosy, timerHeight;
	private float padcenterPosx, padcenterPosy;
	/**
	 * Music volume, multiplied by 0.98 each frame after the game ends, so after 50 frames it is
	 * about 0.36.
	 */
	private float volume;
	
	/**
	 * Camera offset in the player's frame: 20 along axisZ (behind, since fighters fly along
	 * -axisZ) and 10 along axisY (above). A forward distance of 0 puts the look-at point on the
	 * player itself.
	 */
	static private final float CAMERA_DISTZ = 20.0f, CAMERA_DISTY = 10.0f, CAMERA_FORWARDZ = 0.0f;
	/**
	 * Ring of recorded camera poses: processGL reads slot 0, shifts the others down and writes the
	 * new pose into the last slot. The camera therefore shows the pose written CAMERA_BUFFER_MAX
	 * calls earlier; with 2, a pose written in frame n is used in frame n+2.
	 */
	static private final int CAMERA_BUFFER_MAX = 2;
	static private float cameraBufferPosX[] = new float[CAMERA_BUFFER_MAX], cameraBufferPosY[] = new float[CAMERA_BUFFER_MAX], cameraBufferPosZ[] = new float[CAMERA_BUFFER_MAX];
	static private float cameraBufferLookatX[] = new float[CAMERA_BUFFER_MAX], cameraBufferLookatY[] = new float[CAMERA_BUFFER_MAX], cameraBufferLookatZ[] = new float[CAMERA_BUFFER_MAX];
	static private float cameraBufferUpX[] = new float[CAMERA_BUFFER_MAX], cameraBufferUpY[] = new float[CAMERA_BUFFER_MAX], cameraBufferUpZ[] = new float[CAMERA_BUFFER_MAX];
	
	/**
	 * Touch state taken from the event queue: whether a finger is down, how many frames it has
	 * been held (which drives the ramp-up), and its latest screen position.
	 */
	private boolean isActionDowned;
	private int actionDownedTime;
    private float touchMoveX;
    private float touchMoveY;
	/**
	 * Turn rates passed to frPlayer.move; they decay by 0.9 per frame when no finger is down, and
	 * drawGL2D offsets the pad knob by them.
	 */
	private float padMoveX;
    private float padMoveY;
	
	/**
	 * Frames of camera shake left; Fighter.forward sets it to CAMERA_NOISE_COUNT when the player
	 * is hit, and processGL counts it down.
	 */
	private int cameraNoise;
	
	ScenePlay() {}
	
	/**
	 * Resets all play state for a new round. The Fighter.init calls must run before
	 * startGLTexture3D, because setMqo fills the needle and billboard arrays that init allocates.
	 */
	@Override
	public void startGL(GLSurfaceView view, GL10 gl, Context context) {
		///////////////////
		//PLAYER-FIGHTER--
		///////////////////
		frPlayer.init(true, 0.8f, 4.0f, 0.98, 5, 30, 40, 10);
		// The player starts 100 units along +z from the origin, inside the 200-unit world radius.
		frPlayer.model.pos.x = 0.0f;
		frPlayer.model.pos.y = 0.0f;
		frPlayer.model.pos.z = 100.0f;
		
		///////////////////
		//ENEMY-FIGHTER--
		///////////////////
		enemyMax = GameConst.getEnemyMax(PlayLog.getQuestID());
		frEnemy = new Fighter[enemyMax];
		for(int ii = 0; ii < enemyMax; ++ii) {
			frEnemy[ii] = new Fighter();
			frEnemy[ii].init(false, 0.8f, 2.0f, 0.95, 20, 5, 120, 10);
			// Enemies start in a row spaced 5 apart and centred by integer division: with enemyMax
			// 5, ii - 2 gives x = -10, -5, 0, 5, 10.
			frEnemy[ii].model.pos.x = (ii - enemyMax / 2) * 5;
			frEnemy[ii].model.pos.y = -20.0f;
			frEnemy[ii].model.pos.z = -20.0f;
		}
		
		// Uses the same pose formula as processGL. Computing it here and copying it into every
		// buffer slot means the first delayed frames already show the player's real start pose.
		cameraPos.x = frPlayer.model.pos.x + frPlayer.model.axisZ.x * CAMERA_DISTZ + frPlayer.model.axisY.x * CAMERA_DISTY;
		cameraPos.y = frPlayer.model.pos.y + frPlayer.model.axisZ.y * CAMERA_DISTZ + frPlayer.model.axisY.y * CAMERA_DISTY;
		cameraPos.z = frPlayer.model.pos.z + frPlayer.model.axisZ.z * CAMERA_DISTZ + frPlayer.model.axisY.z * CAMERA_DISTY;
		cameraLookat.x = frPlayer.model.pos.x + frPlayer.model.axisZ.x * CAMERA_FORWARDZ;
		cameraLookat.y = frPlayer.model.pos.y + frPlayer.model.axisZ.y * CAMERA_FORWARDZ;
		cameraLookat.z = frPlayer.model.pos.z + frPlayer.model.axisZ.z * CAMERA_FORWARDZ;
		cameraUp.x = frPlayer.model.axisY.x;
		cameraUp.y = frPlayer.model.axisY.y;
		cameraUp.z = frPlayer.model.axisY.z;
		for(int cb = 0; cb < CAMERA_BUFFER_MAX; ++cb) {
			cameraBufferPosX[cb] = cameraPos.x;
			cameraBufferPosY[cb] = cameraPos.y;
			cameraBufferPosZ[cb] = cameraPos.z;
			cameraBufferLookatX[cb] = cameraLookat.x;
			cameraBufferLookatY[cb] = cameraLookat.y;
			cameraBufferLookatZ[cb] = cameraLookat.z;
			cameraBufferUpX[cb] = cameraUp.x;
			cameraBufferUpY[cb] = cameraUp.y;
			cameraBufferUpZ[cb] = cameraUp.z;
		}
		// Restored to full because the end-of-game fade lowers it.
		volume = 1.0f;
		Sounds.playBgmPlay();
		
		score = 0;
		countdownTime = COUNTDOWN_TIME_MAX;
		endTime = END_TIME_MAX;
		
		// Clears touch and pad state so the knob starts centred and nothing fires until a new
		// touch.
		isActionDowned = false;
    	actionDownedTime = 0;
    	touchMoveX = 0;
    	touchMoveY = 0;
    	padMoveX = 0.0f;
    	padMoveY = 0.0f;
    	cameraNoise = 0;
		
		startGLTexture3D(view, gl, context);
        
		startGLTexture2D(view, gl);
	}
	
	@Override
	public void startGLTexture3D(GLSurfaceView view, GL10 gl, Context context) {
		mqoPlayerFighter.setTexture(gl, view.getResources(), R.drawable.fighter001, 1, GL10.GL_LINEAR, true);
		mqoPlayerNeedle.setTexture(gl, view.getResources(), R.drawable.needle001, 1, GL10.GL_LINEAR, false);
		mqoEnemyFighter.setTexture(gl, view.getResources(), R.drawable.fighter001, 1, GL10.GL_LINEAR, true);
		mqoEnemyNeedle.setTexture(gl, view.getResources(), R.drawable.needle002, 1, GL10.GL_LINEAR, false);
		mqoWorld.setTexture(gl, view.getResources(), R.drawable.world001, 1, GL10.GL_LINEAR, false);
		
		// Listed from the highest-numbered image down because drawEffect indexes with a counter
		// that counts down, so index 7 (burst000) is shown first and index 0 (burst007) last.
		int[] burstTexID = {
				R.drawable.burst007,
				R.drawable.burst006,
				R.drawable.burst005,
				R.drawable.burst004,
				R.drawable.burst003,
				R.drawable.burst002,
				R.drawable.burst001,
				R.drawable.burst000 };
		for(int i = 0; i < BURST_TEX_MAX; ++i) {
			rectBurst[i] = new SampleRect();
			rectBurst[i].setTexture(gl, view.getResources(), burstTexID[i], 1, GL10.GL_LINEAR, false);
		}
		
		// Same reversed order as the burst list, so the spark animation also starts from the 000
		// image.
		int[] sparkTexIDPlayer = {
				R.drawable.sparkplayer002,
				R.drawable.sparkplayer001,
				R.drawable.sparkplayer000 };
		int[] sparkTexIDEnemy = {
				R.drawable.sparkenemy002,
				R.drawable.sparkenemy001,
				R.drawable.sparkenemy000 };
		for(int i = 0; i < SPARK_TEX_MAX; ++i) {
			rectSparkPlayer[i] = new SampleRect();
			rectSparkEnemy[i] = new SampleRect();
			rectSparkPlayer[i].setTexture(gl, view.getResources(), sparkTexIDPlayer[i], 1, GL10.GL_LINEAR, false);
			rectSparkEnemy[i].setTexture(gl, view.getResources(), sparkTexIDEnemy[i], 1, GL10.GL_LINEAR, false);
		}
		
		// Meshes are read by file name through the context; both needle meshes load the same file
		// and differ only in the texture set above.
		mqoPlayerFighter.createEdge(gl, context, "playerfighter001.mqo");
		mqoPlayerNeedle.createEdge(gl, context, "needle001.mqo");
		mqoEnemyFighter.createEdge(gl, context, "enemyfighter001.mqo");
		mqoEnemyNeedle.createEdge(gl, context, "needle001.mqo");
		mqoWorld.createEdge(gl, context, "space001.mqo");
		
		for(int i = 0; i < BURST_TEX_MAX; ++i) {
			rectBurst[i].create(gl);
		}
		
		for(int i = 0; i < SPARK_TEX_MAX; ++i) {
			rectSparkPlayer[i].create(gl);
			rectSparkEnemy[i].create(gl);
		}
		
		// Attaches the shared meshes and rects to each fighter's own models and billboards,
		// filling the arrays Fighter.init allocated.
		frPlayer.setMqo(mqoPlayerFighter, mqoPlayerNeedle, rectBurst, rectSparkPlayer);
		
		for(int ii = 0; ii < enemyMax; ++ii) {
			frEnemy[ii].setMqo(mqoEnemyFighter, mqoEnemyNeedle, rectBurst, rectSparkEnemy);
		}
		
		modelWorld.setMqo(mqoWorld);
	}
	
	@Override
	public void startGLTexture2D(GLSurfaceView view, GL10 gl) {
		float h = view.getHeight(), w = view.getWidth();
		float pos_x, pos_y, width, height;
		
		h_xhdpi = h / GameConst.XHDPI_HEIGHT;
		h_xhdpi_h = 1.0f / h_xhdpi;
		
		// Layout is in reference pixels times h_xhdpi; on a view twice XHDPI_HEIGHT tall, for
		// example, the enemy-count digits sit 120 pixels in from the right edge.
		scoreMaxPosx = w - 60 * h_xhdpi;
		scoreMaxPosy = h - 50 * h_xhdpi;
		scoreMaxWidth = 25.5f * h_xhdpi;
		scoreMaxHeight = 32 * h_xhdpi;
		
		scoreNumberPosy = h - 64 * h_xhdpi;
		scoreNumberWidth = 51 * h_xhdpi;
		scoreNumberHeight = 64 * h_xhdpi;
		
		numberImg.setTexture(gl, view.getResources(), R.drawable.number003, 1, GL10.GL_LINEAR);
		// Scales the full texture size down to one digit cell using the atlas constants. texWidth
		// and texHeight are then overwritten with that cell size so each draw samples a single
		// digit.
		num_gl_texwidth = numberImg.texWidth / GameConst.NUMBER_TEXWIDTH_ALL * GameConst.NUMBER_TEXWIDTH_ONE;
		num_gl_texheight = numberImg.texHeight / GameConst.NUMBER_TEXHEIGHT_ALL * GameConst.NUMBER_TEXHEIGHT_ONE;
		numberImg.texWidth = (int)num_gl_texwidth;
		numberImg.texHeight = (int)num_gl_texheight;
		
		timerPosinx = 20 * h_xhdpi;
		timerPosy = 60 * h_xhdpi;
		timerHeight = 40 * h_xhdpi;
		
		timerImg.setTexture(gl, view.getResources(), R.drawable.timer001, 1, GL10.GL_LINEAR);
		timerImg.height = timerHeight;
		timerImg.pos_x = timerPosinx;
		// Sprite y is measured from the bottom of the view, so h - 60 - 40 (scaled) puts the HP
		// bar's top 60 reference pixels below the top edge.
		timerImg.pos_y = h - timerPosy - timerHeight;
		timerlossImg.setTexture(gl, view.getResources(), R.drawable.timerloss001, 1, GL10.GL_LINEAR);
		timerlossImg.height = timerHeight;
		timerlossImg.pos_x = timerPosinx;
		timerlossImg.pos_y = h - timerPosy - timerHeight;
		
		pos_x = w - 140 * h_xhdpi;
		pos_y = h - 64 * h_xhdpi;
		perImg.setTexture(gl, view.getResources(), R.drawable.per001, 1, GL10.GL_LINEAR);
		perImg.width = 64 * h_xhdpi;
		perImg.height = 64 * h_xhdpi;
		perImg.pos_x = pos_x;
		perImg.pos_y = pos_y;
		
		// The ring is centred horizontally and at PAD_Y_RATIO of the height from the top,
		// converted to bottom-up coordinates as h - pos_y - height/2.
		pos_y = h * PAD_Y_RATIO;
		width = 256 * h_xhdpi;
		height = 256 * h_xhdpi;
		padcircleImg.setTexture(gl, view.getResources(), R.drawable.padcircle001, 1, GL10.GL_LINEAR);
		padcircleImg.width = width;
		padcircleImg.height = height;
		padcircleImg.pos_x = w / 2 - width / 2;
		padcircleImg.pos_y = h - pos_y - height / 2;
		
		pos_y = h * PAD_Y_RATIO;
		width = 128 * h_xhdpi;
		height = 128 * h_xhdpi;
		// This is only the knob's rest position; drawGL2D adds the pad offset to it every frame.
		padcenterPosx = w / 2 - width / 2;
		padcenterPosy = h - pos_y - height / 2;
		// The knob reuses the ring texture at half the ring's size.
		padcenterImg.setTexture(gl, view.getResources(), R.drawable.padcircle001, 1, GL10.GL_LINEAR);
		padcenterImg.width = width;
		padcenterImg.height = height;
	}
	
	@Override
	public void processGL(GL10 gl, GLSurfaceView view, long ms_per_frame) {
		// The player moves before the camera buffer records its pose and before the enemies act on
		// it.
		frPlayer.forward();
		
		// The camera is taken from the oldest buffer slot, so it trails the player's turns.
		cameraPos.x = cameraBufferPosX[0];
		cameraPos.y = cameraBufferPosY[0];
		cameraPos.z = cameraBufferPosZ[0];
		cameraLookat.x = cameraBufferLookatX[0];
		cameraLookat.y = cameraBufferLookatY[0];
		cameraLookat.z = cameraBufferLookatZ[0];
		cameraUp.x = cameraBufferUpX[0];
		cameraUp.y = cameraBufferUpY[0];
		cameraUp.z = cameraBufferUpZ[0];
		
		// Shake: each axis gets a random offset within ±0.2*cameraNoise, so the first frame after
		// a hit (15) jitters by up to 3 units, fading linearly to 0.
		if(cameraNoise > 0) {
			cameraPos.x += (Math.random() - 0.5) * 0.4f * cameraNoise;
			cameraPos.y += (Math.random() - 0.5) * 0.4f * cameraNoise;
			cameraPos.z += (Math.random() - 0.5) * 0.4f * cameraNoise;
			--cameraNoise;
		}
		
		// Shifts the buffer and then appends the current pose. The shake is added only to
		// cameraPos and never stored, so it does not build up.
		for(int cb = 0; cb < CAMERA_BUFFER_MAX - 1; ++cb) {
			cameraBufferPosX[cb] = cameraBufferPosX[cb + 1];
			cameraBufferPosY[cb] = cameraBufferPosY[cb + 1];
			cameraBufferPosZ[cb] = cameraBufferPosZ[cb + 1];
			cameraBufferLookatX[cb] = cameraBufferLookatX[cb + 1];
			cameraBufferLookatY[cb] = cameraBufferLookatY[cb + 1];
			cameraBufferLookatZ[cb] = cameraBufferLookatZ[cb + 1];
			cameraBufferUpX[cb] = cameraBufferUpX[cb + 1];
			cameraBufferUpY[cb] = cameraBufferUpY[cb + 1];
			cameraBufferUpZ[cb] = cameraBufferUpZ[cb + 1];
		}
		cameraBufferPosX[CAMERA_BUFFER_MAX - 1] = frPlayer.model.pos.x + frPlayer.model.axisZ.x * CAMERA_DISTZ + frPlayer.model.axisY.x * CAMERA_DISTY;
		cameraBufferPosY[CAMERA_BUFFER_MAX - 1] = frPlayer.model.pos.y + frPlayer.model.axisZ.y * CAMERA_DISTZ + frPlayer.model.axisY.y * CAMERA_DISTY;
		cameraBufferPosZ[CAMERA_BUFFER_MAX - 1] = frPlayer.model.pos.z + frPlayer.model.axisZ.z * CAMERA_DISTZ + frPlayer.model.axisY.z * CAMERA_DISTY;
		cameraBufferLookatX[CAMERA_BUFFER_MAX - 1] = frPlayer.model.pos.x + frPlayer.model.axisZ.x * CAMERA_FORWARDZ;
		cameraBufferLookatY[CAMERA_BUFFER_MAX - 1] = frPlayer.model.pos.y + frPlayer.model.axisZ.y * CAMERA_FORWARDZ;
		cameraBufferLookatZ[CAMERA_BUFFER_MAX - 1] = frPlayer.model.pos.z + frPlayer.model.axisZ.z * CAMERA_FORWARDZ;
		cameraBufferUpX[CAMERA_BUFFER_MAX - 1] = frPlayer.model.axisY.x;
		cameraBufferUpY[CAMERA_BUFFER_MAX - 1] = frPlayer.model.axisY.y;
		cameraBufferUpZ[CAMERA_BUFFER_MAX - 1] = frPlayer.model.axisY.z;
		
		// Each enemy picks a steering behaviour and then moves.
		for(int e = 0; e < enemyMax; ++e) {
			frEnemy[e].randomChase(frPlayer);
			frEnemy[e].forward();
		}
		
		//フィンガー照準
		if(isActionDowned && frPlayer.hp > 0) {
			int e_near_id = -1; //-1 : 非照準 / 0 - enemyMax-1 : 照準
			// Starting the best value at fireAngle means only enemies whose cosine exceeds it can
			// be targeted, about 11.5 degrees off the aim line for the player's 0.98.
			double e_near_value = frPlayer.fireAngle; //基準発射角度
			
			
			for(int e = 0; e < enemyMax; ++e) {
				if(frEnemy[e].hp > 0) {
					float dx = cameraPos.x - frEnemy[e].model.pos.x;
					float dy = cameraPos.y - frEnemy[e].model.pos.y;
					float dz = cameraPos.z - frEnemy[e].model.pos.z;
					float ddd = dx * dx + dy * dy + dz * dz;
					
					// The aim line runs from the camera through a point 3 units above the look-at
					// point along cameraUp, i.e. just above the player.
					float ax = cameraPos.x - (cameraLookat.x + cameraUp.x * 3);
					float ay = cameraPos.y - (cameraLookat.y + cameraUp.y * 3);
					float az = cameraPos.z - (cameraLookat.z + cameraUp.z * 3);
					
					// Cosine of the angle between camera-to-enemy and the aim line, and the
					// largest one wins. An enemy on the line gives 1.0; one 15 degrees off gives
					// about 0.966 and is skipped.
					ddd = (dx * ax + dy * ay + dz * az) / (float)(Math.sqrt(ddd) * Math.sqrt(ax * ax + ay * ay + az * az));
					if(e_near_value < ddd) {
						e_near_value = ddd;
						e_near_id = e;
					}
				}
			}
			
			if(e_near_id != -1) {
				// Only the live enemy nearest the aim line is fired at; fire itself throttles
				// shots by fireRate.
				frPlayer.fire(frEnemy[e_near_id]);
			}
		}
		
		//着弾処理
		for(int e = 0; e < enemyMax; ++e) {
			// Player needles are checked against each enemy, then that enemy's needles against the
			// player.
			frPlayer.hitCheck(frEnemy[e]);
			frEnemy[e].hitCheck2(frPlayer);
		}
		
		//近接発射処理
		for(int e = 0; e < enemyMax; ++e) {
			if(frEnemy[e].hp > 0) {
				// dx..dz run from the player to the enemy. The dot product with the enemy's axisZ
				// over the distance is a cosine, and since fighters fly along -axisZ, a value
				// above fireAngle (0.95, about 18 degrees) puts the player inside the cone ahead
				// of the enemy.
				float dx = frEnemy[e].model.pos.x - frPlayer.model.pos.x;
				float dy = frEnemy[e].model.pos.y - frPlayer.model.pos.y;
				float dz = frEnemy[e].model.pos.z - frPlayer.model.pos.z;
				float ddd = dx * dx + dy * dy + dz * dz;
				
				// Enemies only fire within 300 units, compared squared to avoid a square root.
				if(ddd < 300 * 300) {
					if((frEnemy[e].model.axisZ.x * dx + frEnemy[e].model.axisZ.y * dy + frEnemy[e].model.axisZ.z * dz) / (float)Math.sqrt(ddd) > frEnemy[e].fireAngle) {
						frEnemy[e].fire2(frPlayer);
					}
				}
			}
		}
		
		//countdown
		if(countdownTime > 0) {
			countdownTime -= ms_per_frame;
		}
		else {
			//input
			if(frPlayer.hp > 0 && score < GameConst.getEnemyMax(PlayLog.getQuestID())) {
				// Drains every queued touch event this frame, so only the latest position and
				// down/up state remain. Events are read only while the game is still running.
				MotionEvent event;
				while((event = SampleGlView.event()) != null) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchMoveX = event.getX();
						touchMoveY = event.getY();
						isActionDowned = true;
						actionDownedTime = 0;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						isActionDowned = false;
						actionDownedTime = 0;
						break;
					case MotionEvent.ACTION_MOVE:
						touchMoveX = event.getX();
						touchMoveY = event.getY();
				    	break;
					}
				}
				
				if(isActionDowned) {
					final float PAD_MOVE_RATIO = 0.001f;
			        // Finger offset from the pad centre, times 0.001 per reference pixel. X is
			        // negated, so with h_xhdpi 1 a finger 100 pixels right of centre gives -0.1.
			        padMoveX = -(touchMoveX - view.getWidth() * 0.5f) * PAD_MOVE_RATIO * h_xhdpi_h;
			        padMoveY = (touchMoveY - view.getHeight() * PAD_Y_RATIO) * PAD_MOVE_RATIO * h_xhdpi_h;
			        
			        //加速度
			        if(actionDownedTime < (int)(1.0f / PAD_MOVE_MAX)) {
			        	// Ramp over the first 25 frames of a press (1/PAD_MOVE_MAX): the rate is
			        	// multiplied by 0.04 * frames held, so it is 0 on the first frame and 0.4
			        	// of full strength after 10.
			        	padMoveX *= PAD_MOVE_MAX * actionDownedTime;
			        	padMoveY *= PAD_MOVE_MAX * actionDownedTime;
			        }
			        //ゆっくりスティック移動高速化/素早いスティック移動低速化
			        if(padMoveX >= 0.0f) {
			        	// Signed power of 1.5: magnitudes below 1 shrink, small ones most, so 0.01
			        	// becomes 0.001 while 0.1 becomes about 0.032.
			        	padMoveX = (float) Math.sqrt(padMoveX * padMoveX * padMoveX);
			        }
			        else {
			        	padMoveX = -(float) Math.sqrt(-padMoveX * padMoveX * padMoveX);
			        }
			        if(padMoveY >= 0.0f) {
			        	padMoveY = (float) Math.sqrt(padMoveY * padMoveY * padMoveY);
			        }
			        else {
			        	padMoveY = -(float) Math.sqrt(-padMoveY * padMoveY * padMoveY);
			        }
			        
			        //速度上限
			        float ddm = padMoveX * padMoveX + padMoveY * padMoveY;
			        // Clamps the combined rate to length 0.04 and keeps its direction; (0.06,
			        // 0.08) has length 0.1, is scaled by 0.4 and becomes (0.024, 0.032).
			        if(ddm > PAD_MOVE_MAX * PAD_MOVE_MAX) {
			        	ddm = PAD_MOVE_MAX / (float)Math.sqrt(ddm);
			        	padMoveX *= ddm;
			        	padMoveY *= ddm;
			        }
			        
					++actionDownedTime;
				}
				else {
					// After release the turn eases off by 10% per frame instead of stopping at
					// once.
					padMoveX *= 0.9f;
					padMoveY *= 0.9f;
				}
				
				// The player is steered only while the game runs; afterwards the decay below just
				// returns the knob to centre.
				frPlayer.move(padMoveX, padMoveY);
			}
			else {
				padMoveX *= 0.9f;
				padMoveY *= 0.9f;
				
				// End sequence, reached once the player is dead or the score has reached the enemy
				// count.
				volume *= 0.98f;
				Sounds.volumeBgm(volume);
				if(frPlayer.hp <= 0) {
					// hitCheck2 can take hp below zero when several needles land in one call;
					// clamping keeps the HP bar width in drawGL2D from going negative.
					frPlayer.hp = 0;
				}
				
				if(endTime > 0) {
					endTime -= ms_per_frame;
				}
				else {
					// Game clear is chosen when every enemy was destroyed, otherwise game over. The
					// score is logged first either way.
					PlayLog.logScore(score);
					
					if(score >= GameConst.getEnemyMax(PlayLog.getQuestID())) {
						SampleRenderer.changeScene(GameConst.SCENE_ID_GAME_CLEAR);
					}
					else {
						SampleRenderer.changeScene(GameConst.SCENE_ID_GAME_OVER);
					}
				}
			}
		}
	}
	
	@Override
	public void drawGL3D_OPA(GL10 gl) {
		// Cleared each frame so the first enemy fighter and the first enemy needle drawn in this
		// pass go through draw(), and later ones through drawRepeat.
		isRepeatFighterEnemy = false;
		isRepeatNeedleEnemy = false;
		
		modelWorld.draw(gl);
		
		// Dead fighters stay in the loop while their burst runs; drawFighter itself skips the hull
		// once hp is 0.
		if(frPlayer.hp > 0 || frPlayer.burstCount > 0) {
			frPlayer.drawFighter(gl, false);
		}
		for(int e = 0; e < enemyMax; ++e) {
			if(frEnemy[e].hp > 0 || frEnemy[e].burstCount > 0) {
				frEnemy[e].drawFighter(gl, isRepeatFighterEnemy);
			}
		}
		
		if(frPlayer.hp > 0 || frPlayer.burstCount > 0) {
			frPlayer.drawNeedle(gl, false);
		}
		for(int e = 0; e < enemyMax; ++e) {
			if(frEnemy[e].hp > 0 || frEnemy[e].burstCount > 0) {
				frEnemy[e].drawNeedle(gl, isRepeatNeedleEnemy);
			}
		}
	}
	
	@Override
	public void drawGL3D_XLU(GL10 gl) {
		// Translucent pass for bursts, sparks and needles, with enemies drawn before the player.
		for(int e = 0; e < enemyMax; ++e) {
			if(frEnemy[e].hp > 0 || frEnemy[e].burstCount > 0) {
				frEnemy[e].drawEffect(gl);
			}
		}
		if(frPlayer.hp > 0 || frPlayer.burstCount > 0) {
			frPlayer.drawEffect(gl);
		}
	}
	
	@Override
	public void drawGL2D(GL10 gl) {
		///////////////////////
		//GL 2D Drawing Start
		int scoreNumber, scoreNumber_one;
		
		/////////
		//score sprite start
		numberImg.texWidth = (int)num_gl_texwidth;
		// Reapplied each frame because numberImg is static and its width and height are changed
		// further down for the enemy count.
		numberImg.texHeight = (int)num_gl_texheight;
		numberImg.width = scoreNumberWidth;
		numberImg.height = scoreNumberHeight;
		numberImg.pos_y = scoreNumberPosy;
		
		scoreNumber = score;
		// Starts at the screen centre and moves right by half a digit width per digit beyond the
		// first, so the number ends up centred. For score 123 it shifts one full width right, then
		// draws 3, 2 and 1 stepping left.
		numberImg.pos_x = DribbleActivity.glView.getWidth() / 2 - scoreNumberWidth / 2;
		
		scoreNumber /= 10; //一桁目はスキップ
		for(;scoreNumber > 0; scoreNumber /= 10) {
			numberImg.pos_x += scoreNumberWidth / 2;
		}
		
		scoreNumber = score;
        scoreNumber_one = scoreNumber % 10;
        // Digits 0-4 lie in the first row of the atlas and 5-9 in the second, and texY is negative
        // per row; digit 7 gives texX = 2 cells and texY = -2 cells.
        numberImg.texX = (int)(num_gl_texwidth * (scoreNumber_one % 5));
        numberImg.texY = (int)(-num_gl_texheight * (scoreNumber_one / 5 + 1));
        numberImg.draw(gl);
        
        // Draws the remaining digits from the tens upward, each one width further left; a score of
        // 0 draws just the single 0.
        for(scoreNumber /= 10; scoreNumber > 0; scoreNumber /= 10) {
        	scoreNumber_one = scoreNumber % 10;
        	
        	numberImg.pos_x -= scoreNumberWidth;
            numberImg.texX = (int)(num_gl_texwidth * (scoreNumber_one % 5));
            numberImg.texY = (int)(-num_gl_texheight * (scoreNumber_one / 5 + 1));
            numberImg.draw(gl);
        }
        
        /////////////
        //score / sprite end
        perImg.draw(gl);
        
        /////////
        //score max sprite start
        numberImg.width = scoreMaxWidth;
		numberImg.height = scoreMaxHeight;
		// Draws the total enemy count in smaller digits at the top right, to the right of perImg.
		DrawUtl.drawNumberGL3_normal(gl, numberImg,
				enemyMax, //num
				scoreMaxPosx, //pos_x
				scoreMaxPosy, //pos_y
				scoreMaxWidth, //width
				num_gl_texwidth, //一つのnumberTextureのWidth
		    	num_gl_texheight); //一つのnumberTextureのHeight
		
		//timer
		float remainedWidthMax = DribbleActivity.glView.getWidth() - timerPosinx * 2;
		// HP bar: the live part is hp/hpMax of the width between the margins, and the loss sprite
		// fills the rest to its right. With 1000 available and hp 4 of 10, the live part is 400
		// and the loss part 600, starting 400 in.
		float remainedWidth = frPlayer.hp * remainedWidthMax / frPlayer.hpMax;
		timerlossImg.width = remainedWidthMax - remainedWidth;
		timerlossImg.pos_x = timerImg.pos_x + remainedWidth;
		timerlossImg.draw(gl);
		timerImg.width = remainedWidth;
		timerImg.draw(gl);
		
		padcircleImg.draw(gl);
		
		//スティック
		padcenterImg.pos_x = padcenterPosx - (padcircleImg.width - padcenterImg.width) * 0.5f * (padMoveX / PAD_MOVE_MAX);
		// The knob offset is half the ring-minus-knob size times pad/PAD_MOVE_MAX, so at the 0.04
		// cap it moves 64 reference pixels and its edge meets the ring. The minus undoes the sign
		// flip in processGL, so the knob follows the finger.
		padcenterImg.pos_y = padcenterPosy - (padcircleImg.height - padcenterImg.height) * 0.5f * (padMoveY / PAD_MOVE_MAX);
		padcenterImg.draw(gl);
        
		//END 2D Drawing
		///////////////////////
	}
	
	/**
	 * One aircraft with its own needle pool and billboard effects. The same class serves the
	 * player and the enemies, with isPlayer switching sounds, camera shake and the repeat-draw
	 * flags. Being an inner class, it writes the scene's score, cameraNoise and repeat flags
	 * directly.
	 */
	private class Fighter {
		private boolean isPlayer;
		
		private Sample3DModel model = new Sample3DModel();
		/**
		 * Needle pool: a slot is free when needleLife is 0 or less. needleActive marks needles
		 * that can still hit and is cleared on a hit or when life runs out.
		 */
		private Sample3DModel modelNeedle[];
		private float fighterSpeed, needleSpeed;
		private int fireCount, fireRate;
		private int needleMax, needleLifeMax;
		private int needleLife[];
		private boolean needleActive[];
		private int hp, hpMax;
		/**
		 * hitCount grows by HIT_COUNT_MAX per hit and counts down in forward; burstCount and
		 * sparkCount are frame counters consumed by drawEffect.
		 */
		private int hitCount, burstCount, sparkCount;
		private SampleBillboard[] bbBurst, bbSpark;
		/**
		 * WORLD_MAX is the radius of the play sphere. DDD_HIT_MAX is compared with a squared
		 * distance, so needles hit within sqrt(10), about 3.2 units.
		 */
		final float WORLD_MAX = 200.0f, DDD_HIT_MAX = 10.0f;
		final float BURST_SCALE = 30, SPARK_SCALE = 15;
		final int HIT_COUNT_MAX = 5, CAMERA_NOISE_COUNT = 15;
		
		private int stateID;
		/**
		 * fireAngle is a cosine threshold for firing. moveX and moveY keep the current turn so
		 * randomMove can repeat it on later frames.
		 */
		private double fireAngle;
		private double moveX, moveY;
		private float chaseAccel;
		
		/**
		 * Sets per-fighter tuning and allocates the needle pool and billboards. With startGL's
		 * arguments the player fires every 5 calls, with 30 needles at speed 4 living 40 frames
		 * (160 units). Enemies fire every 20 calls, with 5 needles at speed 2 living 120 frames
		 * (240 units). Both have 10 hp.
		 */
		private void init(boolean is_player, float fighter_speed, float needle_speed, double fire_angle, int fire_rate, int needle_max, int needle_life_max, int hp_max) {
			this.isPlayer = is_player;
			this.fighterSpeed = fighter_speed;
			this.needleSpeed = needle_speed;
			this.fireAngle = fire_angle;
			this.fireRate = fire_rate;
			
			this.needleMax = needle_max;
			this.needleLifeMax = needle_life_max;
			modelNeedle = new Sample3DModel[needleMax];
			needleLife = new int[needleMax];
			needleActive = new boolean[needleMax];
			bbBurst = new SampleBillboard[BURST_TEX_MAX];
			bbSpark = new SampleBillboard[SPARK_TEX_MAX];
			
			this.hpMax = hp_max;
			hp = hp_max;
			hitCount = 0;
			burstCount = 0;
			sparkCount = 0;
			
			// Enemies start out wandering; only randomChase reads stateID.
			stateID = ENEMY_STATE_RANDOMMOVE0;
			moveX = 0.0;
			moveY = 0.0;
			chaseAccel = 0.0f;
			fireCount = 0;
			
			model.initPosAxis();
			
			//init needle
			for(int ii = 0; ii < needleMax; ++ii) {
				needleLife[ii] = 0;
				needleActive[ii] = false;
				modelNeedle[ii] = new Sample3DModel();
			}
			
			//init burst
			for(int ii = 0; ii < BURST_TEX_MAX; ++ii) {
				bbBurst[ii] = new SampleBillboard();
			}
			
			//init spark
			for(int ii = 0; ii < SPARK_TEX_MAX; ++ii) {
				bbSpark[ii] = new SampleBillboard();
			}
		}
		
		private void setMqo(SampleMqo fighterMqo, SampleMqo needleMqo, SampleRect[] burstRect, SampleRect[] sparkRect) {
			model.setMqo(fighterMqo);
			
			for(int i = 0; i < needleMax; ++i) {
				modelNeedle[i].setMqo(needleMqo);
			}
			
			for(int ii = 0; ii < BURST_TEX_MAX; ++ii) {
				bbBurst[ii].setRect(burstRect[ii]);
			}
			
			for(int ii = 0; ii < SPARK_TEX_MAX; ++ii) {
				bbSpark[ii].setRect(sparkRect[ii]);
			}
		}
		
		/**
		 * Advances one frame along -axisZ while alive, ages the needles, and turns pending hits
		 * into effects.
		 */
		private void forward() {
			if(hp > 0) {
				model.pos.x -= model.axisZ.x * fighterSpeed;
				model.pos.y -= model.axisZ.y * fighterSpeed;
				model.pos.z -= model.axisZ.z * fighterSpeed;
				
				//逃げられない
				float ddd = model.pos.x * model.pos.x + model.pos.y * model.pos.y + model.pos.z * model.pos.z;
				// Outside the 200-unit sphere, the distance beyond it is cut by 1% per frame; at
				// 210 the new distance is 10*0.99 + 200 = 209.9.
				if(ddd > WORLD_MAX * WORLD_MAX) {
					ddd = (float)Math.sqrt(ddd);
					float dds = ((ddd - WORLD_MAX) * 0.99f + WORLD_MAX) / ddd;
					model.pos.x *= dds;
					model.pos.y *= dds;
					model.pos.z *= dds;
				}
			}
			
			// Needles keep flying after their fighter dies, until their life runs out.
			for(int i = 0; i < needleMax; ++i) {
				if(needleLife[i] > 0) {
					--needleLife[i];
					modelNeedle[i].pos.x -= modelNeedle[i].axisZ.x * needleSpeed;
					modelNeedle[i].pos.y -= modelNeedle[i].axisZ.y * needleSpeed;
					modelNeedle[i].pos.z -= modelNeedle[i].axisZ.z * needleSpeed;
					
					if(needleLife[i] <= 0) {
						needleActive[i] = false;
					}
				}
			}
			
			// Each hit adds 5, so the effect fires whenever the count is a multiple of 5. One hit
			// gives one effect and then counts 4..0; two quick hits (10) give two effects 5 frames
			// apart.
			if(hitCount > 0) {
				if(hitCount % HIT_COUNT_MAX == 0) {
					if(isPlayer) {
						cameraNoise = CAMERA_NOISE_COUNT;
						Sounds.playHitPlayer();
					}
					else {
						Sounds.playHitEnemy();
					}
					// 6 = SPARK_TEX_MAX * SPARK_TEX_MOD restarts the spark animation.
					sparkCount = SPARK_TEX_MAX * SPARK_TEX_MOD;
				}
				--hitCount;
			}
		}
		
		/**
		 * Turns the fighter by adding the rates along axisX and axisY to axisZ, then rebuilds a
		 * perpendicular unit frame. Because flight is along -axisZ, a positive move_x swings the
		 * nose toward -axisX.
		 */
		private void move(double move_x, double move_y) {
			this.moveX = move_x;
			this.moveY = move_y;
			
			//ラジコン風移動
			model.axisZ.x += model.axisX.x * moveX;
			model.axisZ.y += model.axisX.y * moveX;
			model.axisZ.z += model.axisX.z * moveX;
			model.axisZ.x += model.axisY.x * moveY;
			model.axisZ.y += model.axisY.y * moveY;
			model.axisZ.z += model.axisY.z * moveY;
			
			//以下はZ->X->Yの古典的座標系回転
			//Z軸正規化
			float ddz = 1.0f / (float)Math.sqrt(model.axisZ.x * model.axisZ.x + model.axisZ.y * model.axisZ.y + model.axisZ.z * model.axisZ.z);
			model.axisZ.x *= ddz;
			model.axisZ.y *= ddz;
			model.axisZ.z *= ddz;
			
			//外積計算Y×Z＝X
			model.axisX.x = model.axisY.y * model.axisZ.z - model.axisY.z * model.axisZ.y;
			model.axisX.y = model.axisY.z * model.axisZ.x - model.axisY.x * model.axisZ.z;
			model.axisX.z = model.axisY.x * model.axisZ.y - model.axisY.y * model.axisZ.x;
			
			//X軸正規化
			float ddx = 1.0f / (float)Math.sqrt(model.axisX.x * model.axisX.x + model.axisX.y * model.axisX.y + model.axisX.z * model.axisX.z);
			model.axisX.x *= ddx;
			model.axisX.y *= ddx;
			model.axisX.z *= ddx;
			
			//外積計算Z×X＝Y
			model.axisY.x = model.axisZ.y * model.axisX.z - model.axisZ.z * model.axisX.y;
			model.axisY.y = model.axisZ.z * model.axisX.x - model.axisZ.x * model.axisX.z;
			model.axisY.z = model.axisZ.x * model.axisX.y - model.axisZ.y * model.axisX.x;
			
			//Y軸正規化
			float ddy = 1.0f / (float)Math.sqrt(model.axisY.x * model.axisY.x + model.axisY.y * model.axisY.y + model.axisY.z * model.axisY.z);
			model.axisY.x *= ddy;
			model.axisY.y *= ddy;
			model.axisY.z *= ddy;
		}
		
		/**
		 * Wandering: each call has a 2% chance of new turn rates within ±random_accel/2 (±0.025
		 * for 0.05), then a separate 2% chance of zeroing them. Otherwise the last rates persist
		 * and move applies them again.
		 */
		private void randomMove(float random_accel) {
			if(Math.random() < 0.02) { //50回に1度平均
				this.moveX = (Math.random() - 0.5) * random_accel;
				this.moveY = (Math.random() - 0.5) * random_accel;
			}
			if(Math.random() < 0.02) { //50回に1度平均
				this.moveX = 0.0;
				this.moveY = 0.0;
			}
			
			move(moveX, moveY);
		}
		
		/**
		 * Steers toward targetPos by adding the unit vector from target to fighter, times
		 * chase_accel, to axisZ. Since flight is along -axisZ, the nose swings toward the target
		 * in steps of that size.
		 */
		private void chase(MyVector3f targetPos, float chase_accel) {
			this.chaseAccel = chase_accel;
			
			float dx = model.pos.x - targetPos.x;
			float dy = model.pos.y - targetPos.y;
			float dz = model.pos.z - targetPos.z;
			
			float ddd = chaseAccel / (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
			model.axisZ.x += dx * ddd;
			model.axisZ.y += dy * ddd;
			model.axisZ.z += dz * ddd;
			
			//以下はZ->X->Yの古典的座標系回転
			//Z軸正規化
			float ddz = 1.0f / (float)Math.sqrt(model.axisZ.x * model.axisZ.x + model.axisZ.y * model.axisZ.y + model.axisZ.z * model.axisZ.z);
			model.axisZ.x *= ddz;
			model.axisZ.y *= ddz;
			model.axisZ.z *= ddz;
			
			//外積計算Y×Z＝X
			model.axisX.x = model.axisY.y * model.axisZ.z - model.axisY.z * model.axisZ.y;
			model.axisX.y = model.axisY.z * model.axisZ.x - model.axisY.x * model.axisZ.z;
			model.axisX.z = model.axisY.x * model.axisZ.y - model.axisY.y * model.axisZ.x;
			
			//X軸正規化
			float ddx = 1.0f / (float)Math.sqrt(model.axisX.x * model.axisX.x + model.axisX.y * model.axisX.y + model.axisX.z * model.axisX.z);
			model.axisX.x *= ddx;
			model.axisX.y *= ddx;
			model.axisX.z *= ddx;
			
			//外積計算Z×X＝Y
			model.axisY.x = model.axisZ.y * model.axisX.z - model.axisZ.z * model.axisX.y;
			model.axisY.y = model.axisZ.z * model.axisX.x - model.axisZ.x * model.axisX.z;
			model.axisY.z = model.axisZ.x * model.axisX.y - model.axisZ.y * model.axisX.x;
			
			//Y軸正規化
			float ddy = 1.0f / (float)Math.sqrt(model.axisY.x * model.axisY.x + model.axisY.y * model.axisY.y + model.axisY.z * model.axisY.z);
			model.axisY.x *= ddy;
			model.axisY.y *= ddy;
			model.axisY.z *= ddy;
		}
		
		/**
		 * Enemy AI step, run only while alive; the argument is the target for CHASE.
		 */
		private void randomChase(Fighter enemy) {
			if(hp > 0) {
				MyVector3f centerPos = new MyVector3f();
				centerPos.x = 0;
				centerPos.y = 0;
				centerPos.z = 0;
				
				// About once every 100 frames a new state is drawn. CHASE becomes possible once
				// the score reaches half the enemy count, e.g. after 3 kills of 6.
				if(Math.random() < 0.01) { //100回に1度平均
					if(score < enemyMax / 2) {
						stateID = (int)(Math.random() * ENEMY_STATE_MAX_NORMAL);
					}
					else {
						stateID = (int)(Math.random() * ENEMY_STATE_MAX_CHASE);
					}
				}
				
				// A squared distance of 32000 is about 179 units. Beyond it CENTER is forced every
				// frame, and it stays after the fighter comes back in until the next random draw.
				if(model.pos.x * model.pos.x + model.pos.y * model.pos.y + model.pos.z * model.pos.z > 32000.0f) {
					stateID = ENEMY_STATE_CENTER;
				}
				
				switch(stateID) {
				case ENEMY_STATE_CENTER:
					chase(centerPos, 0.05f);
					break;
				case ENEMY_STATE_RANDOMMOVE0:
				case ENEMY_STATE_RANDOMMOVE1:
				case ENEMY_STATE_RANDOMMOVE2:
					randomMove(0.05f);
					break;
				case ENEMY_STATE_CHASE:
					chase(enemy.model.pos, 0.05f);
					break;
				}
			}
		}
		
		/**
		 * Player shot: counts calls and every fireRate calls launches one needle, with lead, from
		 * the first free slot. If no slot is free the shot is lost, since fireCount has already
		 * been reset.
		 */
		private void fire(Fighter enemy) {
			++fireCount;
			if(fireCount >= fireRate) {
				Sounds.playFirePlayer();
				
				fireCount = 0;
				//発射位置を四隅で切り替える
				final float FIRE_START_X[] = {2.8f, -2.8f,  2.8f, -2.8f};
				final float FIRE_START_Y[] = {1.2f,  1.2f, -1.2f, -1.2f};
				// Lead factor is target speed over needle speed, 0.8 / 4.0 = 0.2 for the player's
				// shots.
				final float FIRE_AXIS_RATIO = enemy.fighterSpeed / this.needleSpeed;
				float dx, dy, dz;
				
				for(int i = 0; i < needleMax; ++i) {
					if(needleLife[i] <= 0) {
						needleActive[i] = true;
						needleLife[i] = needleLifeMax;
						// The slot index picks one of four muzzle corners (±2.8 along axisX, ±1.2
						// along axisY), 2 units ahead because forward is -axisZ.
						modelNeedle[i].pos.x = this.model.pos.x + this.model.axisX.x * FIRE_START_X[i % 4] + this.model.axisY.x * FIRE_START_Y[i % 4] + (-2.0f) * this.model.axisZ.x;
						modelNeedle[i].pos.y = this.model.pos.y + this.model.axisX.y * FIRE_START_X[i % 4] + this.model.axisY.y * FIRE_START_Y[i % 4] + (-2.0f) * this.model.axisZ.y;
						modelNeedle[i].pos.z = this.model.pos.z + this.model.axisX.z * FIRE_START_X[i % 4] + this.model.axisY.z * FIRE_START_Y[i % 4] + (-2.0f) * this.model.axisZ.z;
						
						dx = modelNeedle[i].pos.x - enemy.model.pos.x;
						dy = modelNeedle[i].pos.y - enemy.model.pos.y;
						dz = modelNeedle[i].pos.z - enemy.model.pos.z;
						float ddd = 1.0f / (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
						
						//飛んでいく方向を作る
						modelNeedle[i].axisZ.x = dx * ddd + enemy.model.axisZ.x * FIRE_AXIS_RATIO;
						modelNeedle[i].axisZ.y = dy * ddd + enemy.model.axisZ.y * FIRE_AXIS_RATIO;
						modelNeedle[i].axisZ.z = dz * ddd + enemy.model.axisZ.z * FIRE_AXIS_RATIO;
						
						//以下はZ->X->Yの古典的座標系回転
						//Z軸正規化
						ddd = 1.0f / (float)Math.sqrt(modelNeedle[i].axisZ.x * modelNeedle[i].axisZ.x + modelNeedle[i].axisZ.y * modelNeedle[i].axisZ.y + modelNeedle[i].axisZ.z * modelNeedle[i].axisZ.z);
						modelNeedle[i].axisZ.x *= ddd;
						modelNeedle[i].axisZ.y *= ddd;
						modelNeedle[i].axisZ.z *= ddd;
						
						//外積計算Y×Z＝X
						modelNeedle[i].axisX.x = this.model.axisY.y * modelNeedle[i].axisZ.z - this.model.axisY.z * modelNeedle[i].axisZ.y;
						modelNeedle[i].axisX.y = this.model.axisY.z * modelNeedle[i].axisZ.x - this.model.axisY.x * modelNeedle[i].axisZ.z;
						modelNeedle[i].axisX.z = this.model.axisY.x * modelNeedle[i].axisZ.y - this.model.axisY.y * modelNeedle[i].axisZ.x;
						
						//外積計算Z×X＝Y
						modelNeedle[i].axisY.x = modelNeedle[i].axisZ.y * modelNeedle[i].axisX.z - modelNeedle[i].axisZ.z * modelNeedle[i].axisX.y;
						modelNeedle[i].axisY.y = modelNeedle[i].axisZ.z * modelNeedle[i].axisX.x - modelNeedle[i].axisZ.x * modelNeedle[i].axisX.z;
						modelNeedle[i].axisY.z = modelNeedle[i].axisZ.x * modelNeedle[i].axisX.y - modelNeedle[i].axisZ.y * modelNeedle[i].axisX.x;
						
						// One needle per shot.
						return;
					}
				}
			}
		}
		
		/**
		 * Enemy shot: like fire, but a single needle from the fighter's centre with lead ratio 0.8
		 * / 2.0 = 0.4, and no sound.
		 */
		private void fire2(Fighter enemy) {
			++fireCount;
			if(fireCount >= fireRate) {
				
				fireCount = 0;
				//１個弾をだす
				final float FIRE_AXIS_RATIO = enemy.fighterSpeed / this.needleSpeed;
				float dx = model.pos.x - enemy.model.pos.x;
				float dy = model.pos.y - enemy.model.pos.y;
				float dz = model.pos.z - enemy.model.pos.z;
				float ddd = dx * dx + dy * dy + dz * dz;
				ddd = 1.0f / (float)Math.sqrt(ddd);
				
				for(int i = 0; i < needleMax; ++i) {
					if(needleLife[i] <= 0) {
						needleActive[i] = true;
						needleLife[i] = needleLifeMax;
						modelNeedle[i].pos.x = this.model.pos.x;
						modelNeedle[i].pos.y = this.model.pos.y;
						modelNeedle[i].pos.z = this.model.pos.z;
						
						//飛んでいく方向を作る
						modelNeedle[i].axisZ.x = dx * ddd + enemy.model.axisZ.x * FIRE_AXIS_RATIO;
						modelNeedle[i].axisZ.y = dy * ddd + enemy.model.axisZ.y * FIRE_AXIS_RATIO;
						modelNeedle[i].axisZ.z = dz * ddd + enemy.model.axisZ.z * FIRE_AXIS_RATIO;
						
						//以下はZ->X->Yの古典的座標系回転
						//Z軸正規化
						ddd = 1.0f / (float)Math.sqrt(modelNeedle[i].axisZ.x * modelNeedle[i].axisZ.x + modelNeedle[i].axisZ.y * modelNeedle[i].axisZ.y + modelNeedle[i].axisZ.z * modelNeedle[i].axisZ.z);
						modelNeedle[i].axisZ.x *= ddd;
						modelNeedle[i].axisZ.y *= ddd;
						modelNeedle[i].axisZ.z *= ddd;
						
						//外積計算Y×Z＝X
						modelNeedle[i].axisX.x = this.model.axisY.y * modelNeedle[i].axisZ.z - this.model.axisY.z * modelNeedle[i].axisZ.y;
						modelNeedle[i].axisX.y = this.model.axisY.z * modelNeedle[i].axisZ.x - this.model.axisY.x * modelNeedle[i].axisZ.z;
						modelNeedle[i].axisX.z = this.model.axisY.x * modelNeedle[i].axisZ.y - this.model.axisY.y * modelNeedle[i].axisZ.x;
						
						//外積計算Z×X＝Y
						modelNeedle[i].axisY.x = modelNeedle[i].axisZ.y * modelNeedle[i].axisX.z - modelNeedle[i].axisZ.z * modelNeedle[i].axisX.y;
						modelNeedle[i].axisY.y = modelNeedle[i].axisZ.z * modelNeedle[i].axisX.x - modelNeedle[i].axisZ.x * modelNeedle[i].axisX.z;
						modelNeedle[i].axisY.z = modelNeedle[i].axisZ.x * modelNeedle[i].axisX.y - modelNeedle[i].axisZ.y * modelNeedle[i].axisX.x;
						
						return;
					}
				}
			}
		}
		
		/**
		 * Pins the explosion at the current position; a burstCount of 16 plays eight frames for
		 * two calls each.
		 */
		private void burst() {
			for(int i = 0; i < BURST_TEX_MAX; ++i) {
				bbBurst[i].pos.x = this.model.pos.x;
				bbBurst[i].pos.y = this.model.pos.y;
				bbBurst[i].pos.z = this.model.pos.z;
				bbBurst[i].scale = BURST_SCALE;
				
				burstCount = BURST_TEX_MAX * BURST_TEX_MOD;
			}
		}
		
		/**
		 * Player needles against one enemy. The loop stops after the first hit, so an enemy loses
		 * at most 1 hp to the player per call, and a kill raises score.
		 */
		private void hitCheck(Fighter enemy) {
			if(enemy.hp > 0) {
				for(int i = 0; i < needleMax; ++i) {
					if(needleActive[i]) {
						float dx = modelNeedle[i].pos.x - enemy.model.pos.x;
						float dy = modelNeedle[i].pos.y - enemy.model.pos.y;
						float dz = modelNeedle[i].pos.z - enemy.model.pos.z;
						
						if(dx * dx + dy * dy + dz * dz < DDD_HIT_MAX) {
							needleActive[i] = false;
							needleLife[i] = 0;
							--enemy.hp;
							enemy.hitCount += HIT_COUNT_MAX;
							
							// Testing hp == 0 counts each kill once, and the outer hp > 0 test
							// keeps a dead enemy from being hit again.
							if(enemy.hp == 0) {
								++score;
								enemy.burst();
								Sounds.playBurstEnemy();
							}
							
							break;
						}
					}
				}
			}
		}
		
		/**
		 * Enemy needles against the player. Unlike hitCheck this keeps looping, so every needle
		 * within range this call hits.
		 */
		private void hitCheck2(Fighter enemy) {
			if(enemy.hp > 0) {
				for(int i = 0; i < needleMax; ++i) {
					if(needleActive[i]) {
						float dx = modelNeedle[i].pos.x - enemy.model.pos.x;
						float dy = modelNeedle[i].pos.y - enemy.model.pos.y;
						float dz = modelNeedle[i].pos.z - enemy.model.pos.z;
						
						if(dx * dx + dy * dy + dz * dz < DDD_HIT_MAX) {
							needleActive[i] = false;
							needleLife[i] = 0;
							--enemy.hp;
							enemy.hitCount += HIT_COUNT_MAX;
							
							if(enemy.hp == 0) {
								enemy.burst();
								Sounds.playBurstPlayer();
							}
						}
					}
				}
			}
		}
		
		/**
		 * Draws the hull only while alive. A non-repeat draw by an enemy sets the scene flag, so
		 * the remaining enemies in this pass use drawRepeat.
		 */
		private void drawFighter(GL10 gl, boolean isRepeat) {
			if(hp > 0) {
				if(isRepeat) {
					model.drawRepeat(gl);
				}
				else {
					if(!isPlayer) {
						isRepeatFighterEnemy = true;
					}
					model.draw(gl);
				}
			}
		}
		
		/**
		 * Draws live needles; an enemy's non-repeat draw sets the needle flag the same way
		 * drawFighter does.
		 */
		private void drawNeedle(GL10 gl, boolean isRepeat) {
			for(int i = 0; i < needleMax; ++i) {
				if(needleLife[i] > 0) {
					if(isRepeat) {
						modelNeedle[i].drawRepeat(gl);
					}
					else {
						if(!isPlayer) {
							isRepeatNeedleEnemy = true;
						}
						modelNeedle[i].draw(gl);
					}
				}
			}
		}
		
		/**
		 * A burst takes priority over a spark. The counter is decremented before indexing, so
		 * burstCount 16 shows frames 7,7,6,6,...,0,0.
		 */
		private void drawEffect(GL10 gl) {
			if(burstCount > 0) {
				--burstCount;
				bbBurst[burstCount / BURST_TEX_MOD].draw(gl, cameraMatrix); //bb_tex(0-TEX_MAX-1, 0-(TEX_MAX*TEX_MOD)-1)
			}
			else if(sparkCount > 0) {
				--sparkCount;
				
				// Spark billboards are moved to the fighter on every call so they follow it, while
				// the burst stays where burst() placed it.
				bbSpark[sparkCount / SPARK_TEX_MOD].pos.x = this.model.pos.x;
				bbSpark[sparkCount / SPARK_TEX_MOD].pos.y = this.model.pos.y;
				bbSpark[sparkCount / SPARK_TEX_MOD].pos.z = this.model.pos.z;
				bbSpark[sparkCount / SPARK_TEX_MOD].scale = SPARK_SCALE;
				bbSpark[sparkCount / SPARK_TEX_MOD].draw(gl, cameraMatrix); //bb_tex(0-SPARK_TEX_MAX-1, 0-(SPARK_TEX_MAX*SPARK_TEX_MOD)-1)
			}
			
			for(int i = 0; i < needleMax; ++i) {
				if(needleLife[i] > 0) {
					modelNeedle[i].draw(gl);
				}
			}
		}
	}
}
