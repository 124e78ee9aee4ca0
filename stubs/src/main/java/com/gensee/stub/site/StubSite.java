/*
 * Stand-in for the live web site behind the client classes (AbsRoomSite login, the launch codes
 * the Routine stand-in resolves, LiveInfoReq, RewardAction's /newOrder, GenseeLog's diagnostic
 * upload, VodSite's recordings, the player's fetch of a recording). A small HTTP server on
 * 127.0.0.1; InitParam's domain is getDomain(). It answers from the rooms a test or the example
 * adds and from the request itself.
 */
package com.gensee.stub.site;

import android.util.Base64;

import com.gensee.media.VODPlayer;
import com.gensee.net.AbsRtAction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves each path through handler(), which decodes the URL query into a map, calls that path's
 * Answer and sends its string as JSON with status 200, or an empty 404 when the answer is null;
 * JSON errors become IOExceptions. Rooms, recordings, launch codes, orders and uploads sit in maps
 * and lists guarded by this object's lock, so callers may add rooms or read getUploads and
 * getOrders while requests run. Login and issueLaunchCode draw user ids from one counter starting
 * at 1000. A bad number or password comes back as a "code" field with status 200, while an unknown
 * launch code gives 404.
 */
public class StubSite {

    /** A room of the site. number/joinPwd open it for viewers, account/accountPwd for its host. */
    public static class Room {
        public final String number;
        public String joinPwd = "";
        public String account = "";
        public String accountPwd = "";
        public String webcastId;
        public String description = "";
        public String scheduleInfo = "";
        public String speakerInfo = "";
        public String subject = "";

        Room(String number) {
            this.number = number;
            this.webcastId = number;
        }
    }

    /**
     * A recording of the site, opened with number/vodPwd: its length (ms), chapters and chat, which
     * the player fetches, and qa, its Q&A history, oldest first.
     */
    public static class Recording {
        public final String number;
        public String vodPwd = "";
        public String vodId;
        public String subject = "";
        public boolean loop;
        public int duration = 60 * 1000;
        public final List<JSONObject> chapters = new ArrayList<JSONObject>();
        public final List<JSONObject> chats = new ArrayList<JSONObject>();
        public final List<JSONObject> qa = new ArrayList<JSONObject>();

        Recording(String number) {
            this.number = number;
            this.vodId = "vod" + number;
        }

        /** Adds a chapter entered at ms; page is the image of its page (PNG or JPEG), may be null. */
        public void addChapter(String name, int ms, byte[] page) throws JSONException {
            chapters.add(new JSONObject().put("name", name).put("timeStamp", ms)
                    .put("page", page == null ? "" : Base64.encodeToString(page, Base64.NO_WRAP)));
        }

        /** Adds a chat line said at ms. */
        public void addChat(String sender, String content, long ms) throws JSONException {
            chats.add(new JSONObject().put("sender", sender).put("content", content).put("timeStamp", ms));
        }

        /** The recording as the player fetches it. */
        public String toJson() throws JSONException {
            return new JSONObject().put("vodId", vodId).put("subject", subject).put("duration", duration)
                    .put("chapters", new JSONArray(chapters)).put("chats", new JSONArray(chats)).toString();
        }

        /** Leaves the recording in folder as a download does (the player's offline form). */
        public void download(File folder) throws IOException, JSONException {
            folder.mkdirs();
            OutputStream out = new FileOutputStream(new File(folder, VODPlayer.FILE));
            try {
                out.write(toJson().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        }

        /** Adds a question with its answer (times in ms); "" answer when unanswered. */
        public void addQa(String question, String questionOwner, long questionTime, String answer,
                          String answerOwner, long answerTime) throws JSONException {
            qa.add(new JSONObject().put("id", String.valueOf(qa.size() + 1)).put("question", question)
                    .put("questionOwner", questionOwner).put("questionTime", questionTime)
                    .put("answer", answer).put("answerOwner", answerOwner).put("answerTime", answerTime));
        }
    }

    /** What a launch code opens: a room, for one user. */
    private static class Launch {
        final Room room;
        final String name;
        final boolean host;
        final long userId;

        Launch(Room room, String name, boolean host, long userId) {
            this.room = room;
            this.name = name;
            this.host = host;
            this.userId = userId;
        }
    }

    /** Q&A history entries per page. */
    public static final int QA_PAGE_SIZE = 10;

    /** One diagnostic upload as received: the query, the text fields and the zip (or null). */
    public static class Upload {
        public final Map<String, String> query;
        public final Map<String, String> fields = new HashMap<String, String>();
        public byte[] zip;

        Upload(Map<String, String> query) {
            this.query = query;
        }
    }

    public int siteId = 1;
    public String rewardConfig = "1,20000";
    public boolean aliPaySupport = true;
    /** The server lines (IDCs) the login offers, by name; the first is the main one. */
    public final List<String> lines = new ArrayList<String>(Arrays.asList("local"));

    private final HttpServer server;
    private final Map<String, Room> rooms = new HashMap<String, Room>();
    private final Map<String, Recording> recordings = new HashMap<String, Recording>();
    private final List<Upload> uploads = new ArrayList<Upload>();
    private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    private final Map<String, Launch> launches = new HashMap<String, Launch>();
    private long nextUserId = 1000;
    private long nextOrder = 1;

    /** Binds 127.0.0.1:port (0 picks a free port); start() begins serving. */
    public StubSite(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sdk/login", handler(new Answer() {
            public String answer(HttpExchange ex, Map<String, String> q) throws JSONException {
                return login(q);
            }
        }));
        server.createContext("/sdk/liveinfo", handler(new Answer() {
            public String answer(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
                return liveInfo(parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
        }));
        server.createContext("/sdk/launch", handler(new Answer() {
            public String answer(HttpExchange ex, Map<String, String> q) {
                return launch(q.get("code"));
            }
        }));
        server.createContext("/newOrder", handler(new Answer() {
            public String answer(HttpExchange ex, Map<String, String> q) throws JSONException {
                return newOrder(q, ex.getRequestURI().getRawQuery());
            }
        }));
        server.createContext("/sdk/vod", handler(new Answer() {
            public String answer(HttpExchange ex, Map<String, String> q) throws JSONException {
                return vod(q);
            }
        }));
        server.createContext("/sdk/vod/play", handler(new Answer() {
            public String answer(HttpExchange ex, Map<String, String> q) throws JSONException {
                Recording rec = recording(q.get("vodid"));
                return rec == null ? null : rec.toJson();
            }
        }));
        server.createContext("/sdk/vod/qa", handler(new Answer() {
            public String answer(HttpExchange ex, Map<String, String> q) throws JSONException {
                return vodQa(q);
            }
        }));
        server.createContext("/diagnose/upload", handler(new Answer() {
            public String answer(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
                return upload(ex, q);
            }
        }));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** host:port, what InitParam.setDomain takes. */
    public String getDomain() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://" + getDomain();
    }

    public synchronized Room addRoom(String number) {
        Room room = new Room(number);
        rooms.put(number, room);
        return room;
    }

    public synchronized Recording addRecording(String number) {
        Recording rec = new Recording(number);
        recordings.put(number, rec);
        return rec;
    }

    /** Issues a launch code that opens room for the user of this name, as its host when host is true. */
    public synchronized String issueLaunchCode(Room room, String name, boolean host) {
        String code = UUID.randomUUID().toString();
        launches.put(code, new Launch(room, name, host, nextUserId++));
        return code;
    }

    public synchronized List<Upload> getUploads() {
        return new ArrayList<Upload>(uploads);
    }

    /** The queries of the orders received, in order. */
    public synchronized List<Map<String, String>> getOrders() {
        return new ArrayList<Map<String, String>>(orders);
    }

    private synchronized String login(Map<String, String> q) throws JSONException {
        Room room = rooms.get(q.get("number"));
        if (room == null) {
            return new JSONObject().put("code", AbsRtAction.ErrCode.ERR_NUMBER_UNEXIST).toString();
        }
        String account = value(q, "loginname");
        boolean host = !"".equals(account);
        if (host ? !(account.equals(room.account) && value(q, "loginpwd").equals(room.accountPwd))
                : !room.joinPwd.equals(value(q, "joinpwd"))) {
            return new JSONObject().put("code", AbsRtAction.ErrCode.ERR_PASSWORD).toString();
        }
        String nick = value(q, "nickname");
        JSONObject mainIdc = new JSONObject().put("id", "1").put("code", lines.get(0))
                .put("diagnoseUploadUrl", getUrl() + "/diagnose/upload")
                .put("pingRequired", "false").put("pingThreshold", "0");
        JSONArray pings = new JSONArray();
        for (int i = 0; i < lines.size(); i++) {
            pings.put(new JSONObject().put("idcId", String.valueOf(i + 1)).put("code", lines.get(i))
                    .put("pingUrl", getDomain()).put("supported", "3").put("description", lines.get(i)));
        }
        return new JSONObject().put("code", 0)
                .put("albServer", getDomain())
                .put("webcastId", room.webcastId)
                .put("servicetype", value(q, "servicetype"))
                .put("userId", nextUserId++)
                .put("nickName", "".equals(nick) ? account : nick)
                .put("role", host ? "1" : "0")
                .put("siteId", siteId)
                .put("webUrl", getUrl())
                .put("isNeedVisitALB", "false")
                .put("mainIdc", mainIdc)
                .put("pingArray", pings)
                .put("payNotifyUrl", getUrl())
                .put("rewardConfig", rewardConfig)
                .put("aliPaySupport", aliPaySupport)
                .put("description", room.description)
                .put("scheduleInfo", room.scheduleInfo)
                .put("speakerInfo", room.speakerInfo)
                .put("subject", room.subject)
                .toString();
    }

    private synchronized String vod(Map<String, String> q) throws JSONException {
        Recording rec = recordings.get(q.get("number"));
        if (rec == null) {
            return new JSONObject().put("code", AbsRtAction.ErrCode.ERR_NUMBER_UNEXIST).toString();
        }
        if (!rec.vodPwd.equals(value(q, "vodpwd"))) {
            return new JSONObject().put("code", AbsRtAction.ErrCode.ERR_PASSWORD).toString();
        }
        return new JSONObject().put("code", 0).put("vodId", rec.vodId).put("subject", rec.subject)
                .put("loop", rec.loop).put("url", getUrl() + "/sdk/vod/play?vodid=" + rec.vodId).toString();
    }

    /** Page "page" (from 1) of a recording's Q&A; "more" tells whether later pages exist. */
    private synchronized String vodQa(Map<String, String> q) throws JSONException {
        Recording rec = recording(q.get("vodid"));
        if (rec == null) {
            return new JSONObject().put("code", AbsRtAction.ErrCode.ERR_NUMBER_UNEXIST).toString();
        }
        int page;
        try {
            page = Integer.parseInt(value(q, "page"));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.max(0, (page - 1) * QA_PAGE_SIZE);
        int to = Math.min(rec.qa.size(), from + QA_PAGE_SIZE);
        JSONArray list = new JSONArray();
        for (int i = from; i < to; i++) {
            list.put(rec.qa.get(i));
        }
        return new JSONObject().put("code", 0).put("list", list).put("more", to < rec.qa.size()).toString();
    }

    private synchronized Recording recording(String vodId) {
        for (Recording r : recordings.values()) {
            if (r.vodId.equals(vodId)) {
                return r;
            }
        }
        return null;
    }

    private synchronized String liveInfo(Map<String, String> form) throws JSONException {
        Launch launch = launches.get(form.get("launchcode"));
        if (launch == null) {
            return null;
        }
        return new JSONObject().put("description", launch.room.description)
                .put("scheduleInfo", launch.room.scheduleInfo)
                .put("speakerInfo", launch.room.speakerInfo).toString();
    }

    /** The engine's ini for the room and user of a launch code, or null (404) for an unknown code. */
    private synchronized String launch(String code) {
        Launch launch = launches.get(code);
        if (launch == null) {
            return null;
        }
        StringBuilder ini = new StringBuilder()
                .append("ALBAddress=").append(getDomain()).append('\n')
                .append("ConfID=").append(launch.room.webcastId).append('\n')
                .append("ServiceType=0\n")
                .append("GlobalUserID=").append(launch.userId).append('\n')
                .append("OwnerSiteID=").append(siteId).append('\n')
                .append("UserName=").append(launch.name).append('\n')
                .append("UserRole=").append(launch.host ? 1 : 0).append('\n')
                .append("webApiUrl=").append(getUrl()).append('\n')
                .append("eventUrl=").append(getUrl()).append('\n')
                .append("DiagnoseUploadUrl=").append(getUrl()).append("/diagnose/upload\n")
                .append("IDCId_Top=").append(lines.get(0)).append('\n')
                .append("[IDC]\ncount=").append(lines.size()).append('\n');
        for (int i = 0; i < lines.size(); i++) {
            ini.append("id").append(i + 1).append('=').append(lines.get(i)).append('\n')
                    .append("name").append(i + 1).append('=').append(lines.get(i)).append('\n');
        }
        return ini.toString();
    }

    /** The order info is the order number followed by the order's query as received. */
    private synchronized String newOrder(Map<String, String> q, String rawQuery) throws JSONException {
        orders.add(q);
        return new JSONObject().put("result", 0)
                .put("orderInfo", "out_trade_no=" + (nextOrder++) + "&" + rawQuery).toString();
    }

    private String upload(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        byte[] body = readAll(ex.getRequestBody());
        // ISO-8859-1 keeps one char per byte, so part offsets are byte offsets
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Upload up = new Upload(q);
        int at = text.indexOf(boundary);
        while (at >= 0 && !text.startsWith("--", at + boundary.length())) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + boundary, headEnd);
            String head = text.substring(at, headEnd);
            int nameAt = head.indexOf("name=\"") + "name=\"".length();
            String name = head.substring(nameAt, head.indexOf('"', nameAt));
            byte[] data = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            if (head.contains("filename=")) {
                up.zip = data;
            } else {
                up.fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
        synchronized (this) {
            uploads.add(up);
        }
        return new JSONObject().put("result", 0).toString();
    }

    private interface Answer {
        /** The JSON answer, or null for 404. */
        String answer(HttpExchange ex, Map<String, String> query) throws IOException, JSONException;
    }

    private static HttpHandler handler(final Answer answer) {
        return new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String res;
                try {
                    res = answer.answer(ex, parseQuery(ex.getRequestURI().getRawQuery()));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                byte[] out = res == null ? new byte[0] : res.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                ex.sendResponseHeaders(res == null ? 404 : 200, res == null ? -1 : out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        };
    }

    private static String value(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
