// Stand-in for the app's socket server, which can't be had: keeps one TCP connection per app, stores
// car positions (SETPOS) in the in-memory teams of Backend, answers GETPOS and passes DES on.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SocketServer {
    public static final int PORT = 8000;
    private ServerSocket server;
    private final Map<Integer, Conn> conns = new ConcurrentHashMap<>();
    private final Set<Conn> all = ConcurrentHashMap.newKeySet();

    void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(Backend.HOST), PORT));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    new Conn(server.accept()).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "backend-socket");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        clear();
    }

    /** Drops every connection (used by Backend.reset). */
    void clear() {
        for (Conn c : all) c.close();
        all.clear();
        conns.clear();
    }

    private void onMessage(Conn c, String text) {
        JSONObject m = JSON.parseObject(text);
        String from = m.getString("from");
        if (from != null && from.startsWith("jk_")) c.bind(Integer.parseInt(from.substring(3).trim()));
        String cmd = String.valueOf(m.getString("cmd"));
        switch (cmd) {
            case "SETPOS": {
                int uid = m.getIntValue("code");
                c.bind(uid);
                String[] ll = m.getString("msg").split("_");
                Backend.setPos(m.getIntValue("id"), uid, Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
                break;
            }
            case "GETPOS": {
                JSONObject out = new JSONObject(true);
                out.put("Cmd", "GETPOS");
                out.put("msg", Backend.positions(m.getIntValue("code")));
                c.send(out);
                break;
            }
            case "DES": {
                Object msg = m.get("msg");
                if (msg instanceof String) {
                    try {
                        msg = JSON.parse((String) msg);
                    } catch (RuntimeException ignored) {
                        // passed on as text
                    }
                }
                JSONObject out = new JSONObject(true);
                out.put("Cmd", "DES");
                out.put("msg", msg);
                Set<Integer> to = new LinkedHashSet<>();
                for (String id : String.valueOf(m.getString("to")).split("_"))
                    if (id.trim().matches("\\d+")) to.add(Integer.parseInt(id.trim()));
                to.remove(c.user);
                for (int id : to) {
                    Conn t = conns.get(id);
                    if (t != null) t.send(out);
                }
                break;
            }
            default: // JUMP: heartbeat, no answer
        }
    }

    private class Conn extends Thread {
        final Socket s;
        int user = -1;

        Conn(Socket s) {
            super("backend-socket-conn");
            this.s = s;
            setDaemon(true);
            all.add(this);
        }

        void bind(int uid) {
            user = uid;
            conns.put(uid, this);
        }

        /** One JSON object per write, then a short pause so the app reads it alone. */
        synchronized void send(JSONObject o) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(o.toJSONString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(30);
            } catch (IOException | InterruptedException e) {
                close();
            }
        }

        void close() {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }

        /** Splits the byte stream into JSON objects by brace depth, honouring strings. */
        @Override
        public void run() {
            try {
                s.setTcpNoDelay(true);
                InputStream in = new BufferedInputStream(s.getInputStream());
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                int depth = 0;
                boolean str = false, esc = false;
                for (int b; (b = in.read()) != -1; ) {
                    if (depth == 0 && b != '{') continue;
                    buf.write(b);
                    if (str) {
                        if (esc) esc = false;
                        else if (b == '\\') esc = true;
                        else if (b == '"') str = false;
                    } else if (b == '"') str = true;
                    else if (b == '{') depth++;
                    else if (b == '}' && --depth == 0) {
                        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
                        buf.reset();
                        try {
                            onMessage(this, text);
                        } catch (RuntimeException e) {
                            System.out.println("[socket] bad message " + text + ": " + e);
                        }
                    }
                }
            } catch (IOException ignored) {
                // connection gone
            } finally {
                all.remove(this);
                if (user > 0 && conns.remove(user, this)) Backend.driverGone(user);
                close();
            }
        }
    }
}
