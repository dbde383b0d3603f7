/*
 * Static helpers build CustomDialog message, confirm and loading dialogs, and keep at most one of
 * them in the shared currentDialog field. Each show method first passes the context through
 * hasContext, which on null dismisses the tracked dialog and stops. Otherwise it calls
 * dismissDialog before storing the new dialog, so showing any dialog replaces the previous one.
 * showDialogSafely builds the same dialog as showDialog, but it wraps the work in a try that
 * swallows exceptions and adds no cancel listener.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.evvotix.yoyo.R;

/**
 * 提示对话框工具集合.<br>
 */

public class DialogUtils {

    /**
     * Null when nothing is tracked. It is set by every show method and cleared only through
     * dismissDialog.
     */
    private static CustomDialog currentDialog = null;

    /**
     * 显示提示框
     *
     * @param context  上下文
     * @param message  提示内容
     * @param confirmt 确定按键语句
     * @param listener 结果监听
     */
    public static void showConfirm(Context context, String message, String confirmt, DialogInterface.OnClickListener listener) {
        // The negative button, labelled 取消, just cancels the dialog. Because showDialogSafely sets
        // no cancel listener, that cancel does not reach the confirm listener.
        showDialogSafely(context, message, confirmt, listener, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


    }


    /**
     * 带取消按钮的message
     *
     * @param context
     * @param message
     */
    public static void showMessage(Context context, String message) {
        // The single button is passed as the positive one, and the null label and listener for the
        // second button mean no negative button is added.
        showDialogSafely(context, message, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }, null, null);
    }


    /**
     * 显示带有两个按键的对话框，对话框被取消时也会回调确定按键监听器
     *
     * @param context        调用的上下文
     * @param message        提示语句
     * @param confirm        确定按键语句
     * @param listener       确定按键监听器
     * @param button_message 另一按钮语句
     * @param clickListener  另一按键点击监听器
     */
    public static void showDialog(Context context, String message, String confirm, final DialogInterface.OnClickListener listener, String button_message, DialogInterface.OnClickListener clickListener) {

        if (!hasContext(context)) {
            return;
        }

        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context)
                .setAutoDismiss(true)
                .setTransparent(false)
                .setMessage(message);
        // A button is added only when both its label and its listener are non-null; otherwise that
        // button is left out.
        if (confirm != null && listener != null) {
            builder.setPositiveButton(confirm, listener);
        }
        if (button_message != null && clickListener != null) {
            builder.setNegativeButton(button_message, clickListener);
        }
        // Dismissing before reassigning means the old dialog is not left on screen with no
        // reference to close it.
        dismissDialog();
        currentDialog = builder.createWhite();
        // A cancel runs the confirm listener with which set to 0, so callers cannot tell a cancel
        // from a confirm press.
        currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onClick(dialogInterface, 0);
                }
            }
        });
        currentDialog.setModal(true);
        currentDialog.setCanceledOnTouchOutside(false);
        // With cancelling disabled for the back key and outside touches, the cancel listener fires
        // only when code calls cancel(), for example a negative listener that calls
        // dialog.cancel().
        currentDialog.setCancelable(false);
        currentDialog.show();

    }


    /**
     * showDialog safely
     *
     * @param context        Context
     * @param message        message
     * @param confirm        confirm
     * @param listener       listener
     * @param button_message button message
     * @param clickListener  click Listener
     */
    public static void showDialogSafely(Context context, String message, String confirm, final DialogInterface.OnClickListener listener, String button_message, DialogInterface.OnClickListener clickListener) {

        if (!hasContext(context)) {
            return;
        }

        // Any exception from building or showing is dropped. currentDialog is then null if
        // creation failed, or holds the dialog if show() threw.
        try {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context)
                    .setAutoDismiss(true)
                    .setTransparent(false)
                    .setMessage(message);
            if (confirm != null && listener != null) {
                builder.setPositiveButton(confirm, listener);
            }
            if (button_message != null && clickListener != null) {
                builder.setNegativeButton(button_message, clickListener);
            }
            dismissDialog();
            currentDialog = builder.createWhite();
            currentDialog.setModal(true);
            currentDialog.setCanceledOnTouchOutside(false);
            currentDialog.setCancelable(false);
            currentDialog.show();
        } catch (Exception e) {
        }
    }


    public static CustomDialog showLoading(Context context) {
        // The empty message makes showLoadingMessage fall back to the R.string.loading tip.
        return showLoadingMessage(context, "");
    }

    /**
     * 显示loading
     *
     * @param context
     * @param message 提示语句，为空时显示默认文字
     */
    public static CustomDialog showLoadingMessage(Context context, String message) {

        if (!hasContext(context)) {
            return null;
        }

        dismissDialog();
        Loading loading;
        // TextUtils.isEmpty is true for both null and an empty string, so either case uses the
        // default resource text.
        if (!TextUtils.isEmpty(message)) {
            loading = new Loading(context).setTip(message);
        } else {
            loading = new Loading(context).setTip(R.string.loading);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The Loading view fills the transparent dialog. Unlike the message dialogs, this one can
        // be cancelled with the back key, and it is not wrapped in a try.
        currentDialog = new CustomDialog.CustomDialogBuilder(context)
                .setTransparent(true)
                .setAutoDismiss(true)
                .setCustomViewWithParams(loading, params)
                .createWithStyle(R.style.global_dialog_trans);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.setCancelable(true);
        currentDialog.show();

        return currentDialog;
    }

    /**
     * <p>判断是否有context，如果没有context就dismiss掉已经显示的dialog</p>
     *
     * @param context
     * @return
     */
    private static boolean hasContext(Context context) {
        // Returning false for a null context also clears the tracked dialog, so a call without a
        // context acts as a dismiss.
        boolean hasContext = true;
        if (context == null) {
            hasContext = false;
            dismissDialog();
        }
        return hasContext;
    }

    /**
     * 销毁dialog
     */
    public static void dismissDialog() {
        // The null check makes repeated calls harmless, and clearing the field lets a later show
        // store a fresh dialog.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    public static boolean isDialogShowing() {
        // The field can still be set after the dialog has closed, so isShowing is checked as well
        // as non-null.
        if (currentDialog != null && currentDialog.isShowing()) {
            return true;
        }
        return false;
    }


}
