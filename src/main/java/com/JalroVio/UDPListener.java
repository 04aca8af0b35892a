package com.JalroVio;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

public class UDPListener {
    static String xr3IP = "0.0.0.0";
    static String subnet = "0.0.0.0";
    private static Integer UDP_SERVER_PORT = 30718;


    /**
     * Broadcasts a 4-byte query to the subnet on port 30718, then waits up to 3000 ms for a reply
     * on the same port. The sender of the reply becomes xr3IP.
     */
    public void getXpicoIp() {
        DatagramSocket clientSocket = null;
        try {
            // This preset address is kept if no reply arrives.
            xr3IP = "192.168.0.1";
            // The socket is created unbound so that address reuse can be turned on before binding.
            // This lets the receive socket bind to the same port again.
            clientSocket = new DatagramSocket(null);
            clientSocket.setReuseAddress(true);
            byte[] sendData = {0, 0, 0, -10};

            clientSocket.setBroadcast(true);
            SocketAddress mySocket = new InetSocketAddress(UDP_SERVER_PORT);
            clientSocket.bind(mySocket);
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(subnet), UDP_SERVER_PORT);
            clientSocket.send(sendPacket);
            clientSocket.close();

            try {
                clientSocket = new DatagramSocket(null);
                clientSocket.setReuseAddress(true);
                byte[] bufReceiver = new byte[4];
                clientSocket.setSoTimeout(3000);
                SocketAddress myReceiver = new InetSocketAddress(UDP_SERVER_PORT);
                clientSocket.bind(myReceiver);
                DatagramPacket packet = new DatagramPacket(bufReceiver, 0, bufReceiver.length);
                clientSocket.receive(packet);

                xr3IP = packet.getAddress().toString();
                xr3IP = xr3IP.substring(1);
                clientSocket.close();
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {}

        } catch (IOException e) {
            Log.i("AAA", "Oops" + e.getMessage());
        }
    }
}
