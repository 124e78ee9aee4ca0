/*
 * Drives a live room's bottom input bar. Typed text goes to the public, private or QA listener
 * according to nCurSelectIndex, and an emotion panel is kept mutually exclusive with the soft
 * keyboard. Incoming private messages and QA replies come in through listener callbacks. Each
 * callback checks the current tab, the MsgQueue or QaMsgQueue state and the list scroll position
 * to decide whether to queue a 40001 or 40002 message, which onMessage then shows as a bottom tip.
 * In fullscreen, or when the tab or resume state doesn't fit, the sender is also kept in tmpToUser
 * or tmpQaName and replayed later by onHistoryPrivateMsg or onHistoryQaMsg.
 */
package com.gensee.fastsdk.ui.holder.bottom;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gensee.fastsdk.adapter.GridViewAvatarAdapter;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.EmotionHolder;
import com.gensee.fastsdk.ui.holder.InputBottomHolder;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.ui.holder.qa.impl.QaImpl;
import com.gensee.fastsdk.ui.holder.topfloat.TopFloatHolder;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;

public class QcInputBottomHolder extends InputBottomHolder implements GridViewAvatarAdapter.SelectAvatarInterface, InputBottomHolder.OnQaBottomListener, QaImpl.OnQaMsgBottomListener, PlayerChatImpl.OnMsgBottomListener {

    private int lastSelectPosition;

    /**
     * Created in initAvatar; selectAvatar, keyBoardShow, hide and emotionPanel use it without a
     * null check, so initAvatar must run before any of them.
     */
    private EmotionHolder emotionHolder;

    public QcInputBottomHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        // ivSelectSelf is bound here. The following cast means value must be a PlayerChatImpl, or
        // initComp throws ClassCastException.
        ivSelectSelf = (ImageView) findViewById(ResManager.getId("chat_bottom_self_iv"));
        ivSelectSelf.setOnClickListener(this);
        ((PlayerChatImpl) value).setOnMsgBottomListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the avatar icon is handled here; every other click id is left to the superclass.
        if (v.getId() == ResManager.getId("gs_chat_avatar_iv")) {
            selectAvatar();
        }
    }

    /**
     * The selected state means the emotion panel is wanted, so selecting hides the keyboard and
     * deselecting reopens it.
     */
    protected void selectAvatar() {
        ivAvatar.setSelected(!ivAvatar.isSelected());
        if (ivAvatar.isSelected()) {
            hideKeyBoard();
        } else {
            showKeyBoard();
        }

        // The panel and the self-select icon are updated here only when keyBoradStatus is 0;
        // otherwise this method leaves them untouched.
        if (keyBoradStatus == 0) {
            emotionHolder.show(ivAvatar.isSelected());
            ivSelectSelf.setVisibility(ivAvatar.isSelected() ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    protected void keyBoardShow(boolean bVisible) {
        ((LiveActivity) getContext()).getUIMode();
        // Keyboard and emotion panel exclude each other: typing clears the avatar selection,
        // closes the panel and hides the self-select icon.
        if (bVisible) {
            if (ivAvatar.isSelected()) {
                ivAvatar.setSelected(false);
                emotionHolder.show(false);
            }

            ivSelectSelf.setVisibility(View.GONE);
        } else {

            // When the keyboard closes, the panel follows the avatar selection; the self-select
            // icon returns only if the panel is closed and the tab index isn't 1.
            emotionHolder.show(ivAvatar.isSelected());
            if (!emotionHolder.isShow()) {
                if (nCurSelectIndex != 1) {
                    ivSelectSelf.setVisibility(View.VISIBLE);
                }
            } else {
                ivSelectSelf.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initAvatar(View view) {

        // Guard so repeated initAvatar calls reuse a single EmotionHolder.
        if (null == emotionHolder) {
            emotionHolder = new EmotionHolder(view.findViewById(ResManager.getId("gs_viewpageexpressionlinear")), this);
        }
    }

    @Override
    public void hide() {
        // Resets the avatar selection and closes the panel before the superclass hides the bar, so
        // the bar reopens in a clean state.
        ivAvatar.setSelected(false);
        emotionHolder.show(false);
        if (nCurSelectIndex != 1) {
            ivSelectSelf.setVisibility(View.VISIBLE);
        }
        super.hide();
    }

    @Override
    public void selectAvatar(String sAvatar, Drawable drawable) {
        // The chosen emotion is inserted as its text code; the drawable is ignored.
        insertValue(sAvatar);
    }

    @Override
    protected void emotionPanel(boolean bVisible) {
        emotionHolder.show(bVisible);
        // Closing the panel also clears the avatar selection, so the next selectAvatar toggle
        // opens the panel again.
        if (!bVisible) {
            ivAvatar.setSelected(false);
            if (nCurSelectIndex != 1) {
                ivSelectSelf.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected boolean processPublicChatDisable() {
        // Only tab 0 is checked; when chat mode is 0 it shows the disabled tip and returns true,
        // and otherwise returns false.
        if (nCurSelectIndex == 0 && null != onPublicChatBottomListener && onPublicChatBottomListener.getChatMode() == 0) {
            showMsgBottom(getString(ResManager.getStringId("chat_public_disable")));
            return true;
        }
        return false;
    }

    @Override
    protected void send(String text, String richText) {
        // Indexes 0 and 3 both go to the public listener. QA receives only the plain text, with
        // richText dropped. Any other index, or a missing listener, sends nothing.
        switch (nCurSelectIndex) {
            case 0:
            case 3:
                if (null != onPublicChatBottomListener) {
                    onPublicChatBottomListener.sendPublicMsg(text, richText);
                }
                break;
            case 2:
                if (null != onQaBottomListener) {
                    onQaBottomListener.sendQaMsg(text);
                }
                break;
            case 1:
                if (null != onPrivateChatBottomListener) {
                    onPrivateChatBottomListener.sendPrivateMsg(text, richText);
                }
                break;
        }
    }

    @Override
    public void onMessage(int what, Object obj, Bundle bundle) {
        super.onMessage(what, obj, bundle);
        switch (what) {
            case 40001:
                // The private tip shows only on tabs 0 and 1; obj must be a UserInfo whose name is
                // filtered and formatted into chat_bottom_private_tip.
                if (nCurSelectIndex != 0 && nCurSelectIndex != 1) {
                    return;
                }
                if (null == obj) {
                    return;
                }
                UserInfo toUser = (UserInfo) obj;
                showMsgBottom(String.format(getString(ResManager.getStringId("chat_bottom_private_tip")), GenseeUtils.filterNickName(toUser.getName())));
                break;
            case 40002:
                // The QA reply tip shows only on tab 2, and obj is the answerer's name string.
                if (nCurSelectIndex != 2) {
                    return;
                }

                if (null != obj) {
                    String qaContent = String.format(getString(ResManager.getStringId("qa_reply_tip")), GenseeUtils.filterNickName((String) obj));
                    showMsgBottom(qaContent);
                }
                break;
        }
    }

    @Override
    public void onPrivateMsg(final UserInfo toUser) {
        if (null == toUser) {
            return;
        }

        // The deferred runnable stores toUser for later replay unless the view is not fullscreen,
        // is on tab 0 or 1, and is resumed.
        post(new Runnable() {
            @Override
            public void run() {
                if ((((LiveActivity) getContext()).getUIMode() & TopFloatHolder.UI_FULLSCREEN) != TopFloatHolder.UI_FULLSCREEN) {
                    if ((nCurSelectIndex == 0 || nCurSelectIndex == 1) && bResume) {
                    } else {
                        tmpToUser = toUser;
                    }
                } else {
                    tmpToUser = toUser;
                }
            }
        });

        // On tab 0 the tip is skipped only when the newest message is already visible. With a self
        // user id above 0 this uses isSelfLatest and isSelfLvBottom; otherwise it uses
        // isPublicLatest and isLvBottom. Calling removeMessages first keeps at most one 40001
        // pending.
        if (nCurSelectIndex == 0) {
            if (MsgQueue.getIns().getSelfUserId() > 0) {
                if (MsgQueue.getIns().isSelfLatest() && null != onPublicChatBottomListener && onPublicChatBottomListener.isSelfLvBottom()) {
                } else {
                    removeMessages(40001);
                    sendMessage(40001, toUser);
                }
            } else {
                if (MsgQueue.getIns().isPublicLatest() && null != onPublicChatBottomListener && onPublicChatBottomListener.isLvBottom()) {
                } else {
                    removeMessages(40001);
                    sendMessage(40001, toUser);
                }
            }
        } else if (nCurSelectIndex == 1) {
            if (null != onPrivateChatBottomListener) {
                // On tab 1 the visibility check applies only when the sender is the current
                // private partner; a message from any other user always queues the tip. With no
                // private listener, nothing is queued.
                if (onPrivateChatBottomListener.getToUserId() == toUser.getId()) {
                    if (MsgQueue.getIns().isPrivateLatest() && onPrivateChatBottomListener.isLvBottom()) {

                    } else {
                        removeMessages(40001);
                        sendMessage(40001, toUser);
                    }
                } else {
                    removeMessages(40001);
                    sendMessage(40001, toUser);
                }
            }
        }
    }

    @Override
    public void onHistoryPrivateMsg() {
        // Replays the stored sender as a fresh UserInfo holding only its id and name, then clears
        // the field so the tip fires once.
        if (null != tmpToUser && (nCurSelectIndex == 0 || nCurSelectIndex == 1)) {
            removeMessages(40001);
            UserInfo userInfo = new UserInfo();
            userInfo.setId(tmpToUser.getId());
            userInfo.setName(tmpToUser.getName());
            sendMessage(40001, userInfo);
            tmpToUser = null;
        }
    }

    @Override
    public void onHistoryQaMsg() {
        // Same one-shot replay for a stored QA answerer name, and only on tab 2.
        if (null != tmpQaName && nCurSelectIndex == 2) {
            removeMessages(40002);
            sendMessage(40002, tmpQaName);
            tmpQaName = null;
        }
    }

    public void onlyMeMsg(String msg) {
        showMsgBottom(msg);
    }

    @Override
    public void onQaEnable(final boolean enable, final boolean isRoom) {
        // isRoom controls only the system chat line; the input state is updated regardless.
        if (isRoom) {
            AbsChatImpl chatImpl = ((LiveActivity) getContext()).getChatImpl();
            if (null != chatImpl) {
                // Posts a localized enabled or disabled line into the chat as a system message
                // through the PlayerChatImpl cast.
                String sQa = getContext().getResources().getString(enable ? ResManager.getStringId("qa_enable") : ResManager.getStringId("qa_unenable"));
                ((PlayerChatImpl) chatImpl).onSysMsg(sQa);
            }
        }

        post(new Runnable() {
            @Override
            public void run() {
                // The tab is checked when the runnable runs, not when the callback arrives, so a
                // switch away from QA in between skips the update.
                if (nCurSelectIndex == 2) {
                    qaEnable(enable);
                }
            }
        });
    }

    @Override
    public void onQaReplaySelf(final String answerName) {
        post(new Runnable() {
            @Override
            public void run() {
                // This inner post is queued from inside the outer runnable, so it runs after the
                // tip decision below. It saves answerName unless the view is not fullscreen, is on
                // tab 2, and is resumed.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if ((((LiveActivity) getContext()).getUIMode() & TopFloatHolder.UI_FULLSCREEN) != TopFloatHolder.UI_FULLSCREEN) {
                            if (nCurSelectIndex != 2 || !bResume) {
                                tmpQaName = answerName;
                            }
                        } else {
                            tmpQaName = answerName;
                        }
                    }
                });

                if (nCurSelectIndex == 2) {
                    // Mirrors onPrivateMsg's tab 0 logic, using QaMsgQueue. With a self user id
                    // above 0, the tip is skipped only if isSelfQaLatest and the self list is at
                    // the bottom; otherwise it is skipped only if isQaLatest and the list is at
                    // the bottom.
                    if (QaMsgQueue.getIns().getSelfUserId() > 0) {
                        if (QaMsgQueue.getIns().isSelfQaLatest() && null != onQaBottomListener && onQaBottomListener.isSelfLvBottom()) {
                        } else {
                            removeMessages(40002);
                            sendMessage(40002, answerName);
                        }
                    } else {
                        if (QaMsgQueue.getIns().isQaLatest() && null != onQaBottomListener && onQaBottomListener.isLvBottom()) {
                        } else {
                            removeMessages(40002);
                            sendMessage(40002, answerName);
                        }
                    }
                }
            }
        });
    }

    public void qaEnable(boolean b) {
        // True shows the editor and restores the saved sQaContent with the cursor at the end.
        // False hides the editor, shows the qa_unenable tip and closes the keyboard. chatLyBg runs
        // after the enabled flags change.
        edtChat.setVisibility(b ? View.VISIBLE : View.GONE);
        tvSend.setEnabled(b);
        lyChat.setEnabled(b);
        ivAvatar.setEnabled(b);
        tvChatTip.setVisibility(b ? View.GONE : View.VISIBLE);
        chatLyBg();

        if (b) {
            edtChat.setText(sQaContent);
            edtChat.setSelection(edtChat.getText().length());
        } else {
            tvChatTip.setText(ResManager.getStringId("qa_unenable"));
            hideKeyBoard();
        }
    }

    @Override
    public boolean isLvBottom() {
        return false;
    }

    @Override
    public boolean isSelfLvBottom() {
        return false;
    }

    @Override
    public void sendQaMsg(String question) {

    }

    @Override
    public void querySelfMsg(boolean isQuerySelf) {

    }
}
