/*
 * Reads one column of a role's row in /b/2 by id. Each getter goes through ResFile.readRow, which
 * parses the file once, caches it and returns null for an unknown id.
 */
package unnamed;

/** The role table /b/2: <resId>=<resource name>|<type 0..3>|<frames>|<middle frames>|<display name>. */
public final class IdUtil {
	public static String resName(byte resId) {
		// Index 1, because index 0 of the row holds the id itself.
		return ResFile.readRow("/b/2", resId)[1];
	}

	public static byte resType(byte resId) {
		return Byte.parseByte(ResFile.readRow("/b/2", resId)[2]);
	}

	public static byte frameCount(byte resId) {
		return Byte.parseByte(ResFile.readRow("/b/2", resId)[3]);
	}

	public static byte middleFrameCount(byte resId) {
		return Byte.parseByte(ResFile.readRow("/b/2", resId)[4]);
	}

	public static String nameOf(byte resId) {
		return ResFile.readRow("/b/2", resId)[5];
	}
}
