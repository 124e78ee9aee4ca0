package com.gensee.routine;

import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.PduDoc;
import com.gensee.taskret.AbsTaskRet;
import com.gensee.taskret.OnTaskRet;
import com.gensee.videoparam.VideoParam;
import com.gensee.vote.VoteGroup;

/**
 * One entry point for a session's chat, room, document, audio, playback, vote, video, file,
 * sharing, Q&A, red packet and praise requests. Most request methods take a callback and return a
 * boolean, while the "non callback" group further down returns its results directly.
 */
public interface IRoutine {

	/**
	 * The vendor string and callback are the only inputs; the remaining calls in this interface
	 * all act on the routine this creates.
	 */
	boolean createRTRoutine(String vendor, OnTaskRet callback);

	boolean routineRelease(OnTaskRet callback);

	void setChatEvent(IRTEvent.IChatEvent chatEvent);

	void setRoomEvent(IRTEvent.IRoomEvent roomEvent);

	void setDocEvent(IRTEvent.IDocEvent docEvent);

	void setAuidoEvent(IRTEvent.IAudioEvent audioEvent);

	void setLodEvent(IRTEvent.ILodEvent lodEvent);

	void setVideoEvent(IRTEvent.IVideoEvent videoEvent);

	void setVoteEvent(IRTEvent.IVoteEvent voteEvent);

	void setFtEvent(IRTEvent.IFtEvent ftEvent);

	void setAsEvent(IRTEvent.IAsEvent asEvent);

	void setQaEvent(IRTEvent.IQaEvent qaEvent);

	void setHongbaoEvent(IRTEvent.IHongbaoEvent hongbaoEvent);
	
	void setMedalPraiseEvent(IRTEvent.IMedalPraiseEvent medalpraiseEvent);

	// routine
	boolean init(String param, OnTaskRet callback);

	boolean initWithParam(String param, OnTaskRet callback);

	/**
	 * The address and token are strings, while the number and user id are 64-bit longs, so ids
	 * above the int range pass through unchanged.
	 */
	boolean initWithWebApi(String addr, long number, String token,
			long userId, OnTaskRet callback);

	void setExtraInitParam(ExtraInitParam extraParam);

	boolean join(OnTaskRet callback);

	boolean leave(boolean kickAll, OnTaskRet callback);
	
	boolean roomPublishTime(OnTaskRet callback);

	// room
	boolean roomLock(boolean lock, OnTaskRet callback);

	/**
	 * The state is a signed byte, so any value outside -128 to 127 must be narrowed by the caller
	 * before the call.
	 */
	boolean roomPublish(byte state, OnTaskRet callback);

	boolean roomRecord(byte state, OnTaskRet callback);

	boolean roomSetData(String data, long to, OnTaskRet callback);

	boolean roomOpenUserAudio(long userId, OnTaskRet callback);

	boolean roomCloseUserAudio(long userId, OnTaskRet callback);

	boolean roomOpenUserVideo(long userId, OnTaskRet callback);

	boolean roomCloseUserVideo(long userId, OnTaskRet callback);

	boolean roomSetUserTopmost(long userId, boolean b, OnTaskRet callback);

	boolean roomEjectUser(long userId, boolean forbit, OnTaskRet callback);

	boolean roomUpgradeUserClient(long userId, OnTaskRet callback);

	boolean roomInvateUserAudio(long userid, boolean open, OnTaskRet callback);

	boolean roomInvateUserVideo(long userid, boolean open, OnTaskRet callback);

	boolean roomHandup(String groupId, OnTaskRet callback);

	boolean roomHanddown(boolean isBroadcast, OnTaskRet callback);

	boolean roomRollcall(int timeout, OnTaskRet callback);

	boolean roomRollcallAck(OnTaskRet callback);

	boolean roomSaveRollcallResult(OnTaskRet callback);

	boolean roomRename(long userId, String first, String last,
                       OnTaskRet callback);

	
	IDCInfo[] roomIDCGetList();

	String roomIDCGetCurrent();

	boolean roomIDCSetCurrent(String idc, OnTaskRet callback);
	
	int roomDetectToken();
	
	int roomGetToken();
	
	boolean roomReleaseToken(OnTaskRet callback); 
	
	boolean roomGrantHost(long con, OnTaskRet callback);
	
	boolean roomGrantPresentor(long con, OnTaskRet callback);
	
	boolean roomSetWebLayout(int index, OnTaskRet callback);
	
	boolean roomSetFakeUserBaseQuantity(int con, OnTaskRet callback);

    boolean roomGetFakeUserBaseQuantity(OnTaskRet callback);

    boolean roomPushUserQuantity2Web(boolean autoPush, OnTaskRet callback);
	
	boolean roomPushUserList2Web(boolean auotPush, OnTaskRet callback);
	
	/**
	 * The boolean named callback and the OnTaskRet named taskRet are separate arguments, so the
	 * listener always goes last, as in the other requests.
	 */
	boolean roomNotifyBroadcastMsg(String con, boolean callback, OnTaskRet taskRet);
	
	boolean roomCallPhone(String phoneNum, OnTaskRet taskRet);
	
	boolean roomCancelCalling(String phoneNum, OnTaskRet taskRet);
	
	boolean roomStartLessonTimer(OnTaskRet taskRet);
	
	boolean roomGetLessonTime(OnTaskRet taskRet);
	
	boolean pauseLessonTimer(OnTaskRet taskRet);
	
	boolean resumeLessonTimer(OnTaskRet taskRet);
	
	boolean isLessonTimerPaused(OnTaskRet taskRet);
	
	boolean roomGetSvrTime(OnTaskRet taskRet);
	
	boolean roomClassAlarm(OnTaskRet taskRet);
	
	/**
	 * doc
	 * 
	 * @param docPath
	 *            doc path
	 * @param type
	 *            doc type
	 */
	boolean docOpen(String docPath, int type, AbsTaskRet callback);

	/**
	 * Like docOpen, this takes an AbsTaskRet rather than the OnTaskRet used by most other
	 * requests, so callers must pass that type here.
	 */
	boolean docOpenSvr(String docPath, AbsTaskRet callback);

	boolean docRemoteOpen(String name, String url, OnTaskRet callback);

	boolean docNewWhiteboard(String name, boolean follow, OnTaskRet callback);

	boolean docClose(int docId, boolean follow, OnTaskRet callback);

	boolean docGotoPage(int docId, int page, boolean follow, OnTaskRet callback);

	boolean docGotoAnimation(int docId, int page, int animationId,
			boolean follow, OnTaskRet callback);

	boolean docSaveToServer(int docId, OnTaskRet callback);

	boolean docAddAnnotation(int docId, int page, AbsAnno anno,
			OnTaskRet callback);

	boolean docRemoveAllAnnotation(int docId, int page, OnTaskRet callback);

	boolean docRemoveAnnotation(int docId, int page, AbsAnno anno,
			OnTaskRet callback);

	boolean docTranslateBegin(int docId, OnTaskRet callback);

	/**
	 * @param oid id
	 * @param type draw/anno type
	 * @param count data count
	 * @param id draw id
	 * @param pointArr point array,int[] x={1,2,3}; int[] y={3,2,1}; point array=x+y
	 */
	boolean docTranslataData(int docId, int oid, int type, int count, int id,
			String pointArr, String colorStr, String text, String fontName,
			byte[] data, OnTaskRet callback);
	
	boolean docTranslateEnd(int docId, boolean follow, OnTaskRet callback);
	
	/**
	 * 获取当前正在展示的文档
	 */
	PduDoc docGetCurrentDoc();
	
	boolean docRename(int docId, String name, OnTaskRet callback);

	// chat
	boolean chatWithPersion(String receStr, String persCon,
			long userId, String userName, OnTaskRet callback);

	boolean chatWithPanelist(String receStr, String panelistCon, String name,
			OnTaskRet callback);

	boolean chatWithPublic(String receStr, String receIds, String msgContent,
			OnTaskRet callback);

	boolean chatEnable(long userId, boolean enable, OnTaskRet callback);

	boolean chatSendCensorMsg(long userId, OnTaskRet callback);

	/**
	 * This overload takes a String, and the one above it takes a long. An int argument widens to
	 * long and selects the user-id version, and a null argument can only match this String
	 * version.
	 */
	boolean chatSendCensorMsg(String content, OnTaskRet callback);

	// audio
	boolean audioOpenMic(OnTaskRet callback);

	boolean audioCloseMic(OnTaskRet callback);

	boolean audioOpenSpeaker(OnTaskRet callback);

	boolean audioCloseSpeaker(OnTaskRet callback);

	/**
	 * Java bytes are signed and range from -128 to 127. A volume above 127 has to be cast and
	 * arrives here negative.
	 */
	boolean audioSetMicVolume(byte volume);

	/**
	 * The same signed byte range applies as for the microphone volume.
	 */
	boolean audioSetSpeakerVolume(byte volume);
	
	boolean audioMuteMic(boolean mute, OnTaskRet callback);
	
	boolean audioSetVadFlag(boolean b, OnTaskRet callback);
	
	boolean audioGetVadFlag(OnTaskRet callback);

	// vod
	boolean lodStart(String vodPath, int type, int rate, OnTaskRet callback);

	boolean lodSkip(String vodPath, int skip, OnTaskRet callback);

	boolean lodStop(String vodPath, OnTaskRet callback);

	boolean lodPause(String vodPath, OnTaskRet callback);

	boolean lodAdd(String flag, String path, OnTaskRet callback);

	boolean lodRemove(String vodPath, OnTaskRet callback);

	// vote
	boolean voteAdd(VoteGroup voteGroup, OnTaskRet callback);

	boolean voteDel(String voteId, OnTaskRet callback);

	boolean votePublish(String id, boolean temp, OnTaskRet callback);

	boolean votePublishResult(String voteId, OnTaskRet callback);

	boolean voteSubmit(VoteGroup voteGroup, OnTaskRet callback);

	boolean voteDeadline(String voteId, OnTaskRet callback);

	boolean voteAddThirdUrl(String url, OnTaskRet callback);

	VoteGroup voteQuary(String id);

	boolean voteImport(String path);

	boolean voteExport(String path);

	//card
	boolean cardPublish(int p, int[] card, String[] s, int i, OnTaskRet callback);
	
	boolean cardPublishResult(int[] card, OnTaskRet callback);
	
	boolean cardSubmit(int[] card, OnTaskRet callback);
	
	boolean cardEnd(OnTaskRet callback);
	
	boolean vieToAnswerFirstStart(int duration, int i, OnTaskRet callback);
	
	boolean vieToAnswerFirstEnd(OnTaskRet callback);
	
	boolean vieToAnswerFirstSubmit(OnTaskRet callback);

	// video
	boolean videoOpenCamera(OnTaskRet callback);

	boolean videoCloseCamera(OnTaskRet callback);

	boolean videoDisplayVideo(long userId, OnTaskRet callback);

	boolean videoUndisplayVideo(long userId, OnTaskRet callback);

	boolean videoActive(long userId, boolean active, OnTaskRet callback);

	boolean videoSetSyncDisplay(boolean enable, OnTaskRet callback);

	boolean videoSetParam(long userId, int bitrate, int width, int height,
			int framerate, OnTaskRet callback);

	boolean videoGetParam(long userId, VideoParam param, OnTaskRet callback);

	// file down-up
	boolean ftDownloadFile(int fileId, String path, OnTaskRet callback);

	boolean ftUploadFile(String path, OnTaskRet callback);

	boolean ftCancelDownload(int fileId, OnTaskRet callback);

	boolean ftCancelUpload(int fileId, OnTaskRet callback);

	boolean ftRemoveFile(int fileId, OnTaskRet callback);

	// as
	boolean asBegin(boolean active, OnTaskRet callback);

	boolean asEnd(OnTaskRet callback);

	boolean asForceKey();
	
	boolean asPushModeEnable(boolean enable, OnTaskRet callback);
	
	/**
	 * Frame bytes come with an explicit length and timestamp instead of relying on data.length
	 * alone, so callers must keep the length consistent with the array they pass.
	 */
	boolean asPushModeData(byte[] data, int width, int height, int format, int length, long timestamp, OnTaskRet callback);

	// Q&A
	boolean qaAddQuestion(String content, OnTaskRet callback);

	boolean qaDeleteQuestion(String id, OnTaskRet callback);

	boolean qaAddSameQuestion(String id, OnTaskRet callback);

	boolean qaVoiceReplyBegin(String id, OnTaskRet callback);

	boolean qaVoiceReplyEnd(String id, OnTaskRet callback);

	boolean qaAddAnswer(String id, String answer, OnTaskRet callback);

	boolean qaPublish(String answerId, boolean j, OnTaskRet callback);

	boolean qaPush2Panelist(String id, OnTaskRet callback);

	boolean qaAssign2Panelist(String id, long userId, OnTaskRet callback);

	boolean qaSetReplyByVoice(String id, boolean b, OnTaskRet callback);

	boolean qaNowReplyingByVoice(String id, boolean start, OnTaskRet callback);

	boolean qaNowReplyingByText(String id, int time, OnTaskRet callback);

	boolean qaSetState(boolean preview, boolean historyCount, boolean text,
			OnTaskRet callback);
	
	boolean lotteryBegin(OnTaskRet callback);
	
	boolean lotteryEnd(String lotteryId, OnTaskRet callback);
	
	boolean lotteryCancel(OnTaskRet callback);

	// non callback
	UserInfo getUserInfoByID(long userId);

	UserInfo getMyUserInfo();

	boolean initPrvgFromXml(String fnm);

	void qaHistoryOff(boolean b);

	void setLogLevel(int level);

	void setVideoHardwareDecode(boolean hw);

	void setAsHardwareDecode(boolean hw);

	/**
	 * This takes no argument, so the setting can only be switched on through this call and never
	 * switched off.
	 */
	void setAllowLodWithMic();
	
	boolean hongbaoCreateRandom(int count, int value, int type, boolean disIndivi, String wish, OnTaskRet callback);
	
	boolean hongbaoCreateForSomeBody(int count, int amount, long userId, String wish, String name, OnTaskRet callback);
   	boolean hongbaoGrab(String pkgid, OnTaskRet callback);
	
   	boolean hongbaoQueryGrabList(String pkgid, OnTaskRet callback);
	
	boolean hongbaoQueryList(OnTaskRet callback);
	
   	boolean hongbaoQuerySelfGrabList(OnTaskRet callback);
	
	boolean hongbaoQueryBalance(OnTaskRet callback);
	
	boolean tipQueryTotalAmount(OnTaskRet callback);
	
	boolean  tipQueryTopList(int toplimit, OnTaskRet callback);
	 /**
	  * Fields declared in an interface are implicitly public, static and final, so these byte
	  * codes are compile-time constants shared by every implementation. The nested interface is
	  * implicitly static and needs no outer instance.
	  */
	 public interface IToken {
			
			/**
			 * Values 0, 1 and 2 are distinct, so a token holder can be told apart by a plain
			 * equality test; a new token kind needs a value not already used here.
			 */
			static final byte TOKEN_NONE = 0;
			
			static final byte TOKEN_AS = 1;  // 共享屏幕
			
			static final byte TOKEN_LOD = 2; //课件 
			
		}
	 
	 //medalpraise
	 boolean setPraiseInfo(String praiseId, int praiseStatus, OnTaskRet callback);

	 boolean getPraiseInfo(String praiseId, long userId, OnTaskRet callback);

	 boolean sendPraise(String praiseId, long praiseCount, String remarkName, String remarkInfo, OnTaskRet callback);

	 boolean getPraiseTotal(String praiseId, OnTaskRet callback);

	 boolean getPraiseRecvList(String praiseId, int pageNum, OnTaskRet callback);
	 boolean netChangeEx(OnTaskRet callback);
}
