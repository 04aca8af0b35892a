package com.JalroVio;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP link to the meter. run() blocks on the caller's thread: it connects to
 * SERVER_IP:SERVER_PORT, sends HelloServer, then hands each line the meter sends to the listener
 * until stopClient() is called or the meter closes the link.
 */
public class TcpClient {
    /**
     * Milliseconds. A meter that has not accepted within 3 s makes run() return; a refused
     * connection returns sooner.
     */
    private final int CONNECT_TIMEOUT = 3000;

    public String SERVER_IP;
    public int SERVER_PORT;
    public String HelloServer;

    private final OnMessageReceived mMessageListener;
    /**
     * volatile because stopClient() runs on another thread than the read loop in run().
     */
    private volatile boolean mRun = false;
    private volatile Socket mSocket;
    private volatile PrintWriter mBufferOut;

    public TcpClient(OnMessageReceived listener) {
        mMessageListener = listener;
    }

    /**
     * Writes one message and a line end. Called from other threads; nothing is sent while not
     * connected.
     */
    public void sendMessage(String message) {
        // Read once into a local, so a concurrent stopClient() nulling the field cannot cause a
        // null dereference between the check and the write.
        PrintWriter out = mBufferOut;
        if (out != null) {
            out.println(message);
            out.flush();
        }
    }

    /**
     * Ends run()'s read loop and closes the socket. bFlush writes out what is still buffered
     * first; pass false on the main thread, where no network write may happen.
     */
    public void stopClient(boolean bFlush) {
        mRun = false;
        PrintWriter out = mBufferOut;
        if (bFlush && out != null)
            out.flush();
        // After this, sendMessage() from other threads writes nothing.
        mBufferOut = null;
        try {
            // Closing the socket makes a readLine() blocked in run() throw, so the loop ends
            // without waiting for another line.
            if (mSocket != null)
                mSocket.close();
        } catch (IOException e) {
            Log.i("AAA", e.toString());
        }
    }

    public boolean isConnected() {
        Socket socket = mSocket;
        // Socket.isConnected() stays true after close(), so isClosed() is needed to see a closed
        // link.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void run() {
        mRun = true;
        Socket socket = new Socket();
        mSocket = socket;
        try {
            socket.connect(new InetSocketAddress(SERVER_IP, SERVER_PORT), CONNECT_TIMEOUT);
            // Must be set before the hello, since sendMessage() writes only through this field.
            mBufferOut = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            sendMessage(HelloServer);

            String message;
            // mRun is checked only between lines, so a line already read is still handed to the
            // listener.
            while (mRun && (message = in.readLine()) != null) {
                if (mMessageListener != null)
                    mMessageListener.messageReceived(message);
            }
        } catch (IOException e) {
            Log.i("AAA", "TcpClient: " + e.toString());
        } finally {
            // The link is over, whether it ended normally or by an error, so later sends are
            // dropped.
            mBufferOut = null;
            try {
                socket.close();
            } catch (IOException e) {
                Log.i("AAA", e.toString());
            }
        }
    }

    public interface OnMessageReceived {
        void messageReceived(String message);
    }
}
