/*
 * Thread body that calls SplashScreen's load step, then its stop step.
 */
package app.game.core;

import game.SplashScreen;

public final class BackgroundTask implements Runnable {
	public final void run() {
		SplashScreen.runLoadThread();
		SplashScreen.stopLoadThread();
	}
}
