/*
 * Builder.create inflates the input layout into a full-screen styled dialog pinned to the bottom
 * and shows the keyboard. It wires two clicks: send checks the text and the chat state before
 * passing the text to the activity's AbsChatImpl, and a tap on the layout dismisses. The context
 * given to Builder must be a BaseActivity, because send casts it.
 */
package com.gensee.fastsdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.gensee.fastsdk.ui.BaseActivity;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.fastsdk.util.GenseeToast;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.view.ChatEditText;

/**
 * Chat input over the full-screen video or the publisher's preview: the keyboard comes up with
 * it, send gives the text to the activity's chat as a public message and closes it. Built only
 * through Builder, like CustomAmountDialog.
 */
public class CustomInputDialog extends Dialog {

    public CustomInputDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        protected Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomInputDialog create() {
            View layout = LayoutInflater.from(context).inflate(ResManager.getLayoutId("gs_input_dialog"), null);
            final CustomInputDialog dialog = new CustomInputDialog(context, ResManager.getStyleId("gs_Dialog_Fullscreen"));
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // The keyboard opens with the dialog and the window resizes, so the input at the
            // bottom stays above the keyboard.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            final ChatEditText edtChat = (ChatEditText) layout.findViewById(ResManager.getId("gs_edt_chat"));
            layout.findViewById(ResManager.getId("gs_tv_send")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = edtChat.getChatText();
                    // Null, empty or whitespace-only text returns without any message, and the
                    // dialog stays open.
                    if (TextUtils.isEmpty(text) || TextUtils.getTrimmedLength(text) == 0) {
                        return;
                    }
                    AbsChatImpl chatImpl = ((BaseActivity) context).getChatImpl();
                    if (chatImpl == null) {
                        return;
                    }
                    // With chat switched off the self-disabled toast shows; with chat on but mode
                    // 0 the public-disabled toast shows. Either way the dialog stays open with its
                    // text.
                    if (!chatImpl.getChatEnable() || chatImpl.getChatMode() == 0) {
                        GenseeToast.showToast(context, context.getString(ResManager.getStringId(
                                chatImpl.getChatEnable() ? "chat_public_disable" : "gs_chat_self_disable")),
                                true, ResManager.getDrawableId("gs_warming_bg"), Toast.LENGTH_SHORT);
                        return;
                    }
                    chatImpl.sendPublicMsg(text, edtChat.getRichText());
                    // Clearing before dismiss leaves the box empty if the same dialog is shown
                    // again.
                    edtChat.setText("");
                    dialog.dismiss();
                }
            });
            // A tap outside the input area closes the dialog.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Focus goes to the input at creation so the visible-keyboard mode types into it.
            edtChat.requestFocus();
            return dialog;
        }
    }
}
