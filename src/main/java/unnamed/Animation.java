package unnamed;

import javax.microedition.lcdui.Image;

/** An act with its images, taken through Res.loadActImages so that every holder is counted. */
public final class Animation {
	public byte actId;
	public Image[] images;

	private Animation(byte actId) {
		this.actId = actId;
		images = Res.loadActImages(actId);
	}

	public static Animation load(byte actId) {
		return new Animation(actId);
	}

	public static Animation copy(Animation a) {
		return new Animation(a.actId);
	}
}
