/*
 * Lists the media files saved locally for the current network SSID in a pull-to-refresh grid, and
 * lets the user open them or pick some and delete them. loadLocalData rebuilds the list and
 * adapter; it runs on view creation, on pull-down, and whenever handler2 receives REFRUSH. A long
 * press or onStartSelete turns on selection mode (isSeleting). Taps then toggle items, and the
 * IDeleteView host receives counts and all-selected state. The host drives select-all, cancel and
 * delete through the IDeleteCallBack set in initCallBack. Delete removes files from disk and
 * reloads the list.
 */
package com.aldavio.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.activity.IPCActivity.ImageCheckActivity;
import com.aldavio.activity.c90activity.PlayLocalRecordActivity2;
import com.aldavio.bean.LocalMediaBean;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.IDeleteCallBack;
import com.aldavio.utils.IDeleteView;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.utils.LocalMediaAdapter;
import com.aldavio.utils.ScreenInfo;
import com.aldavio.utils.utils.NetworkUtils;
import com.aldavio.view.IPullableGridViewImp;
import com.aldavio.view.PullToRefreshLayout;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

@SuppressLint("RtlHardcoded")
public class MediaLocalDataFragment extends Fragment {
	/**
	 * Message code handled by handler2; sent by this class and, through the static handler,
	 * possibly from elsewhere.
	 */
	public final static int REFRUSH = 0x110;
	private View m_View;
	/**
	 * Set only when the fragment was visible but its parent was not. Once set, each later visible
	 * hint posts a reload.
	 */
	private boolean isViewInitiated;

	private int m_screen_Width;

	private LinearLayout nothing_layout;
	private IPullableGridViewImp content_view,gridView;

	private PullToRefreshLayout pullToRefreshLayout;

	private IDeleteView iDeleteView;
	private LocalMediaAdapter adapter;
	private ArrayList<LocalMediaBean> localFileNames =  new ArrayList<>();
	private boolean isSeleting = false;
	/**
	 * Static, so it holds the handler2 of whichever instance ran onCreate most recently.
	 */
	public static Handler handler;

	/**
	 * The host view is passed by field assignment rather than arguments, so a fragment the system
	 * re-creates on its own has a null iDeleteView.
	 */
	public static MediaLocalDataFragment getInstance(IDeleteView iDeleteView){
		MediaLocalDataFragment localDataFragment = new MediaLocalDataFragment();
		localDataFragment.iDeleteView = iDeleteView;
		return localDataFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handler2 is a field initializer, so it already exists when onCreate runs.
		handler = handler2;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (this.getUserVisibleHint()){
				ESLog.e("onActivityCreated  =="+this.getUserVisibleHint());
			Fragment parent = this.getParentFragment();
			// While the parent fragment is hidden, defer loading until this one becomes visible
			if(parent != null && !(parent.getUserVisibleHint())){
				isViewInitiated = true;
				super.setUserVisibleHint(false);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
			// Reloads are posted through the handler instead of called directly, so they run on
			// the main thread after the hint change completes.
			if(handler2!=null&&isVisibleToUser&&isViewInitiated) {
				handler2.sendEmptyMessage(REFRUSH);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==REFRUSH){
				loadLocalData();

				// The reload replaces the list, so the selected count and all-selected state are
				// sent to the host again.
				if(isSeleting){
					iDeleteView.showSeletedCount(refreshSeletedCount());
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned again.
		if (m_View != null) {
			ViewGroup parent = (ViewGroup)m_View.getParent();
			if (parent != null) {
				parent.removeView(m_View);
			}
			return m_View;
		}
		
        m_View = inflater.inflate(R.layout.media_detail_layout, null);

        initView();
        // Runs before initGridView so the adapter already exists when it is attached to the grid.
        loadLocalData();

        initGridView();
		
		return m_View;
	}



	private void initView() {
		m_screen_Width =ScreenInfo.screen_w;

		nothing_layout = (LinearLayout) m_View.findViewById(R.id.nothing_layout);
		content_view = (IPullableGridViewImp) m_View.findViewById(R.id.content_view);
		content_view.setPullUp(false);
		// Same view id as content_view, so both fields point to one grid.
		gridView = (IPullableGridViewImp) m_View.findViewById(R.id.content_view);

		TextView nodata_tips = (TextView) m_View.findViewById(R.id.noDataTips);
		nodata_tips.setText(getString(R.string.tips_no_local_mdeia));

		initPullableGridView(gridView);
	}

	private void initPullableGridView(IPullableGridViewImp spListView) {
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) m_View.findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// The layout is kept so loadLocalData can end its refresh state with
				// refreshFinish(0).
				MediaLocalDataFragment.this.pullToRefreshLayout = pullToRefreshLayout;
				loadLocalData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				MediaLocalDataFragment.this.pullToRefreshLayout = pullToRefreshLayout;
			}
		});
	}

	
	/**
	 * The SSID is looked up once and cached in DeviceUtils. After that the same value keys the
	 * file lookup until something else resets it.
	 */
	private void loadLocalData() {
		if(DeviceUtils.deviceSSID==null){
			DeviceUtils.deviceSSID = NetworkUtils.getCurrentSSID();
		}
		localFileNames.clear();
		localFileNames = LocalFileManager.getInstance().getLocalFilesBySSID(DeviceUtils.deviceSSID);
		// Flips the manager's order; with no comparator applied, this reversal is the only
		// ordering the list gets.
		Collections.reverse(localFileNames);
		if(localFileNames.size() == 0){
			nothing_layout.setVisibility(View.VISIBLE);
			content_view.setVisibility(View.INVISIBLE);
		}else{
			nothing_layout.setVisibility(View.INVISIBLE);
			content_view.setVisibility(View.VISIBLE);
		}
		// On the first call the adapter is only built, because initGridView attaches it. Later
		// calls must attach the new adapter here and end any pull-refresh spinner.
		if(adapter == null)
			adapter = new LocalMediaAdapter(getActivity(),localFileNames,m_screen_Width);
		else {
			adapter = new LocalMediaAdapter(getActivity(),localFileNames,m_screen_Width);
			gridView.setAdapter(adapter);
			if(pullToRefreshLayout != null){
				pullToRefreshLayout.refreshFinish(0);
			}
		}
	}

	private void initGridView() {
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is used as an index into localFileNames.
				LocalMediaBean mediaBean =  localFileNames.get((int) id);
				if(isSeleting){
					if(mediaBean.isSeleted()){
						mediaBean.setSeleted(false);
					}else {
						mediaBean.setSeleted(true);
					}
					iDeleteView.showSeletedCount(refreshSeletedCount());
					adapter.notifyDataSetChanged();
					return;
				}

				// 19: local picture
				if(mediaBean.getMediaType() == 19){
					Intent intent = new Intent(getActivity(),ImageCheckActivity.class);
					intent.putExtra("ImageType", 2);
					intent.putExtra("imagePath", mediaBean.getPath());
					MediaLocalDataFragment.this.startActivity(intent);

				}else{
					String playPath = mediaBean.getPath();
					Intent intent = new Intent();
					intent.setClass(getActivity(), PlayLocalRecordActivity2.class);
					intent.putExtra("path", playPath);
					intent.putExtra("fileName", mediaBean.getName());
					startActivity(intent);
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the long press unhandled, so there is no selection mode
				// when no delete host was supplied.
				if(iDeleteView == null){
					return false;
				}
				initCallBack();
				isSeleting = true;
				iDeleteView.initDeleteView();
				// Pull-down is disabled while selecting so a refresh cannot replace the list under
				// the selection. onCancelSelete enables it again.
				gridView.setPullDown(false);
				LocalMediaBean mediaBean =  localFileNames.get((int) id);
				mediaBean.setSeleted(true);
				adapter.notifyDataSetChanged();
				iDeleteView.showSeletedCount(refreshSeletedCount());
				return true;
			}
		});
	}

	/**
	 * Counts selected items and reports to the host whether all are selected. With 5 items and 5
	 * selected it calls beSeleteAll; with 3 selected it calls seleteAllFail. An empty list gives 0
	 * == 0 and so counts as all selected.
	 */
	protected int refreshSeletedCount() {
		int count = 0;
		for (LocalMediaBean localMediaBean : localFileNames) {
			if(localMediaBean.isSeleted()){
				count++;
			} 
		}
		if(localFileNames.size() != count){
			iDeleteView.seleteAllFail();
		}else if (localFileNames.size() == count) {
			iDeleteView.beSeleteAll();
		}
		return count;
	}
	
	
	/**
	 * Sorts newest first by the timestamp in each file name before its last dot. A name that fails
	 * to parse makes the pair compare equal. A name without a dot makes substring throw.
	 */
	class MyCollections implements Comparator<LocalMediaBean> {

        public  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        @Override
        public int compare(LocalMediaBean mediaBean1, LocalMediaBean mediaBean2) {
            int compare =0;
				String flname1 = mediaBean1.getName().substring(0, mediaBean1.getName().lastIndexOf("."));
				String flname2 = mediaBean2.getName().substring(0, mediaBean2.getName().lastIndexOf("."));
			try {
				compare = dateFormat.parse(flname1).compareTo(dateFormat.parse(flname2));
			} catch (ParseException e) {
				e.printStackTrace();
				return 0;
			}
			return -1*compare;//reverse order
        }
    }

	/**
	 * Each call installs a new callback on the host, and every callback works on this fragment's
	 * current list and adapter.
	 */
	public void initCallBack(){
		iDeleteView.setDeleteCallBack(new IDeleteCallBack() {
			@Override
			public void onDelete() {
				// Removing through the iterator keeps the loop valid while items leave the list.
				// The file is deleted only if it still exists, but the entry is dropped either
				// way.
				Iterator<LocalMediaBean> iterator = localFileNames.iterator();
				while (iterator.hasNext()) {
					LocalMediaBean localMediaBean = iterator.next();
					if(localMediaBean.isSeleted()){
						File file = new File(localMediaBean.getPath());
						if(file.exists()){
							file.delete();
						}
						iterator.remove(); //安全删除对象
					}
				}
				iDeleteView.hiteDeleteView();
				// Reloads from disk instead of trusting the trimmed list, so the grid shows what
				// is actually stored.
				handler2.sendEmptyMessage(REFRUSH);
			}

			@Override
			public void onSeleteAll() {
				Iterator<LocalMediaBean> iterator = localFileNames.iterator();
				while (iterator.hasNext()) {
					LocalMediaBean localMediaBean = iterator.next();
					localMediaBean.setSeleted(true);
				}
				adapter.notifyDataSetChanged();
				iDeleteView.showSeletedCount(refreshSeletedCount());
			}

			@Override
			public void onCancelSelete() {
				if(localFileNames.size()>0){
					Iterator<LocalMediaBean> iterator = localFileNames.iterator();
					while (iterator.hasNext()) {
						LocalMediaBean localMediaBean = iterator.next();
						localMediaBean.setSeleted(false);
					}
				}
				adapter.notifyDataSetChanged();
				// Leaves selection mode without telling the host the count; the host is expected
				// to hide its own view.
				isSeleting = false;
				gridView.setPullDown(true);
			}

			@Override
			public void onStartSelete() {
				ESLog.e("------------------------------------------- LocalMediaBean.onStartSelete ");
				isSeleting = true;
				gridView.setPullDown(false);
				iDeleteView.initDeleteView();
				adapter.notifyDataSetChanged();
				iDeleteView.showSeletedCount(refreshSeletedCount());
			}

			@Override
			public void onCancelSeleteAll() {
				Iterator<LocalMediaBean> iterator = localFileNames.iterator();
				while (iterator.hasNext()) {
					LocalMediaBean localMediaBean = iterator.next();
					localMediaBean.setSeleted(false);
				}
				adapter.notifyDataSetChanged();
				iDeleteView.showSeletedCount(refreshSeletedCount());
			}

			@Override
			public void onShareSeleted() {
			}
		});
	}
	
	
}
