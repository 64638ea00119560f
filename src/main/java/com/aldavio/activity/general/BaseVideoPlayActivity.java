/*
 * Base for video-play screens. It provides a shared CustomHandler, a fragment list for a pager,
 * and helpers that start recording, start slow-motion recording or capture an image on hSock into
 * the device's folder. Each helper builds a file name tagged with one letter ("e", "s", "i"),
 * stores the full path in a public field for subclasses, and returns the library's result code
 * unchanged.
 */
package com.aldavio.activity.general;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.minovex.lib.MinovexLib;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.view.PageFragment;

import java.util.List;

public class BaseVideoPlayActivity extends BaseActivity{
	public CustomHandler handler = new CustomHandler();
	public List<Fragment> fragments;
	public PageFragment loopRecordFragment;
	public PageFragment liveFragment;
	/**
	 * Only recordPath, captruePath and slowRecordPath are set in this class.
	 */
	public String slowRecordPath,timeLapsePath,recordPath,captruePath;
	
	public int getStartRecordResult() {
		String filePath = LocalFileManager.getInstance().getFilePathByDeviceId(deviceName);
		String fileName = LocalFileManager.getInstance().createSaveFileName(deviceName, "e");
		// The path is stored before the call, so it is set even when starting fails.
		recordPath = filePath + fileName;
		ESLog.e("START_RECORD  filePath == " + filePath+"    fileName = "+fileName);
		int result = MinovexLib.GetInstance().MinoVexStartRecord(hSock, filePath, fileName);
		ESLog.e("START_RECORD  result == " + result);
		return result;
	}
	
	public int getCaptrueResult() {
		String filePath = LocalFileManager.getInstance().getFilePathByDeviceId(deviceName);
		String fileName = LocalFileManager.getInstance().createSaveFileName(deviceName, "i");
		captruePath = filePath + fileName;
		ESLog.e("MinoVexCaptureImage  filePath == " + filePath+"    fileName = "+fileName);
		int result = MinovexLib.GetInstance().MinoVexCaptureImage(hSock, filePath, fileName);
		ESLog.e("CaptureImage  result == " + result);
		return result;
	}
	public int getStartSlowRecordResult() {
		String filePath = LocalFileManager.getInstance().getFilePathByDeviceId(deviceName);
		String fileName = LocalFileManager.getInstance().createSaveFileName(deviceName, "s");
		slowRecordPath = filePath + fileName;
		ESLog.e("MinoVexStartSlowMotionRecord  filePath == " + filePath+"    fileName = "+fileName);
		int result = MinovexLib.GetInstance().MinoVexStartSlowMotionRecord(hSock, filePath, fileName);
		ESLog.e("MinoVexStartSlowMotionRecord  result == " + result);
		return result;
	}

	/**
	 * Reads fragments at call time, so the list must be assigned before a pager queries getCount
	 * or getItem.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
	    FragmentManager fm;

	    public MyPagerAdapter(FragmentManager fm) {
	        super(fm);
	        this.fm = fm;
	    }

	    @Override
	    public int getCount() {
	        return fragments.size();
	    }

	    @Override
	    public Fragment getItem(int position) {
	        return fragments.get(position);
	    }
	}
	
}
