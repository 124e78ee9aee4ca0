/*
 * Callback contract for switching video and document panes between top, bottom and full-screen
 * positions, using the type and location constants below.
 */
package com.gensee.fastsdk.ui.holder;

/**
 * 视频、文档双布局模式时，点击事件
 */
public interface IVDClickListener {

    static final int TYPE_VIDEO = 1;
    static final int TYPE_DOC = 2;
    static final int LOC_NOR_TOP = 1;
    static final int LOC_NOR_BOTTOM = 2;
    static final int LOC_FULL = 3;

    boolean isTop(int type);

    int getUIMode();

    void onFullContentSwitch(int type);

    void onFloatBtnShow(int type, int loc);

    void onSwitchToFull(int type);

}
