/*
 * Carries a call's signalling over one TCP socket instead of a room server, reusing the parent
 * class's message handling. connectToRoom parses the address from the room id and starts a thread
 * that listens or dials, then reads lines until the socket ends. transmit writes lines from any
 * thread. disconnectFromRoom closes whichever socket exists, which also ends the blocked reader
 * thread, and the closed flag keeps that shutdown from being reported as an error.
 */
package com.pritario.app.appRTC;

import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signals over a direct TCP connection when the room id is an address: "0.0.0.0" or "[::]" waits
 * for the other side on the port, any other address connects to it. Messages are
 * WebSocketRTCClient's JSON, one a line.
 */
public class DirectRTCClient extends WebSocketRTCClient {
    private static final String TAG = DirectRTCClient.class.getSimpleName();
    private static final int DEFAULT_PORT = 8888;

    /**
     * An IPv4 address, a bracketed IPv6 address or "localhost", with an optional ":port".
     */
    public static final Pattern IP_PATTERN = Pattern.compile("((?:\\d{1,3}\\.){3}\\d{1,3}|\\[[0-9a-fA-F:]+\\]|localhost)(?::(\\d{1,5}))?");

    private ServerSocket serverSocket;
    private Socket socket;
    private PrintWriter out;
    private volatile boolean closed;

    public DirectRTCClient(SignalingEvents events) {
        super(events);
    }

    @Override
    public void connectToRoom(RoomConnectionParameters connectionParameters) {
        Matcher matcher = IP_PATTERN.matcher(connectionParameters.roomId);
        if (!matcher.matches()) {
            events.onChannelError("Not an address: " + connectionParameters.roomId);
            return;
        }
        // Brackets are removed because InetAddress takes the bare IPv6 text, so "[::]" becomes
        // "::".
        String host = matcher.group(1).replace("[", "").replace("]", "");
        int port = matcher.group(2) == null ? DEFAULT_PORT : Integer.parseInt(matcher.group(2));
        boolean caller = isCaller(connectionParameters);
        // Listening and connecting block, so they run off the caller's thread.
        new Thread(() -> run(host, port, caller), TAG).start();
    }

    private void run(String host, int port, boolean caller) {
        try {
            InetAddress address = InetAddress.getByName(host);
            Socket connection;
            if (address.isAnyLocalAddress()) {
                // A backlog of 1 and a single accept take one peer, and closing the server right
                // after turns away any further one.
                ServerSocket server = new ServerSocket(port, 1, address);
                // Published under the lock so disconnectFromRoom can close it, which makes a
                // blocked accept throw and end the thread.
                synchronized (this) {
                    serverSocket = server;
                }
                try {
                    connection = server.accept();
                } finally {
                    server.close();
                }
            } else {
                connection = new Socket(address, port);
            }
            synchronized (this) {
                // A disconnect that came during connecting wins: the new socket is closed and
                // nothing is reported.
                if (closed) {
                    connection.close();
                    return;
                }
                socket = connection;
                // Autoflush is on, so each println in transmit goes out at once as one line.
                out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8), true);
            }
            onChannelOpen(caller);
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // readLine returns null when the other side closes, which ends the loop.
            while ((line = in.readLine()) != null) {
                onChannelMessage(line);
            }
            if (!closed) {
                events.onChannelClose();
            }
        } catch (IOException e) {
            if (!closed) {
                events.onChannelError("Direct connection failed: " + e.getMessage());
            }
        }
    }

    @Override
    synchronized void transmit(JSONObject message) {
        // Before the connection is up, or after a disconnect, out is null and the message is
        // dropped.
        if (out != null) {
            out.println(message.toString());
        }
    }

    @Override
    public synchronized void disconnectFromRoom() {
        closed = true;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "disconnectFromRoom: " + e.getMessage());
        }
        out = null;
    }
}
