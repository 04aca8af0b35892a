/*
 * Keeps a TCP link to a meter and reports its state to one listener. A monitor runnable, reposted
 * on a Handler every 250 ms, compares shared flags with the connection state: it calls Start when
 * the network is reported up, and on connect it mails CONNECTED and starts the 4 s heartbeat. On
 * loss it calls Close. Start runs connectTask, which finds a host and loops TcpClient. Received
 * lines queue in IncomingData and status mails in MailBox; each is signalled through OnRaiseEvent
 * and drained with GetNewData or GetMail, so setCallback must come before the first event.
 */
package com.JalroVio;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.Queue;

public class ConnectionManager extends Activity
{

    private static ConnectionManager mConnectionManager;

    public boolean appPaused;
    private TcpClient mTcpClient;
    private connectTask connTask;
    private sendingTask sendTask;
    private boolean ForceClose;
    private boolean SendMail;
    public EnumMailType ConnManagerStatus;
    private ARPTable arpTable;
    /**
     * Set by Start and cleared by Close, ForceClose and the end of connectTask. The connect loop
     * runs only while it is true, and other threads write it while that loop reads it.
     */
    private volatile boolean threadRun;

    private Integer ServerPort;
    public String xr3DefaultIP;
    private final Integer heartBeatInterval;
    private final Integer SystemMonitorInterval;
    private Handler ConnManagerHandler;
    private Handler HeartBeatHandler;
    private OnRaiseEvent mRaiseEvent = null;
    private Queue<String> IncomingData;
    private Queue<Mail> MailBox;
    private String heartBeatComm = "HelloServer";

    private final String cnnMngr_LostConnnection = "Meter did not respond to heartbeat, closing socket";
    private final String cnnMngr_SearchingForServer = "Searching for Meter";
    private final String cnnMngr_Connected = "Connected to Meter";
    private final String cnnMngr_LostInternet = "Lost Wi-Fi connection to Meter";
    private final String cnnMngr_SendError = "Cannot send, we are not connected to Meter";

    /**
     * networkUpLatch and connectedMailLatch make the monitor act once per change rather than on
     * every tick. serverCommunicated records whether any data arrived since the last heartbeat.
     */
    private class SysMonitorFlags
    {
        private boolean closingTCP;
        private boolean networkUpLatch;
        private boolean connectedMailLatch;
        private boolean serverCommunicated;
        private boolean heartBeatOn;
        private boolean isNetworkAvailable;
    }

    class Mail
    {
        String message;
        EnumMailType type;
    }

    public enum EnumMailType
    {
        LOSTCONNECTION,
        LOSTINTERNET,
        CONNECTED,
        ERROR,
        SEARCHING,
        ALERT,
        MESSAGE,
        ALL,
        NOMAIL,
        NO_CONNECTION,
        DISCONNECTED,
        TIMEDOUT,
        PING
    }

    public enum EnumEvents
    {
        NEWDATA,
        YOUGOTMAIL
    }



    /**
     * Set by Close so the next sendingTask tears the link down, and cleared by that task.
     */
    private boolean bDoCLose = false;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ForceClose();
        ConnManagerHandler.removeCallbacks(ConnectionManagerMonitor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    private SysMonitorFlags sys = new SysMonitorFlags();

    /**
     * Posting the monitor here starts polling as soon as an instance exists, but it connects only
     * after NetworkAvailable(true).
     */
    public ConnectionManager()
    {
        super();
        appPaused = false;
        SendMail = false;
        ConnManagerStatus = EnumMailType.SEARCHING;
        arpTable = new ARPTable();
        ForceClose = false;
        threadRun = false;

        ServerPort = 8523;
        heartBeatInterval = 4000;
        SystemMonitorInterval = 250;
        ConnManagerHandler = new Handler();
        HeartBeatHandler = new Handler();
        xr3DefaultIP = "192.168.0.1";
        mRaiseEvent = null;
        IncomingData = new LinkedList<>();
        MailBox = new LinkedList<>();
        // The heartbeat string is supplied later through setHeartbeatString
        heartBeatComm = null;

        ConnManagerHandler.postDelayed(ConnectionManagerMonitor, SystemMonitorInterval);
    }

    public static ConnectionManager getInstance()
    {
        if (mConnectionManager == null)
        {
            return mConnectionManager = new ConnectionManager();
        }
        return mConnectionManager;
    }

    public void setCallback (OnRaiseEvent eventListener)
    {
        mRaiseEvent = eventListener;
    }

    /**
     * Copied into the TcpClient before each connect pass and sent by each heartbeat, so a change
     * takes effect at the next attempt.
     */
    public void setHeartbeatString(String sHeartBeat)
    {
        heartBeatComm = sHeartBeat;
    }

    /**
     * Statuses without their own case, such as SEARCHING or TIMEDOUT, fall back to the searching
     * text. The status is set by GetMail, so the text follows the last mail read.
     */
    public String getHeaderText()
    {
        String headText;
        switch(ConnManagerStatus) {
            case LOSTCONNECTION:
                headText = cnnMngr_LostConnnection;
                break;
            case LOSTINTERNET:
                headText = cnnMngr_LostInternet;
                break;
            case CONNECTED:
                headText = cnnMngr_Connected;
                break;
            case ERROR:
                headText = cnnMngr_SendError;
                break;
            case ALERT:
                headText = "ALERT";
                break;
            default:
                headText = cnnMngr_SearchingForServer;
        }
        return headText;
    }

    public void HeartBeat(boolean bOn)
    {
        sys.heartBeatOn = bOn;
    }
    public void NetworkAvailable(boolean bAvailable) { sys.isNetworkAvailable = bAvailable; }

    /**
     * Starts 4000 ms after the monitor sees a connection. If onProgressUpdate set
     * serverCommunicated since the last run, it sends the heartbeat, clears the flag and
     * reschedules itself; otherwise it mails LOSTCONNECTION and closes. For example, with a reply
     * at 1 s, the beat at 4 s passes; with no reply by 8 s, that beat closes the link. Once
     * heartBeatOn is false or the link is down, the chain stops.
     */
    private Runnable HeartBeat = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (sys.heartBeatOn && Connected())
                {
                    if (!sys.serverCommunicated)
                    {
                        Mail(EnumMailType.LOSTCONNECTION, cnnMngr_LostConnnection);
                        Close();
                    }else{

                        Send(heartBeatComm);
                        sys.serverCommunicated = false;
                        HeartBeatHandler.postDelayed(HeartBeat, heartBeatInterval);
                    }
                }
            }catch(Exception e)
            {
                Mail(EnumMailType.ERROR, "HeartBeatHandler: " + e.toString());
            }
        }
    };

    public class sendingTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            // Send and Close share this task type: a send carries its message as the parameter,
            // so messages sent back to back each go out. Another close may already have cleared
            // the client and the connect task, so each is read once and checked.
            TcpClient client = mTcpClient;
            if (params.length > 0 && client != null)
            {
                client.sendMessage(params[0]);
            }

            // Resetting the latches and threadRun returns the monitor to its disconnected state.
            // While the network stays up and ForceClose is false, it then calls Start on a later
            // tick.
            if (bDoCLose)
            {
                if (client != null) client.stopClient(true);

                sys.networkUpLatch = false;
                sys.connectedMailLatch = false;
                threadRun = false;

                connectTask task = connTask;
                if (task != null && !task.isCancelled())
                {
                    task.cancel(true);
                }
                connTask = null;
                mTcpClient = null;
                bDoCLose = false;
            }

            return null;
        }
    }

    public class connectTask extends AsyncTask<String, String, TcpClient>
    {
        @Override
        protected TcpClient doInBackground(String... message)
        {
            boolean bXr3Found = false;

            try
            {
                // A one-second reachability probe of the default address; any failure leaves
                // bXr3Found false.
                bXr3Found = InetAddress.getByName(xr3DefaultIP).isReachable(1000);
            } catch(Exception e)
            {
                e.printStackTrace();
            }

            arpTable.Read();

            // Proceeds only if the network was reported available and either the ARP table lists a
            // neighbour or the probe answered.
            if (sys.isNetworkAvailable && (arpTable.arpEntries.size() >= 1 || bXr3Found))
            {
                try
                {
                    mTcpClient = new TcpClient(new TcpClient.OnMessageReceived()
                    {
                        @Override
                        //here the messageReceived method is implemented
                        public void messageReceived(String message)
                        {
                            //this method calls the onProgressUpdate
                            publishProgress(message);
                        }
                    });
                }catch (Exception e)
                {
                }
                try
                {
                    // Each pass uses the default address if the probe succeeded; otherwise it
                    // re-reads the ARP table and tries every listed IP on the same port. It then
                    // sleeps one second. While appPaused is true, a pass only sleeps.
                    while (threadRun)
                    {
                        if (bXr3Found && !appPaused)
                        {
                            mTcpClient.SERVER_PORT = ServerPort;
                            mTcpClient.SERVER_IP = xr3DefaultIP;
                            mTcpClient.HelloServer = heartBeatComm;
                            mTcpClient.run();
                        }else{
                            if (!appPaused) {
                                arpTable.Read();
                                if (arpTable.arpEntries.size() > 0)
                                {
                                    for (final ARPTable.ArpEntry entry : arpTable.arpEntries)
                                    {
                                        mTcpClient.SERVER_PORT = ServerPort;
                                        mTcpClient.SERVER_IP = entry.ip;
                                        mTcpClient.HelloServer = heartBeatComm;
                                        mTcpClient.run();
                                    }
                                }else{
                                    // Not being connected, Close just clears threadRun, ending
                                    // this loop after the sleep.
                                    Close();
                                }
                            }
                        }
                        Thread.sleep(1000);
                    }
                }
                catch (Exception e)
                {
                    Log.i("AAA", e.toString());
                }

                threadRun = false;
                return null;
            } else
            {
                // Clearing networkUpLatch lets the monitor call Start again on its next tick, so a
                // failed probe is retried while the network is reported up.
                sys.networkUpLatch = false;
                Close();
                return null;
            }
        }

        /**
         * Runs on the main thread for each message. Setting serverCommunicated keeps the heartbeat
         * from dropping the link, and the line is queued before the listener is told.
         */
        @Override
        protected void onProgressUpdate(String... values)
        {
            super.onProgressUpdate(values);
            sys.serverCommunicated = true;
            IncomingData.add(values[0]);
            mRaiseEvent.raiseEvent(EnumEvents.NEWDATA);
        }
    }

    public String GetNewData()
    {
        String strData;
        try { strData = IncomingData.poll(); } catch (Exception e) { strData = ""; }
        return strData;
    }

    /**
     * On an empty mailbox poll returns null and reading its type throws. The catch then returns an
     * ERROR mail and sets the status to ERROR.
     */
    public Mail GetMail()
    {
        Mail retMail = new Mail();
        try
        {
            retMail = MailBox.poll();
            ConnManagerStatus = retMail.type;
        }catch (Exception e)
        {
            retMail = new Mail();
            retMail.type = EnumMailType.ERROR;
            retMail.message = "GetMail exception.";
            ConnManagerStatus = EnumMailType.ERROR;
        }

        return retMail;
    }

    private void Mail(EnumMailType inType, String inMsg)
    {
        Mail newMail = new Mail();
        newMail.type = inType;
        newMail.message = inMsg;
        MailBox.add(newMail);
        mRaiseEvent.raiseEvent(EnumEvents.YOUGOTMAIL);
    }

    /**
     * Reports false while a close is in progress, so Send, Close and the monitor treat a closing
     * link as down.
     */
    public boolean Connected()
    {
        boolean bConn = false;

        try {
            if (mTcpClient != null && !sys.closingTCP)
            {
                bConn = mTcpClient.isConnected();
            }
        } catch (Exception e){ Mail(EnumMailType.ERROR, "Connected: Exception Message" + e.getMessage()); }

        return bConn;
    }

    /**
     * When connected, closingTCP makes Connected report false at once, and a sendingTask with
     * bDoCLose stops the socket on a pool thread. Otherwise only the flags are reset.
     */
    public void Close() {
        if (Connected()) {
            sys.closingTCP = true;
            bDoCLose = true;
            sendTask = new sendingTask();
            sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            sys.networkUpLatch = false;
            sys.connectedMailLatch = false;
            threadRun = false;
        }
    }

    /**
     * Works directly on the calling thread and ignores exceptions from a missing client or task.
     * ForceClose stays true here, so the monitor no longer calls Start.
     */
    public void ForceClose() {
        ForceClose = true;
        sys.closingTCP = true;
        try {
            mTcpClient.stopClient(false);
        }catch (Exception e) {}
        sys.networkUpLatch = false;
        sys.connectedMailLatch = false;
        threadRun = false;

        try
        {
            if (!connTask.isCancelled())
            {
                connTask.cancel(true);
            }
        }catch (Exception e){}
        connTask = null;
    }

    /**
     * threadRun must be true before the task starts or its loop ends at once. Clearing closingTCP
     * lets Connected report a live link again.
     */
    public void Start() {
        threadRun = true;
        sys.closingTCP = false;
        connTask = new connectTask();
        connTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        Mail(EnumMailType.SEARCHING, cnnMngr_SearchingForServer);
    }

    /**
     * When not connected, the command is dropped and an ERROR mail is queued.
     */
    public void Send(String cmd) {
        if (Connected())
        {
            sendTask = new sendingTask();
            sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cmd);
        } else {
           Mail(EnumMailType.ERROR, "Send: Could not send. Not connected to meter");
        }
    }


    /**
     * The branches are checked in order, so one change is handled per tick. For example, after
     * NetworkAvailable(true) the next tick sets networkUpLatch and calls Start. Once TcpClient
     * connects, a later tick mails CONNECTED and schedules the heartbeat.
     */
    private Runnable ConnectionManagerMonitor = new Runnable()
    {
        @Override
        public void run()
        {
            try {
                if (!sys.connectedMailLatch && Connected()) {
                    sys.connectedMailLatch = true;
                    HeartBeatHandler.postDelayed(HeartBeat, heartBeatInterval);
                    Mail(EnumMailType.CONNECTED, cnnMngr_Connected);
                } else if (sys.connectedMailLatch && !Connected()) {
                    sys.connectedMailLatch = false;
                    Close();
                } else if (!sys.isNetworkAvailable && sys.networkUpLatch) {
                    Mail(EnumMailType.LOSTINTERNET, cnnMngr_LostInternet);
                    Close();
                } else if (sys.isNetworkAvailable && !sys.networkUpLatch && !ForceClose) {
                    sys.networkUpLatch = true;
                    Start();
                }
            } catch (Exception e) {
                Mail(EnumMailType.ERROR, "ConnManager: " + e.toString());
            }
            if (SendMail)
            {
                SendMail = false;
                mRaiseEvent.raiseEvent(EnumEvents.YOUGOTMAIL);
            }
            // The monitor reposts itself every 250 ms until onDestroy removes it.
            ConnManagerHandler.postDelayed(this, SystemMonitorInterval);
        }
    };

    /**
     * Registered through setCallback and called with NEWDATA after a line is queued or YOUGOTMAIL
     * after a mail is queued.
     */
    public interface OnRaiseEvent
    {
        void raiseEvent (EnumEvents e);
    }
}
