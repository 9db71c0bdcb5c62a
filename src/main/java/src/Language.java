package src;

import java.util.Hashtable;

/**
 * Every text the screens show, read from /res/<code>.txt: UTF-8 key=value lines.
 */
public final class Language {
	private static Hashtable texts = new Hashtable();

	public static void load(String code) {
		texts = new Hashtable();
		String[] lines = Utils.readLines("/res/" + code + ".txt");
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			if (eq > 0)
				texts.put(lines[i].substring(0, eq), lines[i].substring(eq + 1));
		}
	}

	public static String get(String key) {
		return (String) texts.get(key);
	}
}
