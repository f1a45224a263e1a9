/*
 * Loads text resources through getResourceAsStream and parses them into sections, key values and
 * tables. readLines trims each line and drops blank ones, so every parser here ignores indentation
 * and empty lines. readRow caches each parsed table by its path.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/** Reads the game's UTF-8 text resources: sections "[name]", "key=value" lines and tables. */
public final class ResFile {
	private static Hashtable tables = new Hashtable();

	public static String readFile(String path) throws IOException {
		InputStream is = ResFile.class.getResourceAsStream(path);
		if (is == null) {
			throw new IOException("missing resource " + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		try {
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		// Decoding waits until every byte has been read, so a multibyte character split across two
		// reads stays whole.
		return new String(out.toByteArray(), "UTF-8");
	}

	// A section runs from the line "[name]" to the next "[...]" line or the end.
	public static String getSection(String text, String name) {
		if (text == null) {
			return null;
		}
		String[] lines = readLines(text);
		StringBuffer section = null;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("[")) {
				if (section != null) {
					// A later header ends the found section, so only the first section with a
					// matching name is returned.
					break;
				}
				if (lines[i].equals("[" + name + "]")) {
					section = new StringBuffer();
				}
			} else if (section != null) {
				section.append(lines[i]).append('\n');
			}
		}
		return section == null ? null : section.toString();
	}

	public static String getValue(String section, String key) {
		if (section == null) {
			return null;
		}
		String[] lines = readLines(section);
		for (int i = 0; i < lines.length; i++) {
			// This is a prefix match on key plus "=": key k matches "k=v" but not "kx=v", and the
			// first such line wins.
			if (lines[i].startsWith(key + "=")) {
				return lines[i].substring(key.length() + 1);
			}
		}
		return null;
	}

	// A row a line: column 0 stands before the first sep, the rest is split at each col.
	public static String[][] parseTable(String text, char sep, char col) {
		if (text == null) {
			return null;
		}
		String[] lines = readLines(text);
		if (lines.length == 0) {
			return null;
		}
		String[][] table = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			// For "k=v|w", at is 1, the rest "v|w" splits into v and w, and the row becomes {k, v,
			// w}.
			int at = lines[i].indexOf(sep);
			String[] cols = splitList(lines[i].substring(at + 1), col);
			table[i] = new String[cols.length + 1];
			table[i][0] = lines[i].substring(0, at);
			System.arraycopy(cols, 0, table[i], 1, cols.length);
		}
		return table;
	}

	public static String[] readLines(String text) {
		String[] parts = splitList(text, '\n');
		Vector lines = new Vector();
		for (int i = 0; i < parts.length; i++) {
			String line = parts[i].trim();
			if (line.length() > 0) {
				lines.addElement(line);
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static String[] splitList(String s, char c) {
		Vector parts = new Vector();
		int from = 0;
		int at;
		// Each separator closes one part, so n separators give n+1 parts, empty ones included:
		// "a,,b" gives a, an empty part and b.
		while ((at = s.indexOf(c, from)) >= 0) {
			parts.addElement(s.substring(from, at));
			from = at + 1;
		}
		parts.addElement(s.substring(from));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	// The row of a table file whose column 0 is id, or null. Each table is read once.
	static String[] readRow(String path, byte id) {
		try {
			String[][] table = (String[][]) tables.get(path);
			if (table == null) {
				table = parseTable(readFile(path), '=', '|');
				tables.put(path, table);
			}
			for (int i = 0; i < table.length; i++) {
				// Ids compare as decimal text, so id -1 matches a row keyed "-1".
				if (table[i][0].equals(String.valueOf(id))) {
					return table[i];
				}
			}
		} catch (IOException e) {
			// A missing file is logged and gives null; nothing is cached for it, so the next call
			// reads the file again.
			Log.printError(e);
		}
		return null;
	}
}
