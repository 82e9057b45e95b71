package be.obbebex.java.hermes.alpha.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class ProxyTest {
    // Start a proxy on a free port, running in a daemon thread
    public static int startProxy() throws IOException {
        int port;
        try (DatagramSocket probe = new DatagramSocket()) {
            port = probe.getLocalPort();
        }

        Thread thread = new Thread(new Proxy(port, 1024));
        thread.setDaemon(true);
        thread.start();

        return port;
    }

    public static void send(DatagramSocket socket, String text, int port) throws IOException {
        byte[] data = text.getBytes();
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }

    public static String receive(DatagramSocket socket) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        socket.receive(packet);

        return new String(packet.getData(), 0, packet.getLength());
    }

    @Test
    public void forwardsToEveryOtherClientButNotBackToItsSender() throws IOException {
        int port = startProxy();

        try (DatagramSocket a = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             DatagramSocket b = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             DatagramSocket c = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            for (DatagramSocket socket : new DatagramSocket[] { a, b, c }) {
                socket.setSoTimeout(2000);
            }

            // Register a, b and c: each is sent what registers after it
            send(a, "a", port);
            send(b, "b", port);
            assertEquals("b", receive(a));
            send(c, "c", port);
            assertEquals("c", receive(a));
            assertEquals("c", receive(b));

            // A longer datagram from c reaches a and b whole, and not c
            send(c, "hello from c", port);
            assertEquals("hello from c", receive(a));
            assertEquals("hello from c", receive(b));
            c.setSoTimeout(300);
            try {
                fail("sent back to its sender: " + receive(c));
            } catch (SocketTimeoutException expected) {
            }
        }
    }
}
