package com.raltarel.io;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.junit.jupiter.api.Test;

class FileManagerTest {

	private FileManager files(char version) throws Exception {
		return StandIn.start(version).createSession().getQWinFactory().getFileManager();
	}

	private static byte[] read(RemoteFile f) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = f.getInputStream()) {
			for (int b; (b = in.read()) != -1;)
				out.write(b);
		}
		return out.toByteArray();
	}

	@Test
	void browseTheServersFiles() throws Exception {
		FileManager fm = files('S');
		assertArrayEquals(new String[] {"C:"}, fm.getDrives());
		assertFalse(fm.isDrive("D"));

		RemoteDirectory root = fm.getDirectory("\\");
		RemoteFile[] rootFiles = root.getFiles();
		assertEquals(2, rootFiles.length);
		assertEquals("readme.txt", rootFiles[0].getFileName());
		assertEquals("\\readme.txt", rootFiles[0].getExtendedInfo().realPath);
		assertEquals(1, root.getFiles("*.ini").length);
		RemoteDirectory[] dirs = root.getDirectories();
		assertEquals(1, dirs.length);
		assertEquals("scripts", dirs[0].getDirectoryName());
		assertEquals(1, dirs[0].getFiles().length);

		RemoteDirectory scripts = fm.getDirectory("C:\\scripts");
		assertEquals("scripts", scripts.getDirectoryName());
		assertEquals(0x10, scripts.getExtendedInfo().attrib & 0x10);
		RemoteFile count = fm.getFile("\\scripts\\count.scr");
		assertEquals("count.scr", count.getFileName());
		assertEquals(read(count).length, count.getFileSize());
		assertTrue(count.getExtendedInfo().date > 0);
		assertThrows(RemoteFileNotFoundException.class, () -> fm.getFile("\\nothing.txt"));
		assertThrows(FileSystemException.class, () -> fm.getDirectory("\\nowhere"));
	}

	@Test
	void readAndWriteFiles() throws Exception {
		FileManager fm = files('R');
		String text = new String(read(fm.getFile("template.ini")));
		assertTrue(text.contains("\n[GREETING]\n"));

		byte[] data = new byte[200000];
		new Random(7).nextBytes(data);
		String handle = fm.getFileHandle("\\big.bin", FileManager.FILE_WRITE);
		try (OutputStream out = fm.getRemoteFileOutputStream(handle)) {
			for (int off = 0; off < data.length; off += 50000)
				out.write(data, off, 50000);
		}
		RemoteFile big = fm.getFile("\\big.bin");
		assertEquals(200000, big.getFileSize());
		assertArrayEquals(data, read(big));

		try (OutputStream out = fm.getFile("readme.txt").getOutputStream()) {
			for (byte b : "new text\u0000\u00ff".getBytes("ISO-8859-1"))
				out.write(b);
		}
		assertArrayEquals("new text\u0000\u00ff".getBytes("ISO-8859-1"), read(fm.getFile("readme.txt")));
		assertTrue(Character.isDigit(fm.getFileHandle("template.ini", FileManager.FILE_READ).charAt(0)));
		assertNull(fm.getFileHandle("\\nowhere\\x.txt", FileManager.FILE_WRITE));
	}

	@Test
	void makeRemoveDeleteAndRename() throws Exception {
		FileManager fm = files('S');
		fm.createDirectory("\\backup");
		assertThrows(FileSystemException.class, () -> fm.createDirectory("\\backup"));
		String handle = fm.getFileHandle("\\backup\\a.txt", FileManager.FILE_WRITE);
		try (OutputStream out = fm.getRemoteFileOutputStream(handle)) {
			out.write("abc".getBytes());
		}
		fm.renameFile("\\backup\\a.txt", "\\backup\\b.txt");
		assertEquals("b.txt", fm.getDirectory("\\backup").getFiles()[0].getFileName());
		assertThrows(FileSystemException.class, () -> fm.renameFile("\\backup\\a.txt", "\\backup\\c.txt"));
		assertThrows(FileSystemException.class, () -> fm.removeDirectory("\\backup"));
		fm.deleteFile("\\backup\\b.txt");
		assertThrows(FileSystemException.class, () -> fm.deleteFile("\\backup\\b.txt"));
		fm.removeDirectory("\\backup");
		assertEquals(1, fm.getDirectory("\\").getDirectories().length);
	}
}
