package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN part: the server's events, "<type> <unit>[ <comment>]", sent as UDP datagrams to a
 * host:port (setting udpevents) and written to every client of a TCP event port (setting
 * tcpevents).
 */
public class Events {

	private final DatagramSocket udp;
	private final InetSocketAddress target;
	private final ServerSocket tcp;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();

	Events(String udpTarget, int tcpPort) throws IOException {
		udp = new DatagramSocket();
		int colon = udpTarget.lastIndexOf(':');
		target = new InetSocketAddress(udpTarget.substring(0, colon), Integer.parseInt(udpTarget.substring(colon + 1)));
		tcp = new ServerSocket(tcpPort);
		Thread t = new Thread("stand-in events") {
			public void run() {
				try {
					while (true)
						clients.add(tcp.accept());
				} catch (IOException e) {
					// closed
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	/** A datagram is 19 header bytes (the length at offsets 7-10), the text and one zero byte. */
	void send(int type, int unit, String comment) {
		byte[] text = (type + " " + unit + (comment == null ? "" : " " + comment)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] d = new byte[19 + text.length + 1];
		System.arraycopy(String.format("EV00000%04d00000000", d.length).getBytes(StandardCharsets.ISO_8859_1), 0, d, 0, 19);
		System.arraycopy(text, 0, d, 19, text.length);
		try {
			udp.send(new DatagramPacket(d, d.length, target));
		} catch (IOException e) {
			// nobody listens
		}
		for (Socket s : clients)
			try {
				s.getOutputStream().write(text);
				s.getOutputStream().flush();
			} catch (IOException e) {
				clients.remove(s);
			}
	}

	void stop() throws IOException {
		tcp.close();
		udp.close();
		for (Socket s : clients)
			s.close();
	}
}
