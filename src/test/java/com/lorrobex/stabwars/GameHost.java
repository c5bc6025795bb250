package com.lorrobex.stabwars;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInGL;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part: launches DribbleActivity, tells Robolectric's MediaPlayer about the media,
 * and calls the renderer as GLSurfaceView's GL thread does, with the GL stand-in.
 */
final class GameHost {
	final StandInGL gl = new StandInGL();
	final ActivityController<DribbleActivity> controller;
	final SampleRenderer renderer;

	GameHost() {
		// Robolectric's MediaPlayer fails on a data source it has no info for. Here every source
		// lasts 1000 ms and prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(DribbleActivity.class).setup();
		renderer = ReflectionHelpers.getField(DribbleActivity.glView, "mRenderer");
		// Called by hand because no GL thread runs here: the surface is created and sized once,
		// before any frame.
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, DribbleActivity.glView.getWidth(), DribbleActivity.glView.getHeight());
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** From the title, past its wait, to quest select past its wait. */
	void toQuestSelect() {
		// 600 ms outlasts the title's first 500 ms, in which taps are ignored.
		sleep(600);
		// The title's start button, at 808 on the 1280-high reference.
		tap(160, scaled(640 + 168));
		frames(1);
		sleep(600);
	}

	/** The y of a tap on quest row i while the list is not scrolled. */
	float row(int i) {
		// Rows are 100 apart: row 0 is at 220 and row 2 at 420 on the reference.
		return scaled(250 + 100 * i - 30);
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			renderer.onDrawFrame(gl.gl);
		}
	}

	/** Hands the view a touch and, as the framework does once the view returns, recycles it. */
	void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		DribbleActivity.glView.onTouchEvent(event);
		event.recycle();
	}

	/** A tap, then the two frames in which a scene that reads one touch a frame takes it. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	MediaPlayer player() {
		return ReflectionHelpers.getStaticField(Sounds.class, "mediaPlayer");
	}

	/** The name of the raw resource that the music plays, or null when none plays. */
	String music() {
		MediaPlayer player = player();
		if (player == null || !player.isPlaying()) return null;
		return controller.get().getResources().getResourceEntryName(shadowOf(player).getSourceResId());
	}

	boolean soundPlayed(int rawID) {
		SoundPool pool = ReflectionHelpers.getStaticField(Sounds.class, "soundPool");
		return shadowOf(pool).wasResourcePlayed(rawID);
	}

	/** The renderer's scene object held in the given field, such as SCENE_PLAY. */
	static <T> T scene(String field) {
		return ReflectionHelpers.getStaticField(SampleRenderer.class, field);
	}

	/** A y (or x) on this screen for a value authored for a 1280-pixel-high one. */
	float scaled(float reference) {
		// On a 640-high screen, 808 becomes 404.
		return reference * DribbleActivity.glView.getHeight() / 1280f;
	}

	int sceneID() {
		return ReflectionHelpers.getStaticField(SampleRenderer.class, "mSceneIDCurrent");
	}
}
