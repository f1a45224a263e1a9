/*
 * Keeps one shared MIDI Player. play creates it and starts it looping, current returns it, rewind
 * seeks it to the start, and stop stops, closes and clears it, doing nothing when no player
 * exists.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/** The map's music: one MIDI player, looped. */
public final class MusicPlayer {
	private static Player player;

	public static void play(InputStream is) {
		try {
			// The field is overwritten here, so an earlier player has to be stopped first to be
			// closed.
			player = Manager.createPlayer(is, "audio/midi");
			// A count of -1 loops without end.
			player.setLoopCount(-1);
			player.start();
		} catch (MediaException e) {
			Log.printError(e);
		} catch (IOException e) {
			Log.printError(e);
		}
	}

	public static Player current() {
		return player;
	}

	public static void rewind() {
		try {
			player.setMediaTime(0);
		} catch (MediaException e) {
			Log.printError(e);
		}
	}

	public static void stop() {
		if (player == null) {
			return;
		}
		try {
			player.stop();
		} catch (MediaException e) {
			Log.printError(e);
		}
		player.close();
		player = null;
	}
}
