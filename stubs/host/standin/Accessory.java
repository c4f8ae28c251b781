package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Wi-Fi accessory (charging cradle) on the local network, here on this machine
 * (127.0.0.1, the app's settings wa_broadcast_address and wa_ap_host).
 * Discovery: answers "IP DISCOVERY REQUEST" datagrams on UDP 2050 with "IP DISCOVERY RESPONSE:<name>".
 * Requests: HTTP GET http://127.0.0.1:18081/?type=<type>[&a=..][&b=..] (setting wa_request_port),
 * the reply in the body, computed from the state below: versions, type, headset versions, product
 * and language, auto update, name, language, Wi-Fi networks and joining one, firmware updates of
 * itself and of the headset whose status advances in steps over time, and ping. The keep-alive
 * types 116-119, 126 and 120-123 are the same requests as 106-109, 124 and 115.
 */
public class Accessory {
    public static final int DISCOVERY_PORT = 2050;
    public static final int REQUEST_PORT = 18081;
    static final String[] LANGUAGES = {"en", "fr", "es", "it", "de", "nl", "ru", "zh", "ko", "ja", "fi"};
    static final long STEP_MS = 2000;

    public String name;
    public String language;
    public boolean autoUpdate;
    public int type;
    public String waVersionCurrent, waVersionLatest;
    public String hsVersionCurrent, hsVersionLatest, hsProductID;
    /** Networks in reach: ssid and password, null for an open one. */
    public String[][] networks;
    public String joinedNetwork;
    /** The next headset update ends with an error. */
    public boolean failNextHeadsetUpdate;
    /** Switched off: neither discovery nor requests are answered. */
    public boolean offline;

    int updating;              // 0 idle, 2 headset, 3 cradle
    long updateStart;
    boolean headsetUpdateFailing, headsetUpdateError;

    private static Accessory accessory;

    /** Starts the accessory once (discovery and requests) and returns it. */
    public static synchronized Accessory start() throws IOException {
        if (accessory == null) {
            Accessory a = new Accessory();
            a.reset();
            try {
                a.listen();
            } catch (BindException e) {
                // Another run on this machine has the ports (and answers instead); try again next time.
                return a;
            }
            accessory = a;
        }
        return accessory;
    }

    /** Back to the state it starts with. */
    public synchronized void reset() {
        name = "Cradle-7F21";
        language = "en";
        autoUpdate = true;
        type = 2;
        waVersionCurrent = "1.0";
        waVersionLatest = "1.1";
        hsVersionCurrent = "1.0";
        hsVersionLatest = "1.1";
        hsProductID = "3A01";
        networks = new String[][] {{"HomeNet", "secret123"}, {"CafeOpen", null}};
        joinedNetwork = null;
        failNextHeadsetUpdate = false;
        offline = false;
        updating = 0;
        headsetUpdateError = false;
    }

    void listen() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", REQUEST_PORT), 0);
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", DISCOVERY_PORT));
        } catch (BindException e) {
            server.stop(0);
            throw e;
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[256];
                while (true) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                        String reply = discovered(request);
                        if (reply != null) {
                            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                            socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                        }
                    } catch (IOException e) {
                        // keep answering
                    }
                }
            }
        }, "accessory-discovery");
        thread.setDaemon(true);
        thread.start();

        server.createContext("/", this::handle);
        server.start();
    }

    synchronized String discovered(String request) {
        if (offline || !request.equals("IP DISCOVERY REQUEST")) return null;
        // Coming back after its own update: the new firmware runs.
        if (updating == 3 && System.currentTimeMillis() - updateStart >= 3 * STEP_MS) {
            waVersionCurrent = waVersionLatest;
            updating = 0;
        }
        return "IP DISCOVERY RESPONSE:" + name;
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        String reply = null;
        try {
            reply = reply(Integer.parseInt(query.get("type")), query.get("a"), query.get("b"));
        } catch (RuntimeException e) {
            reply = "ERROR|Bad request";
        }
        if (reply == null) {
            exchange.sendResponseHeaders(503, -1);
        } else {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    synchronized String reply(int type, String a, String b) {
        if (offline) return null;
        if (type >= 120 && type <= 123) type = 115;
        if (type >= 116 && type <= 119) type -= 10;
        if (type == 126) type = 124;
        if (updating != 0 && (type >= 106 && type <= 109 || type == 124)) return "ERROR|Update in progress";
        switch (type) {
            case 101: {
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < networks.length; i++) {
                    if (i > 0) list.append("\n");
                    list.append("-\nADDRESS|02:00:00:00:00:0").append(i + 1)
                            .append("\nESSID|").append(networks[i][0])
                            .append("\nPROTOCOL|IEEE 802.11bgn\nFREQUENCY|2.4").append(i + 1).append("2 GHz")
                            .append("\nENCRYPTION|").append(networks[i][1] != null ? "on" : "off")
                            .append("\nBITRATES|54 Mb/s\nQUALITY|").append(60 - 10 * i).append("/70");
                }
                return list.toString();
            }
            case 103:
                for (String[] network : networks) {
                    if (network[0].equals(a)) {
                        if (network[1] != null && !network[1].equals(b)) return "ERROR|Wrong password";
                        joinedNetwork = a;
                        return "SUCCESS|" + a;
                    }
                }
                return "ERROR|No such network";
            case 106:
                return "SUCCESS|" + waVersionCurrent + "|" + waVersionLatest + "|" + this.type;
            case 107:
                return "SUCCESS|" + hsVersionCurrent + "|" + hsVersionLatest + "|" + hsProductID + "|" + language;
            case 108:
                return "SUCCESS|" + (autoUpdate ? "1" : "0");
            case 109:
                return "SUCCESS|" + language;
            case 110:
                autoUpdate = "1".equals(a);
                return "SUCCESS|autoupdate|" + (autoUpdate ? "1" : "0");
            case 111:
                if (!Arrays.asList(LANGUAGES).contains(a)) return "ERROR|Unknown language";
                language = a;
                return "SUCCESS|language|" + language;
            case 112:
            case 113:
                if (updating != 0) return "ERROR|Update in progress";
                updating = type == 112 ? 2 : 3;
                updateStart = System.currentTimeMillis();
                headsetUpdateFailing = type == 112 && failNextHeadsetUpdate;
                failNextHeadsetUpdate = false;
                headsetUpdateError = false;
                return "SUCCESS|" + (type == 112 ? hsVersionLatest : waVersionLatest);
            case 114:
                return status();
            case 115:
                return "PONG";
            case 124:
                return "SUCCESS|" + name;
            case 125:
                if (a == null || a.length() < 4 || a.length() > 20) return "ERROR|Bad name";
                name = a;
                return "SUCCESS|" + name;
        }
        return "ERROR|Unknown request";
    }

    /** Update status: the headset update runs 2 steps, its own 3 steps (0-2), each STEP_MS long. */
    String status() {
        long elapsed = System.currentTimeMillis() - updateStart;
        int step = (int) (elapsed / STEP_MS);
        int percent = (int) (elapsed % STEP_MS * 100 / STEP_MS);
        if (updating == 2) {
            if (step < 2) return "SUCCESS|UPDATE_BT_FW|" + hsVersionLatest + "|" + percent + "|0|" + (step + 1) + "|2";
            updating = 0;
            if (headsetUpdateFailing) headsetUpdateError = true;
            else hsVersionCurrent = hsVersionLatest;
        }
        if (updating == 3) {
            // The last step stays at 100% until it restarts (see discovered).
            if (step >= 3) return "SUCCESS|UPDATE_CRADLE_FW|" + waVersionLatest + "|100|0|2|2";
            return "SUCCESS|UPDATE_CRADLE_FW|" + waVersionLatest + "|" + percent + "|0|" + step + "|2";
        }
        return headsetUpdateError ? "SUCCESS|IDLE|UPDATE_BT_FW_ERROR" : "SUCCESS|IDLE";
    }
}
