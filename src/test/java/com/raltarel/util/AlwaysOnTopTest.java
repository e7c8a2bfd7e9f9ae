/*
 * Tests AlwaysOnTop.setOnTop on real AWT windows by reading _NET_WM_STATE with xprop on display
 * :99. The @BeforeAll step starts Xvfb only if the display's socket is missing and then waits for
 * it. xprop finds the frame by its title, so the title must survive setOnTop.
 */
package com.raltarel.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Real windows on the X display :99 (Xvfb, started here when nothing serves :99 yet). */
class AlwaysOnTopTest {

	@BeforeAll
	static void display() throws Exception {
		// An X server for display :99 listens on this socket, so its presence means a server is
		// already up.
		File socket = new File("/tmp/.X11-unix/X99");
		if (!socket.exists())
			new ProcessBuilder("Xvfb", ":99", "-screen", "0", "800x600x24").start();
		// Waits at most 100 × 100 ms = 10 s for the socket to appear.
		for (int i = 0; i < 100 && !socket.exists(); i++)
			Thread.sleep(100);
	}

	/** The window's _NET_WM_STATE as xprop prints it, once the window is found by its title. */
	private static String state(String title) throws Exception {
		String out = "";
		// Retries up to 50 times, 100 ms apart, because the window may not exist yet. After that,
		// the last output is returned, which may still be the "No window" message.
		for (int i = 0; i < 50; i++) {
			Process p = new ProcessBuilder("xprop", "-display", ":99", "-name", title, "_NET_WM_STATE")
				.redirectErrorStream(true).start();
			out = new String(p.getInputStream().readAllBytes()).trim();
			if (!out.contains("No window"))
				break;
			Thread.sleep(100);
		}
		return out;
	}

	@Test
	void keepAWindowOnTop() throws Exception {
		Frame frame = new Frame("Queue display");
		frame.setSize(200, 100);
		frame.setVisible(true);
		// Called here only to wait until the window exists before its state is changed.
		state("Queue display");
		try {
			AlwaysOnTop.setOnTop(frame, true);
			assertEquals("Queue display", frame.getTitle());
			assertTrue(state("Queue display").contains("_NET_WM_STATE_ABOVE"));
			AlwaysOnTop.setOnTop(frame, false);
			assertFalse(state("Queue display").contains("_NET_WM_STATE_ABOVE"));
			// This Window has no title, so the state read afterwards is still the frame's, found
			// by its title.
			AlwaysOnTop.setOnTop((Window)new Window(frame), true);
			assertTrue(state("Queue display").contains("_NET_WM_STATE_ABOVE"));
		} finally {
			frame.dispose();
		}
	}
}
