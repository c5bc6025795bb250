/*
 * Static sound holder: init stores the context and loads seven effects into a shared SoundPool,
 * and the play methods fire those effects with a fixed volume and priority. A single looping
 * MediaPlayer carries the background music. init must run before any effect or BGM plays, because
 * the pool and the context are set only there. Each new BGM replaces the previous player, and
 * pause, resume, volume and stop act on the current player and do nothing when there is none.
 */
package com.lorrobex.stabwars;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

final class Sounds {
	/* コンテキスト */
	private static Context mContext = null;
	
	/* サウンドプール */
	private static SoundPool soundPool = null;
	
	/* サウンドID */
	private static int sidTouchOK;
	private static int sidTouchNG;
	private static int sidFirePlayer;
	private static int sidHitPlayer;
	private static int sidBurstPlayer;
	private static int sidHitEnemy;
	private static int sidBurstEnemy;
	
	/* メディアプレイヤー(BGM用) */
	private static MediaPlayer mediaPlayer = null;
	
	
	/* 初期化処理 */
	public static void init(Context context) {
		/* コンテキスト */
		mContext = context;
		
		/* サウンドプール生成 */
		soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
		
		/* サウンド生成 */
		sidTouchOK = soundPool.load(context, R.raw.touchok001, 1);
		sidTouchNG = soundPool.load(context, R.raw.touchng001, 1);
		sidFirePlayer = soundPool.load(context, R.raw.fire008, 1);
		sidHitPlayer = soundPool.load(context, R.raw.hit008, 1);
		sidBurstPlayer = soundPool.load(context, R.raw.burst002, 1);
		sidHitEnemy = soundPool.load(context, R.raw.hit003, 1);
		sidBurstEnemy = soundPool.load(context, R.raw.burst001, 1);
	}
	
	/* BGM含めすべてのサウンドの停止 */
	public static void stopAll() {
		/* BGM停止 */
		stopBgm();
		/* サウンドプールの解放 */
		soundPool.release();
	}
	
	public static void pauseAll() {		
		/* BGM一時停止 */
		pauseBgm();
	}
	
	public static void resumeAll() {
		/* BGM再開 */
		resumeBgm();
	}
	
	/* 自機発射 */
	public static void playFirePlayer() {
		// The arguments are left and right volume, priority, loop count (0 plays once) and rate (1
		// is normal speed). Firing uses low volume and the lowest gameplay priority.
		soundPool.play(sidFirePlayer, 0.2f, 0.2f, 1, 0, 1);
	}
	
	/* 自機被弾 */
	public static void playHitPlayer() {
		soundPool.play(sidHitPlayer, 1.0f, 1.0f, 4, 0, 1);
	}
	
	/* 自機大破 */
	public static void playBurstPlayer() {
		// Priority 5 is the highest used here, so the player's burst is kept when streams run out.
		soundPool.play(sidBurstPlayer, 1.0f, 1.0f, 5, 0, 1);
	}
	
	/* 敵被弾 */
	public static void playHitEnemy() {
		soundPool.play(sidHitEnemy, 0.5f, 0.5f, 2, 0, 1);
	}
	
	/* 敵大破 */
	public static void playBurstEnemy() {
		soundPool.play(sidBurstEnemy, 1.0f, 1.0f, 3, 0, 1);
	}
	
	public static void playTouchOK() {
		// Touch sounds use priority 0, the lowest.
		soundPool.play(sidTouchOK, 1.0f, 1.0f, 0, 0, 1);
	}
	
	public static void playTouchNG() {
		soundPool.play(sidTouchNG, 1.0f, 1.0f, 0, 0, 1);
	}

	/* タイトルBGM再生 */
	public static void playBgmTitle() {
		playBgm(R.raw.opening002);
	}
	
	/* プレイBGM再生 */
	public static void playBgmPlay() {
		playBgm(R.raw.play001);
	}
	
	/* ゲームクリア */
	public static void playBgmGameClear() {
		playBgm(R.raw.gameclear002);
	}
	
	/* ゲームオーバー */
	public static void playBgmGameOver() {
		playBgm(R.raw.gameover003);
	}
	
	/* 一時停止 */
	public static void pauseBgm() {
		if(null != mediaPlayer)
			mediaPlayer.pause();
	}
	
	/* 再開 */
	public static void resumeBgm() {
		// start continues a paused player from the point where it was paused.
		if(null != mediaPlayer)
			mediaPlayer.start();
	}
	
	/* 停止 */
	public static void stopBgm() {
		if(null != mediaPlayer) {
			mediaPlayer.stop();
			// Released, so that its native resources are freed.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/* 音量調節 */
	public static void volumeBgm(float vol) {
		if(null != mediaPlayer)
			mediaPlayer.setVolume(vol, vol);
	}
	
	/* BGM再生 */
	private static synchronized void playBgm(int resid) {
		/* 再生中なら停止 */
		if(null != mediaPlayer) {
			// The old player is released without a stop call, and release also ends its playback.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		/* BGM読み込み(読み込めない場合NULL) */
		mediaPlayer = MediaPlayer.create(mContext, resid);	
		// Looping keeps the track repeating until another playBgm or stopBgm call.
		mediaPlayer.setLooping(true);
		mediaPlayer.start();
		mediaPlayer.setVolume(1.0f, 1.0f);
	}
}
