package unnamed;

import javax.microedition.lcdui.Image;

/** An actor with its images: one image, a strip, and a grid of middle images. */
public class Role {
	public byte resId;
	public Image image;
	public Image[] images;
	public Image[][] middleImages;
	public int height;
	public int frame;

	public void setHeight(int height) {
		this.height = height;
	}
}
