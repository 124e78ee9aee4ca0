/*
 * Declares the command side of a real-time room client: an implementation is created with a log
 * file, given one listener per IRTEvent interface, initialised through init, initWithParam or
 * initWithWebApi, joined, then driven with requests for the room, documents, chat, audio, video,
 * votes, answer cards, file transfer, application sharing, Q&A, lottery, red packets, tips and
 * praise, and finally left and released. Most requests take an OnTaskRet (docOpen and docOpenSvr
 * take an AbsTaskRet) and return a boolean. Many have a matching notification in IRTEvent, such as
 * roomHandup and IRoomEvent.OnRoomHandup. The getters, volume setters and decode switches take no
 * listener and return or apply their value directly.
 */
package com.gensee.routine;

import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.PduDoc;
import com.gensee.taskret.AbsTaskRet;
import com.gensee.taskret.OnTaskRet;
import com.gensee.videoparam.VideoParam;
import com.gensee.vote.VoteGroup;

public interface IRoutine {


    // Token 信息(AS/LOD共享)
    public interface IToken {
        // 无权限
        public static final byte TOKEN_NONE = 0;
        // 应用共享
        public static final byte TOKEN_AS = 1;
        // 直播
        public static final byte TOKEN_LOD = 2;
    }

    /**
     * Creates the routine, logging to the file pLogFileName. It comes before init, join and every other call.
     */
    public boolean createRTRoutine(String pLogFileName, OnTaskRet pListener);

    public boolean routineRelease(OnTaskRet pListener);

    public void setChatEvent(IRTEvent.IChatEvent pChatEventListener);

    /**
     * The IRoomEvent listener also answers OnSettingQuery and OnSettingSet with return values, so
     * it must supply settings as well as receive room notifications.
     */
    public void setRoomEvent(IRTEvent.IRoomEvent pRoomEventListener);

    public void setDocEvent(IRTEvent.IDocEvent pDocEventListener);

    /**
     * The method name is spelled this way. The IAudioEvent listener is also asked for an Android
     * Context through onGetContext, so it must be able to return one.
     */
    public void setAuidoEvent(IRTEvent.IAudioEvent pAudioEvent);

    public void setLodEvent(IRTEvent.ILodEvent pLodEvent);

    /**
     * The IVideoEvent listener supplies the camera side: getNumberOfCameras, getDeviceName,
     * startCaptureVideo and stopCaptureVideo all return values to the caller. Incoming frames
     * reach it through onVideoData4Render with format, width, height and rotation.
     */
    public void setVideoEvent(IRTEvent.IVideoEvent pVideoEvent);

    public void setVoteEvent(IRTEvent.IVoteEvent pVoteEvent);

    public void setFtEvent(IRTEvent.IFtEvent pFtEvent);

    /**
     * The IAsEvent listener reports sharing state back through isAsPlaying and isSelfAsPlaying,
     * besides receiving frames in onAsData.
     */
    public void setAsEvent(IRTEvent.IAsEvent pAsEvent);

    /**
     * IQaEvent extends IQAState, so the int state in OnQaQuestion can be compared directly with
     * constants such as QA_STATE_PUBLISH (2) or QA_STATE_ASSIGN (5).
     */
    public void setQaEvent(IRTEvent.IQaEvent pQaEvent);

    public void setHongbaoEvent(IRTEvent.IHongbaoEvent pHongbaoEvent);

    public void setMedalPraiseEvent(IRTEvent.IMedalPraiseEvent pMedalPraiseEvent);

    /**
     * 初始化房间
     *
     * @param launchCode 初始化参数
     */
    boolean init(String launchCode, OnTaskRet pListener);

    /**
     * An alternative to init(launchCode) that takes a parameter string instead of a launch code.
     */
    public boolean initWithParam(String pParam, OnTaskRet pListener);

    /**
     * An alternative init path that uses a web API, a site id, a live id and a user id.
     */
    public boolean initWithWebApi(String pWebApi, long lSiteId, String pLiveId, long lUserId, OnTaskRet pListener);

    // 应在join之前调用
    void setExtraInitParam(ExtraInitParam pExtraInitParamParam);

    /**
     * IRoomEvent.OnRoomJoin carries a JoinResult code: JR_OK is 0, server-side refusals are
     * positive (for example JR_ERROR_LOCKED 2, JR_ERROR_TOO_EARLY 8), and JR_ERROR_GETPARAM -1 and
     * JR_ERROR_LIB_DISABLE -2 are negative.
     */
    boolean join(OnTaskRet pListener);

    /**
     * pClose closes the room instead of only leaving it. OnRoomLeave reports the reason code.
     */
    boolean leave(boolean pClose, OnTaskRet pListener);

    boolean roomPublishTime(OnTaskRet pListener);


    /**
     * 房间信息
     */
    boolean roomLock(boolean pLock, OnTaskRet pListener);

    boolean roomPublish(byte pType, OnTaskRet pListener);

    boolean roomRecord(byte pAction, OnTaskRet pListener);

    boolean roomSetData(String pDataName, long pDataValue, OnTaskRet pListener);

    boolean roomOpenUserAudio(long pUserId, OnTaskRet pListener);

    boolean roomCloseUserAudio(long pUserId, OnTaskRet pListener);

    boolean roomOpenUserVideo(long pUserId, OnTaskRet pListener);

    boolean roomCloseUserVideo(long pUserId, OnTaskRet pListener);

    boolean roomSetUserTopmost(long pUserId, boolean pTopmost, OnTaskRet pListener);

    boolean roomEjectUser(long pUserId, boolean pDeny, OnTaskRet pListener);

    boolean roomUpgradeUserClient(long pUserId, OnTaskRet pListener);

    // 邀请用户打开音频
    boolean roomInvateUserAudio(long pUserId, boolean pEnable, OnTaskRet pListener);

    /**
     * IRoomEvent.OnRoomHandup reports a raised hand by user id and nickname; roomHanddown pairs
     * with OnRoomHanddown, which reports only the user id.
     */
    boolean roomHandup(String pContent, OnTaskRet pListener);

    boolean roomHanddown(boolean pAborted, OnTaskRet pListener);


    /**
     * The roll-call callbacks are OnRoomRollcall, which carries an int rollcall id, and
     * OnRoomRollcallAck, which carries the replying user's id.
     */
    boolean roomRollcall(int pTimeout, OnTaskRet pListener);

    // 点名回复
    boolean roomRollcallAck(OnTaskRet pListener);

    boolean roomSaveRollcallResult(OnTaskRet pListener);


    boolean roomRename(long pUserId, String pNewName, String origName, OnTaskRet pListener);

    /**
     * Returns the list directly instead of through an OnTaskRet. roomIDCSetCurrent, by contrast,
     * takes a string address and reports through its listener.
     */
    IDCInfo[] roomIDCGetList();

    String roomIDCGetCurrent();

    boolean roomIDCSetCurrent(String pIPAddr, OnTaskRet pListener);

    /**
     * The result is an int, while the IToken codes are bytes that widen to it: TOKEN_NONE 0,
     * TOKEN_AS 1, TOKEN_LOD 2.
     */
    int roomDetectToken();

    int roomGetToken();

    boolean roomReleaseToken(OnTaskRet pListener);

    boolean roomGrantHost(long pUserId, OnTaskRet pListener);

    boolean roomGrantPresentor(long pUserId, OnTaskRet pListener);

    // 设置网页布局
    boolean roomSetWebLayout(int pLayout, OnTaskRet pListener);

    // 设置虚拟人数基数
    boolean roomSetFakeUserBaseQuantity(int pBaseQuantity, OnTaskRet pListener);

    // 获取虚拟人数基数
    boolean roomGetFakeUserBaseQuantity(OnTaskRet pListener);

    // 是否推送人数到网页
    boolean roomPushUserQuantity2Web(boolean pPush, OnTaskRet pListener);

    // 是否推送用户列表到网页
    boolean roomPushUserList2Web(boolean pPush, OnTaskRet pListener);

    // 广播消息
    public boolean roomNotifyBroadcastMsg(String pRichTextMsg, boolean pSendSms, OnTaskRet pListener);

    /**
     * Call progress has its own callback, IRoomEvent.OnRoomPhoneCallingStatus, which carries the
     * dialled number, a call state and a call type.
     */
    public boolean roomCallPhone(String pPhoneNumber, OnTaskRet pListener);

    // 取消呼叫
    boolean roomCancelCalling(String pPhoneNumber, OnTaskRet pListener);

    // 计时开启
    boolean roomStartLessonTimer(OnTaskRet pListener);

    // 获取上课时间
    boolean roomGetLessonTime(OnTaskRet pListener);

    boolean pauseLessonTimer(OnTaskRet taskRet);

    boolean resumeLessonTimer(OnTaskRet taskRet);

    boolean isLessonTimerPaused(OnTaskRet taskRet);

    boolean roomGetSvrTime(OnTaskRet taskRet);

    boolean roomClassAlarm(OnTaskRet taskRet);

    boolean roomInvateUserVideo(long pUserId, boolean pEnable, OnTaskRet pListener);

    /**
     * Takes an AbsTaskRet rather than an OnTaskRet, as docOpenSvr does. pOptFlag is passed through
     * as given.
     */
    boolean docOpen(String pDocPath, int pOptFlag, AbsTaskRet pListener);

    boolean docOpenSvr(String docPath, AbsTaskRet callback);

    boolean docRemoteOpen(String pDocPath, String pUrlPath, OnTaskRet pListener);

    boolean docNewWhiteboard(String pName, boolean pSaveTag, OnTaskRet pListener);

    boolean docClose(int pDocId, boolean pSave, OnTaskRet pListener);

    /**
     * Takes a page index, while IDocEvent.onDocGotoPage reports a page id and a step id. Do not
     * assume the two numbers are interchangeable.
     */
    boolean docGotoPage(int pDocId, int pPageIndex, boolean pIsTrace, OnTaskRet pListener);

    boolean docGotoAnimation(int pDocId, int pPageIndex, int pStepIndex, boolean pIsTrace, OnTaskRet pListener);

    boolean docSaveToServer(int pDocId, OnTaskRet pListener);

    boolean docAddAnnotation(int pDocId, int pPageIndex, AbsAnno pAnno, OnTaskRet pListener);

    boolean docRemoveAllAnnotation(int pDocId, int pPageIndex, OnTaskRet pListener);

    boolean docRemoveAnnotation(int pDocId, int pPageIndex, AbsAnno pAnno, OnTaskRet pListener);

    // 文档转换开始
    boolean docTranslateBegin(int pDocId, OnTaskRet pListener);


    /**
     * Sits between docTranslateBegin and docTranslateEnd for the same pDocId. It carries one
     * page's index with the page and step counts, its URLs and scripts, and the raw bytes in
     * pData.
     */
    boolean docTranslataData(int pDocId, int pPageIndex, int pPageCount, int pPageType,
                             int pStepCount, String pUrlPath, String pScripts, String pInternetUrlPath,
                             String pExtractUrl, byte[] pData, OnTaskRet pListener);

    // 文档转换结束
    boolean docTranslateEnd(int pDocId, boolean pWebUrl, OnTaskRet pListener);


    // 获取当前文档
    PduDoc docGetCurrentDoc();

    boolean docRename(int docId, String name, OnTaskRet callback);

    /**
     * 聊天消息
     */
    boolean chatWithPersion(String pContent, String pPrivateRole, long pRecvUser, String pPrivateUser, OnTaskRet pListener);

    /**
     * 跟所有主持人嘉宾聊天
     *
     * @param pContent     消息
     * @param pPrivateRole 身份标记
     * @param pPrivateUser 用户标记
     * @param pListener    回调
     */
    boolean chatWithPanelist(String pContent, String pPrivateRole, String pPrivateUser, OnTaskRet pListener);

    /**
     * The three chat senders line up with IRTEvent.CHAT_TYPE: chatWithPersion with
     * CHAT_TYPE_PRIVATE, chatWithPublic with CHAT_TYPE_BROADCAST, and chatWithPanelist with
     * CHAT_TYPE_PANELIST.
     */
    boolean chatWithPublic(String content, String pRole, String pUser, OnTaskRet pListener);

    boolean chatEnable(long pUserId, boolean pEnable, OnTaskRet pListener);

    boolean chatSendCensorMsg(long pUserId, OnTaskRet pListener);

    boolean chatSendCensorMsg(String pMsg, OnTaskRet pListener);

    /**
     * 音频信息(Audio)
     */
    boolean audioOpenMic(OnTaskRet pListener);

    boolean audioCloseMic(OnTaskRet pListener);

    boolean audioOpenSpeaker(OnTaskRet pListener);

    boolean audioCloseSpeaker(OnTaskRet pListener);

    /**
     * Volume is a Java byte, so the signed range is -128 to 127. IAudioEvent reports levels and
     * volumes as shorts.
     */
    boolean audioSetMicVolume(byte pVolume);

    boolean audioSetSpeakerVolume(byte pVolume);

    boolean audioMuteMic(boolean pEnable, OnTaskRet pListener);

    boolean audioSetVadFlag(boolean pValue, OnTaskRet pListener);

    boolean audioGetVadFlag(OnTaskRet pListener);

    /**
     * 直播(LOD)
     */
    boolean lodStart(String pLODId, int pLODType, int pPlayFlag, OnTaskRet pListener);

    boolean lodSkip(String pResourceId, int pPlaySetting, OnTaskRet pListener);

    boolean lodStop(String pResourceId, OnTaskRet pListener);

    boolean lodPause(String pResourceId, OnTaskRet pListener);

    /**
     * Added and removed resources come back as IRTEvent.ILodEvent.onLodResourceAdd, which carries
     * a LiveodItem, and onLodResourceRemove, which carries only the resource id string.
     */
    boolean lodAdd(String pName, String pAbsUrl, OnTaskRet pListener);

    boolean lodRemove(String pResourceId, OnTaskRet pListener);

    /**
     * 投票信息(Vote)
     */
    boolean voteAdd(VoteGroup pVote, OnTaskRet pListener);

    boolean voteDel(String pVoteId, OnTaskRet pListener);

    boolean votePublish(String pVoteId, boolean pIsAnn, OnTaskRet pListener);

    boolean votePublishResult(String pVoteId, OnTaskRet pListener);

    boolean voteSubmit(VoteGroup submitVote, OnTaskRet pListener);

    boolean voteDeadline(String pVoteId, OnTaskRet pListener);

    boolean voteAddThirdUrl(String pUrl, OnTaskRet pListener);


    /**
     * Looks a vote up by its string id and returns the VoteGroup directly. voteAdd and voteSubmit
     * take a whole VoteGroup, whereas the other vote requests take only the id.
     */
    VoteGroup voteQuary(String pVoteId);

    boolean voteImport(String pRemoteUrl);

    boolean voteExport(String pFilePath);

    // 答题器
    boolean cardPublish(int pCardId, int[] pBitSetArray, String[] pResult, int pTime, OnTaskRet pListener);

    /**
     * Answer-card selections travel as int arrays named pBitSetArray.
     * IVoteEvent.onCardResultPublish returns the card id, the submit count and the answer and
     * bitcount arrays.
     */
    boolean cardPublishResult(int[] pBitSetArray, OnTaskRet pListener);

    // 答题器
    boolean cardSubmit(int[] pBitSetArray, OnTaskRet pListener);

    boolean cardEnd(OnTaskRet pListener);

    // 抢答
    boolean vieToAnswerFirstStart(int pAnswerTime, int no, OnTaskRet pListener);

    /**
     * The rush-to-answer round is reported by onVieToAnswerFirstStart (id and limit),
     * onVieToAnswerFirstSubmit (user id and title) and onVieToAnswerFirstEnd.
     */
    boolean vieToAnswerFirstEnd(OnTaskRet pListener);


    boolean vieToAnswerFirstSubmit(OnTaskRet pListener);

    /**
     * 视频信息(Video)
     */
    boolean videoOpenCamera(OnTaskRet pListener);

    boolean videoCloseCamera(OnTaskRet pListener);

    boolean videoDisplayVideo(long pUserId, OnTaskRet pListener);

    boolean videoUndisplayVideo(long pUserId, OnTaskRet pListener);

    boolean videoActive(long pUserId, boolean enable, OnTaskRet pListener);

    boolean videoSetSyncDisplay(boolean pEnable, OnTaskRet pListener);

    /** The stream quality this viewer receives: pRate is VideoRate's ordinal (0 normal, 1 low). */
    boolean videoSwitchRate(int pRate, OnTaskRet pListener);

    /**
     * Sets format, size and frame rate for the user given by pUserId. videoGetParam reads these
     * back into a caller-supplied VideoParam object.
     */
    boolean videoSetParam(long pUserId, int pFormat, int pWidth, int pHeight, int pFPS, OnTaskRet pListener);

    // Video Param
    boolean videoGetParam(long pUserId, VideoParam pVideoParam, OnTaskRet pListener);


    /**
     * 文件传输(Ft)
     */
    boolean ftDownloadFile(int fileid, String pDownloadTo, OnTaskRet pListener);

    /**
     * Uploads are started by HTTP address, but cancelled by int file id through ftCancelUpload.
     * IFtEvent.onFtNewFile and onFtUploadProgress report the id and the float progress.
     */
    boolean ftUploadFile(String pHttpAddress, OnTaskRet pListener);

    boolean ftCancelDownload(int nFileID, OnTaskRet pListener);

    boolean ftCancelUpload(int nFileID, OnTaskRet pListener);

    // 删除文件
    boolean ftRemoveFile(int nFileID, OnTaskRet pListener);


    /**
     * 应用共享信息(As)
     */
    // 开始应用共享
    boolean asBegin(boolean pIsDoubleByte, OnTaskRet pListener);

    boolean asEnd(OnTaskRet pListener);

    // 强制刷新
    boolean asForceKey();

    // AS 推送模式
    boolean asPushModeEnable(boolean enable, OnTaskRet pListener);

    // AS 自己推流的数据
    boolean asPushModeData(byte[] pData, int pFormat, int pWidth, int pHeight, int pFps,
                           long pSinkHandle, OnTaskRet pListener);

    /**
     * 用户添加问题
     *
     * @param question 问题
     * @param pListener
     */
    public boolean qaAddQuestion(String question, OnTaskRet pListener);

    /**
     * Questions are addressed by string id here, and in every other qa method that targets one
     * question.
     */
    boolean qaDeleteQuestion(String id, OnTaskRet callback);

    boolean qaAddSameQuestion(String id, OnTaskRet callback);

    boolean qaVoiceReplyBegin(String id, OnTaskRet callback);

    boolean qaVoiceReplyEnd(String id, OnTaskRet callback);

    /**
     * 添加回答
     *
     * @param qaid     问题id
     * @param answer   回复信息
     * @param pListener
     */
    public boolean qaAddAnswer(String qaid, String answer, OnTaskRet pListener);

    /**
     * 发布问题或取消发布
     *
     * @param qaid     问题id
     * @param isPublish true为发布问题，false为取消发布
     * @param pListener
     */
    public boolean qaPublish(String qaid, boolean isPublish, OnTaskRet pListener);

    /**
     * 推送问题给嘉宾
     *
     * @param qaid     问题id
     * @param pListener
     */
    public boolean qaPush2Panelist(String qaid, OnTaskRet pListener);

    /**
     * 分配问题给指定人回答
     *
     * @param qaid     问题id
     * @param userId   用户id
     * @param pListener
     */
    public boolean qaAssign2Panelist(String qaid, long userId, OnTaskRet pListener);

    /**
     * 设置语音回答
     *
     * @param qaid       问题id
     * @param isEntirely
     * @param pListener
     */
    public boolean qaSetReplyByVoice(String qaid, boolean isEntirely, OnTaskRet pListener);

    /**
     * 正在语音回答问题
     *
     * @param qaid     问题id
     * @param bEnable  true代表正在回复问题，false代表不回复问题
     * @param pListener
     */
    public boolean qaNowReplyingByVoice(String qaid, boolean bEnable, OnTaskRet pListener);

    /**
     * 文本方式回答问题
     *
     * @param qaid      问题id
     * @param anonymous 匿名方式
     * @param pListener
     */
    public boolean qaNowReplyingByText(String qaid, int anonymous, OnTaskRet pListener);

    /**
     * 设置问答功能状态
     *
     * @param isOpenQa        true为打开问答功能，false为关闭问答功能
     * @param isCanSpeed
     * @param isShowSpeedName
     * @param pListener
     */
    public boolean qaSetState(boolean isOpenQa, boolean isCanSpeed, boolean isShowSpeedName, OnTaskRet pListener);

    /***
     * 开始抽奖
     * @param pListener
     * @return 调用是否成功
     */
    public boolean lotteryBegin(OnTaskRet pListener);


    /***
     * 发布抽奖结果
     * @param lotteryId
     * @param pListener
     */
    public boolean lotteryEnd(String lotteryId, OnTaskRet pListener);

    /***
     * 取消抽奖
     * @param pListener
     */
    public boolean lotteryCancel(OnTaskRet pListener);

    /**
     * Resolves a UserInfo synchronously from a user id, the same long id that room and video
     * callbacks such as OnRoomUserLeave and onVideoUndisplay report.
     */
    UserInfo getUserInfoByID(long id);

    UserInfo getMyUserInfo();

    boolean initPrvgFromXml(String pXmlData);

    void qaHistoryOff(boolean pSet);

    void setLogLevel(int level);

    /**
     * 红包
     */
    boolean hongbaoCreateRandom(int nCount, int nAmount, int nType, boolean bPublic, String strTitle, OnTaskRet pListener);

    boolean hongbaoCreateForSomeBody(int nCount, int nAmount, long nUserId, String strTitle, String nickName, OnTaskRet pListener);

    /**
     * The string hbPwd is the key for a red packet. onHongbaoCreate hands one back, and
     * hongbaoGrab and hongbaoQueryGrabList take it to name the packet.
     */
    boolean hongbaoGrab(String hbPwd, OnTaskRet pListener);

    boolean hongbaoQueryGrabList(String hbPwd, OnTaskRet pListener);

    boolean hongbaoQueryList(OnTaskRet pListener);

    boolean hongbaoQuerySelfGrabList(OnTaskRet pListener);

    boolean hongbaoQueryBalance(OnTaskRet pListener);

    /**
     * 打赏
     */
    boolean tipQueryTotalAmount(OnTaskRet pListener);

    /**
     * topN bounds the list requested. The entries come back as a TipInfo array, with a result
     * code, in ITipInfoEvent.onTipQueryTopList.
     */
    boolean tipQueryTopList(int topN, OnTaskRet pListener);

    /**
     * 点赞
     */
    boolean setPraiseInfo(String praiseId, int praiseCount, OnTaskRet pListener);

    /**
     * Praise is addressed by a praiseId string plus a user id. IMedalPraiseEvent.onGetPraiseInfo
     * returns a result code with a PraiseUserInfo.
     */
    boolean getPraiseInfo(String praiseId, long j3rdCode, OnTaskRet pListener);

    boolean sendPraise(String praiseId, long j3rdCode, String nickName, String name, OnTaskRet pListener);

    boolean getPraiseTotal(String praiseId, OnTaskRet pListener);

    boolean getPraiseRecvList(String praiseId, int userBound, OnTaskRet pListener);


    /**
     * 视频硬解码
     *
     * @param able true, 以硬解码方式解码
     *             false, 以软解码方式解码
     */
    void setVideoHardwareDecode(boolean able);

    /**
     * 应用共享硬解码
     *
     * @param able true, 以硬解码方式解码
     *             false, 以软解码方式解码
     */
    void setAsHardwareDecode(boolean able);

    // 允许直播和麦克风同时使用
    void setAllowLodWithMic();

    // 网络切换
    boolean netChangeEx(OnTaskRet pListener);
}
