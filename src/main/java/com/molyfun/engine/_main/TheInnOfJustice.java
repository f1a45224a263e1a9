/*
 * Starts a new game: startApp records this MIDlet so getDisplay can return its Display, loads the
 * game's resources through Res for map 0, and only then raises PlatformCheck.ready.
 */
package com.molyfun.engine._main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.PlatformCheck;
import unnamed.Res;

/** The MIDlet: starts a new game on map 0. */
public class TheInnOfJustice extends MIDlet {
	private static TheInnOfJustice midlet;

	public static Display getDisplay() {
		return Display.getDisplay(midlet);
	}

	protected void startApp() {
		midlet = this;
		Res.loadLoadingRes();
		Res.loadSysmenuRes();
		Res.loadGameActors();
		Res.loadEmotions();
		Res.loadGameMenuRes();
		Res.loadGameMapRes(0);
		Res.loadGameMapNpcAndEvents(0);
		// Set last, once map 0's NPCs and events have been loaded.
		PlatformCheck.ready = true;
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
