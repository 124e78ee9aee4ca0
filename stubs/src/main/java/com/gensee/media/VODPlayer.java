/*
 * Stand-in for the native recording player. It decodes nothing: play() reports onInit with the
 * recording's length and chapters and then the play position once a second (scaled by the speed)
 * until the end, where it reports onPlayStop. pause/resume/seekTo/stop answer at once.
 */
package com.gensee.media;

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

    private GSVideoView videoView;
    private GSDocViewGx docView;
    private OnOLPlayListener listener;
    private Timer timer;
    private int position;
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
        position = 0;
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
        synchronized (this) {
            if (timer != t || paused) {
                return;
            }
            position = Math.min(duration, position + (int) (TICK * speed.getRate()));
            pos = position;
            if (pos >= duration) {
                cancel();
            }
        }
        if (pos >= duration) {
            l.onPlayStop();
        } else {
            l.onPosition(pos);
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
