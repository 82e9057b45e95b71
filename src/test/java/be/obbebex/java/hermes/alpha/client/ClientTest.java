/*
 * Runs Client.main against a real proxy with stdin and stdout swapped for in-memory streams. A raw
 * socket acts as the other party: one line typed into the client must reach it, and one datagram
 * it sends must appear as its own line in the client's output.
 */
package be.obbebex.java.hermes.alpha.client;

import static be.obbebex.java.hermes.alpha.server.ProxyTest.client;
import static be.obbebex.java.hermes.alpha.server.ProxyTest.receive;
import static be.obbebex.java.hermes.alpha.server.ProxyTest.send;
import static be.obbebex.java.hermes.alpha.server.ProxyTest.startProxy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.util.Arrays;

import org.junit.Test;

public class ClientTest {
    @Test
    public void sendsTypedLinesAndPrintsWhatThePeerSends() throws Exception {
        int port = startProxy();
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        boolean printed = false;

        try (DatagramSocket peer = client()) {
            // The peer sends first, so the proxy already knows it when the client's line arrives
            // to be forwarded.
            send(peer, "peer", port);

            // The client types a line, then its input ends
            System.setIn(new ByteArrayInputStream("hello\n".getBytes()));
            System.setOut(new PrintStream(output, true));
            // main returns once input ends. The reply is still expected to be printed afterwards,
            // so receiving must carry on after main returns.
            Client.main(new String[] { "127.0.0.1", String.valueOf(port) });
            assertEquals("hello", receive(peer));

            // The peer answers: the client prints it on a line of its own
            send(peer, "back", port);
            // Printing happens asynchronously, so the output is polled for up to 200 × 10 ms = 2 s
            // before giving up.
            for (int i = 0; i < 200 && !printed; i++) {
                Thread.sleep(10);
                printed = Arrays.asList(output.toString().split("\n")).contains("back");
            }
        } finally {
            // Restored in finally so that later tests get the real console even when an assertion
            // fails.
            System.setIn(stdin);
            System.setOut(stdout);
        }

        assertTrue(output.toString(), printed);
    }
}
