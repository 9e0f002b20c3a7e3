/*
 * Receives the confirm and cancel taps of the exit dialog built by DialogManager.
 */
package com.velvitix.starcatbook.utils;

public interface OnDialogButtonClickListener {
	void onDialogConfirmClick();

	void onDialogCancelClick();
}
