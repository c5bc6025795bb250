package com.lorrobex.stabwars;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

/** One test for each of the game's jobs, each run through the launched game. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	private GameHost host;

	/**
	 * A new GameHost launches the activity and runs onSurfaceCreated and onSurfaceChanged, so each
	 * test starts on the title with its surface set up.
	 */
	@Before
	public void launch() {
		host = new GameHost();
	}

	@Test
	public void startShowsTheTitleWithItsMusic() {
		DribbleActivity activity = host.controller.get();
		// The content view is the static glView that the renderer and scenes reach.
		assertSame(DribbleActivity.glView, shadowOf(activity).getContentView());
		// The best-score log was loaded, and saved again under the current version.
		assertEquals(8 + 8 * GameConst.getQuestIDMax(), activity.getFileStreamPath("playlog.dat").length());
		// Playing the touch sound directly shows that Sounds loaded its pool during onCreate.
		Sounds.playTouchOK();
		assertTrue(host.soundPlayed(R.raw.touchok001));

		// Clearing the log first makes the counts below cover one frame's calls only.
		host.gl.calls.clear();
		host.frames(1);
		assertEquals(0, host.sceneID());
		assertEquals(3, host.gl.calls("glDrawTexfOES").size());
		assertEquals("opening002", host.music());
	}

	@Test
	public void titleTapsGoToQuestSelectAndTheStorePage() {
		// The start button sits 168 below the middle of a 1280-high reference screen, scaled to
		// this view.
		float start = host.scaled(640 + 168);
		host.tap(160, start);
		// Each scene check in these tests follows one further frame after the tap's two.
		host.frames(1);
		assertEquals("a tap in the first 500 ms is ignored", 0, host.sceneID());

		// Sleeping 600 ms passes the title's 500 ms input wait.
		GameHost.sleep(600);
		// A tap 600 above the middle opens the store page through startGooglePlay and leaves the
		// title shown.
		host.tap(160, host.scaled(640 - 600));
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.lorrobex.stabwars", store.getDataString());
		assertEquals(0, host.sceneID());

		host.tap(160, start);
		host.frames(1);
		assertEquals(1, host.sceneID());
		assertTrue(host.soundPlayed(R.raw.touchok001));
	}

	@Test
	public void questSelectRefusesALockedQuestAndPlaysAnOpenOne() {
		host.toQuestSelect();
		// With nothing logged, row 1 (quest ID 1) is locked: the scene stays 1 and the refusal
		// sound plays.
		host.tap(160, host.row(1));
		host.frames(1);
		assertEquals(1, host.sceneID());
		assertTrue(host.soundPlayed(R.raw.touchng001));

		// Row 0 is open with an empty log; tapping it records quest ID 0 and starts play.
		host.tap(160, host.row(0));
		host.frames(1);
		assertEquals(2, host.sceneID());
		assertEquals(0, PlayLog.getQuestID());
		assertEquals("play001", host.music());
	}

	@Test
	public void playShootsDownTheEnemyAndClearsTheQuest() {
		// Enters play for quest 0 directly, without the select screen.
		PlayLog.setQuestID(0);
		SampleRenderer.changeScene(2);
		host.gl.calls.clear();
		host.frames(1);
		assertEquals("play001", host.music());
		// Five models of four buffers, fourteen billboard quads of three.
		assertEquals(5 * 4 + 14 * 3, host.gl.calls("glBufferData").size());
		// The world and the two fighters; score, "/", enemy count, HP bar in two parts, pad and knob.
		assertEquals(3, host.gl.calls("glDrawElements").size());
		assertEquals(7, host.gl.calls("glDrawTexfOES").size());
		// The view looks at the fighter, at (0, 0, 100), from 20 behind and 10 above it.
		float[] view = (float[]) host.gl.calls("glLoadMatrixf").get(0)[1];
		float[] fighter = { 0, 0, 100 };
		float[] seen = new float[3];
		for (int row = 0; row < 3; row++) {
			// The matrix is column-major, so element 4 * column + row; this applies its top three
			// rows to the fighter's position to give its eye-space coordinates.
			seen[row] = view[row] * fighter[0] + view[4 + row] * fighter[1] + view[8 + row] * fighter[2] + view[12 + row];
		}
		// From 20 behind and 10 above, the eye is sqrt(400 + 100) = sqrt(500), about 22.36, from
		// the fighter, which lies straight ahead on the eye's -z axis.
		assertArrayEquals(new float[] { 0, 0, (float) -Math.sqrt(20 * 20 + 10 * 10) }, seen, 1e-4f);

		// The MyVector3f fields are the models' own objects, so the reads below stay live and the
		// writes move the models.
		Object play = GameHost.scene("SCENE_PLAY");
		Object player = getField(play, "frPlayer");
		Object enemy = ((Object[]) getField(play, "frEnemy"))[0];
		MyVector3f heading = getField(getField(player, "model"), "axisZ");
		MyVector3f position = getField(getField(player, "model"), "pos");
		MyVector3f enemyPosition = getField(getField(enemy, "model"), "pos");
		float enemyStartZ = enemyPosition.z;

		// Holding the pad right of its centre turns the fighter right; it flies along -axisZ.
		float padX = 160, padY = 0.8f * DribbleActivity.glView.getHeight();
		// The pad's centre is at x 160 and 80% of the view's height; this press is 40 to its
		// right.
		host.touch(MotionEvent.ACTION_DOWN, padX + 40, padY);
		host.frames(10);
		// Since the fighter flies along -axisZ, a negative axisZ.x means it now moves toward +x.
		assertTrue(heading.x < 0);
		assertTrue(enemyPosition.z != enemyStartZ);

		// At the pad's centre it flies straight and fires at the enemy put just ahead, one hit from down.
		host.touch(MotionEvent.ACTION_MOVE, padX, padY);
		host.frames(1);
		// Puts the enemy 8 units along -axisZ from the fighter, straight in its path.
		enemyPosition.x = position.x - heading.x * 8;
		enemyPosition.y = position.y - heading.y * 8;
		enemyPosition.z = position.z - heading.z * 8;
		// At hp 1 one hit downs the enemy; the loop stops on the first frame the score leaves 0,
		// after at most 30.
		setField(enemy, "hp", 1);
		for (int i = 0; i < 30 && (Integer) getField(play, "score") == 0; i++) {
			host.frames(1);
		}
		assertEquals(1, (int) getField(play, "score"));
		assertTrue(host.soundPlayed(R.raw.fire008));
		assertTrue(host.soundPlayed(R.raw.burst001));

		// The burst shows on a billboard quad while the music fades.
		host.gl.calls.clear();
		host.frames(1);
		// call[2] is glDrawElements' count; 4 is the index count of a SampleRect quad.
		assertTrue(host.gl.calls("glDrawElements").stream().anyMatch(call -> (Integer) call[2] == 4));
		// Unlit meshes, such as the burst after the lit fighters, draw with the normal array off.
		boolean lit = false, normals = false;
		for (Object[] call : host.gl.calls) {
			String name = (String) call[0];
			if (name.matches("gl(En|Dis)able") && call[1].equals(GL10.GL_LIGHTING)) lit = name.equals("glEnable");
			if (name.endsWith("ClientState") && call[1].equals(GL10.GL_NORMAL_ARRAY)) normals = name.startsWith("glEnable");
			if (name.equals("glDrawElements")) assertEquals("normals go with lighting", lit, normals);
		}
		// A left volume below 1 shows the fade has begun.
		assertTrue(shadowOf(host.player()).getLeftVolume() < 1f);

		// 170 more frames cover the fade; the clear screen then shows and the score of 1 becomes
		// quest 0's best.
		host.frames(170);
		assertEquals(4, host.sceneID());
		assertEquals(1, PlayLog.getBestScore(0));
		assertEquals("gameclear002", host.music());
	}

	@Test
	public void resultScreensWaitTwoSecondsThenReturnToTheTitle() {
		int[] scenes = { 3, 4 };
		String[] music = { "gameover003", "gameclear002" };
		for (int i = 0; i < scenes.length; i++) {
			SampleRenderer.changeScene(scenes[i]);
			host.gl.calls.clear();
			host.frames(1);
			assertEquals(music[i], host.music());
			assertEquals(1, host.gl.calls("glDrawTexfOES").size());

			host.tap(160, 200);
			host.frames(1);
			assertEquals("a tap within 2 s is ignored", scenes[i], host.sceneID());

			// 2100 ms passes the screen's 2 s wait with margin.
			GameHost.sleep(2100);
			host.tap(160, 200);
			host.frames(1);
			assertEquals(0, host.sceneID());
			assertEquals("opening002", host.music());
		}
	}

	@Test
	public void bestScoresSurviveARestart() {
		// A best of 1 in quest ID 0 is what opens quest ID 1.
		PlayLog.setQuestID(0);
		PlayLog.logScore(1);
		// Ending the activity and launching again makes onCreate reload the log from playlog.dat
		// through PlayLog.init.
		host.controller.pause().stop().destroy();

		host = new GameHost();
		assertEquals(1, PlayLog.getBestScore(0));
		host.toQuestSelect();
		host.tap(160, host.row(1));
		host.frames(1);
		assertEquals("quest 2 is open", 2, host.sceneID());
		assertEquals(1, PlayLog.getQuestID());
	}

	@Test
	public void pauseAndResumeReachTheMusicAndReloadTheTextures() {
		// One frame first, so the title's textures exist before the pause.
		host.frames(1);
		// onPause pauses all sounds, so the music stops playing.
		host.controller.pause();
		assertNull(host.music());

		// onResume resumes the music and has glView load its textures again before the next frame.
		host.controller.resume();
		assertEquals("opening002", host.music());
		host.gl.calls.clear();
		host.frames(1);
		assertEquals("the title's textures load again", 3, host.gl.calls("glGenTextures").size());
		assertEquals(3, host.gl.calls("glDrawTexfOES").size());
	}

	@Test
	public void modelsLoadIntoBuffers() {
		// createEdge gives each face its own three vertices, while createSmooth shares vertices
		// among faces, as the counts below show.
		SampleMqo edge = new SampleMqo();
		host.gl.calls.clear();
		edge.createEdge(host.gl.gl, host.controller.get(), "needle001.mqo");
		List<Object[]> buffers = host.gl.calls("glBufferData");
		// The four buffers come as vertex, normal, texcoord and index; element 3 of each
		// glBufferData call is its data.
		assertEquals(4, buffers.size());
		FloatBuffer vertices = (FloatBuffer) buffers.get(0)[3];
		FloatBuffer normals = (FloatBuffer) buffers.get(1)[3];
		FloatBuffer texcoords = (FloatBuffer) buffers.get(2)[3];
		ShortBuffer indexes = (ShortBuffer) buffers.get(3)[3];
		// Four faces, three vertices each, scaled by 0.01: face 1 is V(0 2 1) of needle001.mqo.
		assertEquals(36, vertices.capacity());
		assertEquals(-1.5f, vertices.get(2), 1e-6f);
		assertEquals(0.2f, vertices.get(3), 1e-6f);
		assertEquals(36, normals.capacity());
		assertEquals(24, texcoords.capacity());
		// Each face repeats the same three texcoords, so the expected value cycles every 6
		// entries.
		float[] uv = { 0, 0, 1, 0, 0.5f, 1 };
		for (int i = 0; i < 24; i++) {
			assertEquals(uv[i % 6], texcoords.get(i), 0f);
		}
		// No vertex is shared, so the indexes just count 0 to 11.
		for (int i = 0; i < 12; i++) {
			assertEquals(i, indexes.get(i));
		}
		assertEquals(12, (int) getField(edge, "drawCount"));

		SampleMqo smooth = new SampleMqo();
		host.gl.calls.clear();
		smooth.createSmooth(host.gl.gl, host.controller.get(), "needle001.mqo");
		buffers = host.gl.calls("glBufferData");
		assertEquals("vertex, normal and index; no texcoord", 3, buffers.size());
		vertices = (FloatBuffer) buffers.get(0)[3];
		indexes = (ShortBuffer) buffers.get(2)[3];
		// Four shared vertices scaled by 0.1; the faces' own indexes.
		assertEquals(12, vertices.capacity());
		// The first vertex's z is -1.5 at scale 0.01 and -15 at scale 0.1, both from -150 in the
		// file.
		assertEquals(-15f, vertices.get(2), 1e-5f);
		assertEquals(12, indexes.capacity());
		assertEquals(2, indexes.get(1));
		assertEquals(12, (int) getField(smooth, "drawCount"));
	}
}
