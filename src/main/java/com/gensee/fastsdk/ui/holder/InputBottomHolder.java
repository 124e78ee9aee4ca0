/*
 * Drives the input bar under the chat and Q&A lists. initComp finds the views, hooks the
 * sensitive-word filter, keeps the Q&A draft as it is typed and watches the window layout to
 * detect the soft keyboard. A send click passes non-blank text through processPublicChatDisable
 * and then send, both left to subclasses, and clears the box afterwards. setCurSelectIndex and
 * onChatMode keep the box, tip and enabled state in step with the tab and chat mode. ivSelectSelf
 * is never assigned in this class, yet onClick compares clicks with it and setCurSelectIndex and
 * isSelfSelected use it, so a subclass has to set it first.
 */
package com.gensee.fastsdk.ui.holder;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.routine.UserInfo;
import com.gensee.view.ChatEditText;

/**
 * Input bar under the chat and Q&A lists. nCurSelectIndex: 0 public chat, 1 private chat, 2 Q&A,
 * 3 doc tab (sends as public chat), 4 introduction. Sending goes through the hooks a subclass
 * overrides; the keyboard state is watched on the window and reported to keyBoardShow.
 */
public class InputBottomHolder extends BaseHolder {
    /**
     * Milliseconds a showMsgBottom notice stays up.
     */
    private static final int MSG_BOTTOM_SHOW_TIME = 3000;

    protected ImageView ivSelectSelf;
    protected ImageView ivAvatar;
    /**
     * 0 keyboard hidden, 1 keyboard shown.
     */
    protected int keyBoradStatus;
    protected int nCurSelectIndex;
    protected OnPublicChatBottomListener onPublicChatBottomListener;
    protected OnPrivateChatBottomListener onPrivateChatBottomListener;
    protected OnQaBottomListener onQaBottomListener;
    protected boolean bResume;
    protected UserInfo tmpToUser;
    protected String tmpQaName;
    protected ChatEditText edtChat;
    protected TextView tvSend;
    protected View lyChat;
    protected TextView tvChatTip;
    /**
     * Draft of the Q&A tab, updated on every edit while tab 2 is selected and put back by
     * setCurSelectIndex.
     */
    protected String sQaContent;

    private TextView tvMsgBottom;

    /**
     * One shared instance, so showMsgBottom can cancel a pending hide before scheduling a new one.
     */
    private Runnable hideMsgBottomRunnable = new Runnable() {
        @Override
        public void run() {
            tvMsgBottom.setVisibility(View.GONE);
        }
    };

    public InputBottomHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        edtChat = (ChatEditText) findViewById(ResManager.getId("gs_edt_chat"));
        // what is sent passes the watch side's sensitive-word filter
        edtChat.setOnSensitiveWordFilter(PlayerLive.getIns());
        tvSend = (TextView) findViewById(ResManager.getId("gs_tv_send"));
        lyChat = findViewById(ResManager.getId("gs_ly_chat"));
        tvChatTip = (TextView) findViewById(ResManager.getId("gs_tv_chat_tip"));
        tvMsgBottom = (TextView) findViewById(ResManager.getId("gs_tv_msg_bottom"));
        ivAvatar = (ImageView) findViewById(ResManager.getId("gs_chat_avatar_iv"));
        ivAvatar.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        edtChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only Q&A text is kept as a draft; chat text is not saved anywhere.
                if (nCurSelectIndex == 2) {
                    sQaContent = s.toString();
                }
            }
        });
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard counts as shown when it covers more than a quarter of the window.
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = rootView.getRootView().getHeight();
                // E.g. a window 1920 high whose visible frame ends at 1000 has 920 covered, more
                // than 480, so the status is 1.
                int status = height - r.bottom > height / 4 ? 1 : 0;
                // keyBoardShow fires only when the status flips, not on every layout pass.
                if (status != keyBoradStatus) {
                    keyBoradStatus = status;
                    keyBoardShow(status == 1);
                }
            }
        });
        // Runs after every view above is found, so a subclass can use them in initAvatar.
        initAvatar(rootView);
    }

    @Override
    public void onClick(View v) {
        if (v == tvSend) {
            String text = edtChat.getChatText();
            // Text of spaces only is ignored and left in the box.
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            // When a subclass reports public chat as disabled, nothing is sent and the text stays.
            if (processPublicChatDisable()) {
                return;
            }
            send(text, edtChat.getRichText());
            // The box is cleared only after send, and the emotion panel is closed too.
            edtChat.setText("");
            emotionPanel(false);
        } else if (v == ivSelectSelf) {
            ivSelectSelf.setSelected(!ivSelectSelf.isSelected());
            // The only-me toggle goes to the Q&A listener on tab 2 and to the public chat listener
            // on every other tab; a missing listener is skipped.
            if (nCurSelectIndex == 2) {
                if (null != onQaBottomListener) {
                    onQaBottomListener.querySelfMsg(ivSelectSelf.isSelected());
                }
            } else if (null != onPublicChatBottomListener) {
                onPublicChatBottomListener.querySelfMsg(ivSelectSelf.isSelected());
            }
        }
    }

    protected void keyBoardShow(boolean visible) {
    }

    protected void initAvatar(View root) {
    }

    protected void emotionPanel(boolean visible) {
    }

    protected boolean processPublicChatDisable() {
        return false;
    }

    protected void send(String text, String richText) {
    }

    public void hide() {
        hideKeyBoard();
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtChat.getWindowToken(), 0);
    }

    public void showKeyBoard() {
        edtChat.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtChat, 0);
    }

    public void insertValue(String s) {
        // Typed-in values, such as an emoticon code, go in at the cursor rather than at the end.
        edtChat.getText().insert(edtChat.getSelectionStart(), s);
    }

    /**
     * Shows a short notice line above the bar for a few seconds.
     */
    public void showMsgBottom(String msg) {
        // Cancelling the earlier hide gives each new notice the full three seconds.
        removeCallbacks(hideMsgBottomRunnable);
        tvMsgBottom.setText(msg);
        tvMsgBottom.setVisibility(View.VISIBLE);
        postDelayed(hideMsgBottomRunnable, MSG_BOTTOM_SHOW_TIME);
    }

    public void chatLyBg() {
        // The background follows the enabled state that onChatMode sets on lyChat.
        lyChat.setBackgroundResource(ResManager.getDrawableId(lyChat.isEnabled() ? "gs_chat_ly_bg" : "gs_chat_ly_disable_bg"));
    }

    /**
     * Switches the input between the tabs; the Q&A draft (kept in sQaContent while typing) comes
     * back when Q&A is selected again.
     * Chat and Q&A (0, 1, 2) bring the bar up.
     */
    public void setCurSelectIndex(int index) {
        int lastIndex = nCurSelectIndex;
        nCurSelectIndex = index;
        // nCurSelectIndex is changed first, so clearing the box on leaving Q&A does not reach
        // afterTextChanged's draft copy and the draft survives.
        if (lastIndex == 2 && index != 2) {
            edtChat.setText("");
        } else if (lastIndex != 2 && index == 2) {
            edtChat.setText(sQaContent);
        }
        // The only-me toggle is hidden on the private chat tab.
        ivSelectSelf.setVisibility(index == 1 ? View.GONE : View.VISIBLE);
        // Tabs 3 and 4 do not bring the bar up here; its visibility is left as it was.
        if (index <= 2) {
            show(true);
        }
    }

    /**
     * Chat mode 0 closes public chat: on the public chat and doc tabs the edit box is replaced by
     * the "disabled" tip.
     */
    public void onChatMode(int chatMode) {
        // E.g. chat mode 0 on the private tab (1) leaves input enabled; only tabs 0 and 3 are
        // closed by it.
        boolean enable = !(chatMode == 0 && (nCurSelectIndex == 0 || nCurSelectIndex == 3));
        edtChat.setVisibility(enable ? View.VISIBLE : View.GONE);
        tvSend.setEnabled(enable);
        lyChat.setEnabled(enable);
        ivAvatar.setEnabled(enable);
        tvChatTip.setVisibility(enable ? View.GONE : View.VISIBLE);
        chatLyBg();
        if (!enable) {
            tvChatTip.setText(ResManager.getStringId("chat_public_disable"));
            // The keyboard is hidden so nothing is typed into the hidden box.
            hideKeyBoard();
        }
    }

    /**
     * Brings the edit box back unless the tip says input is closed.
     */
    public void showChatEdt() {
        if (tvChatTip.getVisibility() != View.VISIBLE) {
            edtChat.setVisibility(View.VISIBLE);
        }
    }

    public boolean isSelfSelected() {
        return ivSelectSelf.isSelected();
    }

    public void onStop() {
        bResume = false;
        // Stopping the screen always drops the keyboard.
        hideKeyBoard();
    }

    public void onResume() {
        bResume = true;
    }

    public void onHistoryPrivateMsg() {
    }

    public void onHistoryQaMsg() {
    }

    public void setOnPublicChatBottomListener(OnPublicChatBottomListener l) {
        onPublicChatBottomListener = l;
    }

    public void setOnPrivateChatBottomListener(OnPrivateChatBottomListener l) {
        onPrivateChatBottomListener = l;
    }

    public void setOnQaBottomListener(OnQaBottomListener l) {
        onQaBottomListener = l;
    }

    public interface OnPublicChatBottomListener {
        void sendPublicMsg(String text, String rich);

        int getChatMode();

        boolean isLvBottom();

        boolean isSelfLvBottom();

        void querySelfMsg(boolean onlyMe);
    }

    public interface OnPrivateChatBottomListener {
        void sendPrivateMsg(String text, String rich);

        long getToUserId();

        boolean isLvBottom();
    }

    public interface OnQaBottomListener {
        void sendQaMsg(String question);

        boolean isLvBottom();

        boolean isSelfLvBottom();

        void querySelfMsg(boolean onlyMe);
    }
}
