/*
 * Builds the "more" menu: up to six preset rows are filled from AppConfig's function list. Each
 * row's click sends its "Type" to operationAction, which opens the album or about screen or shows
 * a confirm dialog. One dialog clears cached thumbnails and files; the other exits by
 * disconnecting everything through MainActivity.
 */
package com.aldavio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.AboutActivity;
import com.aldavio.activity.publicact.AlbumActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.adapter.ImageLoader;
import com.aldavio.utils.AppConfig;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.utils.utils.FileUtils;
import com.aldavio.view.WaitDialogBlack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MoreFragment extends Fragment {

	/**
	 * Matched against each function entry's "Type" value; types with no match here do nothing on
	 * click.
	 */
	public final static int ITEM_ALBUM = 0;
	public final static int ITEM_CLEAR_CACHE = 1;
	public final static int ITEM_ABOUT = 3;
	public final static int ITEM_EXIT = 4;

	private View m_View;
	private ArrayList<HashMap<String, Object>> functionList;
	private WaitDialogBlack m_WaitDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across calls, but the function list, wait dialog and row
		// bindings are rebuilt each time.
		if (m_View == null) {
			m_View = inflater.inflate(R.layout.more_layout, null);
		}
		
		ViewGroup parent = (ViewGroup)m_View.getParent();
		if (parent != null) {
			parent.removeView(m_View);
		}

		functionList = AppConfig.getMyFunctionList();

		m_WaitDialog = new WaitDialogBlack(getActivity(), getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
		
		initView();
		
		return m_View;
	}

	private void initView() {

		// Only six rows exist, so a function list longer than six makes layout[i] go out of
		// bounds. Rows past the list size keep the visibility set in the layout file.
		LinearLayout[] layout = new LinearLayout[6];
		layout[0] = (LinearLayout) m_View.findViewById(R.id.layout1);
		layout[1] = (LinearLayout) m_View.findViewById(R.id.layout2);
		layout[2] = (LinearLayout) m_View.findViewById(R.id.layout3);
		layout[3] = (LinearLayout) m_View.findViewById(R.id.layout4);
		layout[4] = (LinearLayout) m_View.findViewById(R.id.layout5);
		layout[5] = (LinearLayout) m_View.findViewById(R.id.layout6);
		
		int count = functionList.size();
		for (int i = 0; i < count; i++) {
			HashMap<String, Object> map = functionList.get(i);
			int iType = (Integer) map.get("Type");
			layout[i].setVisibility(View.VISIBLE);
			// 设置资源
			for (int j = 0; j < layout[i].getChildCount(); j++) {
				View view = layout[i].getChildAt(j);
				if (view instanceof ImageView) {
					((ImageView)view).setImageResource((Integer)map.get("Image"));
				} else if (view instanceof TextView) {
					((TextView)view).setText(getString((Integer)map.get("Name")));
				}
			}
			// iType is copied per row, so each listener keeps its own type.
			layout[i].setOnClickListener(v-> operationAction(iType));
		}
	}

	private void operationAction(int iType) {
		FragmentActivity activity = getActivity();
		if(activity == null) return;

		Intent intent = new Intent();
		if (ITEM_ALBUM == iType) {
			intent.setClass(activity,AlbumActivity.class);
			startActivity(intent);
	   } else if(ITEM_CLEAR_CACHE == iType) {
			ShowClearCacheDlg();
		} else if (ITEM_ABOUT == iType) {
			intent.setClass(activity,AboutActivity.class);
			startActivity(intent);
		} else if (ITEM_EXIT == iType) {
			ShowPromptDlg();
		}
	}
	
	private void ShowPromptDlg() {
		FragmentActivity activity = getActivity();
		if(activity == null) return;

		new AlertDialog.Builder(activity,R.style.Theme_MaterialComponents_Light_Dialog_Alert)
				.setMessage(R.string.sure_exit)
				.setPositiveButton(R.string.ok, (dialog,which)-> {
					// The wait dialog cannot be dismissed and stays up while disconnecting. The
					// cast requires the host activity to be MainActivity.
					m_WaitDialog.setCancelable(false);
					m_WaitDialog.show();
					((MainActivity)getActivity()).disConnectAll();
				})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}
	
	private void ShowClearCacheDlg() {
		FragmentActivity activity = getActivity();
		if(activity == null) return;

		new AlertDialog.Builder(activity,R.style.Theme_MaterialComponents_Light_Dialog_Alert)
				.setMessage(R.string.sure_clear_data)
				.setPositiveButton(R.string.ok, (dialog, which)-> {
					// Removes the thumbnails folder and empty folders under the media path, then
					// clears the image loader's cache and the app cache directory. Only then does
					// it report success.
					MinovexIpcUtil.deleteFile(new File(LocalFileManager.getInstance().getThumbnailsPath()));
					MinovexIpcUtil.deleteEmptyDir(LocalFileManager.getInstance().getMediasPath());
					ImageLoader.getInstance().clearCache();
					FileUtils.delete(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
					Toast.makeText(getActivity(), R.string.clear_cache_success, Toast.LENGTH_SHORT).show();
				})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}
}
