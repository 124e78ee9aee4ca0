/*
 * A null body means GET and a non-null body means POST; that is the only difference between
 * doGetRequest and doPostRequest. request runs the whole exchange in one ThreadPool task and
 * answers through onRes or onConnectError on that pool thread. Only HTTP 200 counts as success;
 * the body is then read in full and decoded as UTF-8.
 */
package com.gensee.net;

import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the requests to the web site: HTTP calls run on the ThreadPool and answer through
 * StringRes; errors of the action go to the ErrCode given at construction (may be null).
 */
public abstract class AbsRtAction {
    private static final String TAG = "AbsHttpAction";
    /**
     * 15 seconds, in milliseconds, applied both to connecting and to each read.
     */
    private static final int TIME_OUT = 15000;

    private final ErrCode errCode;

    protected AbsRtAction(ErrCode errCode) {
        this.errCode = errCode;
    }

    /**
     * Dropped when no ErrCode was given at construction.
     */
    protected void onErr(int err) {
        if (errCode != null) {
            errCode.onErr(err);
        }
    }

    protected void doGetRequest(String url, StringRes cb) {
        request(url, null, cb);
    }

    /** POSTs body as application/x-www-form-urlencoded. */
    protected void doPostRequest(String url, String body, StringRes cb) {
        request(url, body, cb);
    }

    private void request(final String url, final String body, final StringRes cb) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GenseeLog.d(TAG, (body == null ? "GET " : "POST ") + url);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIME_OUT);
                    conn.setReadTimeout(TIME_OUT);
                    // Only a POST writes a body; without one the connection keeps its default GET
                    // method.
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    // getResponseCode sends the request and waits for the status. A non-200 answer
                    // passes its status and message to onConnectError and leaves the body unread.
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        GenseeLog.w(TAG, "http code = " + code + " url = " + url);
                        cb.onConnectError(code, conn.getResponseMessage());
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream res = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    // Reads in 4096-byte chunks until read stops returning data.
                    while ((n = in.read(buf)) > 0) {
                        res.write(buf, 0, n);
                    }
                    in.close();
                    // Decoding once after the loop keeps intact any multi-byte UTF-8 character
                    // that is split across chunks.
                    cb.onRes(res.toString("UTF-8"));
                } catch (IOException e) {
                    GenseeLog.e(TAG, e);
                    // Network and stream failures, timeouts included, are reported as ERR_CONNECT
                    // with the exception text.
                    cb.onConnectError(ErrCode.ERR_CONNECT, e.toString());
                } finally {
                    // Runs on every path, including the early return for a non-200 status.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The negative codes passed to onErr by the site actions.
     */
    public interface ErrCode {
        /** The site could not be reached. */
        int ERR_CONNECT = -100;
        /** The InitParam is not valid. */
        int ERR_PARAM = -101;
        /** No room with this number. */
        int ERR_NUMBER_UNEXIST = -103;
        /** Wrong join password or login password. */
        int ERR_PASSWORD = -104;
        /** The site's answer could not be used. */
        int ERR_SERVICE = -106;

        void onErr(int errCode);
    }
}
