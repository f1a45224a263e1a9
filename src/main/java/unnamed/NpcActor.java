/*
 * An NPC on the map: a Role with a direction, a position, a speed, a step range and a script,
 * which can also stand in the middle layer. setScripts adds the keyed scripts after construction.
 */
package unnamed;

public class NpcActor extends Role implements ActorListener {
	public byte dir;
	public int x;
	public int y;
	public int speed;
	public byte minStep;
	public byte maxStep;
	public boolean hasScript;
	public String[][] script;
	public byte howMuch;
	public boolean heval;
	public String[] scriptKeys;
	public String[][][] scripts;

	public NpcActor(byte resId, byte dir, int x, int y, int speed, byte minStep, byte maxStep, boolean hasScript,
			String[][] script, byte howMuch, boolean heval, String[] scriptKeys) {
		this.resId = resId;
		this.dir = dir;
		this.x = x;
		this.y = y;
		this.speed = speed;
		this.minStep = minStep;
		this.maxStep = maxStep;
		this.hasScript = hasScript;
		// The constructor stores the tables as given and builds nothing more, so scripts stays
		// null until setScripts is called.
		this.script = script;
		this.howMuch = howMuch;
		this.heval = heval;
		this.scriptKeys = scriptKeys;
	}

	// One script a key of scriptKeys, in the same order.
	public void setScripts(String[][][] scripts) {
		this.scripts = scripts;
	}
}
