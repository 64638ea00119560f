/*
 * A loading dialog using the loadingDialogStyle theme that shows a message in a text view. The
 * message is held in m_strContext and applied in onCreate; setMessage updates it later.
 */
package com.aldavio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.belvilor.app.R;

public class WaitDialogBlack extends Dialog {
	private String m_strContext;
	private TextView tv;

	public WaitDialogBlack(Context context, String message) {
		super(context, R.style.loadingDialogStyle);
		this.m_strContext = message;
	}

	/**
	 * Private, so it is reachable only from inside this class; it uses the prompt_wait string as
	 * the message.
	 */
	private WaitDialogBlack(Context context, int theme) {
		super(context, theme);
		this.m_strContext = context.getResources().getString(
				R.string.prompt_wait);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_waitting_black);
		tv = (TextView)findViewById(R.id.tv);
		tv.setText(this.m_strContext);
	}

	public void setMessage(String message) {
		this.m_strContext = message;
		// tv stays null until onCreate runs, so earlier calls only store the message for onCreate
		// to show.
		if(tv != null) {
			tv.setText(this.m_strContext);
		}
	}
}
