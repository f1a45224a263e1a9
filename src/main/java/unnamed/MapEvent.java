/*
 * Holds one map event as plain public fields: a name and title, an area given by x, y, width and
 * height, lock values, a type, its script rows and its sub-event scripts.
 */
package unnamed;

public class MapEvent {
	public String name;
	public String title;
	public byte inheritFlag;
	public int x;
	public int y;
	public int width;
	public int height;
	public byte lockedIndex;
	public byte lockedMaxTimes;
	public byte type;
	public String[][] script;
	/**
	 * One table of script rows for each sub-event, read as subEvents[sub][row][column].
	 */
	public String[][][] subEvents;

	public MapEvent(String name, String title, byte inheritFlag, int x, int y, int width, int height,
			byte lockedIndex, byte lockedMaxTimes, byte type, String[][] script, String[][][] subEvents) {
		this.name = name;
		this.title = title;
		this.inheritFlag = inheritFlag;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.lockedIndex = lockedIndex;
		this.lockedMaxTimes = lockedMaxTimes;
		this.type = type;
		this.script = script;
		this.subEvents = subEvents;
	}
}
