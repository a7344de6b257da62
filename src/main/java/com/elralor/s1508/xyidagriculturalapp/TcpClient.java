package com.elralor.s1508.xyidagriculturalapp;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP session with the status server for MyStatusService.ConnectTask. The host is the one of the
 * "status_server" preference and the port is the "tcp_port" preference, both in "myprefe".
 */
public class TcpClient {
    public interface OnMessageReceived {
        void messageReceived(String message);
    }

    private final OnMessageReceived listener;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile OutputStream out;

    public TcpClient(OnMessageReceived listener) {
        this.listener = listener;
    }

    /**
     * Writes the text as given, on a thread of its own, so it may be called from the main thread.
     */
    public void sendMessage(final String message) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (out != null) {
                        out.write(message.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                } catch (IOException e) {
                    System.out.println("TCP send failed.........." + e);
                }
            }
        });
    }

    /**
     * Connects and hands each piece of text that arrives to the listener. Returns when the server
     * closes the connection or it fails.
     */
    public void run() {
        String host = Uri.parse(MyStatusService.statusServer(MyStatusService.sh)).getHost();
        int port = Integer.parseInt(MyStatusService.sh.getString("tcp_port", "5000"));
        try (Socket socket = new Socket(host, port)) {
            out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                listener.messageReceived(new String(buffer, 0, read, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            System.out.println("TCP connection failed.........." + e);
        } finally {
            out = null;
        }
    }
}
