/*
 * Sends each message to logcat and, once init has opened a file, also appends it with a timestamp
 * and level letter to LOG_DIR/<name>.log. The static writer and logFile are guarded by class-level
 * locking: init, close, write and zipFile all synchronize on the class, so a log line never
 * interleaves with a file switch or a zip. zipFile packs the log directory into ZIP_FILE.
 * reportDiagonse then posts that zip, or a dump of the thread stacks, together with text fields as
 * a multipart form to an upload URL. The tagless logging methods use the tag "GenseeLog".
 */
package com.gensee.utils;

import android.util.Log;

import com.gensee.common.RTConstant;

import com.gensee.utils.upload.LogProperty;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GenseeLog {
    private static final String TAG = "GenseeLog";
    /**
     * SimpleDateFormat is not thread-safe, but this shared instance is only used inside the
     * synchronized write, so calls never overlap.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    /** The zip of the log directory that zipFile writes and reportDiagonse uploads. */
    public static final String ZIP_FILE = RTConstant.FILE_DIR + "diagnose.zip";
    /**
     * Separates the parts of the multipart body; under multipart form encoding a part ends
     * wherever this marker appears.
     */
    private static final String BOUNDARY = "----GenseeLogBoundary";
    private static Writer writer;
    private static File logFile;

    /** Starts the file log LOG_DIR/<name>.log; lines are appended from now on. */
    public static synchronized void init(String name) {
        File dir = new File(RTConstant.LOG_DIR);
        dir.mkdirs();
        File file = new File(dir, name + ".log");
        // Calling init again with the same name while the file is open keeps the current writer. A
        // different name closes the old file first.
        if (writer != null && file.equals(logFile)) {
            return;
        }
        close();
        try {
            // Append mode, so lines from earlier sessions under the same name are kept. If opening
            // fails, writer stays null and file logging stays off until a later init succeeds.
            writer = new FileWriter(file, true);
            logFile = file;
        } catch (IOException e) {
            Log.e(TAG, "init log file " + file, e);
        }
    }

    public static synchronized boolean isInited() {
        return writer != null;
    }

    public static synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e(TAG, "close log file", e);
            }
            // Cleared even when close threw, so isInited reports false and write becomes a no-op.
            writer = null;
            logFile = null;
        }
    }

    private static synchronized void write(String level, String tag, String msg) {
        // Before init or after close, messages reach logcat only.
        if (writer == null) {
            return;
        }
        try {
            writer.write(FORMAT.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
            // Flushed after every line, so the file holds everything logged up to a crash, at the
            // cost of one disk write per message.
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "write log file", e);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        write("W", tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    /**
     * Logs the full stack trace of t as a single error message, to both logcat and the file.
     */
    public static void e(String tag, Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        e(tag, sw.toString());
    }

    /**
     * Zips the files of LOG_DIR into ZIP_FILE; the file being written now is left out unless zipCur.
     * The zip comment names whose logs they are.
     */
    public static synchronized void zipFile(boolean zipCur, String siteId, String liveId, String userId, String nick) {
        File[] files = new File(RTConstant.LOG_DIR).listFiles();
        ZipOutputStream zos = null;
        try {
            // Flushing first makes the current log file complete in case zipCur includes it.
            if (writer != null) {
                writer.flush();
            }
            new File(RTConstant.FILE_DIR).mkdirs();
            // Any earlier zip at ZIP_FILE is overwritten.
            zos = new ZipOutputStream(new FileOutputStream(ZIP_FILE));
            zos.setComment("siteid=" + siteId + " confid=" + liveId + " userid=" + userId + " username=" + nick);
            if (files != null) {
                for (File f : files) {
                    // Subdirectories are skipped, and so is the live log unless zipCur is set.
                    // logFile is null when no file is open, and then no file is excluded.
                    if (!f.isFile() || (!zipCur && f.equals(logFile))) {
                        continue;
                    }
                    zos.putNextEntry(new ZipEntry(f.getName()));
                    InputStream in = new FileInputStream(f);
                    try {
                        copy(in, zos);
                    } finally {
                        in.close();
                    }
                    zos.closeEntry();
                }
            }
        } catch (IOException e) {
            // An IOException stops zipping at that point; the partly written zip is still closed
            // in finally and left at ZIP_FILE.
            Log.e(TAG, "zipFile", e);
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    Log.e(TAG, "zipFile close", e);
                }
            }
        }
    }

    /**
     * Posts a diagnostic report to uploadUrl: props go into the query, texts (and the web api url)
     * into form fields, and the log zip (or, with onlyStack, the stacks of the running threads)
     * into the body. Returns the server's answer, or null when it could not be sent.
     */
    public static String reportDiagonse(String uploadUrl, String webApiUrl, Map<String, String> props,
                                        Map<String, String> texts, boolean onlyStack, boolean zipCur) {
        // A null or empty URL returns null without any network access.
        if (uploadUrl == null || "".equals(uploadUrl)) {
            w(TAG, "reportDiagonse no upload url");
            return null;
        }
        StringBuilder url = new StringBuilder(uploadUrl);
        char sep = uploadUrl.contains("?") ? '&' : '?';
        try {
            // props and texts must be non-null; only IOException is caught below. Null prop values
            // are sent as empty strings.
            for (Map.Entry<String, String> p : props.entrySet()) {
                url.append(sep).append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                sep = '&';
            }
            // Works on a copy, so the caller's texts map is not modified.
            Map<String, String> fields = new HashMap<String, String>(texts);
            // A missing or null desc gets the default from LogProperty. app and webapi always
            // overwrite any same-named entries from texts.
            if (fields.get("desc") == null) {
                fields.put("desc", LogProperty.getIns().getDefDesc());
            }
            fields.put("app", LogProperty.getIns().getAppName());
            fields.put("webapi", webApiUrl);
            // With onlyStack the stacks go in as a text field and the zip part below is skipped.
            if (onlyStack) {
                fields.put("stack", allStacks());
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Timeouts are in milliseconds: 15 s to connect and 30 s to read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> f : fields.entrySet()) {
                // Each field is one part with its name and a UTF-8 text type, ended by CRLF.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
                out.write((f.getValue() == null ? "" : f.getValue()).getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            File zip = new File(ZIP_FILE);
            // The zip is only what an earlier zipFile call left; this method does not create it,
            // so without one only the fields are sent.
            if (!onlyStack && zip.isFile()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + zip.getName() + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(zip);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing delimiter, with a trailing "--", ends the multipart body.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();

            int code = conn.getResponseCode();
            // Any status other than 200, even another 2xx, returns null without reading the body.
            if (code != HttpURLConnection.HTTP_OK) {
                w(TAG, "reportDiagonse http code = " + code);
                conn.disconnect();
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            try {
                copy(in, body);
            } finally {
                in.close();
                conn.disconnect();
            }
            String res = body.toString("UTF-8");
            d(TAG, "reportDiagonse res = " + res);
            return res;
        } catch (IOException e) {
            e(TAG, e);
            return null;
        }
    }

    /**
     * Builds a dump of every live thread: the thread name on one line, then its frames indented
     * with "at", as in a printed exception.
     */
    private static String allStacks() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            sb.append(t.getKey().getName()).append('\n');
            for (StackTraceElement el : t.getValue()) {
                sb.append("    at ").append(el).append('\n');
            }
        }
        return sb.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Copies in 8 KB chunks until read reports end of stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
