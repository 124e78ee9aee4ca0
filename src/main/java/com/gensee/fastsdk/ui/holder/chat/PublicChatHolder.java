package com.gensee.fastsdk.ui.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.HongbaoMessage;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.InputBottomHolder;
import com.gensee.fastsdk.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.fastsdk.ui.holder.chat.impl.PublicChatAdapter;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.utils.ThreadPool;

import java.util.Calendar;
import java.util.List;

public class PublicChatHolder extends ChatHolder implements MsgQueue.OnPublicChatHolderListener, InputBottomHolder.OnPublicChatBottomListener, PublicChatSelfHolder.OnChatSelfHolderListener, AdapterView.OnItemLongClickListener, View.OnTouchListener, NewMsgHolder.OnNewMsgListener {
    private PrivateChatHolder privateChatHolder;
    private QcInputBottomHolder mInputBottomHolder;
    private NewMsgHolder mNewMsgHolder;
    private RelativeLayout lyPublicChat;

    public PublicChatHolder(View rootView, Object value) {
        super(rootView, value);
        MsgQueue.getIns().setOnPublicChatHolderListener(this);
    }

    public void setQcInputBottomHolder(QcInputBottomHolder bottomHolder) {
        this.mInputBottomHolder = bottomHolder;
        if (null != this.mInputBottomHolder) {
            this.mInputBottomHolder.setOnPublicChatBottomListener(this);
        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        lyPublicChat = ((RelativeLayout) findViewById(ResManager.getId("public_chat_ly")));
        findViewById(ResManager.getId("public_chat_view_root")).setBackground(getContext().getResources().getDrawable(ResManager.getColorId("chat_bg")));
        super.initComp(value);

        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo userInfo = onChatItemClick(position, id);
                privateToUser(userInfo);
            }
        });

        adapter = new PublicChatAdapter();
        lvChat.setAdapter(adapter);

        lvChat.setOnItemLongClickListener(this);
        lvChat.setOnTouchListener(this);
        mSelfLvHolder = new PublicChatSelfHolder(findViewById(ResManager.getId("public_chat_my_ly")), value);
        mSelfLvHolder.setOnChatSelfHolderListener(this);
        mNewMsgHolder = new NewMsgHolder(findViewById(ResManager.getId("new_msg_ly")), null);
        mNewMsgHolder.setOnNewMsgListener(this);
    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    public void onCancelMsg(List<AbsChatMessage> canceMsg, boolean bLatest) {
        refreshMsg(10001, canceMsg, bLatest);
    }

    public void refreshMsg(List<AbsChatMessage> datas, boolean bLatest) {
        refreshMsg(10000, datas, bLatest);
    }

    public void onPullMsg(List<AbsChatMessage> datas, boolean bLatest) {
        refreshMsg(10002, datas, bLatest);
    }

    public void onLoadMsg(List<AbsChatMessage> datas, boolean bLatest) {
        refreshMsg(10003, datas, bLatest);
        if (bLatest) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                MsgQueue.getIns().updateRtChatMsgReadFlag(Calendar.getInstance().getTimeInMillis());
            }
            });

        }
    }

    private void refreshMsg(int flag, List<AbsChatMessage> datas, boolean bLatest) {
        Message msg = new Message();
        msg.obj = datas;
        msg.what = flag;
        Bundle bundle = new Bundle();
        bundle.putBoolean("LATEST", bLatest);
        msg.setData(bundle);
        sendMessage(msg);
    }

    @Override
    public void querySelfMsg(boolean bSelected) {
        if (null != mSelfLvHolder) {
            mSelfLvHolder.show(bSelected);
        }
        if (bSelected) {
            showChatNewMsgs(false, 0);
            final UserInfo self = PlayerLive.getIns().getSelf();
            if (null != self) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        MsgQueue.getIns().getSelfLatestMsg(self.getId());
                    }
                });

            }
        } else {
            showChatNewMsgs(true, MsgQueue.getIns().getMsgCount());
            MsgQueue.getIns().getMsgList();
            MsgQueue.getIns().resetSelfList();
        }
    }

    @Override
    public void sendPublicMsg(String inputTxt, String rich) {
        if (null != chatImpl) {
            chatImpl.sendPublicMsg(inputTxt, rich);
        }
        if (null == mInputBottomHolder) {
            return;
        }
        if (mInputBottomHolder.isSelfSelected()) {
            if (null != mSelfLvHolder) {
                if (!isSelfLvBottom() || !MsgQueue.getIns().isSelfLatest()) {
                    final UserInfo self = PlayerLive.getIns().getSelf();
                    if (null != self) {
                        ThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                mSelfLvHolder.resetLvBottom(true);
                                MsgQueue.getIns().getSelfLatestMsg(self.getId());
                            }
                        });
                    }
                }
            }

        } else {
            if (!getLvBottom() || !MsgQueue.getIns().isPublicLatest()) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        setLvBottom(true);
                        MsgQueue.getIns().getLatestMsgsList();
                    }
                });
            }
        }
    }

    @Override
    public int getChatMode() {
        return chatImpl.getChatMode();
    }

    public void refreshSelfMsg(final List<AbsChatMessage> datas, boolean bLatest) {
        post(new Runnable() {
            @Override
            public void run() {
                if (datas.size() <= 0) {
                    if (null != mInputBottomHolder) {
                        mInputBottomHolder.onlyMeMsg(getString(ResManager.getStringId("gs_chat_only_me")));
                    }
                }
            }
        });
        if (null != mSelfLvHolder) {
            mSelfLvHolder.refreshMsg(10004, datas, bLatest);
        }
    }

    public void onPullSelfMsg(List<AbsChatMessage> datas, boolean bLatest) {
        if (null != mSelfLvHolder) {
            mSelfLvHolder.refreshMsg(10005, datas, bLatest);
        }
    }

    public void onLoadSelfMsg(List<AbsChatMessage> datas, boolean bLatest) {
        if (null != mSelfLvHolder) {
            mSelfLvHolder.refreshMsg(10006, datas, bLatest);
        }
    }

    public void onSelfCancelMsg(List<AbsChatMessage> canceMsg, boolean bLatest) {
        mSelfLvHolder.refreshMsg(10007, canceMsg, bLatest);
    }

    @Override
    public void show(boolean isShow) {
        lyPublicChat.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    /**
     * 判断只看我的消息列表是否在底部
     */
    @Override
    public boolean isSelfLvBottom() {
        if (null != mSelfLvHolder && mSelfLvHolder.getLvBottom()) {
            return true;
        }
        return false;
    }

    @Override
    protected void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().onMessageFresh();
            }
        });
    }

    @Override
    protected void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().onMessageLoadMore();
            }
        });
    }

    @Override
    public void privateToUser(UserInfo userInfo) {
        if (null == userInfo) {
            return;
        }

        if (null == privateChatHolder) {
            privateChatHolder = new PrivateChatHolder(rootView.findViewById(ResManager.getId("private_chat_ly")), chatImpl);
            privateChatHolder.setInputBottomHolder(mInputBottomHolder);
        }
        privateChatHolder.setToUser(userInfo);
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


        AbsChatMessage absChatMessage = (AbsChatMessage) adapter.getItem(position - 1);
        boolean isHongbao = false;
        String txt = absChatMessage.getText();
        if (TextUtils.isEmpty(txt)) {
            return true;
        }
        txt = Html.fromHtml(txt).toString();
        if (txt.startsWith("<span>") && txt.endsWith("</span>")) {
            txt = txt.substring("<span>".length(), txt.length() - "</span>".length());
        }

        View anchorTv = null;
        if (absChatMessage instanceof HongbaoMessage) {
            isHongbao = true;
            anchorTv = view.findViewById(ResManager.getId("hb_msg_tv"));

        } else {
            isHongbao = false;
            anchorTv = view.findViewById(ResManager.getId("content_tv"));
        }
        showCopyPopupWindow(anchorTv, isHongbao, nowRawX, nowRawY, txt);
        return true;
    }

    private int nowRawX;
    private int nowRawY;

    public boolean onTouch(View v, MotionEvent event) {
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        return false;
    }

    private PublicChatSelfHolder mSelfLvHolder;

    @Override
    protected void onScrollToBottom(boolean bScroolBottom) {
        super.onScrollToBottom(bScroolBottom);
        if (bScroolBottom && MsgQueue.getIns().isPublicLatest()) {
            if (MsgQueue.getIns().getMsgCount() == 0) {
                return;
            }
            MsgQueue.getIns().setMsgCount(0);
            showChatNewMsgs(false, 0);
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MsgQueue.getIns().updateRtChatMsgReadFlag(Calendar.getInstance().getTimeInMillis());
                }
            });
        }
    }

    public void showChatNewMsgs(boolean bShow, int msgCont) {
        mNewMsgHolder.setNewMsg(bShow, msgCont);
    }

    public void onNewMsgCount(int newMsgCount) {
        showChatNewMsgs(true, newMsgCount);
    }

    @Override
    public void onNewMsgClick() {
        setLvBottom(true);
        MsgQueue.getIns().getLatestMsgsList();
    }
}
