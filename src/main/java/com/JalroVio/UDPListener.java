package com.JalroVio;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;

public class UDPListener {
    static String xr3IP = "0.0.0.0";
    static String subnet = "0.0.0.0";
    private static Integer UDP_SERVER_PORT = 30718;


    /**
     * Broadcasts a 4-byte query to the subnet on port 30718, then waits up to 3000 ms for a reply
     * on the same socket, so a reply that comes at once is not missed. The sender of the reply
     * becomes xr3IP.
     */
    public void getXpicoIp() {
        DatagramSocket clientSocket = null;
        try {
            // This preset address is kept if no reply arrives.
            xr3IP = "192.168.0.1";
            // The socket is created unbound so that address reuse can be turned on before binding.
            // This lets a later discovery bind to the same port again.
            clientSocket = new DatagramSocket(null);
            clientSocket.setReuseAddress(true);
            byte[] sendData = {0, 0, 0, -10};

            clientSocket.setBroadcast(true);
            SocketAddress localAddress = new InetSocketAddress(UDP_SERVER_PORT);
            clientSocket.bind(localAddress);
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(subnet), UDP_SERVER_PORT);
            clientSocket.send(sendPacket);

            try {
                byte[] bufReceiver = new byte[4];
                clientSocket.setSoTimeout(3000);
                DatagramPacket packet = new DatagramPacket(bufReceiver, 0, bufReceiver.length);
                // The query also comes back to this port, as every broadcast does to its sender's
                // host; only a reply from another host is taken.
                do {
                    clientSocket.receive(packet);
                } while (NetworkInterface.getByInetAddress(packet.getAddress()) != null);

                xr3IP = packet.getAddress().toString();
                xr3IP = xr3IP.substring(1);
                clientSocket.close();
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {}

        } catch (IOException e) {
            Log.i("AAA", "Oops" + e.getMessage());
        } finally {
            // Closed whether a reply came, the wait timed out or the send failed.
            if (clientSocket != null) clientSocket.close();
        }
    }
}
