package unnamed;

/** The act index /e/b: <actId>=<image>|<image>..., images under /e/a/. */
public final class ResIndex {
	// names[0] is the act id, the rest are its images.
	public static String[] namesOf(byte actId) {
		return ResFile.readRow("/e/b", actId);
	}
}
