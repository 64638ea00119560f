/*
 * Declares callbacks that switch a camera screen between live, photo, video, slow-motion,
 * time-lapse and loop modes, and one that stops a recording.
 */
package com.aldavio.utils;

/**
 * 模式切换
 *
 */
public interface ICameraMode {

	/**
	 * 进入实时模式
	 */
	public void onLive();
	
	/**
	 * 进入视频模式
	 */
	public void onRecord();
	
	/**
	 * 进入照片模式
	 */
	public void onSnapshot();
	
	/**
	 * 进入慢动作模式
	 */
	public void onSlowRecord();
	
	/**
	 * 进入延时模式
	 */
	public void onTimerLapse();
	
	/**
	 * 进入循环模式
	 */
	public void onLooperRecord();
	
	public void stopRecord();
}
