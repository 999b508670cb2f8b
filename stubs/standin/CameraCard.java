// Part of the camera stand-in (see CameraStandIn): the dash cam's TF card and its settings.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * The camera's card: folders of recordings (mp4 loop videos, alarm videos, rear-camera videos),
 * their thumbnails, alarm pictures and GPS logs, plus its system.ini settings ([funcset]).
 * Sizes and lists are always measured from the folders; nothing is kept apart from the files
 * except the trigger of each alarm video.
 */
final class CameraCard {
    static final String MP4 = "mp4";
    static final String ALARM = "alarm";
    static final String BACK = "back";
    static final String THUMB = "thumb";
    static final String JPG = "jpg";
    static final String GPS = "gps";

    /** The card's capacity: 8 GB. */
    static final long CAPACITY = 8L * 1024 * 1024 * 1024;

    /** The day the sample recordings and the sample GPS log are of. */
    static final String SAMPLE_DAY = "20240615";

    final File root;
    private final Map<String, String> funcset = new LinkedHashMap<>();
    private final Map<String, String> system = new LinkedHashMap<>();
    private final Map<String, String> triggers = new TreeMap<>();
    private byte[] jpeg;

    CameraCard(File root) {
        this.root = root;
    }

    /** Empties the card and puts the factory samples and settings back. */
    synchronized void factory() throws IOException {
        deleteTree(root);
        for (String d : new String[]{MP4, ALARM, BACK, THUMB, JPG, GPS}) {
            new File(root, d).mkdirs();
        }
        triggers.clear();
        system.clear();
        system.put("model", "MC6");
        system.put("romversion", "0018");
        system.put("mac", "001A11F0CA01");
        system.put("imei", "862100030045188");
        system.put("uvc", "1");
        funcset.clear();
        funcset.put("connect_auth", "0");
        funcset.put("recordmode", "1");
        funcset.put("res_mode", "1");
        funcset.put("gensor_level", "12");
        funcset.put("language", "0");
        funcset.put("gesture_trigger_level", "1");
        funcset.put("gesture_capture", "1");
        funcset.put("irsensor_reset", "0");
        funcset.put("parking_monitor", "0");
        funcset.put("audiorecord", "1");
        funcset.put("xunfeivoicewakeup", "1");
        funcset.put("hwvoicewakeup", "1");
        funcset.put("voice_gps", "1");
        funcset.put("voice_a_snapshot", "1");
        funcset.put("voice_g_snapshot", "1");
        funcset.put("voice_m_snapshot", "1");
        funcset.put("voice_parking", "1");
        funcset.put("voice_voicewakeup_snapshot", "1");

        // Loop recordings of the sample day, one parking ("P") clip among them.
        addVideo(MP4, SAMPLE_DAY + "080000_60.MP4", null);
        addVideo(MP4, SAMPLE_DAY + "080100_60.MP4", null);
        addVideo(MP4, SAMPLE_DAY + "080200_60.MP4", null);
        addVideo(MP4, SAMPLE_DAY + "120000_60P.MP4", null);
        // Alarm recordings: "A" goes to the exception page, G (impact) and M (gesture) to relate.
        addVideo(ALARM, SAMPLE_DAY + "080030_30.MP4", "A");
        addVideo(ALARM, SAMPLE_DAY + "080130_30.MP4", "G");
        addVideo(ALARM, SAMPLE_DAY + "080230_30.MP4", "M");
        // Rear camera.
        addVideo(BACK, SAMPLE_DAY + "080000_60.MP4", null);
        addVideo(BACK, SAMPLE_DAY + "080100_60.MP4", null);
        write(new File(new File(root, GPS), SAMPLE_DAY + ".dat"), gpsLog().getBytes(StandardCharsets.US_ASCII));
        // Alarm pictures taken during the first trip.
        write(new File(new File(root, JPG), SAMPLE_DAY + "080045.JPG"), picture(SAMPLE_DAY + "080045.JPG"));
        write(new File(new File(root, JPG), SAMPLE_DAY + "080145.JPG"), picture(SAMPLE_DAY + "080145.JPG"));
        write(new File(root, "livesubstream.h264"), h264(12 * 1024));
        write(new File(root, "livesubstreamback.h264"), h264(8 * 1024));
    }

    private void addVideo(String folder, String name, String trigger) throws IOException {
        write(new File(new File(root, folder), name), videoBytes(name));
        write(new File(new File(root, THUMB), thumbOf(folder, name)), jpeg());
        if (trigger != null) {
            triggers.put(name, trigger);
        }
    }

    /** The thumbnail's name of a recording (the rear camera's get their own prefix). */
    static String thumbOf(String folder, String name) {
        String base = name.substring(0, name.lastIndexOf('.'));
        return (BACK.equals(folder) ? "B" : "") + base + ".JPG";
    }

    /* ------------------------------ settings ------------------------------ */

    synchronized String setting(String key) {
        return funcset.get(key);
    }

    synchronized boolean hasSetting(String key) {
        return funcset.containsKey(key);
    }

    synchronized void set(String key, String value) {
        funcset.put(key, value);
    }

    synchronized String info(String key) {
        return system.get(key);
    }

    /** The card's system.ini as the camera's web server hands it out. */
    synchronized String systemIni() {
        StringBuilder sb = new StringBuilder("[system]\r\n");
        for (Map.Entry<String, String> e : system.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
        }
        sb.append("[funcset]\r\n");
        for (Map.Entry<String, String> e : funcset.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
        }
        return sb.toString();
    }

    /* ------------------------------ files ------------------------------ */

    synchronized List<String> names(String folder) {
        String[] list = new File(root, folder).list();
        if (list == null) {
            return new ArrayList<>();
        }
        Arrays.sort(list);
        return new ArrayList<>(Arrays.asList(list));
    }

    synchronized long size(String... folders) {
        long total = 0;
        for (String folder : folders) {
            File[] files = new File(root, folder).listFiles();
            if (files != null) {
                for (File f : files) {
                    total += f.length();
                }
            }
        }
        return total;
    }

    synchronized long used() {
        return size(MP4, ALARM, BACK, THUMB, JPG, GPS);
    }

    /** The folder a TCP file type names: 0 alarm picture, 1 alarm video, 2 loop video. */
    static String folderOfType(int type) {
        switch (type) {
            case 0:
                return JPG;
            case 1:
                return ALARM;
            case 2:
                return MP4;
            default:
                return null;
        }
    }

    /** Deletes one file (and its thumbnail); false when the card has no such file. */
    synchronized boolean delete(String folder, String name) {
        if (folder == null || name == null || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return false;
        }
        File f = new File(new File(root, folder), name);
        if (!f.isFile() || !f.delete()) {
            return false;
        }
        if (!JPG.equals(folder)) {
            new File(new File(root, THUMB), thumbOf(folder, name)).delete();
        }
        triggers.remove(name);
        return true;
    }

    /** Deletes every file of one folder; the number deleted. */
    synchronized int deleteAll(String folder) {
        int n = 0;
        for (String name : names(folder)) {
            if (delete(folder, name)) {
                n++;
            }
        }
        return n;
    }

    /** Formatting: every recording, picture and log is gone; the settings stay. */
    synchronized void format() {
        for (String d : new String[]{MP4, ALARM, BACK, THUMB, JPG, GPS}) {
            File[] files = new File(root, d).listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        triggers.clear();
    }

    /** Takes a picture now; its file name. */
    synchronized String snapshot() throws IOException {
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".JPG";
        File f = new File(new File(root, JPG), name);
        int i = 1;
        while (f.exists()) {
            name = name.substring(0, 14) + "_" + (i++) + ".JPG";
            f = new File(new File(root, JPG), name);
        }
        write(f, picture(name));
        return name;
    }

    /** A file of the card for the web server, or null when the path leaves the card. */
    File file(String path) {
        try {
            File f = new File(root, path).getCanonicalFile();
            String base = root.getCanonicalPath() + File.separator;
            return f.getPath().startsWith(base) && f.isFile() ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /* ------------------------------ lists (ini.htm) ------------------------------ */

    synchronized String commonVideoList() {
        return videoList(MP4, false);
    }

    synchronized String alarmVideoList() {
        return videoList(ALARM, true);
    }

    synchronized String backVideoList() {
        return videoList(BACK, false);
    }

    private String videoList(String folder, boolean withTrigger) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"titlefolder\":\"").append(THUMB).append("\",\"mp4folder\":\"").append(folder)
                .append("\",\"mp4data\":[");
        boolean first = true;
        for (String name : names(folder)) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append("{\"filename\":\"").append(name).append("\",\"title\":\"").append(thumbOf(folder, name)).append('"');
            if (withTrigger) {
                String t = triggers.get(name);
                sb.append(",\"trigger\":\"").append(t == null ? "G" : t).append('"');
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    synchronized String gpsDataList() {
        StringBuilder sb = new StringBuilder("{\"gpsfolder\":\"" + GPS + "\",\"gpsdata\":[");
        boolean first = true;
        for (String name : names(GPS)) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append('"').append(name).append('"');
        }
        return sb.append("]}").toString();
    }

    /* ------------------------------ sample content ------------------------------ */

    /**
     * The sample day's GPS log: each trip starts with a "#" line; records are fixed width
     * "yyyyMMddHHmmss,ddmm.mmmmm,N,dddmm.mmmmm,E,sp.dd,alt.d" (53 characters, speed in knots),
     * one a second. The first trip has 150 records (Shenzhen, heading north-east), the second 40.
     */
    static String gpsLog() {
        StringBuilder sb = new StringBuilder();
        trip(sb, SAMPLE_DAY + "080000", 150, 2232.50000, 11356.00000);
        trip(sb, SAMPLE_DAY + "093000", 40, 2240.00000, 11405.00000);
        return sb.toString();
    }

    private static void trip(StringBuilder sb, String start, int seconds, double lat, double lon) {
        sb.append("#\r\n");
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            long t0 = f.parse(start).getTime();
            for (int i = 0; i < seconds; i++) {
                double speed = 10 + (i % 20) * 0.5;
                sb.append(f.format(new Date(t0 + i * 1000L))).append(',')
                        .append(String.format(Locale.US, "%010.5f", lat + i * 0.004)).append(",N,")
                        .append(String.format(Locale.US, "%011.5f", lon + i * 0.005)).append(",E,")
                        .append(String.format(Locale.US, "%05.2f", speed)).append(',')
                        .append(String.format(Locale.US, "%05.1f", 12.0 + (i % 30) * 0.5)).append("\r\n");
            }
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A picture the camera takes: the JPEG with, in its APP15 segment (0xFF 0xEF, two length
     * bytes), the GPS log's record of the second it was taken, when the log has one.
     */
    private byte[] picture(String name) throws IOException {
        String time = name.substring(0, 14);
        File log = new File(new File(root, GPS), time.substring(0, 8) + ".dat");
        String record = null;
        if (log.isFile()) {
            for (String line : Files.readAllLines(log.toPath(), StandardCharsets.US_ASCII)) {
                if (line.startsWith(time + ",")) {
                    record = line;
                }
            }
        }
        byte[] j = jpeg();
        if (record == null) {
            return j;
        }
        byte[] gps = record.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(j, 0, 2);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xEF, (byte) ((gps.length + 2) >> 8), (byte) (gps.length + 2)});
        out.write(gps);
        out.write(j, 2, j.length - 2);
        return out.toByteArray();
    }

    /** A small picture, a real JPEG. */
    synchronized byte[] jpeg() throws IOException {
        if (jpeg == null) {
            BufferedImage img = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(40, 90, 160));
            g.fillRect(0, 0, 32, 18);
            g.setColor(Color.WHITE);
            g.fillRect(4, 12, 24, 3);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            jpeg = out.toByteArray();
        }
        return jpeg;
    }

    /** A recording's bytes: an MP4-like head ("ftyp") and filler made from its name. */
    private static byte[] videoBytes(String name) {
        byte[] b = new byte[6 * 1024];
        new Random(name.hashCode()).nextBytes(b);
        byte[] head = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'};
        System.arraycopy(head, 0, b, 0, head.length);
        // Then a movie header (moov/mvhd, timescale 1000) with the length its name gives
        // ("<yyyyMMddHHmmss>_<seconds>[P].MP4"), and the filler as the media data (mdat).
        java.nio.ByteBuffer box = java.nio.ByteBuffer.wrap(b, 24, b.length - 24);
        box.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII));
        box.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0);
        box.putInt(1000).putInt(Integer.parseInt(name.replaceAll("^\\d+_(\\d+).*$", "$1")) * 1000);
        box.putInt(0x00010000).putShort((short) 0x0100).put(new byte[70]).putInt(2);
        box.putInt(b.length - 140).put("mdat".getBytes(StandardCharsets.US_ASCII));
        return b;
    }

    /** H.264 elementary stream bytes: NAL start codes with filler. */
    private static byte[] h264(int size) {
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        for (int i = 0; i + 4 < size; i += 1024) {
            b[i] = 0;
            b[i + 1] = 0;
            b[i + 2] = 0;
            b[i + 3] = 1;
            b[i + 4] = (byte) (i == 0 ? 0x67 : 0x65);
        }
        return b;
    }

    private static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
