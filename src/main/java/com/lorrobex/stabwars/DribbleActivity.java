package com.lorrobex.stabwars;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class DribbleActivity extends Activity {
	/**
	 * Static, so the renderer and the scenes reach the view from the GL thread.
	 */
	public static SampleGlView glView = null;
	private static Activity mActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that the static startGooglePlay can reach a context; that method works only
		// after onCreate has run.
		mActivity = this;

		/* ベストスコア読み込み */
		PlayLog.init(this);
		/* サウンド読み込み */
		Sounds.init(this);

		glView = new SampleGlView(this);
		setContentView(glView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Sounds.pauseAll();
		glView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sounds.resumeAll();
		glView.onResume();
		// Textures are loaded again before the next frame.
		glView.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Sounds.stopAll();
	}

	/* ストアページを開く */
	public static void startGooglePlay() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName()));
		mActivity.startActivity(intent);
	}
}
