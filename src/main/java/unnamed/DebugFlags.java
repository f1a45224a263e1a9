/*
 * Two global switches, silent and muted, both off at start.
 */
package unnamed;

public final class DebugFlags {
	public static boolean silent = false;
	public static boolean muted = false;
}
