/*
 * Holds the settings that shape the playback and publish screens: which panels and buttons appear,
 * screen layout, publish quality, skin, and whether hardware encoding and decoding are used, plus
 * listener hooks and extra items for the "more" page. Each setter only stores its value and does
 * no range check, so callers must pass the constants declared here. Left unset, the int settings
 * are 0, which selects the video-doc watch mode, portrait publishing, HD quality and the night
 * skin. Serializing a config also writes its listeners and extra items, so those objects must be
 * serializable too, or writeObject throws NotSerializableException. finishVod is the one method
 * that acts on shared state: it ends the playback screen held in context and then drops that
 * reference.
 */
package com.gensee.fastsdk.core;

import android.content.Context;

import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.ui.VodActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 配置参数类<br/>
 * 开发者可以调用本类中的：{@link #addExtraMoreItem(GSMoreItem)} 添加自己的更多页面的按钮
 */
public class GSFastConfig implements Serializable {
    /**
     * Fixed so serialized copies stay readable; changing it makes older serialized configs fail to
     * load with InvalidClassException.
     */
    private static final long serialVersionUID = 3872593310854834269L;

    /**
     * Holds the playback screen while it is open; finishVod casts it to VodActivity, so anything
     * else stored here fails that cast. It is transient, so a serialized copy does not carry it
     * along.
     */
    public transient Context context;

    /**
     * 观看界面显示模式 视频文档
     */
    public static final int WATCH_SCREEN_MODE_VIDEO_DOC = 0;
    /**
     * 观看界面显示模式 竖屏
     */
    public static final int WATCH_SCREEN_MODE_PORTRAIT = 1;

    /**
     * 推流--竖屏推流
     */
    public static final int PUB_SCREEN_MODE_PORTRAIT = 0;

    /**
     * 推流--横屏屏推流
     */
    public static final int PUB_SCREEN_MODE_LANDSCAPE = 1;

    /**
     * Publish quality values for setPubQuality; pubQuality starts at 0, so HD is used unless SD is
     * set.
     */
    public static final int PUB_QUALITY_HD = 0;
    public static final int PUB_QUALITY_SD = 1;

    /**
     * Skin values for setSkinType; skinType starts at 0, so the night skin applies by default.
     */
    public static final int SKIN_TYPE_NIGHT = 0;

    public static final int SKIN_TYPE_DAY = 1;

    /**
     * Publishing is off by default, while hardware encoding starts on and hardware decoding starts
     * off.
     */
    private boolean isPublish = false;
    private boolean isHardEncode = true;
    private boolean isHardDecode;
    /**
     * Both screen modes start at 0, which is portrait publishing and the video-doc watch layout.
     */
    private int publishScreenMode;
    private int pubQuality;
    private int watchScreenMode;

    /**
     * Null until set, so readers must handle a missing array.
     */
    private int[] fixedMoneyArray;

    /**
     * Every show flag below starts true, so each panel or button appears until it is turned off.
     */
    private int skinType;
    private boolean isShowDoc = true;
    private boolean isShowChat = true;
    private boolean isShowQa = true;
    private boolean isShowIntro = true;
    private boolean isShowPIP = true;
    private boolean isShowHand = true;
    private boolean isShowRateSwitch = true;
    private boolean isShownetSwitch = true;


    private boolean isShowDanmuBtn = true;

    private boolean isShowCloseVideo = true;

    public boolean isShowDanmuBtn() {
        return isShowDanmuBtn;
    }

    public void setShowDanmuBtn(boolean showDanmuBtn) {
        isShowDanmuBtn = showDanmuBtn;
    }

    public boolean isShowCloseVideo() {
        return isShowCloseVideo;
    }

    public void setShowCloseVideo(boolean showCloseVideo) {
        isShowCloseVideo = showCloseVideo;
    }

    public boolean isShowDoc() {
        return isShowDoc;
    }

    public void setShowDoc(boolean showDoc) {
        isShowDoc = showDoc;
    }

    /**
     * 是否显示聊天，默认显示
     */
    public boolean isShowChat() {
        return isShowChat;
    }

    public void setShowChat(boolean showChat) {
        isShowChat = showChat;
    }

    /**
     * 是否显示问答，默认显示
     */
    public boolean isShowQa() {
        return isShowQa;
    }

    public void setShowQa(boolean showQa) {
        isShowQa = showQa;
    }

    /**
     * 是否显示主题介绍，默认显示
     */
    public boolean isShowIntro() {
        return isShowIntro;
    }

    public void setShowIntro(boolean showIntro) {
        isShowIntro = showIntro;
    }

    /**
     * 是否显示画中画，默认显示
     */
    public boolean isShowPIP() {
        return isShowPIP;
    }

    public void setShowPIP(boolean showPIP) {
        isShowPIP = showPIP;
    }

    /**
     * 是否显示举手，默认显示
     */
    public boolean isShowHand() {
        return isShowHand;
    }

    public void setShowHand(boolean showHand) {
        isShowHand = showHand;
    }

    /**
     * 是否显示码率切换，默认显示
     */
    public boolean isShowRateSwitch() {
        return isShowRateSwitch;
    }

    public void setShowRateSwitch(boolean showRateSwitch) {
        isShowRateSwitch = showRateSwitch;
    }

    /**
     * 是否显示网络切换，默认显示
     */
    public boolean isShownetSwitch() {
        return isShownetSwitch;
    }

    public void setShownetSwitch(boolean shownetSwitch) {
        isShownetSwitch = shownetSwitch;
    }

    public int getWatchScreenMode() {
        return watchScreenMode;
    }

    public void setWatchScreenMode(int watchScreenMode) {
        this.watchScreenMode = watchScreenMode;
    }

    /**
     * Returns the stored array itself, so a caller's edits to it change this config.
     */
    public int[] getFixedMoneyArray() {
        return fixedMoneyArray;
    }

    public void setFixedMoneyArray(int[] fixedMoneyArray) {
        this.fixedMoneyArray = fixedMoneyArray;
    }

    public int getPubQuality() {
        return pubQuality;
    }

    public void setPubQuality(int pubQuality) {
        this.pubQuality = pubQuality;
    }

    public boolean isHardEncode() {
        return isHardEncode;
    }

    public boolean isHardDecode() {
        return isHardDecode;
    }

    public void setHardDecode(boolean hardDecode) {
        isHardDecode = hardDecode;
    }

    public void setHardEncode(boolean hardEncode) {
        isHardEncode = hardEncode;
    }

    public int getPublishScreenMode() {
        return publishScreenMode;
    }

    public void setPublishScreenMode(int publishScreenMode) {
        this.publishScreenMode = publishScreenMode;
    }

    public boolean isPublish() {
        return isPublish;
    }

    /**
     * Returns this so it can be chained with other calls, unlike the other setters, which return
     * nothing.
     */
    public GSFastConfig setPublish(boolean publish) {
        isPublish = publish;
        return this;
    }


    public FastSdkVodStatusListener getFastSdkVodStatusListener() {
        return fastSdkVodStatusListener;
    }

    public void setFastSdkVodStatusListener(FastSdkVodStatusListener fastSdkVodStatusListener) {
        this.fastSdkVodStatusListener = fastSdkVodStatusListener;
    }

    /**
     * 关闭点播页面
     */
    public void finishVod() {
        // The null check turns a second call, or a call before the screen is set, into a no-op;
        // clearing context afterwards keeps the ended screen from being reached again.
        if (null != context) {
            ((VodActivity) context).exitVod();
            context = null;
        }
    }

    /**
     * 点播页面的状态监听
     */
    public interface FastSdkVodStatusListener {
        /**
         * 退出点播
         */
        public void onUserExit();

        /**
         * 点播start
         */
        public void onVodStart();

        /**
         * 点播stop
         */
        public void onVodStop();

    }

    /**
     * Null until set, so code that fires these callbacks has to check for null first.
     */
    private FastSdkVodStatusListener fastSdkVodStatusListener;

    /**
     * Starts as an empty list; setExtraGSMoreItems may replace it with null, which
     * addExtraMoreItem then repairs.
     */
    private List<GSMoreItem> extraGSMoreItems = new ArrayList<>();
    private onPlayerVoteCommitListener onPlayerVoteCommitListener;

    public onPlayerVoteCommitListener getOnPlayerVoteCommitListener() {
        return onPlayerVoteCommitListener;
    }

    public void setOnPlayerVoteCommitListener(onPlayerVoteCommitListener onPlayerVoteCommitListener) {
        this.onPlayerVoteCommitListener = onPlayerVoteCommitListener;
    }

    /**
     * 投票接口
     */
    public interface onPlayerVoteCommitListener {

        /**
         * 开发者实现投票功能
         *
         * @param voteParam 参数是投票信息类
         */
        public void onPlayerVoteCommit(Object... voteParam);
    }

    public List<GSMoreItem> getExtraGSMoreItems() {
        // Returns the live list rather than a copy, so items a caller adds to it show up in the
        // config.
        return extraGSMoreItems;
    }

    /**
     * 设置更多item
     *
     * @param extraGSMoreItems item列表
     */
    public void setExtraGSMoreItems(List<GSMoreItem> extraGSMoreItems) {
        // Stores the caller's list as given; passing null is allowed and leaves the config without
        // items until the next add.
        this.extraGSMoreItems = extraGSMoreItems;
    }

    /**
     * 添加单个更多item
     *
     * @param GSMoreItem item
     */
    public void addExtraMoreItem(GSMoreItem GSMoreItem) {
        // Lazily recreates the list: after setExtraGSMoreItems(null), a call to
        // addExtraMoreItem(item) leaves a new one-element list.
        if (null == extraGSMoreItems) {
            extraGSMoreItems = new ArrayList<>();
        }
        // Null and duplicate items are not filtered out; each call appends one entry in call
        // order.
        extraGSMoreItems.add(GSMoreItem);
    }

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }

}
