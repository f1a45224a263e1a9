package unnamed;

/** False until the start has loaded its map's NPCs and events: Res.addActor and Res.addEvent only queue till then. */
public final class PlatformCheck {
	public static boolean ready = false;

	public static boolean isReady() {
		return ready;
	}
}
