/*
 * Shows one or more images in a swipeable gallery with share, delete and pinch-zoom. onCreate
 * reads the intent: with ImageType 0 it takes a list of VideoMedia and a start index and fills
 * imagePaths with their thumbnail paths, while any other type shows the single imagePath extra.
 * imagePaths is the one list that the adapter, the share button and the delete dialog all read.
 * Sharing first runs a network check on a worker thread, which posts its result to the handler;
 * the handler either warns or shares the selected image.
 */
package com.aldavio.activity.IPCActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.minovex.lib.MinovexLib;
import com.google.android.kehan.util.NoDoubleClickListener;
import com.aldavio.activity.c90activity.RemoteMediaActivity;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.adapter.ImageLoader;
import com.aldavio.bean.VideoMedia;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.utils.UShareClass;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.MyGallery;
import com.aldavio.view.MyImageView;
import com.aldavio.view.WaitDialogBlack;

import java.io.File;
import java.util.ArrayList;

public class ImageCheckActivity extends BaseActivity implements
		OnTouchListener {

	public final static int IMAGE_TYPE_ALBUM = 1;
	public final static int IMAGE_TYPE_STREAM = 2;
	/**
	 * Pinch state for onTouch: isScale turns on when two fingers land more than 5 px apart, and
	 * beforeLenght holds the finger spacing at which the scale last changed.
	 */
	private boolean isScale = false;
	private float beforeLenght = 0.0f, afterLenght = 0.0f;// 两触点距离
	/**
	 * Grows step by step during a pinch, and GalleryChangeListener sets it back to 1.0.
	 */
	private float currentScale = 1.0f;// 当前的缩放倍数
	/**
	 * Static, and written in onCreate from the default display's metrics.
	 */
	public static int screenWidth = 0, screenHeight = 0;
	public final static int CHECK_NETWORK = 1;
	private RelativeLayout share_layout, back_layout, title_layout,
			delete_layout;
	private MyGallery gallery;
	/**
	 * For ImageType 0 each position here matches the same position in imageMedias, which is why
	 * delete removes the same index from both lists.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ArrayList<VideoMedia> imageMedias = new ArrayList<VideoMedia>();
	private GalleryAdapter adapter;
	private TextView title_text;
	private String imagePath;
	private int index;
	private int ImageType; // 0 是从录制的录像，音频，图片中来的图片，1.是从相册界面来的，2.是从直播界面来的
	public static boolean isremove = false;
	public ImageLoader imageLoader;
	private WaitDialogBlack m_WaitDialog;
	private AlertDialog dlg;
	/**
	 * Set once the user confirms sharing after the no-network warning; later share clicks then
	 * skip the network check.
	 */
	private boolean isnetwork = false;
	private Handler handler = new MyHandler();
	/**
	 * Created during field setup on the main thread, so handleMessage runs there and may touch
	 * views and dialogs.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHECK_NETWORK) {
				if (m_WaitDialog != null && m_WaitDialog.isShowing()) {
					m_WaitDialog.dismiss();
				}
				// arg1 is the network check result: 0 shows the warning, whose OK button shares
				// anyway, and 1 shares at once. Any other value, such as the initial -1, only
				// closes the wait dialog.
				if (msg.arg1 == 0) {
					dlg.setMsg(getString(R.string.notnetwork));

					dlg.setPositiveButton(getString(R.string.ok),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (imagePaths.size() > 0) {
										isnetwork = true;
										String path = imagePaths.get(gallery.getSelectedItemPosition());
										UShareClass.shareSingleImage
												(ImageCheckActivity.this,path);
									}

								}
							});
					dlg.setNegativeButton(getString(R.string.cancel), null);
					dlg.show();
				} else if (msg.arg1 == 1 || msg.arg1 == 0) {
					if (imagePaths.size() > 0
							&& gallery.getSelectedItemPosition() >= 0) {
						String path = imagePaths.get(gallery
								.getSelectedItemPosition());
						UShareClass.shareSingleImage
								(ImageCheckActivity.this,path);
					}
				}



			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_check_layout);

		MainActivity.setTranslucentStatus(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dlg = new AlertDialog(ImageCheckActivity.this).builder();
		m_WaitDialog = new WaitDialogBlack(ImageCheckActivity.this,
				getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
		Intent intent = this.getIntent();

		// If the extra is missing this defaults to 0, which means list mode, and that mode needs
		// the "indexss" and "images" extras.
		ImageType = intent.getIntExtra("ImageType", 0);

		imagePath = intent.getStringExtra("imagePath");
		imageLoader = ImageLoader.getInstance();
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;

		if (ImageType == 0) {
			Bundle bun = intent.getExtras();
			index = bun.getInt("indexss");
			ESLog.e("--------------   imageMedias index : " + index);

			imageMedias = (ArrayList<VideoMedia>) bun.getSerializable("images");
			for (VideoMedia imageMedia : imageMedias) {
				imagePaths.add(imageMedia.getThumbnailPath());
			}
			// If index is out of range, imagePath keeps the intent value, yet setSelection later
			// still receives the same index.
			if ((imagePaths.size() > 0) && (index < imagePaths.size())
					&& (index >= 0))
				imagePath = imagePaths.get(index);
			ESLog.e("ImageCheckActivity:ImageType==0");
		} else
		{
			index = 0;
			// Single-image mode: the list holds exactly the intent path, which may be null and
			// then shows the file-removed text.
			imagePaths.add(imagePath);
		}
		initView();
		initClick();

		ESLog.e("ImageCheckActivity   oncret:" + imagePath+ImageType);

	}

	private void initView() {
		gallery = (MyGallery) findViewById(R.id.mygallery);
		
		share_layout = (RelativeLayout) findViewById(R.id.share_layout);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		delete_layout = (RelativeLayout) findViewById(R.id.delete_layout);
		adapter = new GalleryAdapter(ImageCheckActivity.this);
		gallery.setVerticalFadingEdgeEnabled(false);// 取消竖直渐变边框
		gallery.setHorizontalFadingEdgeEnabled(false);// 取消水平渐变边框
		gallery.setAdapter(adapter);
		gallery.setSelection(index);
	}

	private void initClick() {

		back_layout.setOnClickListener(listener);
		share_layout.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View arg0) {
				// Shares straight away if a check is already in progress, the user already
				// accepted the warning, or there is nothing to share (then nothing happens);
				// otherwise it starts a network check.
				if ((m_WaitDialog.isShowing()) || (isnetwork == true)
						|| (imagePaths.size() <= 0)) {
					ESLog.e("changenetwork外面：else");
					if (imagePaths.size() > 0) {
						String path = imagePaths.get(gallery
								.getSelectedItemPosition());
						UShareClass.shareSingleImage(ImageCheckActivity.this,path);
					}
				} else {
					m_WaitDialog.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The return value, not netState, becomes msg.arg1.
							Integer netState = new Integer(-1);
							byte[] szMAC = new byte[16];
							Integer netstate = MinovexLib.GetInstance()
									.MinoVexCheckNetwork(netState, szMAC);
							// If the activity was destroyed while the check ran, no message is
							// posted to the handler.
							if (isDestroyed()) {
								return;
							}
							Message msg = new Message();
							msg.arg1 = netstate;
							msg.what = CHECK_NETWORK;
							handler.sendMessage(msg);
							ESLog.e("changenetwork当前网络：" + netstate);
						}
					}).start();
				}

			}

		});
		delete_layout.setOnClickListener(listener);
	}

	// 返回与删除按钮
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.back_layout: // 返回
				ImageCheckActivity.this.finish();
				break;
			case R.id.delete_layout: // 删除
				if (imagePaths.size() > 0) {
					showDeleteImgDlg();
				}
				break;

			}

		}
	};

	private void showDeleteImgDlg() {
		AlertDialog myalert = new AlertDialog(ImageCheckActivity.this)
				.builder();
		myalert.setMsg(getResources().getString(R.string.sure_delete));
		myalert.setPositiveButton(getResources().getString(R.string.ok),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The same gallery position indexes imagePaths and imageMedias.
						int pos = gallery.getSelectedItemPosition();
						ESLog.e("-------------------- MinoVexRecordRemove   pos = "
								+ pos);
						// For type 0 this deletes the local thumbnail file, and the record itself
						// is removed through MinovexLib below.
						MinovexIpcUtil.deleteFile(new File(imagePaths.get(pos)));
						
						if ((ImageType == 0)
								&& (imageMedias.size() > 0)) {
							final String path = imageMedias.get(pos).getPath();

							new Thread() {
								@Override
								public void run() {

									MinovexLib.GetInstance().MinoVexRecordRemove(
											BaseActivity.hSock, path);

								}
							}.start();

							imagePaths.remove(pos);

							imageMedias.remove(pos);

							RemoteMediaActivity.isItemChange = true;
						} else {
							// Non-list modes hold a single path, so clearing the list empties it
							// and the check below closes the screen.
							imagePaths.clear();

						}
						// The adapter is still notified after finish(), so the gallery drops the
						// deleted entry while the screen closes.
						if (imagePaths.size() == 0) {
							ImageCheckActivity.this.finish();
						}
						adapter.notifyDataSetChanged();

						// Static flag that marks that a deletion happened; nothing in this class
						// resets it.
						isremove = true;

					}
				});
		myalert.setNegativeButton(getResources().getString(R.string.cancel),
				new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		myalert.show();
	}

	/**
	 * Distance between the first two pointers, so the event must hold at least two; it is called
	 * only on a second finger down, and on moves while isScale is set.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public boolean onTouch(View v, MotionEvent event) {
		Log.i("lyc", "touched---------------");
		// Masking removes the pointer-index bits, so events from a second finger match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLenght = spacing(event);
			if (beforeLenght > 5f)
				isScale = true;
			break;

		case MotionEvent.ACTION_UP:
			break;

		case MotionEvent.ACTION_POINTER_UP:
			isScale = false;
			break;

		case MotionEvent.ACTION_MOVE:
			if (isScale) {
				afterLenght = spacing(event);
				if (afterLenght < 5f) {
					return false;
				}
				// Positive when the fingers spread apart and negative when they pinch together.
				float gapLenght = afterLenght - beforeLenght;
				if (gapLenght == 0) {
					return false;
				}

				if (Math.abs(gapLenght) > 5f) {
					// Example: spacing grows from 200 to 285 px, a gap of 85, so temp ≈ 0.0995 and
					// currentScale goes from 1.0 to about 1.0995. The selected view is then
					// resized to 527 x 938 px.
					float temp = gapLenght / 854f;// 这个值需要手机屏幕长度等因素调节
					Animation anim = new ScaleAnimation(currentScale,
							currentScale + temp, currentScale, currentScale
									+ temp, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);

					anim.setDuration(100);
					anim.setFillAfter(true);
					anim.setFillEnabled(true);

					currentScale += temp;// 图片大小应该是原大小加上当前进度下的缩放，所以才有了currentScale这个变量
					gallery.getSelectedView()
							.setLayoutParams(
									new Gallery.LayoutParams(
											(int) (480 * currentScale),
											(int) (854 * currentScale)));// 用setLayoutParams达到缩放的目的，注意宽度高度
					// beforeLenght moves only when a step is applied, so moves under 5 px add up
					// until the total passes the threshold.
					beforeLenght = afterLenght;
				}
				// Every move while scaling is consumed, so the gallery does not scroll during a
				// pinch.
				return true;

			}
			break;

		}

		return false;
	}

	public class GalleryAdapter extends BaseAdapter {
		private Context context;

		public GalleryAdapter(Context context) {
			this.context = context;

		}

		@Override
		public int getCount() {

			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call decodes the file again and builds a new view, without reusing convertView.
			// A null bitmap from a missing or unreadable file gives the centered file-removed
			// text.
			Bitmap bmp = getdecodeFile(imagePaths.get(position));
			ESLog.e("ImageCheckActivity   bmp : " + bmp);
			if (bmp != null) {
				MyImageView imageView;
				imageView = new MyImageView(context, bmp.getWidth(),
						bmp.getHeight());
				imageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				imageView.setImageBitmap(bmp);
				return imageView;
			} else {
				TextView textv = new TextView(context);
				textv.setText(R.string.file_removed);
				textv.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				textv.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				return textv;
			}
		}
	}

	private Bitmap getdecodeFile(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves each side, so a 1920x1080 file decodes to 960x540, a quarter
		// of the pixels.
		options.inSampleSize = 2;

		return BitmapFactory.decodeFile(imagePath, options);
	}

	public void setOrientationPoitrait() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imagePaths.clear();

	}

	/**
	 * Clears the pinch state when the selection changes, so the next image starts at scale 1.0
	 * with no pinch active.
	 */
	private class GalleryChangeListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			currentScale = 1.0f;
			isScale = false;
			beforeLenght = 0.0f;
			afterLenght = 0.0f;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

}
