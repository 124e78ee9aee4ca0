package com.gensee.fastsdk.core;

import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.vote.VotePlayerGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration for the fast SDK screens. It is Serializable, so adding or changing fields can
 * break reading previously serialized instances unless serialVersionUID is managed with it.
 */
public class GSFastConfig implements Serializable {
    private static final long serialVersionUID = 3872593310854834269L;
    // 观看界面的模式
    public static final int WATCH_SCREEN_MODE_VIDEO_DOC = 0; // 视频和文档
    public static final int WATCH_SCREEN_MODE_PORTRAIT = 1; // 竖屏显示
    // 发布界面的模式
    public static final int PUB_SCREEN_MODE_PORTRAIT = 0; // 竖版
    public static final int PUB_SCREEN_MODE_LANDSCAPE = 1; // 横版
    // 清晰度
    public static final int PUB_QUALITY_HD = 0; // 高清
    public static final int PUB_QUALITY_SD = 1; // 标清
    public static final int SKIN_TYPE_NIGHT = 0; // 夜间
    public static final int SKIN_TYPE_DAY = 1; // 亮色
    /**
     * Defaults hold when no setter is called: not publishing, hardware encoding on, and every
     * panel and button shown.
     */
    private boolean isPublish = false;
    private boolean isHardEncode = true;
    /**
     * Holds one of the PUB_SCREEN_MODE_* values. The default 0 is PUB_SCREEN_MODE_PORTRAIT, and
     * the setter does not check the range.
     */
    private int publishScreenMode;
    /**
     * Holds one of the PUB_QUALITY_* values. The default 0 is PUB_QUALITY_HD.
     */
    private int pubQuality;
    /**
     * Holds one of the SKIN_TYPE_* values. The default 0 is SKIN_TYPE_NIGHT.
     */
    private int skinType;
    /**
     * Holds one of the WATCH_SCREEN_MODE_* values. The default 0 is WATCH_SCREEN_MODE_VIDEO_DOC.
     */
    private int watchScreenMode;
    /**
     * Null until set. Readers must handle a null array.
     */
    private int[] fixedMoneyArray;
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
    private List<GSMoreItem> extraGSMoreItems = new ArrayList<>();
    /**
     * The listener is stored in a Serializable object, so an implementation that is not
     * Serializable will make serialization of this config fail.
     */
    private onPlayerVoteCommitListener onPlayerVoteCommitListener;

    public GSFastConfig.onPlayerVoteCommitListener getOnPlayerVoteCommitListener() {
        return onPlayerVoteCommitListener;
    }

    public void setOnPlayerVoteCommitListener(GSFastConfig.onPlayerVoteCommitListener onPlayerVoteCommitListener) {
        this.onPlayerVoteCommitListener = onPlayerVoteCommitListener;
    }

    public List<GSMoreItem> getExtraGSMoreItems() {
        // Returns the live list, not a copy. It can be null if the setter was given null.
        return extraGSMoreItems;
    }

    public void setExtraGSMoreItems(List<GSMoreItem> extraGSMoreItems) {
        this.extraGSMoreItems = extraGSMoreItems;
    }

    /**
     * Tolerates a list nulled by setExtraGSMoreItems(null) by creating a new one before adding.
     */
    public void addExtraMoreItem(GSMoreItem moreItem) {
        if (null == extraGSMoreItems) {
            extraGSMoreItems = new ArrayList<>();
        }
        extraGSMoreItems.add(moreItem);
    }

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }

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

    public boolean isShowChat() {
        return isShowChat;
    }

    public void setShowChat(boolean showChat) {
        isShowChat = showChat;
    }

    public boolean isShowQa() {
        return isShowQa;
    }

    public void setShowQa(boolean showQa) {
        isShowQa = showQa;
    }

    public boolean isShowIntro() {
        return isShowIntro;
    }

    public void setShowIntro(boolean showIntro) {
        isShowIntro = showIntro;
    }

    public boolean isShowPIP() {
        return isShowPIP;
    }

    public void setShowPIP(boolean showPIP) {
        isShowPIP = showPIP;
    }

    public boolean isShowHand() {
        return isShowHand;
    }

    public void setShowHand(boolean showHand) {
        isShowHand = showHand;
    }

    public boolean isShowRateSwitch() {
        return isShowRateSwitch;
    }

    public void setShowRateSwitch(boolean showRateSwitch) {
        isShowRateSwitch = showRateSwitch;
    }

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
     * Unlike the other setters, this one returns this so calls can be chained.
     */
    public GSFastConfig setPublish(boolean publish) {
        isPublish = publish;
        return this;
    }

    public interface onPlayerVoteCommitListener {
        void onPlayerVoteCommit(VotePlayerGroup voteGroup, String choice, String voteId);
    }
}
