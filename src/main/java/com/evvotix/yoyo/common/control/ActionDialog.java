/*
 * Builds a simple dialog in code. The Builder collects a message, its colour and two optional
 * buttons, and create() stacks them top to bottom in a padded vertical LinearLayout that becomes
 * the dialog's content. A click on a button first calls the given listener with the dialog and
 * that button's code, then dismisses the dialog. After create(), setActionMode, setGravity and
 * setContentGravity change where the window sits and how the message is aligned.
 * ActionDialogBuilder only narrows some setters' return types and adds two setters under other
 * names.
 */
package com.evvotix.yoyo.common.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a message and up to two buttons (ok, cancel), made with its Builder; it has no
 * title of its own. A clicked button calls its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE and closes
 * the dialog. In action mode 1 it sits at the bottom of the screen, otherwise at the centre.
 */
public class ActionDialog extends Dialog {

    /**
     * The layout that create() built, kept so setContentGravity can find the message view among
     * its children.
     */
    private final LinearLayout content;

    ActionDialog(Context context, LinearLayout content) {
        super(context);
        this.content = content;
        // The no-title feature has to be requested before setContentView, because a window accepts
        // feature requests only while no content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
    }

    /** Mode 1 shows the dialog at the bottom of the screen, any other mode at the centre. */
    public void setActionMode(int mode) {
        setGravity(mode == 1 ? Gravity.BOTTOM : Gravity.CENTER);
    }

    /** Where the dialog sits on the screen. */
    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    /** How the message is aligned. */
    public void setContentGravity(int gravity) {
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Buttons are TextView subclasses, so they are excluded here and only the message view
            // is realigned. A dialog without a message has nothing to change.
            if (child instanceof TextView && !(child instanceof Button)) {
                ((TextView) child).setGravity(gravity);
            }
        }
    }

    public static class Builder {

        private final Context context;
        private String message;
        /**
         * The message and the ok button show by default. The cancel button has no flag and shows
         * whenever it has a text.
         */
        private boolean messageVisible = true;
        private boolean okVisible = true;
        private boolean cancelable = true;
        /**
         * Zero means no colour was set, and create() then keeps the TextView's default colour, so
         * fully transparent black (int 0) cannot be applied this way.
         */
        private int messageColor;
        private String okText;
        private String cancelText;
        private DialogInterface.OnClickListener okListener;
        private DialogInterface.OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The dialog shows no title either way. */
        public Builder setShowTitle(boolean visible) {
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageVisible(boolean visible) {
            messageVisible = visible;
            return this;
        }

        public Builder setMessageColor(int color) {
            messageColor = color;
            return this;
        }

        /** With false the ok button is left out even when it has a text. */
        public Builder setOkVisible(boolean visible) {
            okVisible = visible;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOkButton(String text, DialogInterface.OnClickListener listener) {
            okText = text;
            okListener = listener;
            return this;
        }

        public Builder setOkButton(int textId, DialogInterface.OnClickListener listener) {
            // Resolves the string resource now, with the builder's context, and stores the text as
            // if it had been passed directly.
            return setOkButton(context.getString(textId), listener);
        }

        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            cancelText = text;
            cancelListener = listener;
            return this;
        }

        public Builder setCancelButton(int textId, DialogInterface.OnClickListener listener) {
            return setCancelButton(context.getString(textId), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            return setOkButton(text, listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            return setCancelButton(text, listener);
        }

        /**
         * Builds a new layout, dialog and views on each call, so one builder can create several
         * dialogs. Views are added in the fixed order message, ok, cancel, and any part whose text
         * is null is left out.
         */
        public ActionDialog create() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Padding is in raw pixels, not density-independent units, so it looks smaller on
            // denser screens.
            layout.setPadding(32, 32, 32, 32);
            final ActionDialog dialog = new ActionDialog(context, layout);
            // A null message leaves out the view even when messageVisible is true, and
            // setMessageVisible(false) hides a message that was set.
            if (messageVisible && message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                if (messageColor != 0) {
                    messageView.setTextColor(messageColor);
                }
                layout.addView(messageView);
            }
            // The ok button needs both the visible flag and a text. For example,
            // setOkVisible(false) with setOkButton("Yes", l) gives a dialog with only the message
            // and the cancel button.
            if (okVisible && okText != null) {
                layout.addView(button(dialog, okText, okListener, DialogInterface.BUTTON_POSITIVE));
            }
            if (cancelText != null) {
                layout.addView(button(dialog, cancelText, cancelListener, DialogInterface.BUTTON_NEGATIVE));
            }
            // With false, neither the back key nor a touch outside closes the dialog, which leaves
            // the buttons to close it.
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Makes one button for create(). The value of which is the code passed to the listener, so
         * a single listener can be shared by both buttons and still tell them apart.
         */
        private Button button(final ActionDialog dialog, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed, and the click then only closes the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Dismissal comes after the listener, so the listener still sees the dialog
                    // open, and the dialog closes on each click whatever the listener does, unless
                    // the listener throws.
                    dialog.dismiss();
                }
            });
            return button;
        }
    }

    /** The same builder under the name the plan screens use. */
    public static class ActionDialogBuilder extends Builder {

        public ActionDialogBuilder(Context context) {
            super(context);
        }

        /**
         * Overridden only to return ActionDialogBuilder, so this class's own setters can still be
         * chained after it.
         */
        @Override
        public ActionDialogBuilder setMessageVisible(boolean visible) {
            super.setMessageVisible(visible);
            return this;
        }

        /**
         * Forwards to setShowTitle, which keeps no state, so this call changes nothing in the
         * dialog.
         */
        public ActionDialogBuilder setTitleVisible(boolean visible) {
            setShowTitle(visible);
            return this;
        }

        public ActionDialogBuilder setTextColor(int color) {
            setMessageColor(color);
            return this;
        }
    }
}
