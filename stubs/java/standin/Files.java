package standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * STAND-IN part: the server's files. A folder (setting files, default data/files) is served as
 * drive C: with DOS-style paths; FILE ISDRIVE, FFIRST/FNEXT (the search cursor is kept per
 * connection and session), OPEN_READ/OPEN_WRITE, READ/WRITE/CLOSE by handle, MKDIR, RMDIR,
 * DELETE and RENAME.
 */
public class Files {

	private final File root;
	private final Map<Integer, RandomAccessFile> open = new HashMap<>();
	private final Map<Integer, Integer> chunks = new HashMap<>();
	private int nextHandle = 1;

	Files(File root) {
		this.root = root;
	}

	/** A DOS path ("C:\dir\name", "\dir", "name") as a file under the root; null for another drive. */
	File file(String path) {
		if (path.length() >= 2 && path.charAt(1) == ':') {
			if (Character.toUpperCase(path.charAt(0)) != 'C')
				return null;
			path = path.substring(2);
		}
		return new File(root, path.replace('\\', '/'));
	}

	/** One search record: "Y size time date attrib name" with DOS-packed time and date. */
	static String record(File f) {
		LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(f.lastModified()), ZoneId.systemDefault());
		int time = (t.getHour() << 11) | (t.getMinute() << 5) | (t.getSecond() / 2);
		int date = ((t.getYear() - 1980) << 9) | (t.getMonthValue() << 5) | t.getDayOfMonth();
		return "Y " + (f.isDirectory() ? 0 : f.length()) + " " + time + " " + date + " "
			+ (f.isDirectory() ? 0x10 : 0x20) + " " + f.getName();
	}

	/** FFIRST: the entry itself, or the entries matching a * and ? pattern in its last part. */
	String first(Deque<File> cursor, String path) {
		cursor.clear();
		int slash = path.lastIndexOf('\\');
		String pattern = path.substring(slash + 1);
		if (pattern.indexOf('*') < 0 && pattern.indexOf('?') < 0) {
			File f = file(path);
			if (f != null && f.exists() && !f.equals(root))
				cursor.add(f);
		} else {
			File dir = file(slash < 0 ? "" : path.substring(0, slash + 1));
			Pattern p = Pattern.compile(pattern.replace(".", "\\.").replace("*", ".*").replace("?", "."),
				Pattern.CASE_INSENSITIVE);
			File[] entries = dir == null ? null : dir.listFiles();
			if (entries != null) {
				Arrays.sort(entries);
				for (File f : entries)
					if (p.matcher(f.getName()).matches())
						cursor.add(f);
			}
		}
		return next(cursor);
	}

	static String next(Deque<File> cursor) {
		return cursor.isEmpty() ? "N No more files" : record(cursor.poll());
	}

	/** The text of a plain answer, or the raw bytes of a READ. */
	byte[] command(Deque<File> cursor, String line, byte[] cmd) throws IOException {
		String[] w = line.split(" ", 3);
		String op = w[1], arg = w.length > 2 ? w[2] : "";
		switch (op) {
		case "ISDRIVE":
			return StandInServer.text(arg.equalsIgnoreCase("C") ? "Y" : "N");
		case "FFIRST":
			return StandInServer.text(first(cursor, arg));
		case "FNEXT":
			return StandInServer.text(next(cursor));
		case "OPEN_READ": {
			String[] a = arg.split(" ", 3);
			File f = file(a[2]);
			if (f == null || !f.isFile())
				return StandInServer.text("N File not found");
			int h = nextHandle++;
			open.put(h, new RandomAccessFile(f, "r"));
			chunks.put(h, Math.min(80000, Integer.parseInt(a[1])));
			return StandInServer.text("Y " + h);
		}
		case "OPEN_WRITE": {
			File f = file(arg.split(" ", 2)[1]);
			if (f == null || f.isDirectory() || !f.getAbsoluteFile().getParentFile().isDirectory())
				return StandInServer.text("N Cannot open file");
			int h = nextHandle++;
			RandomAccessFile r = new RandomAccessFile(f, "rw");
			r.setLength(0);
			open.put(h, r);
			return StandInServer.text("Y " + h + " ");
		}
		case "READ": {
			int h = Integer.parseInt(arg.trim());
			RandomAccessFile r = open.get(h);
			if (r == null)
				return StandInServer.text("N Invalid handle");
			byte[] data = new byte[chunks.get(h)];
			int n = Math.max(0, r.read(data));
			byte[] head = ("Y " + n + " ").getBytes(StandardCharsets.ISO_8859_1);
			byte[] answer = Arrays.copyOf(head, head.length + n);
			System.arraycopy(data, 0, answer, head.length, n);
			return answer;
		}
		case "WRITE": {
			String[] a = arg.split(" ", 3);
			RandomAccessFile r = open.get(Integer.parseInt(a[0]));
			if (r == null)
				return StandInServer.text("N Invalid handle");
			int len = Integer.parseInt(a[1]);
			int start = "FILE WRITE ".length() + a[0].length() + a[1].length() + 2;
			r.write(cmd, start, len);
			return StandInServer.text("Y");
		}
		case "CLOSE": {
			int h = Integer.parseInt(arg.trim());
			RandomAccessFile r = open.remove(h);
			chunks.remove(h);
			if (r != null)
				r.close();
			return StandInServer.text("Y");
		}
		case "MKDIR":
			return done(file(arg) != null && file(arg).mkdir(), "Cannot create directory");
		case "RMDIR":
			return done(file(arg) != null && file(arg).isDirectory() && file(arg).delete(), "Cannot remove directory");
		case "DELETE":
			return done(file(arg) != null && file(arg).isFile() && file(arg).delete(), "Cannot delete file");
		case "RENAME": {
			String[] a = arg.split(" ", 2);
			File from = file(a[0]), to = a.length > 1 ? file(a[1]) : null;
			return done(from != null && to != null && from.exists() && !to.exists() && from.renameTo(to), "Cannot rename file");
		}
		default:
			return StandInServer.text("N Unknown command");
		}
	}

	static byte[] done(boolean ok, String refusal) {
		return StandInServer.text(ok ? "Y" : "N " + refusal);
	}
}
