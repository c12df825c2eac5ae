/*
 * Static helpers that build Android dialogs: a spinner progress dialog, plain and button alerts,
 * an OK/cancel confirm, and a text-input prompt. All but the progress dialog are shown at once.
 * The Chinese title and button labels are fixed. The lastAlert field links the one-argument alert
 * to setDelayClose, so those two must be called in that order.
 */
package com.quavetor.android.androidlibrary.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.quavetor.android.androidlibrary.R;

public class DialogUtility {
	/**
	 * This holds the dialog from the most recent alert(ctx,message). It is shared across all
	 * callers, and a later call replaces it.
	 */
	private static AlertDialog lastAlert;
	//Progress Dialog
	public static ProgressDialog createProgressDialog(Context ctx,String loadingMsg){
		// The dialog is returned without being shown. The caller calls show() and dismiss().
		// Touches outside it do not close it.
		ProgressDialog pD=new ProgressDialog(ctx);
		pD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pD.setMessage(loadingMsg);
		pD.setIndeterminate(false);
		pD.setCanceledOnTouchOutside(false);
		return pD;
	}
	//Alert
	public static AlertDialog alert(Context ctx,String message){
		return lastAlert = new AlertDialog.Builder(ctx)
				.setTitle("提示")
				.setMessage(message)
				.show();
	}
	// Closes the dialog last shown by alert(ctx,message) after delayMillis; which is not used.
	public static void setDelayClose(int which, long delayMillis){
		// The dialog is captured now, so an alert opened during the delay is not the one
		// dismissed. alert(ctx,message) must have run first, or there is no dialog to close.
		final AlertDialog dialog = lastAlert;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		}, delayMillis);
	}
	/**
	 * The dialog is not cancelable, so back and outside touches are ignored. It closes only
	 * through its one button.
	 */
	public static AlertDialog alert(Context ctx,String title,String message,String okMsg,
									DialogInterface.OnClickListener onOkClickListener){
		return new AlertDialog
				.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(okMsg, onOkClickListener)
				.setCancelable(false)
				.show();
	}
	//Confirm
	public static Dialog confirm(Context ctx,String title,String message,
								 DialogInterface.OnClickListener onOkClickListener,
								 DialogInterface.OnClickListener onCancelClickListener){
		// The dialog is not cancelable, so the user must choose one of the two buttons.
		return new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确认", onOkClickListener)
				.setNegativeButton("取消", onCancelClickListener)
				.setCancelable(false)
				.show();
	}
	//Input
	public interface InputListener{
		/**
		 * Receives the input field so the typed text can be read when OK is pressed.
		 */
		void onOkClick(EditText dialogInput,DialogInterface dialog,int which);
	}
	public static Dialog input(Context ctx, String title, String inputHint,final InputListener inputListener,
							   DialogInterface.OnClickListener onCancelListener){
		// The layout must contain dialog_input as a TextInputLayout. Otherwise the cast on the
		// next line fails.
		View dialogContentView = LayoutInflater.from(ctx).inflate(R.layout.input_dialog_view, null);
		final TextInputLayout dialogInput = (TextInputLayout) dialogContentView.findViewById(R.id.dialog_input);
		// The hint is set only when the TextInputLayout has an EditText. In that case the listener
		// also receives the same field, or null.
		if (dialogInput.getEditText() != null) {
			dialogInput.getEditText().setHint(inputHint);
		}
		return new AlertDialog.Builder(ctx).setTitle(title)
				.setView(dialogContentView)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						inputListener.onOkClick(dialogInput.getEditText(),dialog,which);
					}
				})
				.setNegativeButton("取消", onCancelListener).setCancelable(false).show();
	}


}
