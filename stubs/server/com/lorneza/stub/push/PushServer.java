package com.lorneza.stub.push;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Xiaomi push service, on this machine only (TCP 127.0.0.1:PORT, host
 * push.mipush.example). Each device's push client (stubs/java com.xiaomi.mipush.sdk.MiPushClient)
 * keeps one link and names its alias with a line "alias NAME"; push() sends a notification message
 * "TITLE\tDESCRIPTION" down the link of the device holding that alias.
 */
public class PushServer {
    public static final int PORT = 5225;
    private static final Map<String, PrintWriter> aliases = new ConcurrentHashMap<>();
    private static ServerSocket sServer;

    public static synchronized void start() throws IOException {
        if (sServer != null)
            return;
        sServer = new ServerSocket();
        sServer.setReuseAddress(true);
        sServer.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
        ServerSocket server = sServer;
        thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    thread(() -> device(s));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    /** Pushes a notification message to the device that set this alias; false when none has. */
    public static boolean push(String alias, String title, String description) {
        PrintWriter out = alias == null ? null : aliases.get(alias);
        if (out == null)
            return false;
        synchronized (out) {
            out.println(title.replace('\t', ' ').replace('\n', ' ') + "\t" + description.replace('\n', ' '));
        }
        return true;
    }

    private static void device(Socket s) {
        try (Socket sock = s;
                BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8))) {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8), true);
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("alias "))
                    aliases.put(line.substring(6), out);
            }
            aliases.values().removeIf(o -> o == out);
        } catch (IOException e) {
            // device gone
        }
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "PushServer");
        t.setDaemon(true);
        t.start();
    }
}
