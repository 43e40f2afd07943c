package com.pelvivel.radio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A dialog with only a spinner, shown while a list loads.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}

	public static Dialog show(Context context) {
		Dialog dialog = new CustomProgressDialog(context);
		dialog.show();
		return dialog;
	}
}
