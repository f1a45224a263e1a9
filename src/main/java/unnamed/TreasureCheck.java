package unnamed;

import java.util.Hashtable;

/** The treasure boxes opened so far, by map and box id. */
public final class TreasureCheck {
	private static Hashtable opened = new Hashtable();

	public static boolean isOpened(int mapId, byte boxId) {
		return opened.containsKey(mapId + ":" + boxId);
	}

	public static void open(int mapId, byte boxId) {
		opened.put(mapId + ":" + boxId, Boolean.TRUE);
	}
}
