/*
 * Declares a multi-select bar for selecting, deleting and sharing items, including select-all
 * success and failure. Its results go to the IDeleteCallBack that setDeleteCallBack installs.
 */
package com.aldavio.utils;

public interface IDeleteView {

	public void initDeleteView();
	
	public void showSeletedCount(int position);
	/**
	 * 全选
	 */
	public void seleteAll();
	/**
	 * 取消全选
	 */
	public void cancelSeleteAll();
	/**
	 * 全选成功
	 */
	public void beSeleteAll();
	/**
	 * 全选失败
	 */
	public void seleteAllFail();
	/**
	 * 删除已选
	 */
	public void deleteSeleted();
	
	/**
	 * 分享
	 */
	public void shareSelete();
	
	/**
	 * 设置结果返回接口
	 * @param mCallBack
	 */
	public void setDeleteCallBack(IDeleteCallBack mCallBack);
	
	/**
	 * 隐藏删除布局
	 */
	public void hiteDeleteView();
}
