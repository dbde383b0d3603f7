/*
 * Wraps an Android Dialog so the back key can be swallowed and touch-modality toggled, and
 * supplies a fluent builder that collects title, message, icon, up to three buttons, a custom
 * content view and colors. Callers set fields on the builder, then call one of the create methods,
 * which all go through buildDialog. buildDialog inflates the chosen layout, sizes the window,
 * hides unused parts and wires the buttons. The click handlers read the builder's listener and
 * dismiss fields when clicked, not when built, so later setter calls on the same builder change
 * the buttons of dialogs it already made.
 */
package com.evvotix.yoyo.common.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;

/**
 * Adds back-key blocking, touch-modal switching and divider and gravity tweaks to a plain Dialog;
 * content comes from the builder or from setContentView by the caller.
 */
public class CustomDialog extends Dialog {

    /**
     * When true, onKeyDown consumes the back key, so the dialog is neither cancelled nor dismissed
     * by it.
     */
    private boolean backKeyBlocked = false;

    public CustomDialog(final Context context) {
        super(context);
    }

    /**
     * Used by buildDialog with the style chosen by the create method.
     */
    public CustomDialog(final Context context, final int theme) {
        super(context, theme);
        this.backKeyBlocked = false;
    }

    /**
     * Only the back key is affected; cancelable and touches outside the dialog are governed
     * separately.
     */
    public void setBackKeyBlocked(final boolean blocked) {
        this.backKeyBlocked = blocked;
    }

    /** A modal dialog takes every touch, also those outside it. */
    public void setModal(final boolean modal) {
        if (modal) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true marks the event handled, so Dialog's own back handling, which would
        // cancel the dialog, never runs.
        if (this.backKeyBlocked && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collects settings in fields and applies them only when buildDialog runs; every setter
     * returns the builder for chaining.
     */
    public static class CustomDialogBuilder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String neutralText;
        private String negativeText;
        /**
         * Read by the button click handlers at click time, not copied at build time.
         */
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnCancelListener cancelListener;
        /**
         * Besides laying out the custom view, a non-null value switches the window width from 85
         * percent of the screen to WRAP_CONTENT.
         */
        private LinearLayout.LayoutParams customLayoutParams;
        private boolean backKeyBlocked = false;

        private boolean cancelable = true;
        private View customView;
        private boolean dividerVisible = true;
        private boolean hasIcon = false;
        private int iconRes;
        private boolean titleHidden = false;
        /**
         * Boxed flags read at click time by the positive and neutral handlers; the negative button
         * always closes the dialog.
         */
        private Boolean positiveDismisses = true;
        private Boolean neutralDismisses = true;
        /**
         * Zero means no background is applied; a non-zero resource is set only on the custom-view
         * path.
         */
        private int backgroundRes = 0;
        /**
         * Zero leaves the layout's own colors on the buttons.
         */
        private int buttonTextColor = 0;
        private int messageColor = 0;

        public CustomDialogBuilder(final Context context) {
            this.context = context;
            this.backKeyBlocked = false;
        }

        public CustomDialogBuilder setMessage(final String message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves the string resource immediately through the builder's context.
         */
        public CustomDialogBuilder setMessageRes(final int res) {
            this.message = (String) this.context.getText(res);
            return this;
        }

        public CustomDialogBuilder setTitleRes(final int res) {
            this.title = (String) this.context.getText(res);
            return this;
        }

        public CustomDialogBuilder setTitle(final String title) {
            this.title = title;
            return this;
        }

        /**
         * Without this call the icon view is hidden in buildDialog.
         */
        public CustomDialogBuilder setIconRes(final int icon) {
            this.iconRes = icon;
            this.hasIcon = true;
            return this;
        }

        /**
         * Hiding the divider also hides the icon, even when an icon resource was set.
         */
        public CustomDialogBuilder setDividerVisible(final boolean visible) {
            this.dividerVisible = visible;
            return this;
        }

        /**
         * Hides both the title view and its parent container.
         */
        public CustomDialogBuilder setTitleHidden(final boolean hidden) {
            this.titleHidden = hidden;
            return this;
        }

        public CustomDialogBuilder setCancelable(final boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Used only when no message is set; a message takes precedence over the custom view.
         */
        public CustomDialogBuilder setCustomView(final View view) {
            this.customView = view;
            return this;
        }

        public CustomDialogBuilder setCustomViewWithParams(final View view, final LinearLayout.LayoutParams layoutParams) {
            this.customView = view;
            this.customLayoutParams = layoutParams;
            return this;
        }

        public CustomDialogBuilder setBackgroundRes(final int resId) {
            this.backgroundRes = resId;
            return this;
        }

        /**
         * Inflates right away with no parent, so the root's XML layout attributes are not applied;
         * buildDialog then uses MATCH_PARENT or customLayoutParams instead.
         */
        public CustomDialogBuilder setCustomLayout(final int layoutId) {
            final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.customView = inflater.inflate(layoutId, null);
            return this;
        }

        public CustomDialogBuilder setBackKeyBlocked(final boolean blocked) {
            this.backKeyBlocked = blocked;
            return this;
        }

        /**
         * Called when the dialog is cancelled, which includes every click on the negative button.
         */
        public CustomDialogBuilder setOnCancelListener(final DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Leaves positiveDismisses as it was, so an earlier dismissible call or setAutoDismiss
         * still applies.
         */
        public CustomDialogBuilder setPositiveButton(final int positiveText,
                                                     final DialogInterface.OnClickListener listener) {
            this.positiveText = (String) this.context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * The Boolean is stored as given and read on every click.
         */
        public CustomDialogBuilder setPositiveButtonDismissible(final int positiveText,
                                                                final Boolean shouldDimissAfterClick, final DialogInterface.OnClickListener listener) {
            this.positiveText = (String) this.context.getText(positiveText);
            this.positiveListener = listener;
            this.positiveDismisses = shouldDimissAfterClick;
            return this;
        }

        /**
         * Same as the resource variant but takes the text directly.
         */
        public CustomDialogBuilder setPositiveButton(final String positiveText,
                                                     final DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setPositiveButtonDismissible(final String positiveText,
                                                                final Boolean shouldDimissAfterClick, final DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            this.positiveDismisses = shouldDimissAfterClick;
            return this;
        }

        /**
         * Null text keeps the neutral button hidden; only non-null text makes it appear.
         */
        public CustomDialogBuilder setNeutralButton(final int neutralText,
                                                    final DialogInterface.OnClickListener listener) {
            this.neutralText = (String) this.context.getText(neutralText);
            this.neutralListener = listener;
            return this;
        }

        public CustomDialogBuilder setNeutralButton(final String neutralText,
                                                    final DialogInterface.OnClickListener listener) {
            this.neutralText = neutralText;
            this.neutralListener = listener;
            return this;
        }

        /**
         * Controls whether the dialog closes after the neutral listener returns.
         */
        public CustomDialogBuilder setNeutralButtonDismissible(final String neutralText,
                                                               final Boolean shouldDimissAfterClick, final DialogInterface.OnClickListener listener) {
            this.neutralText = neutralText;
            this.neutralListener = listener;
            this.neutralDismisses = shouldDimissAfterClick;
            return this;
        }

        /**
         * The listener may be null; the button still closes the dialog through cancel.
         */
        public CustomDialogBuilder setNegativeButton(final int negativeText,
                                                     final DialogInterface.OnClickListener listener) {
            this.negativeText = (String) this.context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeButton(final String negativeText,
                                                     final DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Default style and layout.
         */
        public CustomDialog create() {
            return buildDialog(R.style.global_dialog, R.layout.control_dialog);
        }

        /**
         * Uses a different style and layout; that layout must still contain every view id that
         * buildDialog looks up.
         */
        public CustomDialog createWhite() {
            return buildDialog(R.style.global_dialog_guide, R.layout.diolag_layout_white);
        }

        /**
         * Custom style with the default layout.
         */
        public CustomDialog createWithStyle(final int style) {
            return buildDialog(style, R.layout.control_dialog);
        }

        /**
         * Applies every builder field to a fresh CustomDialog; each view id looked up here must
         * exist in the given layout.
         */
        public CustomDialog buildDialog(int style, int layoutId) {
            final CustomDialog dialog = new CustomDialog(this.context, style);
            dialog.setContentView(layoutId);
            dialog.setCancelable(this.cancelable);

            // The window's attribute object is changed in place.
            WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();

            // Width rule: with custom layout params the window wraps its content; otherwise it
            // takes 85 percent of the smaller screen side.
            if (customLayoutParams != null) {
                lParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                // 85% of the smaller screen dimension
                if (AppConfig2.getScreenHeight() > AppConfig2.getScreenWidth()) {
                    // Portrait example: a 1080 by 1920 screen gives (int)(1080 * 0.85) = 918
                    // pixels.
                    lParams.width = (int) (AppConfig2.getScreenWidth() * 0.85);
                } else {
                    lParams.width = (int) (AppConfig2.getScreenHeight() * 0.85);
                }
            }

            // Height always follows the content.
            lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The title text is set even when the title will be hidden below.
            if (!hasIcon) {
                dialog.findViewById(R.id.icon).setVisibility(View.GONE);
            } else {
                ((ImageView) dialog.findViewById(R.id.icon)).setImageResource(this.iconRes);
            }
            ((TextView) dialog.findViewById(R.id.title)).setText(this.title);

            // This runs after the icon step, so dividerVisible false overrides an icon set with
            // setIconRes.
            if (!dividerVisible) {
                dialog.findViewById(R.id.alert_dialog_line).setVisibility(View.GONE);
                dialog.findViewById(R.id.icon).setVisibility(View.GONE);
            }

            // Setting both branches explicitly keeps the outcome independent of the layout's
            // default visibility.
            if (this.titleHidden) {
                dialog.findViewById(R.id.title).setVisibility(View.GONE);
                ((View) dialog.findViewById(R.id.title).getParent()).setVisibility(View.GONE);
            } else {
                dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
                ((View) dialog.findViewById(R.id.title).getParent()).setVisibility(View.VISIBLE);
            }

            // Forwarded only when true; the dialog's own default is already false.
            if (this.backKeyBlocked) {
                dialog.setBackKeyBlocked(this.backKeyBlocked);
            }

            // Counts the buttons with text, to decide on padding below.
            int buttonCount = 0;
            final Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
            // A button appears only when its text is non-null; an empty string still shows it.
            if (this.positiveText != null) {
                buttonCount++;
                positiveButton.setText(this.positiveText);
                if (buttonTextColor != 0) {
                    positiveButton.setTextColor(buttonTextColor);
                }
                // With text but no listener the button is shown and a click does nothing; it does
                // not close the dialog.
                if (this.positiveListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // -1 is DialogInterface.BUTTON_POSITIVE; the listener runs before the
                            // optional dismiss.
                            positiveListener.onClick(dialog, -1);

                            if (positiveDismisses) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            } else {
                // GONE removes the button from the row so the remaining buttons take its space.
                positiveButton.setVisibility(View.GONE);
            }

            final Button neutralButton = (Button) dialog.findViewById(R.id.neutralButton);
            if (this.neutralText != null) {
                buttonCount++;
                neutralButton.setText(this.neutralText);
                if (buttonTextColor != 0) {
                    neutralButton.setTextColor(buttonTextColor);
                }
                if (this.neutralListener != null) {
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // -3 is DialogInterface.BUTTON_NEUTRAL.
                            neutralListener.onClick(dialog, -3);

                            if (neutralDismisses) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            } else {
                neutralButton.setVisibility(View.GONE);
            }

            final Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
            if (this.negativeText != null) {
                buttonCount++;
                negativeButton.setText(this.negativeText);
                if (buttonTextColor != 0) {
                    negativeButton.setTextColor(buttonTextColor);
                }
                // The negative button always gets a handler, so it closes the dialog even without
                // a listener.
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            // -2 is DialogInterface.BUTTON_NEGATIVE.
                            negativeListener.onClick(dialog, -2);
                        }
                        // cancel rather than dismiss, so any cancel listener also fires after the
                        // negative listener.
                        dialog.cancel();
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            LinearLayout.LayoutParams params;
            if (buttonCount == 1) {
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            // With all three buttons shown, each gets 10 pixels of horizontal padding; one or two
            // buttons keep the layout's padding.
            if (buttonCount > 2) {
                if (positiveButton != null) {
                    positiveButton.setPadding(10, 0, 10, 0);
                }
                if (neutralButton != null) {
                    neutralButton.setPadding(10, 0, 10, 0);
                }
                if (negativeButton != null) {
                    negativeButton.setPadding(10, 0, 10, 0);
                }
            }

            final LinearLayout contentView = (LinearLayout) dialog.findViewById(R.id.content);
            // Message path: sets the text and makes it scroll inside its own view when it is
            // longer than the space given.
            if (this.message != null) {
                ((TextView) dialog.findViewById(R.id.message)).setText(this.message);
                ((TextView) dialog.findViewById(R.id.message))
                        .setMovementMethod(ScrollingMovementMethod.getInstance());
                if (messageColor != 0) {
                    ((TextView) dialog.findViewById(R.id.message)).setTextColor(messageColor);
                }
            } else if (this.customView != null) {
                // Custom view path: empties the content container first, so the message view from
                // the layout no longer shows.
                contentView.removeAllViews();
                // The background goes on the container's parent, so setTransparent only takes
                // effect together with a custom view.
                if (backgroundRes != 0) {
                    ((View) contentView.getParent()).setBackgroundResource(backgroundRes);
                }
                // Without explicit params the custom view fills the content container in both
                // directions.
                contentView.addView(this.customView,
                        (this.customLayoutParams == null) ? new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT) : this.customLayoutParams);
            }

            // Cancel comes from the back key when not blocked, from setCancelable touches, or from
            // the negative button.
            if (this.cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            return dialog;
        }

        /** Whether the positive and neutral buttons close the dialog after their listener. */
        public CustomDialogBuilder setAutoDismiss(final boolean autoDismiss) {
            // Overwrites both flags, including values set earlier by the dismissible setters; the
            // last call wins.
            this.positiveDismisses = autoDismiss;
            this.neutralDismisses = autoDismiss;
            return this;
        }

        /** A transparent dialog shows its custom view without the dialog background. */
        public CustomDialogBuilder setTransparent(final boolean transparent) {
            // Turning it off stores zero, which buildDialog treats as no background.
            this.backgroundRes = transparent ? android.R.color.transparent : 0;
            return this;
        }

        /**
         * Zero keeps the layout's message color.
         */
        public CustomDialogBuilder setMessageColor(int messageColor) {
            this.messageColor = messageColor;
            return this;
        }

        public CustomDialogBuilder setButtonTextColor(int buttonTextColor) {
            this.buttonTextColor = buttonTextColor;
            return this;
        }
    }

    /**
     * Looks up a view inside the dialog's content, so it only works after the content view is set;
     * INVISIBLE keeps the divider's space while hiding it.
     */
    public void setDividerHidden(final boolean hidden) {
        final View divider = findViewById(R.id.alert_dialog_line_h);
        if (hidden) {
            divider.setVisibility(View.INVISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only the standard message view; a custom view replaces it, so it has no effect
     * there.
     */
    public void setMessageGravity(final int gravity) {
        ((TextView) findViewById(R.id.message)).setGravity(gravity);
    }
}
