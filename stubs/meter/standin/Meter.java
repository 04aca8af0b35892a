// Stand-in for the meter, a device: it answers the app's discovery on UDP port 30718, serves
// TCP port 8523 on its own loopback address, echoes each heartbeat line, sends the app the lines
// its caller hands it, in order, and keeps every line the app sent. It holds no other protocol
// messages of its own.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Meter {
    public static final int UDP_PORT = 30718;
    public static final int TCP_PORT = 8523;
    static final String HEARTBEAT = "[C200RemoteMeterControl]";

    public final String address;
    /** While false the meter stays silent on heartbeats, as a meter that stopped answering. */
    public volatile boolean answerHeartbeat = true;

    private final List<String> received = new ArrayList<>();
    private final DatagramSocket udp;
    private final ServerSocket server;
    private volatile Socket client;
    private volatile PrintWriter out;
    private volatile boolean running = true;
    private int connections;

    /** Starts the meter on address (such as 127.0.0.2); discovery queries arrive on broadcast. */
    public Meter(String address, String broadcast) throws IOException {
        this.address = address;
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(broadcast, UDP_PORT));
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, TCP_PORT));
        thread("meter-udp", this::answerDiscovery);
        thread("meter-tcp", this::serve);
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void answerDiscovery() {
        byte[] buf = new byte[16];
        while (running) {
            try {
                DatagramPacket query = new DatagramPacket(buf, buf.length);
                udp.receive(query);
                try (DatagramSocket reply = new DatagramSocket(new InetSocketAddress(address, 0))) {
                    reply.send(new DatagramPacket(new byte[4], 4, query.getSocketAddress()));
                }
            } catch (IOException e) {
                if (running)
                    e.printStackTrace();
            }
        }
    }

    private void serve() {
        while (running) {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                synchronized (this) {
                    client = s;
                    out = new PrintWriter(s.getOutputStream(), true);
                    connections++;
                    notifyAll();
                }
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (this) {
                        received.add(line);
                        notifyAll();
                    }
                    if (HEARTBEAT.equals(line) && answerHeartbeat)
                        send(line);
                }
            } catch (IOException e) {
                if (running)
                    System.err.println("meter: " + e);
            } finally {
                synchronized (this) {
                    client = null;
                    out = null;
                    notifyAll();
                }
            }
        }
    }

    /** Sends one line to the connected app; false when no app is connected. */
    public synchronized boolean send(String line) {
        if (out == null)
            return false;
        out.println(line);
        return true;
    }

    public synchronized boolean isConnected() {
        return client != null;
    }

    /** How many times the app has connected so far. */
    public synchronized int connections() {
        return connections;
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public void close() {
        running = false;
        udp.close();
        try {
            server.close();
            Socket s = client;
            if (s != null)
                s.close();
        } catch (IOException e) {
            System.err.println("meter: " + e);
        }
    }
}
