/*
 * Callbacks that CustomHandler calls, one per message code it recognises, with arguments already
 * taken out of the Message. They run on the handler's looper thread. The Object parameters receive
 * msg.obj uncast, so each implementer must know what the sender put there.
 */
package com.aldavio.activity.general;

public interface CustomHandlerMode {
	void onStartMedia();
	void onDeviceFormat();
	void onPageChanged(int position);
	void onGetDeviceTimeLapseAction();
	void onGetDeviceMute(int result,int volume);
	void onOfferDecodeFailed();
	void onStopYoutubeLive(Object url);
	void onGetGPSInfo();
	void onTimeLapseGoing();
	void onSlowRecordStop();
	void onGetDeviceParamsVersion(String version);
	void onGetDeviceParamsDataVersion(String version);
	void onStartRecord();
	void onGetBatteryTypeAction(int status);
	void onGetBatteryChangeTypeAction(int status);
	void onRecordStop();
	void onGetMediaDate(int result, Object obj, int hasFile);
	void onGetMediaByDate(int result, Object obj, int hasFile);
}
