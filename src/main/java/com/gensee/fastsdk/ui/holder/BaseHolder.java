/*
 * Gives each screen part a root view, a fixed set-up order and a main-looper Handler. Every
 * constructor stores the root view, then calls initData, then initDatas (varargs form only), then
 * initComp. These hooks run before the subclass's field initializers, so a field a subclass
 * assigns in them must have no initializer, which would overwrite it afterwards. post, sendMessage
 * and their relatives all go through the one handler, so work sent from any thread runs on the
 * main thread and messages end in onMessage.
 */
package com.gensee.fastsdk.ui.holder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the screen parts: keeps the root view, runs initData, initDatas (extra args only) and
 * initComp from the constructor, and gives a main-thread handler whose messages come back to
 * onMessage.
 */
public abstract class BaseHolder implements View.OnClickListener {

    protected View rootView;

    /**
     * Bound to the main looper, so onMessage and posted Runnables always run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // getData creates an empty Bundle when none was attached, so onMessage never gets a
            // null bundle.
            onMessage(msg.what, msg.obj, msg.getData());
        }
    };

    public BaseHolder(View rootView, Object value) {
        this.rootView = rootView;
        initData(value);
        initComp(value);
    }

    public BaseHolder(View rootView, Object value, Object... args) {
        this.rootView = rootView;
        initData(value);
        initDatas(args);
        initComp(value);
    }

    public BaseHolder(LayoutInflater inflater, int layoutId, Object value) {
        // Inflated with no parent, so the root view is not attached to anything until a caller
        // adds it.
        this(inflater.inflate(layoutId, null), value);
    }

    protected abstract void initData(Object value);

    protected void initDatas(Object... args) {
    }

    protected abstract void initComp(Object value);

    public void onMessage(int what, Object obj, Bundle data) {
    }

    public void layout(Bundle savedInstanceState) {
    }

    public void onSaveInstence(Bundle outState) {
    }

    public void show(boolean isShow) {
        // GONE rather than INVISIBLE, so a hidden part takes no layout space.
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public boolean isShow() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    public Context getContext() {
        return rootView.getContext();
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public void post(Runnable r) {
        mHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    public void sendMessage(int what, Object obj) {
        // obtainMessage takes a Message from the pool; the Bundle stays empty.
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    public void removeMessages(int what) {
        mHandler.removeMessages(what);
    }
}
