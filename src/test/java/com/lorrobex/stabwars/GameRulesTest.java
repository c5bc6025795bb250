/*
 * Checks the rules that the game's flow rests on: quest unlocking from logged bests, the quest
 * list's drag, fling and end stops, what counts as a tap on Back, game over keeping the best,
 * migration of the best-score file, MQO normals and digit drawing. Most tests launch a GameHost
 * and drive it with touches and frames; the file, model and number tests call PlayLog, SampleMqo
 * and DrawUtl directly, the latter two on their own StandInGL. Helpers write and read the log as a
 * version long followed by one long per quest, and read floats and digits back from logged GL
 * calls.
 */
package com.lorrobex.stabwars;

import android.content.Context;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import standin.StandInGL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

/** The rules that the game's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	@Test
	public void aQuestOpensOnceThePreviousQuestsBestReachesItsEnemyCount() {
		GameHost host = new GameHost();
		// Bests of 1 in quest IDs 0 and 1 open quest ID 1 but not quest ID 2, which needs 2.
		PlayLog.setQuestID(0);
		PlayLog.logScore(1);
		PlayLog.setQuestID(1);
		PlayLog.logScore(1);
		host.toQuestSelect();

		host.tap(160, host.row(2));
		host.frames(1);
		assertEquals("quest 3 needs 2 down in quest 2", 1, host.sceneID());
		assertTrue(host.soundPlayed(R.raw.touchng001));

		host.tap(160, host.row(1));
		host.frames(1);
		assertEquals(2, host.sceneID());
		assertEquals(1, PlayLog.getQuestID());
	}

	@Test
	public void theListScrollsByDragAndFlingAndStopsAtBothEnds() {
		GameHost host = new GameHost();
		host.toQuestSelect();
		Object select = GameHost.scene("SCENE_SELECT_QUEST");

		// The first 20 px of travel only tell a drag from a tap; the rest scroll the list as far
		// on screen.
		host.touch(MotionEvent.ACTION_DOWN, 160, 300);
		host.frames(1);
		// Ten 10-px steps from 300 to 200 make 100 px of travel; less the 20-px threshold that
		// leaves the 70 checked below.
		for (int y = 290; y >= 200; y -= 10) {
			host.touch(MotionEvent.ACTION_MOVE, 160, y);
			host.frames(1);
		}
		assertEquals(70f, (float) getField(select, "scrollPosYpp"), 1e-3f);
		// Releasing mid-drag leaves a speed that carries the list on over the next 30 frames.
		host.touch(MotionEvent.ACTION_UP, 160, 200);
		host.frames(30);
		assertTrue("the fling goes on", (float) getField(select, "scrollPosYpp") > 80f);

		// A pull far up, then one far down; the first 50-px move clears the drag threshold in the
		// pull's direction.
		float[] pulls = { -10000, 20000 };
		// The far end is 100 px for each row past the first eight; the near end is 0.
		float[] ends = { 100f * (GameConst.getQuestIDMax() - 8), 0f };
		for (int i = 0; i < pulls.length; i++) {
			host.touch(MotionEvent.ACTION_DOWN, 160, 300);
			host.touch(MotionEvent.ACTION_MOVE, 160, 300 + Math.signum(pulls[i]) * 50);
			host.touch(MotionEvent.ACTION_MOVE, 160, pulls[i]);
			host.touch(MotionEvent.ACTION_UP, 160, pulls[i]);
			host.frames(10);
			// An exact compare: the list stops right at its end.
			assertEquals(ends[i], (float) getField(select, "scrollPosY"), 0f);
		}
	}

	@Test
	public void onlyAShortStillTapPressesBack() {
		GameHost host = new GameHost();
		host.toQuestSelect();
		float back = host.scaled(1120);

		// A 40-px move passes the 20-px threshold, so the release counts as a drag, not a press of
		// Back.
		host.touch(MotionEvent.ACTION_DOWN, 160, back + 40);
		host.touch(MotionEvent.ACTION_MOVE, 160, back + 20);
		host.touch(MotionEvent.ACTION_MOVE, 160, back);
		host.touch(MotionEvent.ACTION_UP, 160, back);
		host.frames(5);
		assertEquals("a drag", 1, host.sceneID());

		// The press is held 600 ms, with a frame during it, beyond the 500 ms a tap may last.
		host.touch(MotionEvent.ACTION_DOWN, 160, back);
		host.frames(1);
		GameHost.sleep(600);
		host.touch(MotionEvent.ACTION_UP, 160, back);
		host.frames(2);
		assertEquals("a press held past 500 ms", 1, host.sceneID());

		// A short, still tap meets both rules and returns to the title.
		host.tap(160, back);
		// Clearing here makes the count cover only the title's first frame.
		host.gl.calls.clear();
		host.frames(1);
		assertEquals(0, host.sceneID());
		assertEquals("the title gives up its old textures", 3, host.gl.calls("glDeleteTextures").size());
	}

	@Test
	public void aPlayerShotDownEndsInGameOverWithoutLoweringTheBest() {
		GameHost host = new GameHost();
		PlayLog.setQuestID(0);
		// A best of 1 is logged before play, so the end can show that game over leaves it.
		PlayLog.logScore(1);
		SampleRenderer.changeScene(2);
		host.frames(1);
		Object play = GameHost.scene("SCENE_PLAY");
		Object player = getField(play, "frPlayer");
		Object enemy = ((Object[]) getField(play, "frEnemy"))[0];

		// The enemy 30 ahead, facing the player and about to fire; the player one hit from down.
		MyVector3f position = getField(getField(player, "model"), "pos");
		Object enemyModel = getField(enemy, "model");
		MyVector3f enemyPosition = getField(enemyModel, "pos");
		enemyPosition.x = position.x;
		enemyPosition.y = position.y;
		enemyPosition.z = position.z - 30;
		((MyVector3f) getField(enemyModel, "axisX")).x = -1;
		((MyVector3f) getField(enemyModel, "axisZ")).z = -1;
		setField(enemy, "fireCount", 19);
		setField(player, "hp", 1);
		// Runs frames until the player's hp reaches 0, at most 30.
		for (int i = 0; i < 30 && (Integer) getField(player, "hp") > 0; i++) {
			host.frames(1);
		}
		assertEquals(0, (int) getField(player, "hp"));
		assertTrue(host.soundPlayed(R.raw.burst002));

		// The music fades for 2.5 s of 15 ms frames, then the result shows.
		host.frames(167);
		// After 167 × 15 = 2505 ms of frames the scene is still play; the next frame switches to
		// game over.
		assertEquals(2, host.sceneID());
		host.frames(1);
		assertEquals(3, host.sceneID());
		assertEquals("gameover003", host.music());
		// The run downed no enemy, and the logged best of 1 stays.
		assertEquals(1, PlayLog.getBestScore(0));
	}

	/**
	 * Writes a log the way these tests expect PlayLog's file: the version, then count scores.
	 */
	private static void writeLog(File file, long version, int count, long score) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeLong(version);
			for (int i = 0; i < count; i++) {
				out.writeLong(score);
			}
		}
	}

	/**
	 * Reads only the leading version long.
	 */
	private static long logVersion(File file) throws IOException {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			return in.readLong();
		}
	}

	@Test
	public void theLogMigratesShortOldFilesAndZeroesMissingOrUnknownOnes() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		File file = context.getFileStreamPath("playlog.dat");
		int quests = GameConst.getQuestIDMax();

		// With no file, init writes a full one: 8 bytes of version and 8 per quest.
		PlayLog.init(context);
		assertEquals("a missing file is written", 8 + 8 * quests, file.length());

		// A file of the 30-quest version keeps its scores; the quests it lacks stay at zero.
		writeLog(file, GameConst.SAVE_DATA_VERSION_20130821, 30, 7);
		PlayLog.init(context);
		assertEquals(7, PlayLog.getBestScore(29));
		assertEquals(0, PlayLog.getBestScore(30));
		assertEquals(8 + 8 * quests, file.length());
		// Reading the old file rewrites it at full length under the current version.
		assertEquals(GameConst.SAVE_DATA_VERSION_20160906, logVersion(file));

		// Version 1 is not known, so its scores read as zero and the file is rewritten.
		writeLog(file, 1, quests, 7);
		PlayLog.init(context);
		assertEquals("an unknown version is not read", 0, PlayLog.getBestScore(0));
		assertEquals(GameConst.SAVE_DATA_VERSION_20160906, logVersion(file));
	}

	/**
	 * Uses absolute gets, so the buffer's position plays no part.
	 */
	private static float[] floats(Object[] bufferDataCall) {
		FloatBuffer buffer = (FloatBuffer) bufferDataCall[3];
		float[] values = new float[buffer.capacity()];
		for (int i = 0; i < values.length; i++) {
			values[i] = buffer.get(i);
		}
		return values;
	}

	/**
	 * Divides each part by the length; a zero-length vector gives NaN parts.
	 */
	private static float[] unit(float x, float y, float z) {
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		return new float[] { x / length, y / length, z / length };
	}

	@Test
	public void mqoNormalsAreFaceNormalsOrTheirAverageAtASharedVertex() {
		Context context = RuntimeEnvironment.getApplication();
		StandInGL gl = new StandInGL();
		new SampleMqo().createEdge(gl.gl, context, "enemyfighter001.mqo");
		float[] vertices = floats(gl.calls("glBufferData").get(0));
		float[] normals = floats(gl.calls("glBufferData").get(1));
		// Edge mode stores 9 floats per face, three corners of three.
		int faces = vertices.length / 9;
		float[][] faceNormals = new float[faces][];
		for (int f = 0; f < faces; f++) {
			float[] v = new float[9];
			System.arraycopy(vertices, f * 9, v, 0, 9);
			// a = v1 - v0, b = v0 - v2, normal = a x b
			float ax = v[3] - v[0], ay = v[4] - v[1], az = v[5] - v[2];
			float bx = v[0] - v[6], by = v[1] - v[7], bz = v[2] - v[8];
			faceNormals[f] = unit(ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx);
			// Each corner of the face must carry this same unit normal.
			for (int corner = 0; corner < 3; corner++) {
				for (int k = 0; k < 3; k++) {
					assertEquals(faceNormals[f][k], normals[f * 9 + corner * 3 + k], 1e-5f);
				}
			}
		}

		gl.calls.clear();
		// Pairing index i with face i / 3 relies on createSmooth listing faces in the same order
		// as createEdge's vertices.
		new SampleMqo().createSmooth(gl.gl, context, "enemyfighter001.mqo");
		List<Object[]> buffers = gl.calls("glBufferData");
		float[] smoothNormals = floats(buffers.get(1));
		ShortBuffer indexes = (ShortBuffer) buffers.get(2)[3];
		// The expected normal at a shared vertex is the unit sum of the face normals of every
		// index that names it.
		for (int vertex = 0; vertex < smoothNormals.length / 3; vertex++) {
			float[] sum = new float[3];
			for (int i = 0; i < indexes.capacity(); i++) {
				if (indexes.get(i) == vertex) {
					for (int k = 0; k < 3; k++) sum[k] += faceNormals[i / 3][k];
				}
			}
			float[] expected = unit(sum[0], sum[1], sum[2]);
			for (int k = 0; k < 3; k++) {
				assertEquals(expected[k], smoothNormals[vertex * 3 + k], 1e-5f);
			}
		}
	}

	/** The digits drawn, right to left, read back from the crops that the draws set. */
	private static String digits(StandInGL gl) {
		StringBuilder drawn = new StringBuilder();
		for (Object[] call : gl.calls("glTexParameteriv")) {
			int[] crop = (int[]) call[3];
			// Reads each crop as column crop[0] / 51 and row crop[1] / 64 - 1 of a grid five
			// digits wide; column 2 of row 1 gives 2 + 5 = 7.
			drawn.append(crop[0] / 51 + 5 * (crop[1] / 64 - 1));
		}
		// Clearing the log lets the next number's draws be read alone.
		gl.calls.clear();
		return drawn.toString();
	}

	@Test
	public void numbersDrawEveryDigitAndPadWithZerosToTheirWidth() {
		StandInGL gl = new StandInGL();
		SampleSprite sprite = new SampleSprite();

		// 7 at width 3 draws 7, 0 and 0, right to left, at x 100, 90 and 80, a 10-px step.
		DrawUtl.drawNumberGL3_keta(gl.gl, sprite, 7, 100, 0, 10, 51, -64, 3);
		List<Object[]> draws = gl.calls("glDrawTexfOES");
		assertEquals("700", digits(gl));
		assertArrayEquals(new Object[] { 100f, 90f, 80f },
				new Object[] { draws.get(0)[1], draws.get(1)[1], draws.get(2)[1] });
		// 1234 is wider than 3, yet all four digits are drawn.
		DrawUtl.drawNumberGL3_keta(gl.gl, sprite, 1234, 100, 0, 10, 51, -64, 3);
		assertEquals("4321", digits(gl));
		// Without a width, 0 still draws one digit and 50 draws exactly two.
		DrawUtl.drawNumberGL3_normal(gl.gl, sprite, 0, 100, 0, 10, 51, -64);
		assertEquals("0", digits(gl));
		DrawUtl.drawNumberGL3_normal(gl.gl, sprite, 50, 100, 0, 10, 51, -64);
		assertEquals("05", digits(gl));
	}
}
