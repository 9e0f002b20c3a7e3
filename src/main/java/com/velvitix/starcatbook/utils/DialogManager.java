/*
 * Lazily created single instance that builds a fresh, untitled exit dialog on each call; the
 * caller must show it and pass a non-null listener, or the first tap throws.
 */
package com.velvitix.starcatbook.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.velvitix.starcatbook.R;

public class DialogManager {
	private static DialogManager instance;

	public static DialogManager getInstance() {
		if (instance == null)
			instance = new DialogManager();
		return instance;
	}

	/**
	 * 退出对话框
	 */
	public Dialog initExitDialog(Context context, final OnDialogButtonClickListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_exit_view);
		dialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button dismisses first and then reports, so the listener always sees a
				// dialog that is already closed.
				dialog.dismiss();
				listener.onDialogConfirmClick();
			}
		});
		dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onDialogCancelClick();
			}
		});
		return dialog;
	}
}
