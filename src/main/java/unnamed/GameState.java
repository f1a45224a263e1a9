package unnamed;

import java.util.Vector;

/** The one game state: the party, the current map and the game's actors. */
public final class GameState {
	private static GameState state;

	public Role[] roles = new Role[3];
	public MapState map = MapState.get();
	public Vector actors = new Vector();

	private GameState() {
		// 新游戏:主角在0号位
		roles[0] = new ActorModel((byte) 0);
	}

	public static GameState get() {
		if (state == null) {
			state = new GameState();
		}
		return state;
	}

	public void addRole(Role role) {
		actors.addElement(role);
	}

	public void addModel(ActorModel model) {
		addRole(model);
	}

	public void addNpc(NpcActor npc) {
		addRole(npc);
	}

	public void addNpcs(NpcActor[] npcs) {
		for (int i = 0; i < npcs.length; i++) {
			addRole(npcs[i]);
		}
	}

	public void bindRole(ActorModel model, int slot) {
		roles[slot] = model;
	}

	// The leading hero stands in the first slot that holds a role.
	public static int heroIndex() {
		Role[] roles = get().roles;
		for (int i = 0; i < roles.length; i++) {
			if (roles[i] != null) {
				return i;
			}
		}
		return 0;
	}

	// Runs one script row at once: column 0 is the command.
	public void addScript(int owner, int count, String[] row) {
		if (row[0].equals("battle")) {
			map.battleBg = row[1];
			map.battle = ResFile.splitList(row[2], ',');
			map.hasEnemies = true;
		} else if (row[0].equals("addnpc")) {
			Res.addActor(map.mapId, row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8], row[9],
					row[10], row[11]);
		} else if (row[0].equals("addevent")) {
			String[] ev = new String[11];
			System.arraycopy(row, 1, ev, 0, ev.length);
			Res.addEvent(ev);
		}
	}
}
