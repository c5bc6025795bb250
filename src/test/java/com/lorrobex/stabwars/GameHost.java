package com.lorrobex.stabwars;

import android.media.MediaPlayer;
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
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(DribbleActivity.class).setup();
		renderer = ReflectionHelpers.getField(DribbleActivity.glView, "mRenderer");
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, DribbleActivity.glView.getWidth(), DribbleActivity.glView.getHeight());
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			renderer.onDrawFrame(gl.gl);
		}
	}

	void touch(int action, float x, float y) {
		DribbleActivity.glView.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A tap, then the two frames in which a scene that reads one touch a frame takes it. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	/** The name of the raw resource that the music plays, or null when none plays. */
	String music() {
		MediaPlayer player = ReflectionHelpers.getStaticField(Sounds.class, "mediaPlayer");
		if (player == null || !player.isPlaying()) return null;
		return controller.get().getResources().getResourceEntryName(shadowOf(player).getSourceResId());
	}

	int sceneID() {
		return ReflectionHelpers.getStaticField(SampleRenderer.class, "mSceneIDCurrent");
	}
}
