/*
 * An AlertDialog.Builder subclass whose only addition is binding the builder to an Activity.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * SDK提示对话框
 */
public class CustomAlertDialog extends AlertDialog.Builder {
	public CustomAlertDialog(Activity activity) {
		super(activity);
	}
}
