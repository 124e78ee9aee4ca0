package com.gensee.routine;

import android.content.Context;
import android.os.Handler;

import com.gensee.card.Card;
import com.gensee.entity.RewardResult;
import com.gensee.hongbao.GrabInfo;
import com.gensee.hongbao.HongbaoInfo;
import com.gensee.hongbao.TipInfo;
import com.gensee.hongbao.UserGrabInfo;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.qa.QaQuestion;
import com.gensee.vote.VoteGroup;

/**
 * 功能事件接口管理
 * <p/>
 */
public interface IRTEvent {

    /**
     * 模块接口
     */
    interface IModule {

        /**
         * 设置模块的处理
         *
         * @param handler 处理器
         */
        void setHandler(Handler handler);

        /**
         * 模块退出
         */
        void exit();
    }

    /**
     * 模块操作状态之无状态
     */
    public static final byte STATE_NONE = 0;
    /**
     * 模块操作状态之运行
     */
    public final static byte STATE_RUNNING = 1;
    /**
     * 模块操作状态之停止
     */
    public final static byte STATE_STOP = 2;
    /**
     * 模块操作状态之暂停
     */
    public final static byte STATE_PAUSE = 3;

    /**
     * 布局类型
     */
    public enum LAYOUT_TYPE {
        LAYOUT_ALL, LAYOUT_VIDEO, LAYOUT_SINGLE;
    }

    /**
     * 同步类型
     */
    public enum SYNC_MODE {
        SYNC_NONE, SYNC_AUTO;
    }

    /**
     * 数据类型
     */
    public enum DATA_TYPE {
        DOC_TYPE, LOD_TYPE, VOTE_TYPE, FT_TYPE;
    }

    /**
     * 聊天类型
     */
    public enum CHAT_TYPE {
        /**
         * 私人聊天
         */
        CHAT_TYPE_PRIVATE,
        /**
         * 广播
         */
        CHAT_TYPE_BROADCAST,
        /**
         * 主持人和嘉宾
         */
        CHAT_TYPE_PANELIST;
    }

    /**
     * 房间相关事件信息
     * <p/>
     */
    public interface IRoomEvent {

        /**
         * 发送log
         */
        void OnRoomSendLog();

        /**
         * 自身操作为举手
         */
        int SELF_ACTION_ROSTRUM = 1;

        /**
         * 自身操作为回答问题
         */
        int SELF_ACTION_ASKER = 2;

        /**
         * 自身操作为下讲台
         */
        int SELF_ACTION_ROSTRUM_DOWN = 4;

        /**
         * 自身操作为取消回答问题
         */
        int SELF_ACTION_ASKER_DOWN = 8;

        /**
         * 自身视频操作为上台，即为显示
         */
        int SELF_ACTION_VIDEO_UP = 1;


        /**
         * 初始化结果
         *
         * @param bSuccess
         */
        void OnInit(boolean bSuccess);

        /**
         * 设置App平台
         */
        public interface AppPlatform {
            /**
             * 手机
             */
            public static final String APP_PHONE = "phone";
            /**
             * 平板
             */
            public static final String APP_TABLET = "tablet";

        }

        /**
         * 加入页面回调
         *
         * @param result   加入信息结果信息
         * @param myUserId    自己的用户id
         * @param svrFailover 是否是服务器切换
         */
        void OnRoomJoin(int result, long myUserId, boolean svrFailover);

        /**
         * 离开房间回调
         *
         * @param reason 离开原因，见 {@link LeaveReason}
         */
        void OnRoomLeave(int reason);

        /**
         * 正在重连房间
         */
        void OnRoomReconnecting();

        /**
         * 用户更新标志
         */
        public interface UserUpdateFlag {
            /**
             * 更新用户所有信息
             */
            public static final int UF_ALL = 0;
            /**
             * 更新用户角色信息
             */
            public static final int UF_ROLE = 1;
            /**
             * 更新用户权限信息
             */
            public static final int UF_PRI = 2;
            /**
             * 更新用户在线信息
             */
            public static final int UF_STATUS = 3;
            /**
             * 更新用户顺序信息
             */
            public static final int UF_ORDER = 4;

        }

        /**
         * 加入结果
         */
        public interface JoinResult {
            /**
             * 获取参数错误
             */
            public static final int JR_ERROR_GETPARAM = -1;

            /**
             * 库被禁用
             */
            public static final int JR_ERROR_LIB_DISABLE = -2;


            /**
             * 加入成功
             */
            public static final int JR_OK = 0;
            /**
             * 事件原因之出错
             */
            public static final int JR_ERROR = 1;

            /**
             * 事件原因之加入房间，房间被锁定，不允许外面用户进入
             */
            public static final int JR_ERROR_LOCKED = 2;

            /**
             * 事件原因之加入房间，主持人身份信息有误
             */
            public static final int JR_ERROR_HOST = 3;

            /**
             * 事件原因之加入房间，发现没有license
             */
            public static final int JR_ERROR_LICENSE = 4;

            /**
             * 事件原因之错误为Codec出错
             */
            public static final int JR_ERROR_CODEC = 5;

            /**
             * 事件原因之错误为时间用完
             */
            public static final int JR_ERROR_TIMESUP = 6;
            /**
             * 事件原因之错误为被IP禁止接入房间，不能接入房间
             */
            public static final int JR_ERROR_IP_DENY = 7;
            /**
             * 事件原因之错误为入房间过早
             */
            public static final int JR_ERROR_TOO_EARLY = 8;
        }

        /**
         * 退出原因
         */
        public interface LeaveReason {
            /**
             * 事件原因之正常退出
             */
            public static final int LR_NORMAL = 0;
            /**
             * 事件原因之被踢出房间
             */
            public static final int LR_EJECTED = 1;

            /**
             * 事件原因之时间到
             */
            public static final int LR_TIMESUP = 2;

            /**
             * 事件原因之被关闭
             */
            public static final int LR_CLOSED = 3;

            /**
             * 事件原因之被ip禁止接入房间，且被踢出房间
             */
            public static final int LR_EJECTED_IP_DENY = 4;


            /**
             * 事件原因之重复登录
             */
            public static final int LR_DUPLICATE = 5;

        }

        /**
         * 模块类型
         */
        public enum ModuleType {
            MODULE_CHAT(0), // 聊天
            MODULE_AUDIO(1),    // 声音
            MODULE_VIDEO(2),    // 视频
            MODULE_DOC(3),    // 文档
            MODULE_VOTE(4),    // 投票
            MODULE_LOD(5),    // 直播
            MODULE_AS(6);    // 应用共享

            private int value;

            private ModuleType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }


        /**
         * 直播状态
         *
         * @param state 直播状态
         */
        void OnRoomPublish(State state);

        /**
         * 录制状态
         *
         * @param state 录制状态
         */
        void OnRoomRecord(State state);

        /**
         * 房间锁定
         *
         * @param isLock true锁定；false解锁
         */
        void OnRoomLock(boolean isLock);

        /**
         * 房间数据接收
         *
         * @param dataname   数据名称
         * @param datavalued 数据值
         */
        void OnRoomData(String dataname, long datavalued);

        /**
         * 用户加入房间
         *
         * @param user 用户信息实体
         */
        void OnRoomUserJoin(UserInfo user);

        /**
         * 更新用户信息
         *
         * @param user      用户信息实体
         * @param updateflg 更新标识
         */
        void OnRoomUserUpdate(UserInfo user, int updateflg);

        /**
         * 用户离开房间
         *
         * @param j3rdCode 用户id
         */
        void OnRoomUserLeave(long j3rdCode);

        /**
         * 广播消息
         *
         * @param msg 消息内容
         */
        void OnRoomBroadcastMsg(String msg);

        /**
         * 收到点名
         *
         * @param rollcallId
         */
        void OnRoomRollcall(int rollcallId);


        /**
         * 点名答复
         *
         * @param j3rdCode 发起点名答复的ID
         */
        void OnRoomRollcallAck(long j3rdCode);

        /**
         * Paired with OnRoomHanddown. Only the raise carries a nickname, so anything displaying it
         * must keep it from this call, keyed by userId.
         */
        void OnRoomHandup(long userId, String nickname);

        void OnRoomHanddown(long userId);

        void OnLottery(byte type, String userids);

        /**
         * 查询服务器设值回调
         *
         * @param key   key值
         * @param value value值
         * @return 查询结果
         */
        public int OnSettingQuery(String key, int value);

        /**
         * 查询服务器设值回调
         *
         * @param key key值
         * @return 查询结果
         */
        public String OnSettingQuery(String key);

        /**
         * 设置服务器设值回调
         *
         * @param key   key值
         * @param value value值
         * @return true为成功，否则失败
         */
        public boolean OnSettingSet(String key, int value);

        /**
         * 设置服务器设值回调
         *
         * @param key   key值
         * @param value value值
         * @return true为成功，否则失败
         */
        public boolean OnSettingSet(String key, String value);

        /**
         * 设置服务器设值回调
         *
         * @param key   key值
         * @param value value值
         * @return true为成功，否则失败
         */
        public boolean OnSettingSet(String key, byte[] value);

        /**
         * 升级通知
         *
         * @param platformName 平台名称
         */
        public void OnUpgradeNotify(String platformName);

        /**
         * 网络质量通知
         *
         * @param level 网络质量
         */
        public void OnNetworkReport(byte level);

        /**
         * 网络带宽变化
         *
         * @param up   上行网络带宽
         * @param down 下行网络带宽
         */
        public void OnNetworkBandwidth(int up, int down);

        /**
         * 请求变Web课件布局回调
         *
         * @param layoutType 变化布局类型，为 {@link IWebLayout}
         */
        void OnRoomWebLayoutChange(int layoutType);

        /**
         * 请求推网页人数到第三方回调
         *
         * @param isPush 设置是否推网页人数，为true推人数，为false不推人数
         */
        void OnRoomPushUserQuantity2WebChange(boolean isPush);

        /**
         * 请求推网页列表到第三方回调
         *
         * @param isPush 设置是否推网页列表，为true推列表，为false不推列表
         */
        void OnRoomPushUserList2WebChange(boolean isPush);

        /**
         * 电话服务是否开启
         *
         * @param serviceOn 是否开启电话服务
         */
        void OnRoomPhoneServiceStatus(boolean serviceOn);

        /**
         * 拨打电话状态
         *
         * @param phoneNumber 被呼号码
         * @param callState   呼出状态
         * @param callType    呼叫类型
         */
        void OnRoomPhoneCallingStatus(String phoneNumber, int callState, int callType);
    }

    /**
     * 聊天事件
     * <p/>
     */
    public interface IChatEvent {

        /**
         * 加入回调
         *
         * @param onValue 加入结果 true成功，否则失败
         */
        void OnChatJoinConfirm(boolean onValue);

        /**
         * 文本消息回调
         *
         * @param senderId   发送者id
         * @param msgdisplay 消息
         */

        void onChatMessage(long senderId, int recvType, String msgdisplay, int recvUserId, String nickname, String userRole, String msgId);


        /**
         * 打开聊天权限
         *
         * @param bEnable
         */
        public void OnChatMyselfEnable(boolean bEnable);

        /**
         * 更新聊天表情
         *
         * @param value 聊天表情json串
         */
        public void OnChatEmotionIconUpdate(String value);

        /**
         * @param customUid
         * @param value
         */
        public void onChatCensor(long customUid, String value);

    }

    /**
     * 文档事件
     * <p/>
     */
    public interface IDocEvent {

        /**
         * 文档加入回调
         *
         * @param value 加入结果 true成功，否则失败
         */
        void onDocJoinConfirm(boolean value);

        /**
         * 文档打开
         *
         * @param pDoc 文档信息
         */
        void onDocOpened(PduDoc pDoc);

        /**
         * 文档关闭
         *
         * @param pDocId 文档id
         */
        void onDocClosed(int pDocId);

        /**
         * 文档页码跳转
         *
         * @param pDocId  文档id
         * @param pPageid 页码
         * @param pStepid step页码id
         */
        void onDocGotoPage(int pDocId, int pPageid, int pStepid);

        /**
         * 文档动画回调
         *
         * @param pDocId    文档id
         * @param pPageid   页码id
         * @param pAnimaiId 动画id
         */
        void onDocGotoAnimation(int pDocId, int pPageid, int pAnimaiId);

        /**
         * 文档保存结果回调，服务器端保存
         *
         * @param pDocId  文档id
         * @param pResult 文档保存结果
         * @param pDone   完成状态，true为完成，false为未完成
         */
        void onDocSavedOnServer(int pDocId, boolean pResult, boolean pDone);

        /**
         * 从服务器获取文档页数据成功回调
         *
         * @param pdocId 文档ID
         * @param pPage  文档页信息
         * @param pData  文档页中图片
         */
        void onDocPageReady(int pdocId, PduPage pPage, byte[] pData);

        /**
         * 收到标注
         *
         * @param pdocId  文档id
         * @param pPageid 文档页代码
         * @param anno    标注信息
         */
        void onDocReceiveAnno(int pdocId, int pPageid, AbsAnno anno);

        /**
         * 移除标注
         *
         * @param pdocId    文档id
         * @param pPageId   文档页代码
         * @param anno_guid 标注id
         */
        void onDocRemoveAnno(int pdocId, int pPageId, long anno_guid);
    }

    /**
     * 音频事件
     * <p/>
     */
    public interface IAudioEvent {
        /**
         * audio加入回调
         *
         * @param value 加入结果 true成功，否则失败
         */
        void onAudioJoinConfirm(boolean value);

        /**
         * 麦克风可用状态
         *
         * @param available true可用，否则不可用
         */
        void onAudioMicAvailable(boolean available);

        /**
         * 麦克风开启回调
         */
        void onAudioMicOpened();

        /**
         * 麦克风关闭回调
         */
        void onAudioMicClosed();

        /**
         * 麦克风声音高低
         *
         * @param level 级别
         */
        void onAudioMicLevel(short level);

        /**
         * 麦克风音量
         *
         * @param volume 音量
         */
        void onAudioMicVolume(short volume);

        /**
         * 扬声器可用状态
         *
         * @param available true可用，否则不可用
         */
        void onAudioSpeakerAvailable(boolean available);

        /**
         * 扬声器打开回调
         */
        void onAudioSpeakerOpened();

        /**
         * 扬声器关闭回调
         */
        void onAudioSpeakerClosed();

        /**
         * 扬声器声音高低
         *
         * @param level 级别
         */
        void onAudioSpeakerLevel(short level);

        /**
         * 扬声器声音高低，按用户区分
         *
         * @param level  级别
         * @param userId 用户ID
         */
        void onAudioSpeakerLevel(short level, long userId);

        /**
         * 扬声器音量
         *
         * @param volume 音量
         */
        void onAudioSpeakerVolume(short volume);

        /**
         * 获取Context， {@link Context}
         *
         * @return Context对象
         */
        Context onGetContext();

        /**
         * 音频播放状态回调
         *
         * @param status 播放状态
         */
        void onAudioStreamPlayStatus(int status);
    }

    /**
     * 视频事件信息
     * <p/>
     */
    public interface IVideoEvent {

        /**
         * 视频加入回调
         *
         * @param value 加入结果 true成功，否则失败
         */
        void onVideoJoinConfirm(boolean value);

        /**
         * @param enable
         */
        void onVideoCameraAvailiable(boolean enable);

        /**
         * 视频摄像头打开
         */
        void onVideoCameraOpened();

        /**
         * 视频摄像头关闭
         */
        void onVideoCameraClosed();

        /**
         * 其他用户加入回调
         *
         * @param userInfo 加入的用户
         */
        void onVideoJoin(UserInfo userInfo);

        /**
         * 用户离开回调
         *
         * @param userid 用户id
         */
        void onVideoLeave(long userid);

        /**
         * 视频设定激活回调
         *
         * @param userInfo  用户信息
         * @param pIsActive 视频激活状态
         */
        void onVideoActived(UserInfo userInfo, boolean pIsActive);

        /**
         * 其他用户视频打开回调
         *
         * @param remote 用户信息
         */
        void onVideoDisplay(UserInfo remote);

        /**
         * 其他用户视频关闭回调
         *
         * @param j3rdCode 用户id
         */
        void onVideoUndisplay(long j3rdCode);

        /**
         * 视频同步模式设定
         *
         * @param enable  true打开同步模式，否则关闭视频同步模式
         * @param j3rdIds 同步对用户id
         */
        void onVideoSyncDisplay(boolean enable, long[] j3rdIds);

        /**
         * 收到用户视频
         *
         * @param j3rdCode 用户第三方代码
         * @param format   格式
         * @param width    宽度
         * @param height   高度
         * @param rotation
         * @param data     数据
         */
        void onVideoData4Render(long j3rdCode, int format, int width, int height, float rotation, byte[] data, int type);

        /**
         * 获取设备名称
         *
         * @param cameraId 摄像头id
         * @return 设备名称
         */
        public String getDeviceName(int cameraId);

        /**
         * 开始视频采集数据
         *
         * @param j3rdCode       服务器指定的ID
         * @param deviceName     设备名称
         * @param frameWidth     视频宽
         * @param frameHeight    视频高
         * @param videoFrameRate 视频帧率
         * @return 成功true， 否则false
         */
        boolean startCaptureVideo(long j3rdCode, String deviceName,
                                  int frameWidth, int frameHeight, int videoFrameRate);

        /**
         * 停止视频采集
         *
         * @return 成功true， 否则false
         */
        boolean stopCaptureVideo();


        /**
         * Pairs with getDeviceName(int cameraId). Valid ids run from 0 to this count minus one, so
         * a count of 0 means no camera can be named.
         */
        int getNumberOfCameras();
    }

    /**
     * OnQaQuestion's state argument is one of these values.
     */
    public interface IQAState {
        /**
         * 正在提问
         */
        int QA_STATE_QUESTION = 0;
        /**
         * 正在回答
         */
        int QA_STATE_ANSWER = 1;
        /**
         * 发布问题
         */
        int QA_STATE_PUBLISH = 2;
        /**
         * 取消发布问题
         */
        int QA_STATE_CANCEL_PUBLISH = 3;
        /**
         * 推送给指定用户
         */
        int QA_STATE_PUSH = 4;
        /**
         * 分配问题给指定人回答
         */
        int QA_STATE_ASSIGN = 5;
        /**
         * 语音回答
         */
        int QA_STATE_VOICE_REPLY = 6;
        /**
         * 正在语音回答
         */
        int QA_STATE_VOICE_REPLYING = 7;
        /**
         * 正在文本回答
         */
        int QA_STATE_TEXT_REPLYING = 8;

    }

    /**
     * 互动问答事件
     */
    public interface IQaEvent extends IQAState {

        /**
         * 加入回调
         *
         * @param config
         */
        void onQaJoinConfirm(int config);

        /**
         * 问答设置回调
         */
        void OnQaSettingUpdate(boolean onOff, boolean isVoiceEnable, boolean isTxtenabe);

        /**
         * 问答更新回调
         *
         * @param question 问答信息
         * @param state    问答更新状态，见 {@link IQAState}
         */
        void OnQaQuestion(QaQuestion question, int state);

    }

    /**
     * 应用共享事件
     */
    public interface IAsEvent {

        /**
         * 应用共享加入回调
         *
         * @param value 加入结果 true成功，否则失败
         */
        void onAsJoinConfirm(boolean value);

        /**
         * 应用共享开始
         *
         * @param userid 用户id
         */
        void onAsBegin(long userid);

        /**
         * 应用共享结束
         */
        void onAsEnd();

        /**
         * 接收数据
         *
         * @param data   数据
         * @param width  宽度
         * @param height 高度
         */
        void onAsData(byte[] data, int width, int height);

        /**
         * 应用共享中
         *
         * @return
         */
        boolean isAsPlaying();

        /**
         * 自己共享中
         *
         * @return
         */
        boolean isSelfAsPlaying();


        /**
         * 应用共享推模式启动
         *
         * @param j3rdCode 第三方ID
         */
        void onAsPushModeBegin(long j3rdCode);

        /**
         * 应用共享推模式结束
         *
         * @param j3rdCode 第三方ID
         */
        void onAsPushModeEnd(long j3rdCode);

        /**
         * 应用共享推模式强制刷新
         *
         * @param j3rdCode 第三方ID
         */
        void onAsPushModeForceKey(long j3rdCode);
    }

    /**
     * 文件传输事件接口回调
     */
    public interface IFtEvent {
        /**
         * ft加入回调
         *
         * @param value 加入结果 true成功，否则失败
         */
        void onFtJoinConfirm(boolean value);

        /**
         * 设置更改回调
         *
         * @param settingid 设置id
         * @param value     设置值
         */
        void onFtSettingUpdate(short settingid, int value);

        /**
         * 新文件回调
         *
         * @param ftid     文件id
         * @param fileName 文件名字
         * @param fileSize 文件大小
         * @param time     上传文件时间
         */
        void onFtNewFile(int ftid, String fileName, long fileSize, long time);

        /**
         * ftid is the same id that onFtNewFile delivered, so it can be used as the key to drop
         * that file's entry.
         */
        void onFtRemoveFile(int ftid);

        /**
         * The first int is the transfer's identifier slot and value is the float progress figure.
         */
        void onFtUploadProgress(int jindu, float value);

        void onFtDownloadProgress(int jindu, float value);
    }

    /**
     * 投票事件信息
     * <p/>
     */
    public interface IVoteEvent {

        /**
         * 投票加入回调
         *
         * @param value 加入结果 true成功，否则失败
         */
        void OnVoteJoinConfirm(boolean value);

        /**
         * 新增
         *
         * @param s    投票信息 详情参照 VoteGroup
         * @param code
         */
        void OnVoteAdd(VoteGroup s, long code);

        /**
         * 删除
         *
         * @param s    投票信息 详情参照 VoteGroup
         * @param code
         */
        void OnVoteDel(VoteGroup s, long code);

        /**
         * 发布
         *
         * @param s    投票信息 详情参照 VoteGroup
         * @param code
         */
        void OnVotePublish(VoteGroup s, long code);

        /**
         * 发布结果
         *
         * @param s    投票信息 详情参照 VoteGroup
         * @param code
         */
        void OnVotePublishResult(VoteGroup s, long code);

        /**
         * 提交
         *
         * @param s    投票信息 详情参照 VoteGroup
         * @param code
         */
        void OnVoteSubmit(VoteGroup s, long code);

        /**
         * 投票截止
         *
         * @param s
         * @param code
         */
        void OnVoteDeadline(VoteGroup s, long code);


        /**
         * 第三方投票的地址
         *
         * @param url    投票网址
         * @param j3rdId 用户ID
         */
        void OnVotePostUrl(String url, long j3rdId);

        // 答题器
        void onCardPublish(Card card);

        /**
         * answer and bitcount are parallel int arrays. Read both with the same index and check
         * that their lengths match before use.
         */
        void onCardResultPublish(int id, int submitCount, int[] answer, int[] bitcount);

        void onCardSubmit(long j3rdCode, int[] answers);

        /**
         * Carries no id, so it ends whichever card is currently active.
         */
        void onCardEnd();

        /**
         * id and limit come from the start call. limit mirrors the pAnswerTime given to
         * vieToAnswerFirstStart.
         */
        void onVieToAnswerFirstStart(int id, int limit);

        /**
         * Carries no id, so it closes the round opened by the most recent onVieToAnswerFirstStart.
         */
        void onVieToAnswerFirstEnd();

        /**
         * Reports which user, by j3rdId, submitted first in the round.
         */
        void onVieToAnswerFirstSubmit(long j3rdId, String title);

    }

    /**
     * 直播相关事件信息
     */
    public interface ILodEvent {

        /**
         * 直播加入回调
         *
         * @param value 加入结果 true成功，否则失败
         */
        void onLodJoinConfirm(boolean value);

        /**
         * 失败通知
         *
         * @param pResourceId
         */
        void onLodFailed(String pResourceId);

        /**
         * 开始通知
         *
         * @param item 直播信息 包含资源ID,播放类型参照 {@link LiveodItem}
         */
        void onLodStart(LiveodItem item);

        /**
         * 跳转通知
         *
         * @param item 直播信息 包含资源ID,播放类型参照 {@link LiveodItem}
         */
        void onLodSkip(LiveodItem item);

        /**
         * 暂停通知
         *
         * @param item 直播信息 包含资源ID,播放类型参照 {@link LiveodItem}
         */
        void onLodPause(LiveodItem item);

        /**
         * 停止通知
         *
         * @param item 直播信息 包含资源ID,播放类型参照 {@link LiveodItem}
         */
        void onLodStop(LiveodItem item);

        /**
         * 正在播放进度通知
         *
         * @param item 直播信息 包含资源ID,播放类型参照 {@link LiveodItem}
         */
        void onLodPlaying(LiveodItem item);

        /**
         * 添加直播资源
         */
        void onLodResourceAdd(LiveodItem liveodItem);

        /**
         * 移除直播资源
         */
        void onLodResourceRemove(String resourceId);

    }

    /**
     * 打赏事件信息
     */
    public interface ITipInfoEvent {
        /**
         * 查询打赏总金额
         */
        public void onTipQueryTotalAmount(int resultCode, int gtc);

        /**
         * 查询打赏top列表
         */
        public void onTipQueryTopList(int resultCode, TipInfo[] tipInfos);


        /**
         * 打赏收到通知
         */
        public void onTipNotify(RewardResult rewardResult, int amount);

    }

    /**
     * 红包事件信息
     */
    public interface IHongbaoEvent {
        /**
         * 创建红包回调
         *
         * @param errorCode 结果码
         */
        public void onHongbaoCreate(int errorCode, String hbPwd);

        /**
         * 抢红包回调
         *
         * @param resultCode 抢红包结果
         * @param gtc        红包数量
         */
        public void onHongbaoGrabHongbao(int resultCode, String hbPwd, int gtc);


        //红包列表查询
        public void onHongbaoQueryHongbaoList(HongbaoInfo[] hongbaoInfos);

        //红包详情查询
        public void onHongbaoQueryHongbaoGrabList(String pwd, GrabInfo[] grabInfos);

        //抢红包列表查询
        public void onHongbaoQuerySelfGrabList(UserGrabInfo[] userGrabInfos);

        //查询余额
        public void onHongbaoQueryBalance(boolean success, int total);

        //发红包通知
        public void onHongbaoComingNotify(HongbaoInfo hongbaoInfo);

        //红包被抢通知
        public void onHongbaoGrabbedNotify(String hbPwd, GrabInfo grabInfo, int total);
    }

    /**
     * 点赞事件信息
     */
    public interface IMedalPraiseEvent {

        /**
         * 设置点赞信息
         *
         * @param resultCode 结果码
         */
        public void onSetPraiseInfo(int resultCode, String praiseId, PraiseUserInfo praiseUserInfo);

        /**
         * 获取点赞信息
         *
         * @param resultCode
         * @param praiseId
         * @param praiseUserInfo
         */
        public void onGetPraiseInfo(int resultCode, String praiseId, PraiseUserInfo praiseUserInfo);

        /**
         * @param resultCode
         * @param praiseId
         * @param praiseUserInfo
         */
        public void onSendPraise(int resultCode, String praiseId, PraiseUserInfo praiseUserInfo);

        /**
         * @param resultCode
         * @param praiseId
         * @param totalCount
         */
        public void onGetPraiseTotal(int resultCode, String praiseId, int totalCount);

        /**
         * @param resultCode
         * @param praiseId
         * @param praiseInfos
         */
        public void onGetPraiseRecvList(int resultCode, String praiseId, PraiseInfo[] praiseInfos);

        /**
         * j3rdCode is the sender and tarUserId the receiver. total is the running count the
         * notification reports.
         */
        public void onSendPraiseNotify(String praiseId, long j3rdCode, long tarUserId, int total);

    }

    /**
     * Web布局类型
     */
    interface IWebLayout {
        int WEB_LAYOUT_MAJOR_DOC = 0;
        int WEB_LAYOUT_MAX_VIDEO = 1;
        int WEB_LAYOUT_MAX_DOC = 2;
        int WEB_LAYOUT_MAJOR_VIDEO = 3;
    }

}
