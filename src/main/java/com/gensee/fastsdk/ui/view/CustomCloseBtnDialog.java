/*
 * Builds a dialog with a close icon, an optional title, two messages, up to two buttons and an
 * optional custom body. The Builder only stores values in its setters. create() inflates the
 * layout, wraps it in a styled dialog and hands both to create(layout, dialog), which binds each
 * stored value to a view by resource id. The bind step hides every part whose value is null. Both
 * buttons run their listener and then always dismiss. After create(), setDialogMsg and the
 * setPositive/Negative* methods change the built layout in place. They need the layout that the
 * no-argument create() stores.
 */
package com.gensee.fastsdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.fastsdk.util.ResManager;

/**
 * 带关闭按钮的dialog
 */
public class CustomCloseBtnDialog extends Dialog {
    public CustomCloseBtnDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomCloseBtnDialog(Context context) {
        super(context);
    }

    /**
     * Setters that return Builder only record values for the bind step. The void setters act on
     * views that already exist.
     */
    public static class Builder {
        protected Context context;
        private String message;
        private String message2;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;

        /**
         * Called with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE just before the dialog is
         * dismissed.
         */
        DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
        private TextView tvMsg;
        /**
         * Assigned only by create(); the post-build button methods return silently while it is
         * null.
         */
        private View layout;//预定义
        private TextView tvMsg2;
        /**
         * Defaults to false, so the close icon stays hidden unless this is set.
         */
        private boolean isShowCloseBtn;

        /**
         * tvMsg is assigned during binding only when a message was set, so call this only after
         * create() with a non-null message.
         */
        public void setDialogMsg(CharSequence sequence) {
            tvMsg.setText(sequence);
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setMessage2(String message) {
            this.message2 = message;
            return this;
        }

        public Builder setMessage2(int message) {
            this.message2 = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setIsShowCloseBtn(boolean isShowCloseBtn) {
            this.isShowCloseBtn = isShowCloseBtn;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Changes only the label; the click handler bound during create stays the same.
         */
        public void setPositiveButtonText(String text) {
            if (layout == null) {
                return;
            }
            Button btnUp = (Button) layout.findViewById(ResManager.getId("gs_positiveButton"));
            btnUp.setText(text);
        }

        public void setPositiveButtonTextColor(int color) {
            if (layout == null) {
                return;
            }
            Button btnUp = (Button) layout.findViewById(ResManager.getId("gs_positiveButton"));
            btnUp.setTextColor(color);
        }
        /**
         * Toggles clickability only; the button's enabled state is not touched.
         */
        public void setPositiveButtonEnable(boolean enable) {
            if (layout == null) {
                return;
            }
            Button btnUp = (Button) layout.findViewById(ResManager.getId("gs_positiveButton"));
            btnUp.setClickable(enable);
        }
        public void setNegativeButtonTextColor(int color) {
            if (layout == null) {
                return;
            }
            Button btnUp = (Button) layout.findViewById(ResManager.getId("gs_negativeButton"));
            btnUp.setTextColor(color);
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Inflated with a null root, so the size comes from the LayoutParams passed to
         * addContentView. The bind step later sets this same view as the content view again.
         */
        public CustomCloseBtnDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            layout = inflater.inflate(ResManager.getLayoutId("gs_dialog_with_close_btn"), null);
            final CustomCloseBtnDialog dialog = new CustomCloseBtnDialog(context,
                    ResManager.getStyleId("gs_dialog"));
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return create(layout, dialog);
        }

        /**
         * 调用此方法必须先调用create方法，或者传入预定义好的view
         */
        public CustomCloseBtnDialog create(View layout, CustomCloseBtnDialog mDialog) {
            // A final local, so the click listeners below can capture the dialog to dismiss it.
            // The layout parameter shadows the field, so the field is not updated here.
            final CustomCloseBtnDialog dialog = mDialog;
            // With no title, both the title text and the top image are hidden.
            if (title != null) {
                ((TextView) layout.findViewById(ResManager.getId("gs_title")))
                        .setText(title);
            } else {
                layout.findViewById(ResManager.getId("gs_title")).setVisibility(View.GONE);
                layout.findViewById(ResManager.getId("gs_iv_top")).setVisibility(View.GONE);
            }
            layout.findViewById(ResManager.getId("gs_iv_close_dialog")).setVisibility(isShowCloseBtn ? View.VISIBLE : View.GONE);

            // The close icon only dismisses; neither button listener is called.
            layout.findViewById(ResManager.getId("gs_iv_close_dialog")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Each button is shown only when its text was set. A listener alone does not show the
            // button.
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(ResManager.getId("gs_positiveButton")))
                        .setText(positiveButtonText);
                ((Button) layout.findViewById(ResManager.getId("gs_positiveButton")))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (positiveButtonClickListener != null) {
                                    positiveButtonClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                                // Runs even without a listener, so a listener cannot keep the
                                // dialog open.
                                dialog.dismiss();
                            }
                        });
            } else {
                layout.findViewById(ResManager.getId("gs_positiveButton")).setVisibility(View.GONE);

            }
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(ResManager.getId("gs_negativeButton")))
                        .setText(negativeButtonText);
                ((Button) layout.findViewById(ResManager.getId("gs_negativeButton")))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (negativeButtonClickListener != null) {
                                    negativeButtonClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                                dialog.dismiss();
                            }
                        });

            } else {
                layout.findViewById(ResManager.getId("gs_negativeButton")).setVisibility(View.GONE);
            }
            // gs_iv_bottom_center stays visible only when both buttons have text.
            if (positiveButtonText == null || negativeButtonText == null) {
                layout.findViewById(ResManager.getId("gs_iv_bottom_center")).setVisibility(View.GONE);
            }
            if (message != null) {
                // The only place tvMsg is captured for later setDialogMsg calls.
                tvMsg = (TextView) layout.findViewById(ResManager.getId("gs_message"));
                tvMsg.setText(message);
            } else {
                layout.findViewById(ResManager.getId("gs_message")).setVisibility(View.GONE);
            }

            if (message2 != null) {
                tvMsg2 = (TextView) layout.findViewById(ResManager.getId("gs_message_2"));
                tvMsg2.setText(message2);
            } else {
                layout.findViewById(ResManager.getId("gs_message_2")).setVisibility(View.GONE);
            }

            // The custom view replaces all children of gs_content and is added at wrap-content
            // size in both directions.
            if (contentView != null) {
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(ResManager.getId("gs_content")))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(ResManager.getId("gs_content")))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Sets the bound layout as the content view before returning the same dialog instance.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
