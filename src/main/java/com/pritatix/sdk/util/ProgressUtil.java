/*
 * Manages two static progress dialogs: a cancelable general wait dialog and a pay tip dialog.
 * Showing either one first dismisses the earlier instance of the same kind, so each kind has at
 * most one dialog on screen.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 等待框
 */
public class ProgressUtil {
    private static ProgressDialog mProgressDialog; //等待框，可取消
    private static ProgressDialog mPayTipDialog; //充值等待框

    public static void show(Activity activity, String title, String msg, DialogInterface.OnCancelListener onCancel) {
        // Dismiss first so that a second show never leaves an earlier dialog on screen with
        // nothing referring to it.
        dismiss();
        // Indeterminate and cancelable are both true; onCancel runs when the user backs out.
        mProgressDialog = ProgressDialog.show(activity, title, msg, true, true, onCancel);
    }

    public static void dismiss() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared in every case, so a later dismiss does nothing.
        mProgressDialog = null;
    }

    public static void showPayTip(Activity activity, String msg) {
        dismissPayTip();
        // The three-argument show makes a dialog the user cannot cancel.
        mPayTipDialog = ProgressDialog.show(activity, null, msg);
    }

    public static void dismissPayTip() {
        if (mPayTipDialog != null && mPayTipDialog.isShowing()) {
            mPayTipDialog.dismiss();
        }
        mPayTipDialog = null;
    }
}
