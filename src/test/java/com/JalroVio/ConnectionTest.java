/*
 * Checks how the meter is found and the link kept or lost: the status line through a full launch,
 * the connection manager driven directly through its mail and data callback, UDP discovery with
 * and without the meter answering, and TcpClient against an address with no listener. Heartbeats
 * are the line [C200RemoteMeterControl], and the harness's meter can stop answering them to force
 * a drop.
 */
package com.JalroVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.junit.Test;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Find and keep the meter connection. */
public class ConnectionTest extends AppTest {

    /** Every text the status line shows from now on, however briefly. */
    List<String> statusLines() {
        // Texts are collected in afterTextChanged, so a status replaced within one looper step is
        // still recorded for the waits below.
        List<String> shown = new ArrayList<>();
        ((TextView) h.view(R.id.tvOutput)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        return shown;
    }

    @Test
    public void findsTheMeterKeepsItAndNoticesWhenItOrWifiGoes() throws Exception {
        h = new MeterHarness(true).launch();
        // The status reads this before any watcher is attached, so it is checked directly.
        assertText("Searching for Meter", R.id.tvOutput);
        List<String> shown = statusLines();
        h.waitFor(() -> shown.contains("Connected to Meter"), 15000);

        // The meter answers the heartbeat, so the connection stays.
        h.run(9000);
        // Over 9000 ms with heartbeats answered the meter sees at least 3 heartbeats and still
        // only one connection.
        assertEquals(1, h.meter.connections());
        assertTrue(h.meter.received().stream().filter("[C200RemoteMeterControl]"::equals).count() >= 3);

        h.meter.answerHeartbeat = false;
        // With answers off the drop must show within 12 s; answers go back on and shown is
        // cleared, so the next wait needs a second connection and a new "Connected to Meter".
        h.waitFor(() -> shown.contains("Meter did not respond to heartbeat, closing socket"), 12000);
        h.meter.answerHeartbeat = true;
        shown.clear();
        h.waitFor(() -> h.meter.connections() == 2 && shown.contains("Connected to Meter"), 15000);

        ((WifiManager) h.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        h.waitFor(() -> shown.contains("Lost Wi-Fi connection to Meter"), 10000);
    }

    @Test
    public void connectionManagerMailsDeliversAndSendsThroughTcpClient() throws Exception {
        // No screen is launched here: the constructor only resets the singletons and points
        // xr3DefaultIP at the meter, so the connection manager runs alone.
        h = new MeterHarness(false);
        ConnectionManager cm = ConnectionManager.getInstance();
        List<ConnectionManager.EnumMailType> mails = new ArrayList<>();
        List<String> data = new ArrayList<>();
        // A YOUGOTMAIL event is read with GetMail; every other event is read as new data.
        cm.setCallback(e -> {
            if (e == ConnectionManager.EnumEvents.YOUGOTMAIL)
                mails.add(cm.GetMail().type);
            else
                data.add(cm.GetNewData());
        });
        // With the heartbeat string set, heartbeats on and the network marked available, a
        // CONNECTED mail is awaited.
        cm.setHeartbeatString("[C200RemoteMeterControl]");
        cm.HeartBeat(true);
        cm.NetworkAvailable(true);

        h.waitFor(() -> mails.contains(ConnectionManager.EnumMailType.CONNECTED), 10000);
        h.meter.send("[X1401.70 ]");
        // A meter line reaches GetNewData unchanged.
        h.waitFor(() -> data.contains("[X1401.70 ]"), 5000);
        cm.Send("[E2006]");
        cm.Send("[E180]");
        // containsAll checks both packets arrived but not their order.
        h.waitFor(() -> h.meter.received().containsAll(List.of("[E2006]", "[E180]")), 5000);

        h.meter.answerHeartbeat = false;
        // Unanswered heartbeats bring a LOSTCONNECTION mail, and Connected() must then turn false.
        h.waitFor(() -> mails.contains(ConnectionManager.EnumMailType.LOSTCONNECTION), 15000);
        h.waitFor(() -> !cm.Connected(), 5000);
    }

    @Test
    public void discoveryFindsTheMeterOrFallsBackToTheDefaultAddress() throws Exception {
        // No meter exists yet at this point, so discovery on this subnet gets no answer and falls
        // back to 192.168.0.1.
        UDPListener.subnet = "127.0.0.255";
        new UDPListener().getXpicoIp();
        assertEquals("192.168.0.1", UDPListener.xr3IP);
        new DatagramSocket(new InetSocketAddress(30718)).close();   // the port was let go
        h = new MeterHarness(false);
        // The meter answers at once: each reply must find the app listening.
        for (int i = 0; i < 10; i++) {
            // Ten rounds in a row must each return the meter's address.
            new UDPListener().getXpicoIp();
            assertEquals(MeterHarness.METER_IP, UDPListener.xr3IP);
        }
    }

    @Test
    public void tcpClientReturnsAtOnceWhenNothingListens() {
        TcpClient client = new TcpClient(message -> { });
        client.SERVER_IP = "127.0.0.3";
        client.SERVER_PORT = 8523;
        long start = System.currentTimeMillis();
        client.run();
        // CONNECT_TIMEOUT is 3000 ms, so ending under 2000 ms needs the refusal to come back
        // before the timeout; run() catches the failure and closes the socket, so isConnected() is
        // false afterwards.
        assertTrue(System.currentTimeMillis() - start < 2000);
        assertFalse(client.isConnected());
    }
}
