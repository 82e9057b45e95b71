/*
 * Starts a Proxy on a loopback port and drives it with plain datagram sockets. startProxy, client,
 * send and receive are shared helpers that ClientTest also uses. Each sender registers simply by
 * sending. The tests check that a datagram goes to every other registered client but never back to
 * its sender, and that a client that stays silent is eventually dropped.
 */
package be.obbebex.java.hermes.alpha.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        // The probe socket only finds a free port; it is closed before the proxy binds that port.
        try (DatagramSocket probe = new DatagramSocket()) {
            port = probe.getLocalPort();
        }

        Thread thread = new Thread(new Proxy(port, 1024));
        // A daemon thread, so the never-ending proxy does not keep the JVM alive after the tests
        // finish.
        thread.setDaemon(true);
        thread.start();

        return port;
    }

    public static DatagramSocket client() throws IOException {
        // Port 0 gives an ephemeral port, bound to loopback only.
        return new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    public static void send(DatagramSocket socket, String text, int port) throws IOException {
        byte[] data = text.getBytes();
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }

    public static String receive(DatagramSocket socket) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        // A missing datagram fails with SocketTimeoutException after 2 s instead of blocking
        // forever.
        socket.setSoTimeout(2000);
        socket.receive(packet);

        // getLength is the size of the received datagram, not of the 1024-byte buffer.
        return new String(packet.getData(), 0, packet.getLength());
    }

    @Test
    public void forwardsToEveryOtherClientButNotBackToItsSender() throws IOException {
        int port = startProxy();

        try (DatagramSocket a = client(); DatagramSocket b = client(); DatagramSocket c = client()) {
            // Only a is registered when its "a" arrives, so nothing is forwarded. When b
            // registers, its "b" goes to a alone.
            send(a, "a", port);
            send(b, "b", port);
            assertEquals("b", receive(a));

            // A longer datagram reaches the others whole; the first each sender gets is not its own
            send(c, "hello from c", port);
            assertEquals("hello from c", receive(a));
            assertEquals("hello from c", receive(b));
            send(a, "x", port);
            assertEquals("x", receive(c));
        }
    }

    @Test
    public void dropsAQuietClientWhileAnotherKeepsSending() throws Exception {
        int port = startProxy();

        try (DatagramSocket a = client(); DatagramSocket b = client()) {
            // b registers, then is quiet while a sends every 50 ms; b gets each until it is dropped
            send(b, "b", port);
            long start = System.currentTimeMillis();
            long elapsed = 0;
            try {
                // Every datagram from a must reach b until the proxy drops b. After that,
                // receive(b) times out and ends the loop, with elapsed still holding the time of
                // the last successful round.
                while (elapsed < 125000) {
                    send(a, "a", port);
                    receive(b);
                    Thread.sleep(50);
                    elapsed = System.currentTimeMillis() - start;
                }
            } catch (SocketTimeoutException dropped) {
                // No longer forwarded to b
            }
            // The 119–122 s window brackets a drop about 120 s after b's only datagram.
            assertTrue("dropped after " + elapsed + " ms", 119000 < elapsed && elapsed < 122000);
        }
    }
}
