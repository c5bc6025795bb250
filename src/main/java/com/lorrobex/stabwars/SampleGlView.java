/*
 * Hosts the GL surface with a SampleRenderer, forwards lifecycle calls to it, and copies each
 * touch into a static queue. Other code drains the queue one event at a time through event(),
 * which yields null when it is empty.
 */
package com.lorrobex.stabwars;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.Queue;

public class SampleGlView extends GLSurfaceView {

	private SampleRenderer mRenderer = null;
	/**
	 * Static and guarded by the class lock, so the UI thread that queues touches and the GL thread
	 * that polls them share one queue.
	 */
	private static final Queue<MotionEvent> mEvents = new LinkedList<MotionEvent>();

	public SampleGlView(Context context) {
		super(context);
		mRenderer = new SampleRenderer(context);
		setRenderer(mRenderer);
	}

	public void initialize() {
		mRenderer.initialize();
	}

	public void finalize() {
		mRenderer.finalize();
	}

	public void resume() {
		mRenderer.resume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A copy is queued, since the framework recycles the event once this returns.
		queue(MotionEvent.obtain(event));

		return true;

	}

	public static synchronized MotionEvent event() {
		return mEvents.poll();
	}
	public static synchronized void queue(MotionEvent event) {
		mEvents.add(event);
	}
	public static synchronized void eventClear() {
		mEvents.clear();
	}

}
