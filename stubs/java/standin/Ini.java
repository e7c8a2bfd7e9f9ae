package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN part: the server's INI settings store, read from a file and kept in memory
 * (namespaces and keys without regard to case, in file order).
 */
public class Ini {

	private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

	public static Ini load(File file) throws IOException {
		Ini ini = new Ini();
		String ns = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]"))
				ns = line.substring(1, line.length() - 1);
			else if (ns != null && line.indexOf('=') > 0 && !line.startsWith(";")) {
				int eq = line.indexOf('=');
				ini.put(ns, line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		return ini;
	}

	/** The value, or "" when it is missing. */
	public synchronized String get(String ns, String key) {
		Map<String, String> s = sections.get(ns.toUpperCase());
		String v = s == null ? null : s.get(key.toUpperCase());
		return v == null ? "" : v;
	}

	public synchronized void put(String ns, String key, String value) {
		sections.computeIfAbsent(ns.toUpperCase(), k -> new LinkedHashMap<>()).put(key.toUpperCase(), value);
	}

	public synchronized boolean has(String ns) {
		return sections.containsKey(ns.toUpperCase());
	}

	/** The keys and values of one namespace (empty when it is missing). */
	public synchronized Map<String, String> section(String ns) {
		return new LinkedHashMap<>(sections.getOrDefault(ns.toUpperCase(), new LinkedHashMap<>()));
	}
}
