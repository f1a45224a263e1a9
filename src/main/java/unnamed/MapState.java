/*
 * Keeps the single current map as a lazily created singleton: its tiles, back, middle and front
 * layers, treasures, start position, battle setup, NPCs and events. Setters replace a field
 * outright. addListener, addNpc and addEvent instead grow their arrays by one through append, so
 * loading more into the same map keeps adding to them.
 */
package unnamed;

/** The one current map. */
public final class MapState {
	private static MapState map;

	public byte mapId;
	public byte mapType;
	public String name;
	public int width;
	public int height;
	public short[][][] tiles;
	public MapLayer[] back;
	public ActorListener[] middle;
	public MapLayer[] front;
	public TreasureBox[] treasures;
	public int[] startPos;
	public String[] battle;
	public String battleBg;
	public boolean hasEnemies;
	public NpcActor[] npcs;
	public int npcCount;
	public MapEvent[] events;

	public static MapState get() {
		if (map == null) {
			map = new MapState();
		}
		return map;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setTiles(short[][][] tiles) {
		this.tiles = tiles;
	}

	public void setMiddleLayer(ActorListener[] middle) {
		this.middle = middle;
	}

	public void setNpcCount(int npcCount) {
		this.npcCount = npcCount;
	}

	// The middle layer handed in may be a MapLayer[], which takes no NpcActor: append into a new array.
	public void addListener(ActorListener l) {
		middle = (ActorListener[]) append(middle, new ActorListener[middle == null ? 1 : middle.length + 1], l);
	}

	public void addNpc(NpcActor npc) {
		npcs = (NpcActor[]) append(npcs, new NpcActor[npcs == null ? 1 : npcs.length + 1], npc);
	}

	public void addEvent(MapEvent event) {
		events = (MapEvent[]) append(events, new MapEvent[events == null ? 1 : events.length + 1], event);
	}

	/**
	 * Copies old into the start of to and puts item in to's last slot. to must be exactly one
	 * longer than old, or of length 1 when old is null, and each caller allocates it that way.
	 */
	private static Object[] append(Object[] old, Object[] to, Object item) {
		if (old != null) {
			System.arraycopy(old, 0, to, 0, old.length);
		}
		to[to.length - 1] = item;
		return to;
	}
}
