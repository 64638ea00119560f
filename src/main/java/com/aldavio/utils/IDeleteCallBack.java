/*
 * Declares the events a multi-select view reports: selection started or cancelled, select-all set
 * or cleared, delete, and share.
 */
package com.aldavio.utils;

/**
 * 删除操作回调
 *
 */
public interface IDeleteCallBack {

	public void onStartSelete();
	public void onCancelSelete();
	public void onSeleteAll();
	public void onCancelSeleteAll();
	public void onDelete();
	public void onShareSeleted();
}
