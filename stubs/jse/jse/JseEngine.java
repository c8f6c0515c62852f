package jse;

import android.app.ActivityThread;
import android.app.Application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's timetable engine (libjseJni), which is not to be had. The thin JNI
 * layer stubs/jse/jse.c hands CommonUtility's three natives to the static methods of this class.
 * Replies come from the sample network in network.txt (its head describes the format), in the
 * line layout that each caller's parser reads; the files a reply names are copied into the
 * running app's files dir from the resources beside network.txt.
 */
public final class JseEngine {

    /** Reply for a target that has neither a record nor a computed answer. */
    private static final String NO_DATA = "1,該当するデータはありません。";

    /** Pause per file while a file group is written as a download. */
    private static final long DOWNLOAD_STEP_MS = 150;

    /** Radius of JSE00100 in km. */
    private static final double NEAR_KM = 1.5;

    private static final Pattern TOKEN = Pattern.compile("\\{(dir|d(?:[+-]\\d+)?|q:[^{}|]+(?:\\|d(?:[+-]\\d+)?)?)\\}");

    private static final String[] YOHI = {"月", "火", "水", "木", "金", "土", "日"};

    private static List<Record> records;
    private static List<String[]> stations;
    private static List<String[]> sections;
    private static List<String> holidays;
    private static Map<String, List<String[]>> fileGroups;

    /** Last answer of callJseGetDownloadSize: "files,doneBytes,totalBytes", empty before any download. */
    private static volatile String progress = "";

    private JseEngine() {
    }

    /** One reply of network.txt. */
    private static final class Record {
        String target;
        final Map<String, String> keys = new LinkedHashMap<>();
        String group;
        final List<String> lines = new ArrayList<>();
    }

    public static String callJse(String path, String query) {
        load();
        File dir = filesDir(path);
        installMissing(dir, "base");

        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        q.put("updated", isInstalled(dir, "download") ? "1" : "0");
        String target = q.get("target");

        Record record = find(target, q);
        if (record == null || record.keys.isEmpty()) {
            String computed = compute(target, q);
            if (computed != null) {
                return computed;
            }
        }
        if (record == null) {
            // Line 0 for the parsers that read their error there (JSE01200, JSE00505), line 1 for the rest.
            return NO_DATA + "\n" + NO_DATA;
        }
        if (record.group != null) {
            download(dir, record.group);
        }
        return expand(record, q, dir);
    }

    public static String callJseGetDownloadSize(String path) {
        return progress;
    }

    public static int getHoliday(String path, int year, int month, int day) {
        load();
        return isHoliday(year, month, day) ? 1 : 0;
    }

    /** Names of the sample stations whose name or kana begins with prefix (the ns.cgi suggestions). */
    public static List<String> stationNames(String prefix) {
        load();
        List<String> names = new ArrayList<>();
        for (String[] s : stationsStartingWith(prefix)) {
            names.add(s[1]);
        }
        return names;
    }

    /** The app's files dir; outside a running app, the path as given. */
    private static File filesDir(String path) {
        Application app = ActivityThread.currentApplication();
        return app != null ? app.getFilesDir() : new File(path);
    }

    private static Record find(String target, Map<String, String> q) {
        Record best = null;
        for (Record r : records) {
            if (!r.target.equals(target) || (best != null && r.keys.size() <= best.keys.size())) {
                continue;
            }
            boolean match = true;
            for (Map.Entry<String, String> k : r.keys.entrySet()) {
                match &= k.getValue().equals(q.get(k.getKey()));
            }
            if (match) {
                best = r;
            }
        }
        return best;
    }

    /** Answers made from [stations] and [sections]; null when there are none. */
    private static String compute(String target, Map<String, String> q) {
        List<String> rows = new ArrayList<>();
        if ("JSE00300".equals(target)) {
            // Its parser reads every line as id,name: no header, no error line.
            for (String[] s : stationsStartingWith(q.getOrDefault("node", ""))) {
                rows.add(s[0] + "," + s[1]);
            }
            return String.join("\n", rows);
        } else if ("JSE00400".equals(target) && "0".equals(q.get("type"))) {
            String input = q.getOrDefault("input", "");
            for (String[] s : stations) {
                if (s[1].contains(input) || s[2].contains(input)) {
                    rows.add(s[0] + "," + s[1] + "," + s[2] + "," + s[3]);
                }
            }
            return rows.isEmpty() ? null : reply(target, rows);
        } else if ("JSE00100".equals(target)) {
            double lat;
            double lon;
            try {
                lat = Double.parseDouble(q.get("latitude"));
                lon = Double.parseDouble(q.get("longitude"));
            } catch (RuntimeException e) {
                return null;
            }
            List<String[]> near = new ArrayList<>();
            for (String[] s : stations) {
                if (distanceKm(lat, lon, s) <= NEAR_KM) {
                    near.add(s);
                }
            }
            near.sort((a, b) -> Double.compare(distanceKm(lat, lon, a), distanceKm(lat, lon, b)));
            for (String[] s : near) {
                rows.add(s[0] + "," + s[1] + "," + s[2] + "," + s[1]);
            }
            return reply(target, rows);
        } else if ("JSE01300".equals(target)) {
            for (String id : q.getOrDefault("senkuid", "").split("\\|")) {
                for (String[] s : sections) {
                    if (s[0].equals(id)) {
                        rows.add(String.join(",", s));
                    }
                }
            }
            return reply(target, rows);
        } else if ("JSEC0002".equals(target)) {
            for (String[] s : stations) {
                if (s[0].equals(q.get("ekiid"))) {
                    return target + "\n0,\n" + s[1];
                }
            }
        }
        return null;
    }

    /** Header line, no error, count, rows. */
    private static String reply(String target, List<String> rows) {
        return target + "\n0,\n" + rows.size() + (rows.isEmpty() ? "" : "\n" + String.join("\n", rows));
    }

    private static List<String[]> stationsStartingWith(String prefix) {
        List<String[]> list = new ArrayList<>();
        for (String[] s : stations) {
            if (s[1].startsWith(prefix) || s[2].startsWith(prefix)) {
                list.add(s);
            }
        }
        return list;
    }

    private static double distanceKm(double lat, double lon, String[] station) {
        double dLat = Math.toRadians(Double.parseDouble(station[4]) - lat);
        double dLon = Math.toRadians(Double.parseDouble(station[5]) - lon) * Math.cos(Math.toRadians(lat));
        return 6371.0 * Math.sqrt(dLat * dLat + dLon * dLon);
    }

    private static String expand(Record record, Map<String, String> q, File dir) {
        LocalDate today = LocalDate.now();
        StringBuilder out = new StringBuilder();
        for (String line : record.lines) {
            if (out.length() > 0) {
                out.append('\n');
            }
            String[] gen = line.startsWith("{days ") || line.startsWith("{calendar ")
                    ? line.substring(1, line.length() - 1).split(" ") : null;
            if (gen != null && gen[0].equals("days")) {
                LocalDate from = today.plusDays(Integer.parseInt(gen[1]));
                LocalDate to = today.plusDays(Integer.parseInt(gen[2]));
                out.append(ChronoUnit.DAYS.between(from, to) + 1);
                for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                    String yohi = isHoliday(d.getYear(), d.getMonthValue(), d.getDayOfMonth())
                            ? "祝" : YOHI[d.getDayOfWeek().getValue() - 1];
                    out.append('\n').append(d.getYear()).append(',').append(d.getMonthValue()).append(',')
                            .append(d.getDayOfMonth()).append(',').append(yohi);
                }
            } else if (gen != null) {
                YearMonth from = YearMonth.from(today).plusMonths(Integer.parseInt(gen[1]));
                int months = Integer.parseInt(gen[2]) - Integer.parseInt(gen[1]) + 1;
                out.append(months);
                for (int i = 0; i < months; i++) {
                    YearMonth ym = from.plusMonths(i);
                    out.append('\n').append(ym.getYear()).append(',').append(ym.getMonthValue()).append(',');
                    for (int day = 1; day <= ym.lengthOfMonth(); day++) {
                        boolean holiday = isHoliday(ym.getYear(), ym.getMonthValue(), day);
                        DayOfWeek w = ym.atDay(day).getDayOfWeek();
                        boolean weekend = holiday || w == DayOfWeek.SATURDAY || w == DayOfWeek.SUNDAY;
                        boolean runs = gen[3].equals("daily") || (gen[3].equals("weekend") == weekend);
                        out.append(runs ? (holiday ? '5' : '1') : (holiday ? '4' : '0'));
                    }
                }
            } else {
                Matcher m = TOKEN.matcher(line);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    String token = m.group(1);
                    String value;
                    if (token.equals("dir")) {
                        value = dir.getAbsolutePath();
                    } else if (token.startsWith("q:")) {
                        String[] keyAndDefault = token.substring(2).split("\\|");
                        value = q.get(keyAndDefault[0]);
                        if (value == null) {
                            value = keyAndDefault.length > 1 ? date(today, keyAndDefault[1]) : "";
                        }
                    } else {
                        value = date(today, token);
                    }
                    m.appendReplacement(sb, Matcher.quoteReplacement(value));
                }
                m.appendTail(sb);
                out.append(sb);
            }
        }
        return out.toString();
    }

    /** "d", "d+N" or "d-N" as yyyyMMdd. */
    private static String date(LocalDate today, String token) {
        LocalDate d = token.length() > 1 ? today.plusDays(Integer.parseInt(token.substring(1).replace("+", ""))) : today;
        return String.format("%04d%02d%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    private static boolean isHoliday(int year, int month, int day) {
        LocalDate today = LocalDate.now();
        for (String h : holidays) {
            String ymd;
            if (h.startsWith("+") || h.startsWith("-")) {
                LocalDate d = today.plusDays(Integer.parseInt(h.replace("+", "")));
                ymd = String.format("%04d-%02d-%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
            } else {
                ymd = h.length() == 5 ? String.format("%04d-", year) + h : h;
            }
            if (ymd.equals(String.format("%04d-%02d-%02d", year, month, day))) {
                return true;
            }
        }
        return false;
    }

    private static List<String[]> files(String group) {
        List<String[]> list = new ArrayList<>();
        for (String[] f : fileGroups.get(group)) {
            if (f.length == 1) {
                list.addAll(files(f[0]));
            } else {
                list.add(f);
            }
        }
        return list;
    }

    private static boolean isInstalled(File dir, String group) {
        for (String[] f : files(group)) {
            if (!new File(dir, f[0]).exists()) {
                return false;
            }
        }
        return true;
    }

    private static void installMissing(File dir, String group) {
        for (String[] f : files(group)) {
            File file = new File(dir, f[0]);
            if (!file.exists()) {
                write(file, resource(f[1]));
            }
        }
    }

    /** Writes a file group the way the engine's download does, reporting its progress. */
    private static void download(File dir, String group) {
        List<String[]> list = files(group);
        List<byte[]> data = new ArrayList<>();
        long total = 0;
        for (String[] f : list) {
            data.add(resource(f[1]));
            total += data.get(data.size() - 1).length;
        }
        long done = 0;
        progress = "0,0," + total;
        for (int i = 0; i < list.size(); i++) {
            try {
                Thread.sleep(DOWNLOAD_STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            write(new File(dir, list.get(i)[0]), data.get(i));
            done += data.get(i).length;
            progress = (i + 1) + "," + done + "," + total;
        }
    }

    private static byte[] resource(String name) {
        try (InputStream in = JseEngine.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(File file, byte[] data) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static synchronized void load() {
        if (records != null) {
            return;
        }
        List<Record> recordList = new ArrayList<>();
        List<String[]> stationList = new ArrayList<>();
        List<String[]> sectionList = new ArrayList<>();
        List<String> holidayList = new ArrayList<>();
        Map<String, List<String[]>> groups = new HashMap<>();
        List<String> section = null;
        String sectionName = null;
        Record record = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                JseEngine.class.getResourceAsStream("network.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[")) {
                    String[] head = line.substring(1, line.length() - 1).split(" ");
                    sectionName = head[0];
                    record = null;
                    if (sectionName.equals("files")) {
                        sectionName = head[1];
                        groups.put(sectionName, new ArrayList<>());
                    } else if (sectionName.startsWith("JSE")) {
                        record = new Record();
                        record.target = head[0];
                        for (int i = 1; i < head.length; i++) {
                            if (head[i].startsWith(">")) {
                                record.group = head[i].substring(1);
                            } else {
                                String[] kv = head[i].split("=", 2);
                                record.keys.put(kv[0], kv[1]);
                            }
                        }
                        recordList.add(record);
                    }
                } else if (record != null) {
                    record.lines.add(line);
                } else if (sectionName.equals("holidays")) {
                    holidayList.add(line.trim());
                } else if (sectionName.equals("stations")) {
                    stationList.add(line.split(",", -1));
                } else if (sectionName.equals("sections")) {
                    sectionList.add(line.split(",", -1));
                } else {
                    groups.get(sectionName).add(line.startsWith("@")
                            ? new String[]{line.substring(1).trim()} : line.split("\\s*=\\s*"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stations = stationList;
        sections = sectionList;
        holidays = holidayList;
        fileGroups = groups;
        records = recordList;
    }
}
