/*
 * Shows a playback failure prompt made of a text line and a button, set up according to an integer
 * failure type. displayPromptView stores the type in currentType and sets which of the two views
 * are visible and which string resources they show. The button's click handler reads currentType
 * when it is clicked. For the Wi-Fi check type it calls switchWifi on the public callback; for
 * every other type it calls retryVideoPlay. Until displayPromptView is called, currentType stays
 * at the default type 0, so a click asks for a retry.
 */
package com.aldavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.R;

public class VideoPlayFailPromptView extends LinearLayout{

	private TextView prompt_button;
	private TextView prompt_text;

	/**
	 * Type codes passed to displayPromptView; 0 and any value outside 1 to 6 take its final
	 * branch.
	 */
	public static final int VideoPlayFailTypeDefault = 0;
	public static final int VideoPlayFailTypeNoRecord = 1;
	public static final int VideoPlayFailTypeRecording = 2;
	public static final int VideoPlayFailTypeContinuePlay = 3;
	public static final int VideoPlayFailTypeDisconnectCheckWiFi = 4;
	public static final int VideoPlayFailTypeDisconnectReconnect = 5;
	public static final int VideoPlayFailTypeOffline = 6;


	/**
	 * Callers assign this public field directly; while it is null, button clicks do nothing.
	 */
	public VideoPlayFailPromptViewCallback videoPlayFailPromptViewCallback;

	public int currentType;
	// 实例化布局文件，显示出来
	public VideoPlayFailPromptView(Context context, AttributeSet attrs) {
		super(context, attrs);

		//实例化传进来的layout.xml文件
		LayoutInflater.from(context).inflate(R.layout.video_playfail_prompt, this);

		prompt_text = (TextView) findViewById(R.id.prompt_text);
		prompt_button = (TextView) findViewById(R.id.prompt_button);
		prompt_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only type 4 goes to switchWifi. For example, after displayPromptView(3) the
				// replay button calls retryVideoPlay.
				if(currentType == VideoPlayFailTypeDisconnectCheckWiFi){
					if (videoPlayFailPromptViewCallback != null) {
						videoPlayFailPromptViewCallback.switchWifi();
					}
				}else {
					if (videoPlayFailPromptViewCallback != null) {
						videoPlayFailPromptViewCallback.retryVideoPlay();
					}
				}
			}
		});
		currentType = VideoPlayFailTypeDefault;
	}

	/**
	 * Types 1, 2, 5 and 6 hide the button and show text only, type 3 shows only the button, and
	 * type 4 and the fallback show both.
	 */
	public void displayPromptView(int type){
		currentType = type;
		if (type == VideoPlayFailTypeNoRecord) {
			prompt_button.setVisibility(View.GONE);
			prompt_text.setVisibility(View.VISIBLE);
			prompt_text.setText(R.string.no_video_current_time);
		}else if(type == VideoPlayFailTypeRecording){
			prompt_button.setVisibility(View.GONE);
			prompt_text.setVisibility(View.VISIBLE);
			prompt_text.setText(R.string.location_is_recording);
		}else if(type == VideoPlayFailTypeContinuePlay){
			prompt_button.setVisibility(View.VISIBLE);
			prompt_text.setVisibility(View.GONE);
			prompt_button.setText(R.string.replay_video);
		}else if (type == VideoPlayFailTypeDisconnectCheckWiFi) {
			prompt_button.setVisibility(View.VISIBLE);
			prompt_text.setVisibility(View.VISIBLE);
			prompt_button.setText(R.string.change_network);
			prompt_text.setText(R.string.device_disconnected_checkWiFi);
		}else if (type == VideoPlayFailTypeDisconnectReconnect) {
			prompt_button.setVisibility(View.GONE);
			prompt_text.setVisibility(View.VISIBLE);
			prompt_text.setText(R.string.device_disconnected_reconnect);
		}else if (type == VideoPlayFailTypeOffline) {
			prompt_button.setVisibility(View.GONE);
			prompt_text.setVisibility(View.VISIBLE);
			prompt_text.setText(R.string.device_no_online);
		}else {
			// Unknown types such as 0 or 7 get a retry button and the open-channel-failed text;
			// currentType still keeps the raw value.
			prompt_button.setVisibility(View.VISIBLE);
			prompt_text.setVisibility(View.VISIBLE);
			prompt_button.setText(R.string.pls_retry);
			prompt_text.setText(R.string.open_channel_failed);
		}
	}

	public static interface VideoPlayFailPromptViewCallback{
		void retryVideoPlay();
		void switchWifi();
	}
}
