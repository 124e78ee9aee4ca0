/*
 * Stand-in for the native recording player. It decodes nothing: play() reads the recording (its
 * length, chapters with their page images, chat) from the folder the vod id names (a download's
 * recording.json) or fetches it from the site at the address the site gave for the vod id, then
 * reports onInit with the length and chapters and the play position once a second (scaled by the
 * speed) until the end, where it reports onPlayStop. On the way it reports the chat messages whose
 * time the position passes (onChat) and, as it enters a chapter, shows its page on the doc view and
 * reports onPageSize. pause/resume/seekTo/stop answer at once; a seek reports the chat up to the new
 * position; error() plays a player error.
 */
package com.gensee.media;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.VodObject;
import com.gensee.pdu.PduPage;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.gensee.vod.VodMr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VODPlayer extends GSOLPlayer {
    private static final String TAG = "VODPlayer";
    /** The file a downloaded recording's folder holds: the recording as the site serves it. */
    public static final String FILE = "recording.json";
    private static final int TICK = 1000;
    /** Reported when the recording can't be read or fetched. */
    private static final int ERR_READ = 1;
    private static volatile VODPlayer playing;

    private GSVideoView videoView;
    private GSDocViewGx docView;
    private OnOLPlayListener listener;
    private Timer timer;
    private int duration;
    private final List<DocInfo> docInfos = new ArrayList<DocInfo>();
    private final List<byte[]> pages = new ArrayList<byte[]>();
    private final List<ChatMsg> chats = new ArrayList<ChatMsg>();
    private int position;
    private int page;
    private boolean paused;
    private PlaySpeed speed = PlaySpeed.SPEED_NORMAL;

    public void setGSVideoView(GSVideoView videoView) {
        this.videoView = videoView;
    }

    public void setGSDocViewGx(GSDocViewGx docView) {
        this.docView = docView;
    }

    public synchronized void play(final String vodId, final OnOLPlayListener l, String cacheDir, boolean isCache) {
        cancel();
        listener = l;
        playing = this;
        position = 0;
        page = -1;
        paused = false;
        final Timer t = new Timer("VODPlayer");
        timer = t;
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                int length;
                synchronized (VODPlayer.this) {
                    try {
                        load(vodId);
                    } catch (IOException | JSONException e) {
                        GenseeLog.e(TAG, e);
                        cancel();
                        l.onError(ERR_READ);
                        return;
                    }
                    length = duration;
                }
                l.onInit(0, false, length, new ArrayList<DocInfo>(docInfos));
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        tick(t, l);
                    }
                }, TICK, TICK);
            }
        }, 0);
    }

    /** Reads the recording: from the folder vodId names, else from the site's address for vodId. */
    private void load(String vodId) throws IOException, JSONException {
        File folder = new File(vodId == null ? "" : vodId);
        InputStream in;
        if (folder.isDirectory()) {
            in = new FileInputStream(new File(folder, FILE));
        } else {
            VodObject vod = VodMr.getIns().getVodObjById(vodId);
            if (vod == null || vod.getUrl() == null) {
                throw new IOException("no recording " + vodId);
            }
            in = new URL(vod.getUrl()).openStream();
        }
        JSONObject rec;
        try {
            rec = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        duration = rec.getInt("duration");
        docInfos.clear();
        pages.clear();
        chats.clear();
        JSONArray list = rec.getJSONArray("chapters");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            DocInfo doc = new DocInfo();
            doc.setDocName(c.getString("name"));
            doc.setTimeStamp(c.getInt("timeStamp"));
            docInfos.add(doc);
            pages.add(Base64.decode(c.optString("page"), Base64.DEFAULT));
        }
        list = rec.getJSONArray("chats");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            ChatMsg msg = new ChatMsg();
            msg.setSender(c.getString("sender"));
            msg.setContent(c.getString("content"));
            msg.setTimeStamp(c.getLong("timeStamp"));
            chats.add(msg);
        }
    }

    private void tick(Timer t, OnOLPlayListener l) {
        int pos;
        int from;
        int newPage = -1;
        byte[] image = null;
        GSDocViewGx doc;
        List<ChatMsg> said;
        synchronized (this) {
            if (timer != t || paused) {
                return;
            }
            from = position;
            position = Math.min(duration, position + (int) (TICK * speed.getRate()));
            pos = position;
            if (pos >= duration) {
                cancel();
            }
            for (int i = 0; i < docInfos.size(); i++) {
                if (docInfos.get(i).getTimeStamp() <= pos) {
                    newPage = i;
                }
            }
            if (newPage == page) {
                newPage = -1;
            } else {
                page = newPage;
                image = newPage < 0 ? null : pages.get(newPage);
            }
            doc = docView;
            said = chatBetween(from, pos);
            // under the lock, so that a seek's chat comes before or after this, never between
            if (!said.isEmpty()) {
                l.onChat(said);
            }
        }
        if (newPage >= 0) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(image, 0, image.length, size);
            if (doc != null) {
                doc.showPage(new PduPage(), image);
            }
            l.onPageSize(pos, size.outWidth, size.outHeight);
        }
        if (pos >= duration) {
            l.onPlayStop();
        } else {
            l.onPosition(pos);
        }
    }

    /** The chat lines whose time lies after from and up to to. */
    private List<ChatMsg> chatBetween(int from, int to) {
        List<ChatMsg> said = new ArrayList<ChatMsg>();
        for (ChatMsg msg : chats) {
            if (msg.getTimeStamp() > from && msg.getTimeStamp() <= to) {
                said.add(msg);
            }
        }
        return said;
    }

    /** The player playing now reports errCode (5: a read error it recovers from by seeking again). */
    public static void error(int errCode) {
        VODPlayer p = playing;
        OnOLPlayListener l = null;
        if (p != null) {
            synchronized (p) {
                l = p.listener;
            }
        }
        if (l != null) {
            l.onError(errCode);
        }
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void pause() {
        OnOLPlayListener l;
        synchronized (this) {
            paused = true;
            l = listener;
        }
        if (l != null) {
            l.onPlayPause();
        }
    }

    public void resume() {
        OnOLPlayListener l;
        synchronized (this) {
            paused = false;
            l = listener;
        }
        if (l != null) {
            l.onPlayResume();
        }
    }

    /** Reports the seek, then the chat of the recording up to the new position. */
    public synchronized void seekTo(int ms) {
        position = Math.max(0, Math.min(duration, ms));
        List<ChatMsg> said = chatBetween(-1, position);
        if (listener != null) {
            listener.onSeek(ms);
            if (!said.isEmpty()) {
                listener.onChat(said);
            }
        }
    }

    public void stop() {
        OnOLPlayListener l;
        synchronized (this) {
            cancel();
            l = listener;
        }
        if (l != null) {
            l.onPlayStop();
        }
    }

    public synchronized void setSpeed(PlaySpeed speed, OnTaskRet ret) {
        this.speed = speed;
        if (ret != null) {
            ret.onTaskRet(true, speed.getValue(), "");
        }
    }

    public synchronized void release() {
        cancel();
        listener = null;
        videoView = null;
        docView = null;
    }
}
