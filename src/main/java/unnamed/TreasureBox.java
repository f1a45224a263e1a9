/*
 * A map's treasure box: its id, a byte position and a script.
 */
package unnamed;

public class TreasureBox {
	public byte id;
	public byte x;
	public byte y;
	public String[][] script;

	public TreasureBox(byte id, byte x, byte y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}
}
