/*
 * Writes messages and exceptions to standard output; end flushes it.
 */
package unnamed;

public final class Log {
	public static void print(String s) {
		System.out.println(s);
	}

	public static void printError(Exception e) {
		System.out.println(e);
	}

	// 结束一次错误报告
	public static void end() {
		System.out.flush();
	}
}
