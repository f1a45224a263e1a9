/*
 * One placed map element with a depth, a position, reference offsets and a frame delay; as an
 * ActorListener it can stand in the middle layer.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class MapLayer implements ActorListener {
	public byte deep;
	public int x;
	public int y;
	public byte refY;
	public byte refX;
	public byte frameDelay;
	/**
	 * TileLayer sets this to true.
	 */
	public boolean animated = false;
	public Image image;

	public MapLayer(byte deep, int x, int y, byte refY, byte refX, byte frameDelay) {
		this.deep = deep;
		this.x = x;
		this.y = y;
		this.refY = refY;
		this.refX = refX;
		this.frameDelay = frameDelay;
	}
}
