/*
 * Console chat client over UDP that talks to the proxy at the host and port given as arguments. A
 * daemon thread prints every non-empty datagram received on the shared socket. A timer sends an
 * empty datagram every minute so that the proxy keeps the session. The main thread sends each line
 * read from standard input as one datagram until input ends.
 */
package be.obbebex.java.hermes.alpha.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import be.obbebex.java.hermes.alpha.util.SimpleClock;

public class Client {
    private static final int KEEP_ALIVE_TIME = 1; // min

    public static void main(String[] args) throws IOException {
        // Proxy address
        InetAddress address = InetAddress.getByName((0 < args.length) ? args[0] : "localhost");
        int port = (1 < args.length) ? Integer.parseInt(args[1]) : 25565;

        DatagramSocket socket = new DatagramSocket();

        // Display each datagram received from the proxy
        Thread receiver = new Thread(() -> {
            // Datagrams longer than 1024 bytes are truncated to fit this buffer.
            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

            try {
                while (true) {
                    socket.receive(packet);

                    // The proxy forwards every datagram, including the empty keep-alives of other
                    // clients, so those are skipped here.
                    if (0 < packet.getLength()) {
                        System.out.println(new String(buffer, 0, packet.getLength()));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // As a daemon, this thread does not by itself keep the JVM running once input ends.
        receiver.setDaemon(true);
        receiver.start();

        // Keep alive: an empty datagram, so that the proxy does not drop a quiet client
        SimpleClock.run(KEEP_ALIVE_TIME * 60000, () -> {
            try {
                socket.send(new DatagramPacket(new byte[0], 0, address, port));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });

        // Send each line typed, until the end of input
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String line;

        while ((line = reader.readLine()) != null) {
            // Encoded with the platform default charset, and the receiver decodes with its own
            // default.
            byte[] data = line.getBytes();
            socket.send(new DatagramPacket(data, data.length, address, port));
        }
    }
}
