package com.qihoo.gamehome.push.client;

import com.gl.rsdsc.gamestrategy.R;
import com.lornerex.gamestrategy.GameStrategyApplication;
import com.qihoo.gamehome.service.PushCallback;
import com.qihoo.gamehome.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** 推送连接：连上后发送用户ID一行，之后每行收到一条JSON消息. */
public class PushConnection {
    private final String userId;
    private final int timeoutSeconds;
    private final int attempts;
    /**
     * volatile because the reader thread reads it while other threads may set it.
     */
    private volatile PushCallback callback;
    private Socket socket;

    public PushConnection(String userId, int timeoutSeconds, int attempts) {
        this.userId = userId;
        this.timeoutSeconds = timeoutSeconds;
        this.attempts = attempts;
    }

    /**
     * Tries up to attempts times and rethrows the last error; attempts must be at least 1.
     */
    public void connect() throws IOException {
        GameStrategyApplication app = GameStrategyApplication.getInstance();
        InetSocketAddress address = new InetSocketAddress(app.getString(R.string.push_host),
                app.getResources().getInteger(R.integer.push_port));
        IOException error = null;
        for (int i = 0; i < attempts; i++) {
            try {
                socket = new Socket();
                // The timeout is given in seconds; 10 becomes 10000 ms.
                socket.connect(address, timeoutSeconds * 1000);
                OutputStream out = socket.getOutputStream();
                // Handshake: the user ID as one UTF-8 line ending in a newline.
                out.write((userId + "\n").getBytes("UTF-8"));
                out.flush();
                // Reading runs on its own thread, so connect returns right after the handshake.
                new Thread("push-reader") {
                    @Override
                    public void run() {
                        read(socket);
                    }
                }.start();
                return;
            } catch (IOException e) {
                // The failed socket is closed before the next attempt opens a new one.
                socket.close();
                error = e;
            }
        }
        throw error;
    }

    void read(Socket connected) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connected.getInputStream(), "UTF-8"));
            String line;
            // One message per line; the loop ends when the server closes the stream.
            while ((line = reader.readLine()) != null) {
                // Lines that arrive before setCallback are dropped.
                if (callback != null) {
                    callback.onMessage(line);
                }
            }
        } catch (IOException e) {
            // Any read error ends the reader; nothing here reconnects.
            Logger.logDebug("PushConnection", "closed: " + e);
        }
    }

    public void setCallback(PushCallback callback) {
        this.callback = callback;
    }

    public void disconnect() {
        try {
            // Closing the socket also makes the reader's blocked readLine throw, which ends that
            // thread.
            socket.close();
        } catch (IOException e) {
            Logger.logError("PushConnection", e);
        }
    }
}
