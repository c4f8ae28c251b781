package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the AT headset: the AT protocol's side of the stand-in Headset, used while it
 * plays the catalogue's AT product (Headset.at). It answers each text line the app sends with the
 * reply lines of the scheme documented in com.cyteno.neo.data.SenaNeoATData ("+NAME:values" lines,
 * then OK or ERROR), computed from the headset's state after the command has changed it. The state
 * shared with the SMAI side (name, volumes, FM, mesh, pairing list, speed dials...) lives in
 * Headset; what only the AT side has lives here.
 */
public class HeadsetAT {
    private static final Map<Headset, HeadsetAT> STATES = new WeakHashMap<>();
    private static final String[] VOLUME_KINDS = { "HEADSET", "MUSIC", "FM", "INTERCOM", "MIX", "AUX", "AMBIENT", "TONE", "UNIVERSAL", "BACKGROUND" };

    /** The product id the headset reports: the first one of the catalogue's first AT product. */
    public String productId = productIdFromCatalogue();
    public int fmRegion, fmRDSAF;
    public int ledState = 1;
    public final Map<Integer, String> psKeys = new TreeMap<>();
    public final ArrayList<String> group = new ArrayList<>();

    /** The AT state of headset h. */
    public static synchronized HeadsetAT of(Headset h) {
        return STATES.computeIfAbsent(h, k -> new HeadsetAT());
    }

    /** The reply to one line, as the bytes to send in one write. */
    public static byte[] answer(Headset h, String line) {
        StringBuilder reply = new StringBuilder();
        boolean ok;
        try {
            ok = of(h).answer(h, line.trim(), reply);
        } catch (Exception e) {
            ok = false;
        }
        reply.append(ok ? "OK\r\n" : "ERROR\r\n");
        if (ok && line.trim().equals("AT+SCAN=1")) {
            // the devices found come after the OK, then the end of the scan
            for (String found : h.nearby)
                info(reply, "SCAN", found + "," + name(h, found));
            info(reply, "SCAN", "END");
        }
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    private boolean answer(Headset h, String line, StringBuilder reply) {
        Matcher m = Pattern.compile("AT\\+([A-Z]+)(\\?|=)?(.*)").matcher(line);
        if (!m.matches())
            return false;
        String command = m.group(1);
        boolean read = "?".equals(m.group(2));
        String[] a = m.group(3).split(",", -1);
        switch (command) {
            case "PID": info(reply, "PID", productId); return true;
            case "VER":
                info(reply, "VER", String.format("%04X%02X%02X", h.version[0] * 10 + h.version[1], h.version[2], h.version[3]));
                return true;
            case "BDADDR": info(reply, "BDADDR", Headset.hex(h.address, 0, 6)); return true;
            case "INFO": info(reply, "INFO", "1,1,0"); return true;
            case "NAME":
                if (!read && !h.readOnly)
                    h.name = m.group(3);
                info(reply, "NAME", h.name);
                return true;
            case "PSKEY":
                int key = Integer.parseInt(read ? m.group(3) : a[0]);
                if (!read)
                    psKeys.put(key, a[1]);
                info(reply, "PSKEY", key + "," + psKeys.getOrDefault(key, "0000"));
                return true;
            case "FM":
                if (!read)
                    fm(h, a);
                int state = h.fmStatus == 0 ? 0 : 4;
                info(reply, "FM", state + "," + (h.fmStatus == 4 ? 2 : 1) + "," + (h.intercomStatus[2] & 1) + "," + h.fmFrequency);
                return true;
            case "FMSET":
                if (!read) {
                    fmRegion = Integer.parseInt(a[0]);
                    fmRDSAF = Integer.parseInt(a[1]);
                    for (int i = 0; i < h.fmPresets.length && i + 2 < a.length; i++)
                        h.fmPresets[i] = Integer.parseInt(a[i + 2]);
                }
                StringBuilder presets = new StringBuilder(fmRegion + "," + fmRDSAF);
                for (int preset : h.fmPresets)
                    presets.append(',').append(preset);
                info(reply, "FMSET", presets.toString());
                return true;
            case "MUSIC":
                if (!read)
                    music(h, a[0]);
                info(reply, "MUSIC", "1," + (h.audioSources[0] & 1) + "," + ((h.intercomStatus[1] & 0x80) != 0 ? 1 : 0));
                return true;
            case "AUDIO": info(reply, "AUDIO", "0,0,0"); return true;
            case "MESH":
                if (!read)
                    mesh(h, a);
                info(reply, "MESH", (h.meshOn ? 1 : 0) + "," + (h.meshMic ? 2 : 1) + "," + (h.meshMode + 1) + "," + (2 - h.meshMode) + "," + h.meshChannel());
                return true;
            case "BTIC":
                if (!read) {
                    int bit = a[0].equals("GROUP") ? 0x20 : 1 << Integer.parseInt(a[1]);
                    boolean on = a[0].equals("CONNECT") || (a[0].equals("GROUP") && a[1].equals("1"));
                    h.intercomStatus[1] = (byte) (on ? h.intercomStatus[1] | bit : h.intercomStatus[1] & ~bit);
                }
                ArrayList<Integer> slots = new ArrayList<>();
                for (int i = 0; i < 3; i++)
                    if ((h.intercomStatus[1] & 1 << i) != 0)
                        slots.add(i);
                slots.add(-1);
                slots.add(-1);
                info(reply, "BTIC", ((h.intercomStatus[1] & 0x20) != 0 ? 1 : 0) + "," + slots.get(0) + "," + slots.get(1));
                return true;
            case "PAIR":
                for (int i = 0; !read && i < h.pairedDevices.length; i++)
                    h.pairedDevices[i] = Headset.bd(i < a.length ? a[i] : "000000000000");
                for (int i = 0; i < h.pairedDevices.length; i++) {
                    String address = Headset.hex(h.pairedDevices[i], 0, 6);
                    info(reply, "PAIR", i + "," + address + "," + name(h, address));
                }
                return true;
            case "GROUP":
                if (!read) {
                    group.clear();
                    for (String address : a)
                        if (!address.isEmpty())
                            group.add(address);
                }
                for (String address : group)
                    info(reply, "GROUP", address + "," + name(h, address));
                return true;
            case "GROUPCONNECT":
                return !group.isEmpty();
            case "SCAN":
                return true;
            case "TEST":
                info(reply, "TEST", m.group(3) + "," + name(h, m.group(3)));
                return true;
            case "VOL":
                for (int i = 0; i < VOLUME_KINDS.length; i++) {
                    if (!read && VOLUME_KINDS[i].equals(a[0]))
                        h.volumes[i] = (byte) Integer.parseInt(a[1]);
                    if ((read || VOLUME_KINDS[i].equals(a[0])) && i != 7)
                        info(reply, "VOL", VOLUME_KINDS[i] + "," + h.volumes[i] + ",0," + h.maxVolumes[0]);
                }
                return true;
            case "LED":
                if (!read)
                    ledState = Integer.parseInt(a[0]);
                info(reply, "LED", String.valueOf(ledState));
                return true;
            case "SPDIAL":
                if (!read)
                    h.speedDials[Integer.parseInt(a[0])] = a[1];
                for (int i = 0; i < h.speedDials.length; i++)
                    if (read || i == Integer.parseInt(a[0]))
                        info(reply, "SPDIAL", i + "," + h.speedDials[i]);
                return true;
            case "CALL":
                return !h.speedDials[Integer.parseInt(a[0])].isEmpty();
            default:
                return false;
        }
    }

    private void fm(Headset h, String[] a) {
        switch (a[0]) {
            case "ON": h.fmStatus = 1; break;
            case "OFF": h.fmStatus = 0; break;
            case "SEEKUP": h.fmFrequency = Math.min(10800, h.fmFrequency + 10); break;
            case "SEEKDOWN": h.fmFrequency = Math.max(8750, h.fmFrequency - 10); break;
            case "SCAN": h.fmStatus = 4; break;
            case "SCANSTOP": h.fmStatus = 1; break;
            case "PRESET": h.fmFrequency = h.fmPresets[Integer.parseInt(a[1])]; break;
            case "SHARE": h.intercomStatus[2] |= 1; break;
            case "UNSHARE": h.intercomStatus[2] &= ~1; h.fmStatus = 0; break;
        }
    }

    private void music(Headset h, String action) {
        switch (action) {
            case "PLAY": h.audioSources[0] |= 1; break;
            case "STOP": h.audioSources[0] &= ~1; break;
            case "SHARE": h.intercomStatus[1] |= 0x80; break;
            case "UNSHARE": h.intercomStatus[1] &= ~0x80; break;
        }
    }

    private void mesh(Headset h, String[] a) {
        switch (a[0]) {
            case "ON": h.meshOn = true; break;
            case "OFF": h.meshOn = false; break;
            case "MIC": h.meshMic = a[1].equals("1"); break;
            case "MODE": h.meshMode = 1 - h.meshMode; break;
            case "GROUPING": h.meshMode = 1; break;
            case "RESET": h.meshMode = 0; h.basicConfiguration[15] &= 0x0F; break;
            case "CHANNEL":
                h.basicConfiguration[15] = (byte) (h.basicConfiguration[15] & 0x0F | Integer.parseInt(a[1]) << 4);
                break;
        }
    }

    private static String name(Headset h, String address) {
        String name = h.names.get(address);
        return name == null ? "" : name;
    }

    private static void info(StringBuilder reply, String name, String value) {
        reply.append('+').append(name).append(':').append(value).append("\r\n");
    }

    /** The first product id of the catalogue's first AT product (protocol type 0 or 1). */
    static String productIdFromCatalogue() {
        try {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/assets/products_en.xml")), StandardCharsets.UTF_8);
            Matcher product = Pattern.compile("<product [^>]*>(.*?)</product>", Pattern.DOTALL).matcher(xml);
            while (product.find()) {
                String body = product.group(1);
                Matcher id = Pattern.compile("<product_id id=\"([^\"]+)\"").matcher(body);
                if (body.matches("(?s).*<product_menu id=\"protocol\" basic_type=\"[01]\".*") && id.find())
                    return id.group(1);
            }
        } catch (Exception e) {
        }
        return "";
    }
}
