/*
 * An animated MapLayer: it passes a frame delay of zero, marks itself animated and keeps its loop
 * type, frame count and frame names. setFrames supplies the frame images later.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** An animated map element. */
public class TileLayer extends MapLayer {
	public byte loopType;
	public byte frameCount;
	public String[] frames;
	public Image[] frameImages;

	public TileLayer(byte deep, int x, int y, byte refY, byte refX, byte loopType, byte frameCount, String[] frames) {
		super(deep, x, y, refY, refX, (byte) 0);
		animated = true;
		this.loopType = loopType;
		this.frameCount = frameCount;
		this.frames = frames;
	}

	public void setFrames(Image[] frameImages) {
		this.frameImages = frameImages;
	}
}
