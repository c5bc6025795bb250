package com.lorrobex.stabwars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the game and plays its GL thread for three seconds of frames, printing what
 * each second drew and which music played. Run by mvn -q test -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		GameHost host = new GameHost();
		// The renderer steps 15 ms a frame.
		for (int second = 1; second <= 3; second++) {
			host.gl.calls.clear();
			// 67 frames of 15 ms make 1005 ms, about one second.
			host.frames(67);
			System.out.println("second " + second + ": scene " + host.sceneID()
					+ ", sprites drawn " + host.gl.calls("glDrawTexfOES").size()
					+ ", meshes drawn " + host.gl.calls("glDrawElements").size()
					+ ", music " + host.music());
		}
	}
}
