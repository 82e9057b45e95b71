/*
 * UDP relay that forwards each datagram it receives to every other known sender. Senders are
 * tracked as sessions keyed by address and port, created on their first datagram and refreshed on
 * each later one. The run loop interleaves receiving with a periodic sweep that drops sessions
 * quiet for two minutes. The socket, the receive buffer and the single reused packet are shared by
 * all steps, so run must not be called from more than one thread.
 */
package be.obbebex.java.hermes.alpha.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Proxy implements Runnable {
    public static void main(String[] args) throws SocketException {
        Proxy proxy = new Proxy(25565, 1024);
        proxy.run();
    }

    /**
     * One known peer; last_update holds the time of its latest datagram in milliseconds and drives
     * its removal.
     */
    private static class Session {
        private final InetAddress address;
        private final int port;
        private long last_update;

        public Session(InetAddress address, int port) {
            this.address = address;
            this.port = port;

            last_update = System.currentTimeMillis();
        }

        public InetAddress address() { return address; }

        public int port() { return port; }

        public long getLastUpdate() { return last_update; }

        public void update() { last_update = System.currentTimeMillis(); }

        public void writeln(String str) {
            LocalDateTime time = LocalDateTime.now();

            System.out.println(String.format("[%02d:%02d:%02d %s(%d)]: %s",
                time.getHour(), time.getMinute(), time.getSecond(),
                address.toString(), port, str
            ));
        }
    }

    private static final int IO_TIMEOUT = 100; // ms
    private static final int INACTIVITY_TIME = 2; // min

    private final DatagramSocket main_socket;
    private final byte[] buffer;
    private final DatagramPacket packet;
    private final List<Session> sessions;
    /**
     * Starts at 0, so on the first pass the inner loop condition fails at once and the finally
     * block sets it before any receive.
     */
    private long time;

    public Proxy(int port, int buffer_size) throws SocketException {
        main_socket = new DatagramSocket(port);

        buffer = new byte[buffer_size];
        packet = new DatagramPacket(buffer, buffer_size);

        sessions = new ArrayList<>();

        main_socket.setSoTimeout(IO_TIMEOUT);
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Receives for about 100 ms after each sweep, then falls to the finally block; an
                // idle socket throws a timeout after 100 ms, which the catch absorbs, so a sweep
                // runs at least every couple of timeouts.
                while (System.currentTimeMillis() - time < IO_TIMEOUT) {
                    // Receive
                    main_socket.receive(packet);

                    // Register clients
                    Session sender = getSessionOrRegister(packet);

                    // Display receive
                    sender.writeln("\"" + new String(Arrays.copyOf(buffer,packet.getLength())) + "\"");

                    // Forward to every other client
                    for (Session session : sessions) {
                        if (session.address().equals(sender.address())
                            && session.port() == sender.port()) {
                            continue;
                        }

                        // Reuses the received packet, so its length still equals the received
                        // payload, while only the destination changes for each peer.
                        packet.setAddress(session.address());
                        packet.setPort(session.port());

                        try {
                            main_socket.send(packet);
                        } catch (IOException e) {
                            session.writeln(e.toString());
                        }
                    }
                }
            } catch (Exception e) {
                // Receive timeout
            } finally {
                // Exclude inactive clients (also reached on receive timeout)
                time = System.currentTimeMillis();
                boolean has_remove = sessions.removeIf(session -> {
                    // Still active
                    if (time - session.getLastUpdate() < (INACTIVITY_TIME * 60000)) {
                        return false;
                    }

                    session.writeln("Disconnect");

                    return true;
                });

                // The count is logged only when at least one session was dropped.
                if (has_remove) {
                    int size = sessions.size();

                    writeln(String.format((1 < size) ? "%d onlines" : "%d online", size));
                }
            }
        }
    }

    public void writeln(String str) {
        LocalDateTime time = LocalDateTime.now();

        System.out.println(String.format("[%02d:%02d:%02d]: %s",
            time.getHour(), time.getMinute(), time.getSecond(),
            str
        ));
    }

    /**
     * Linear search on address and port; a match has its last_update refreshed, and a new pair is
     * added and the online count logged.
     */
    private Session getSessionOrRegister(DatagramPacket packet) {
        InetAddress address = packet.getAddress();

        for (Session session : sessions) {
            if (!session.address().equals(address)) continue;
            if (session.port() != packet.getPort()) continue;

            session.update();

            return session;
        }

        Session session = new Session(address, packet.getPort());
        sessions.add(session);

        session.writeln("Connect");
        int size = sessions.size();
        writeln(String.format((1 < size) ? "%d onlines" : "%d online", size));

        return session;
    }
}
