/*
 * Stand-in for the native recording player. It decodes nothing: play() reports onInit with the
 * recording's length and chapters and then the play position once a second (scaled by the speed)
 * until the end, where it reports onPlayStop. On the way it reports the chat messages whose time
 * the position passes (onChat) and the page of the chapter it enters (onPageSize).
 * pause/resume/seekTo/stop answer at once; error() plays a player error.
 */
package com.gensee.media;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VODPlayer extends GSOLPlayer {
    private static final int TICK = 1000;

    /** Length in ms of every recording this stand-in plays. */
    public static volatile int duration = 60 * 1000;
    /** Chapters onInit reports. */
    public static final List<DocInfo> docInfos = new ArrayList<DocInfo>();
    /** The recording's chat, each shown at its timeStamp (ms). */
    public static final List<ChatMsg> chats = new ArrayList<ChatMsg>();
    private static volatile VODPlayer playing;

    private GSVideoView videoView;
    private GSDocViewGx docView;
    private OnOLPlayListener listener;
    private Timer timer;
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

    public synchronized void play(String vodId, final OnOLPlayListener l, String cacheDir, boolean isCache) {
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
                l.onInit(0, false, duration, new ArrayList<DocInfo>(docInfos));
            }
        }, 0);
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                tick(t, l);
            }
        }, TICK, TICK);
    }

    private void tick(Timer t, OnOLPlayListener l) {
        int pos;
        int from;
        int newPage = -1;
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
            }
        }
        List<ChatMsg> said = new ArrayList<ChatMsg>();
        for (ChatMsg msg : chats) {
            if (msg.getTimeStamp() > from && msg.getTimeStamp() <= pos) {
                said.add(msg);
            }
        }
        if (!said.isEmpty()) {
            l.onChat(said);
        }
        if (newPage >= 0) {
            l.onPageSize(pos, 1024, 768);
        }
        if (pos >= duration) {
            l.onPlayStop();
        } else {
            l.onPosition(pos);
        }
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

    public void seekTo(int ms) {
        OnOLPlayListener l;
        synchronized (this) {
            position = Math.max(0, Math.min(duration, ms));
            l = listener;
        }
        if (l != null) {
            l.onSeek(ms);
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
