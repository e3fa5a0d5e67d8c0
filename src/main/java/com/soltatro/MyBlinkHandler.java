/*
 * Toggles a Blinkable's blinking flag every 450 ms on this handler's thread. It stops when timeout
 * ms have passed since the first tick or when stop is called, and it always ends with blinking set
 * to true and a redraw.
 */
package com.soltatro;

import android.os.Handler;

public class MyBlinkHandler extends Handler implements Runnable {

	public Blinkable b;
	public int timeout;
	private boolean stopped;

	public MyBlinkHandler(Blinkable b, int timeout) {
		this.stopped = true;
		this.b = b;
		this.timeout = timeout;
	}

	double startTime = -1;

	@Override
	public void run() {
		// The clock starts at the first tick, about 450 ms after start, not at start itself.
		if (startTime < 0)
			startTime = System.currentTimeMillis();
		
		// Example: a timeout of 2000 allows about five toggles before the flag is left at true.
		if (stopped || System.currentTimeMillis() - startTime >= timeout) {
			b.setBlinking(true);
			startTime = -1;
			stopped = true;
		} else {

			boolean blinking = b.getBlinking();
			b.setBlinking(!blinking);
			this.postDelayed(this, 450);
		}
		b.invalidate();
	}

	public void stop() {
		// Removes the pending tick so no further toggle follows.
		this.removeCallbacks(this);
		stopped = true;
		startTime = -1;
		b.setBlinking(true);
	}

	public void start() {
		stopped = false;
		this.postDelayed(this, 450);
	}

	boolean isRunning() {
		return !stopped;
	}
}
