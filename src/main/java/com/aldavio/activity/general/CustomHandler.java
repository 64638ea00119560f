/*
 * Dispatches Messages by their what code to the one CustomHandlerMode set on it, unpacking arg1,
 * arg2 and obj per code. If no mode is set, every message is dropped, and codes not listed are
 * ignored. Each branch returns after its call, so a message reaches at most one callback.
 */
package com.aldavio.activity.general;

import android.os.Handler;
import android.os.Message;

import com.aldavio.utils.DeviceUtils;

public class CustomHandler extends Handler {
	public static final int START_MEDIA = 21;
	public static final int START_LIVE = 32;
	public static final int STOP_LIVE = 33;
	public static final int START_RECORD = 19;
	public static final int SLOW_RECORD_STOP = 20;
	public static final int RECORD_STOP = 18;
	public static final int TIME_LAPSE_GOING = 22;
	/**
	 * The values mix decimal and hex: 0x22 is 34, not TIME_LAPSE_GOING's 22, and 0x19
	 * (DEVICE_FORMAT) is 25, not START_RECORD's 19.
	 */
	public static final int OFFER_DECODE_FAILED = 0x29;
	public static final int GET_MEDIA_BY_DATE = 0x23;
	public static final int GET_MEDIA_DATE = 0x22;
	public static final int STOP_YOUTUBE_LIVE = 0x400;
	public static final int REQUEST_STREAMER = 1;
	public static final int REQUEST_STREAMER_FACEBOOK = 2;
	public static final int DEVICE_FORMAT = 0x19;
	public static final int DEVICE_DATA = 0x422;
	public static final int GET_GPS_INFO = 0x24;
	public static final int PREPARE_LIVE = 0x411;
	public static final int PAGE_CHANGED = 0x111;
	
	public void setHandlerMode(CustomHandlerMode mode){
		this.mode = mode;
	}
	/**
	 * Replaced by each setHandlerMode call; null silences the handler.
	 */
	private CustomHandlerMode mode;
	@Override
	public void handleMessage(Message msg) {
		if(mode==null){
			return;
		}
		int what = msg.what;
		// Codes 16, 17, 336, 352 and 512 are matched as literals with no named constant.
		if (what == 17) {
			mode.onGetDeviceTimeLapseAction();
			return;
		}
		if (what == 336) {
			// The battery status comes from arg2; arg1 is not read.
			int status = msg.arg2;
			mode.onGetBatteryTypeAction(status);
			return;
		}
		if (what == 352) {
			int status = msg.arg2;
			mode.onGetBatteryChangeTypeAction(status);
			return;
		}
		if (what == DEVICE_DATA) {
			// obj is cast to String, so a sender that puts any other type here causes a
			// ClassCastException.
			String externelVersion = (String) msg.obj;
			mode.onGetDeviceParamsDataVersion(externelVersion);
			return;
		}
			
		if(what == 16){
			// Stored in the static DeviceUtils.deviceVersion before the callback, so the value is
			// kept even if the mode ignores it.
			DeviceUtils.deviceVersion = (String) msg.obj;
			mode.onGetDeviceParamsVersion((String) msg.obj);
			return;
		}
		if(what == GET_GPS_INFO){
			mode.onGetGPSInfo();
			return;
		}
		
		if(what == SLOW_RECORD_STOP){
			mode.onSlowRecordStop();
			return;
		}
		
		if(what == START_RECORD){
			mode.onStartRecord();
			return;
		}
		
		if(what == GET_MEDIA_BY_DATE){
			// arg1 carries the result and arg2 the has-file flag; obj is passed on uncast.
			int result = msg.arg1;
			int hasFile = msg.arg2;
			mode.onGetMediaByDate(result, msg.obj, hasFile);
			return;
		}
		
		if(what == OFFER_DECODE_FAILED){
			mode.onOfferDecodeFailed();
			return;
		}
		
		if(what == TIME_LAPSE_GOING){
			mode.onTimeLapseGoing();
			return;
		}
		
		if(what == RECORD_STOP){
			mode.onRecordStop();
			return;
		}
		
		if(what==START_MEDIA){
			mode.onStartMedia();
			return;
		}
		
		
		if(what == 512){
			// For code 512, arg1 is the result and arg2 the volume.
			int result = msg.arg1;
			int volume = msg.arg2;
			mode.onGetDeviceMute(result,volume);
			return;
		}
		
		if(what==GET_MEDIA_DATE){
			int result = msg.arg1;
			int hasFile = msg.arg2;
			mode.onGetMediaDate(result, msg.obj, hasFile);
			return;
		}
		if(what== STOP_YOUTUBE_LIVE){
			mode.onStopYoutubeLive(msg.obj);
			return;
		}
		if(what == DEVICE_FORMAT){
			mode.onDeviceFormat();
			return;
		}
		if(what == PAGE_CHANGED){
			// The page position travels in arg1.
			mode.onPageChanged(msg.arg1);
			return;
		}
	
	}
	
	
}
