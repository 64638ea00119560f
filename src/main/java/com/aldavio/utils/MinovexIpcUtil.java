/*
 * Static helpers for a camera app. It holds integer codes for device parameters, pan-tilt control,
 * abilities, updates, downloads and connection states. It packs and unpacks little-endian bytes
 * for device data and builds photo and video thumbnails. It scans and deletes media folders,
 * builds cache paths, hashes strings with MD5 and loads a time-zone list from an XML resource. It
 * also keeps a list of completed record paths: a JSON object under RECORD_COMPLETE_KEY, in a file
 * in the shared cache folder. Each add or remove reads the whole list, changes it in memory and
 * rewrites the file.
 */
package com.aldavio.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.bean.TimeZoneBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MinovexIpcUtil {

	
	 /**
	  * Parameter type codes are not numbered in declaration order (NAME is 2, PASSWORD 8, MIRROR
	  * 9, SD_RECORD 19). Check the full set before picking a value for a new code.
	  */
	 public static final int ES_DEVICE_PARAM_TYPE_UNKNOWN = -1;
	 public static final int ES_DEVICE_PARAM_TYPE_WIFI = 1;    //网络参数结构体ES_DEVICE_PARAMS_TYPE_WIFI
	 public static final int ES_DEVICE_PARAM_TYPE_NAME   = 2;		//名称结构体
	 public static final int ES_DEVICE_PARAM_TYPE_SD_RECORD  = 19;
	 
	 public static final int ES_DEVICE_PARAM_TYPE_MIRROR = 9;         /*图像镜像设置*/
	 public static final int ES_DEVICE_PARAM_TYPE_PASSWORD = 8 ;

	 public static final int TYPE_IMAGE   = 1;
	 public static final int TYPE_RECORD  = 2;

	 
	 /**
	  * The values are not in declaration order: RECORDING is 1 and IDLE is 2.
	  */
	 public static final int ES_DEVICE_SD_STORAGE_TYPE_NO_CARD = 0x0;  // 未插入SD 卡
	 public static final int ES_DEVICE_SD_STORAGE_TYPE_IDLE   = 0x2;   // SD 卡空闲
	 public static final int ES_DEVICE_SD_STORAGE_TYPE_RECORDING = 0x1; // SD 卡正在录像中                                  
	 public static final int ES_DEVICE_PARAM_TYPE_STORAGE   = 4;				//存储卡状态结构体

	
	
	 /**
	  * Motion switch has three states: -1 off, 0 default, 1 on.
	  */
	 public static final int MOTION_SWITCH_OFF     = -1;
	 public static final int MOTION_SWITCH_DEFULT     = 0;
	 public static final int MOTION_SWITCH_ON     = 1;
	 
	//	Ip设备类型	
	public static final int ES_DEVICE_TYPE_UNKNOWN       = -1;                 // 未知设备	
	public static final int ES_DEVICE_TYPE_SIMULATION     = 1;			    // 模拟设备	
	public static final int ES_DEVICE_TYPE_ESI101     = 2;			       // ESI101 设备	
	public static final int ES_DEVICE_TYPE_ESI112     = 3;			       // ESI112 设备	
	public static final int ES_DEVICE_TYPE_ESI113     = 4;			       // ESI113 设备	
	public static final int ES_DEVICE_TYPE_ESI119     = 5 ;			       // ESI119 设备


	public static final int ES_DEVICE_TYPE_ESI120     = 6 ;			       // ESI120 设备
	public static final int ES_DEVICE_TYPE_ESI125   = 7 ;			       // ESI125 设备
	public static final int ES_DEVICE_TYPE_ESI111   = 8 ;			       // ESI111 设备
	public static final int ES_DEVICE_TYPE_ESR302   = 500 ;			       // ESR302 设备
	public static final int ES_DEVICE_TYPE_PEN        = 400;				// 笔设备	
	public static final int ES_DEVICE_TYPE_ERD402     = 700;			       // ERD402 设备
	public static final int ES_DEVICE_TYPE_ERD403     = 701;			       // ERD403 设备
	public static final int ES_DEVICE_TYPE_ERD510     = 800;			       // ERD510 设备
	public static final int ES_DEVICE_TYPE_C90        = 100;				/*C90设备*/
	public static final int ES_DEVICE_TYPE_C90_PLUS   = 101;				/*C90Plus设备*/
	public static final int ES_DEVICE_TYPE_ERD402_DATA     = 102;			       // ERD402设备 数据模式
	
	public static final int ES_DEVICE_TYPE_ESR303     = 302;			       // ERS303_merge 设备
	public static final int ES_DEVICE_TYPE_ESR306     = 303;			       // ESR306_merge 设备
	public static final int ES_DEVICE_TYPE_ESR307     = 304;			       // ESR307_merge 设备
	public static final int ES_DEVICE_TYPE_C60N     = 301;			       // c60n 设备
	public static final int ES_DEVICE_TYPE_MAX_LEN = 4;
	 
	public static final int ES_DEVICE_PARAM_TYPE_TIME =        18;   //时间结构体
	public static final int ES_DEVICE_PARAMS_TYPE_TIME_MAX_LEN =	16; // 时间参数最大长度 		 
	/**
	 * 0X100 is 256, well above the small parameter codes; KILL, declared further down, is 0x101,
	 * or 257.
	 */
	public static final int ES_DEVICE_PARAM_TYPE_REBOOT = 0X100;//系统重启
	public static final int ES_DEVICE_PARAM_TYPE_BRIGHTNESS=10;//亮度参数
	public static final int ES_DEVICE_PARAM_TYPE_CHROMA =11;//色度参数
	public static final int ES_DEVICE_PARAM_TYPE_CONTRAST=12;//对比度参数
	public static final int ES_DEVICE_PARAM_TYPE_SATURATION=13;//饱和度参数
	public static final int ES_DEVICE_PARAM_TYPE_SHARPNESS=14;//锐度参数	
	public static final int ES_DEVICE_PARAM_TYPE_NETWORK =    15;   //网络参数
	public static final int ES_DEVICE_PARAM_TYPE_WIFILIST =    16;   //WIFI列表
	/**
	 * 136000 is exactly 1000 times ES_DEVICE_PARAMS_TYPE_WIFI_MAX_LEN (136).
	 */
	public static final int ES_DEVICE_PARAMS_TYPE_WIFILIST_MAX_LEN = 136000;//wifi列表
	
	public static final int ES_DEVICE_PARAM_TYPE_CRUISE =      21;// 巡航参数
	public static final int ES_DEVICE_PARAM_TYPE_VERSION        = 5;
	public static final int ES_DEVICE_PARAM_TYPE_ALARM         = 17;  //获取或设置报警使能状态
	public static final int ES_DEVICE_PARAMS_TYPE_WIFI_MAX_LEN    = 136;   // WIFI参数最大长度
	/**
	 * Unlike the constants around it, this field is not final, so any code can change it at
	 * runtime.
	 */
	public static int ES_AlarmInfo_size = 16;
	public static final int SIZT_OF_MEDIA_DATA   =184;
	public static final int ES_DeviceInfo_size = 100;			              //ES_DeviceInfo_size大小
	public static final int ES_SearchData_size = 148;
	public static final int ES_DEVICE_MIRROR_MAX_LEN  =        4;    //图像方式镜像长度
	
	public static final int ES_DEVICE_PARAM_TYPE_ALARM_MAX_LEN = 100;
	public static final int ES_ALARM_STATE_MAX_LEN = 4;
	public static final int ES_PWD_MD5_LEN = 36;
	public static final int ES_DEVICE_ALARM_MAXLEN = 88;
	public static final int ES_DEVICE_NAME_MAX_LEN = 64;	   /*设备名称长度*/
	public static final int ES_VERSION_MAX_LEN  = 32;
	public static final int ES_DEVICE_PARAM_TYPE_IMAGE_DEFAULT  =      20;//恢复默认像头参数
	public static final int sizeof_ES_DEVICE_PARAM_TYPE_IMAGE_DEFAULT =      0;//恢复默认像头参数
	public static final int ES_DEVICE_PARAM_TYPE_UNVIEWED_ALARMS   =      23; // 获取未读报警数量
	public static final int ES_DEVICE_PARAM_TYPE_DEVICE_TYPE = 22;
	
	//sd card info
	public final static int ES_STORAGE_PARAMS_LEN = 24;
	
	//云台控制的状态
	public static final int ES_PP_PTZ_CONTROL_TYPE_STOP  =   0; //停止
	public static final int ES_PP_PTZ_CONTROL_TYPE_UP       =1;  // 上
	public static final int ES_PP_PTZ_CONTROL_TYPE_DOWN    =2;   // 下
	public static final int ES_PP_PTZ_CONTROL_TYPE_LEFT    =3;   // 左
	public static final int ES_PP_PTZ_CONTROL_TYPE_RIGHT =4;     // 右
	public static final int ES_PP_PTZ_CONTROL_TYPE_OPEN_LR_CRUISE = 16; // 打开左右巡航
	public static final int ES_PP_PTZ_CONTROL_TYPE_CLOSE_LR_CRUISE = 17;// 关闭左右巡航
	/**
	 * 0x12 and 0x13 are 18 and 19, so the four cruise codes run from 16 to 19 in sequence.
	 */
	public static final int ES_PP_PTZ_CONTROL_TYPE_OPEN_UD_CRUISE = 0x12; // 打开上下巡航
	public static final int ES_PP_PTZ_CONTROL_TYPE_CLOSE_UD_CRUISE = 0x13;// 关闭上下巡航 	
	public static final int ES_PP_PTZ_CONTROL_TYPE_SET_PRESET =  32; // 设置预置位
	public static final int ES_PP_PTZ_CONTROL_TYPE_CALL_PRESET = 33; // 调用预置位	
	
	//ptz能力标识
	public static final int ES_ABILITY_TYPE_PTZ =  1; // SDK 支持云台 
	public static final int ES_ABILITY_TYPE_TALK=  2; // SDK 支持对讲  
	/**
	 * 0x1001 is 4097, far from the small ability codes 1 and 2.
	 */
	public static final int ES_ABILITY_TYPE_LOCK = 0x1001; // SDK 支持语音门锁 
	
	public static final int ES_DEVICE_UPDATE_TYPE_KERNEL =        0;      // 内核部分 
	public static final int ES_DEVICE_UPDATE_TYPE_ROOTFS  =       1;      // 根文件系统    
	public static final int ES_DEVICE_UPDATE_TYPE_APP=            2;
	public static final int ES_DEVICE_UPDATE_TYPE_DEVICEID=       3;      // 设备ID
	public static final int ES_DEVICE_UPDATE_TYPE_EDOG_DATA=       4;      //e狗数据

	//下载状态
	public static final int ES_DOWNLOAD_STATE_RUNNING = 0;
	public static final int ES_DOWNLOAD_STATE_OK = 1;
	public static final int ES_DOWNLOAD_STATE_STOP = 2;
	public static final int ES_DOWNLOAD_STATE_ERROR = 3;
	
	//连接状态
	public static final int CONNECT_STATUS_CLOSE = 0;
	public static final int CONNECT_STATUS_CONNECTING = 1;
	public static final int CONNECT_STATUS_CONNECTED = 2;
	public static final int CONNECT_STATUS_DISCONNECTING = 3;
	
	public static final int CONNECT_DEVICE_ACTION = 6418;
	public static final int REFRESH_ACTION = 13107;
	public static final int GET_DEVICE_TYPE = 17476;
	public static final int DEVICE_ONLINE_ACTION = 21845;
	public static final int GET_DEVICE_PTZ_ABLITY = 26214;
	public static final int GET_DEVICE_TALK_ABLITY = 30583;
	
	public static final int MEDIA_TYPE_TIMER = 0;
	public static final int MEDIA_TYPE_ALARM = 1;
	
	public static final int NETWORK_STATE_UNUSED = 0;
	
	public static final String RECORD_COMPLETE_KEY = "RECORD_NAMES";
	
	public static final int SCREEN_SETTING = 1; // 屏幕设置
	public static final int MIRROR_SETTING = 2; // 镜像设置
	public static final int PTZ_SWITCH = 3;     // PTZ_SWITCH
	
	/**
	 * Multiplies dp by the display density and adds 0.5 before the int cast, so non-negative
	 * results round to nearest. For example, 11 dp at density 1.5 gives 16.5 + 0.5 = 17.0, which
	 * becomes 17.
	 */
	public static int Dp2Px(Context context,float dip)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		//0.5为四舍五入
		return (int)((dip*scale)+(float)0.5);
	}
	
	/**
	* 截取byte数组   不改变原数组
	* @param b 原数组
	* @param off 偏差值（索引）
	* @param length 长度
	* @return 截取后的数组
	*/
	public static byte[] subByte(byte[] b,int off,int length){  
	    // Copies length bytes starting at b[off]; for example, b = {1,2,3,4}, off 1, length 2
	    // gives {2,3}. It throws ArrayIndexOutOfBoundsException if off + length exceeds b.length,
	    // and NegativeArraySizeException for a negative length.
	    byte[] b1 = new byte[length];
	    for(int i = 0;i < length; i++){
	        b1[i] = b[i + off];
	    }
	    return b1;

	}
	
	/**
	 * Reads a little-endian 16-bit value: bytes[indext] is the low byte, masked so it does not
	 * sign-extend, and bytes[indext+1] is the high byte. The short cast drops any bits above 16,
	 * so {0x34, 0x12} gives 0x1234. indext + 1 must be inside the array.
	 */
	public static short byteToShort(byte[] bytes,int indext)
	{
	  int bitx = 0xff;
	  return (short)(((bytes[indext+1]<<8))|(bytes[indext]&bitx));
	}
	
	/**
	 * 获取视频的缩略图
	 * 先通过ThumbnailUtils来创建一个视频的缩略图，然后再利用ThumbnailUtils来生成指定大小的缩略图。
	 * 如果想要的缩略图的宽和高都小于MICRO_KIND，则类型要使用MICRO_KIND作为kind的值，这样会节省内存。
	 * @param videoPath 视频的路径
	 * @return 指定大小的视频缩略图
	 */
	public static Bitmap getVideoThumbnail(String videoPath) {
		
		// Takes a MICRO_KIND frame from the video, then crops and scales it to the size
		// MainActivity reports. OPTIONS_RECYCLE_INPUT frees the intermediate bitmap. An unreadable
		// video yields a null frame, and extractThumbnail returns null for a null source, so
		// callers get null.
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
						MediaStore.Video.Thumbnails.MICRO_KIND);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap,
				MainActivity.getThumbnailWidth(),
				MainActivity.getThumbnailHeight(),
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	
	/**
	 * 获取图片的缩略图
	 * @param imagePath 图片的路径
	 * @return 指定大小的图片缩略图
	 */
	public static Bitmap getImageThumbnail(String imagePath) {

		// The first decode only fills options with the image size and returns no pixels. The
		// second decode then reads at one quarter of the width and height (inSampleSize 4, so
		// 4000x3000 becomes 1000x750), which keeps memory low before the crop to thumbnail size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 获取原始图片大小
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false; // 读图片内存数据
		options.inSampleSize = 4;
		// 按照缩放比压缩图片
		Bitmap bit = BitmapFactory.decodeFile(imagePath, options);
		bit = ThumbnailUtils.extractThumbnail(bit, MainActivity.getThumbnailWidth(),
				MainActivity.getThumbnailHeight(),
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bit;
	
	}
	
	/**
	 * Deletes depth-first: children go before their directory, because File.delete fails on a
	 * non-empty directory. A missing path does nothing, and each delete result is only logged,
	 * never returned.
	 */
	public static void deleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		if (file.isFile()) {
			boolean b = file.delete();
			ESLog.i("file delete = %b", b);
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				deleteFile(f);
			}
			// Runs after the loop, once the directory's contents have been removed.
			boolean b = file.delete();
			ESLog.i("file delete = %b", b);
		}
	}
	
	/**
	* 将字节数组的前8个字节按小端序转换为long
	* 每个字节先转为long再移位，避免int移位溢出
	* @param b
	* @return 转换后的长整形数值
	*/
	public static long toLong(byte[] b)  
	{  
	    // Byte i lands at bits 8*i, so {0x01,0,0,0,0,0,0,0} gives 1 and {0,0x01,0,0,0,0,0,0} gives
	    // 256. The array needs at least 8 bytes.
	    long iOutcome = 0;  
	    byte bLoop;  
	    for (int i = 0; i < 8; i++)  
	    {  
	        bLoop = b[i];  
	        iOutcome |= (long) (bLoop & 0xFF) << (8 * i);  
	    }  
	    return iOutcome;  
	}  
		
	 //将int转为长度为4的byte数组 
	 public static byte[] toByteArray(int iSource, int iArrayLen) {  
	     // Writes iSource little-endian into the first min(4, iArrayLen) bytes. Extra bytes stay
	     // 0, and a shorter array keeps only the low bytes. For example, 0x12345678 with length 6
	     // gives {0x78,0x56,0x34,0x12,0,0}.
	     byte[] bLocalArr = new byte[iArrayLen];  
	     for (int i = 0; (i < 4) && (i < iArrayLen); i++) {  
	         bLocalArr[i] = (byte) (iSource >> 8 * i & 0xFF);  
	     }  
	     return bLocalArr;  
	 }  
	
	/**
	 * Reverses toByteArray and intToBytes2: it rebuilds four little-endian bytes from src[offset]
	 * onward. Each byte is masked with 0xFF so a negative byte cannot sign-extend over the higher
	 * ones, and {0x78,0x56,0x34,0x12} gives 0x12345678.
	 */
	public static int bytesToInt(byte[] src, int offset) {
	    int value;    
	    value = ((src[offset] & 0xFF)   
	            | ((src[offset+1] & 0xFF)<<8)   
	            | ((src[offset+2] & 0xFF)<<16)   
	            | ((src[offset+3] & 0xFF)<<24));  
	    return value;  
	}  
	
	//合并byte[]   
	 public static byte[] arraycat(byte[] buf1,byte[] buf2) {   
	     // Returns buf1 followed by buf2 in a new array, treating a null argument as length 0.
	     // When both are null or empty the result is null, not an empty array.
	     byte[] bufret=null;   
	     int len1=0;   
	     int len2=0;   
	     if(buf1!=null)   
	         len1=buf1.length;   
	     if(buf2!=null)   
	         len2=buf2.length;   
	     if(len1+len2>0)   
	         bufret=new byte[len1+len2];   
	     if(len1>0)   
	         System.arraycopy(buf1,0,bufret,0,len1);   
	     if(len2>0)   
	         System.arraycopy(buf2,0,bufret,len1,len2);   
	     return bufret;   
	 } 
	 
	 /**
	  * Treats the bytes as a NUL-terminated string: everything from the first 0 byte on is dropped
	  * before UTF-8 decoding, so {0x41,0x42,0,0x43} gives "AB". With no 0 byte, the whole array is
	  * decoded.
	  */
	 public static String getStringFromBytes(byte[] bData)
	 {
	 	 int i;
		 for(i=0;i<bData.length;i++)
		 {
			  if(bData[i]==0){
				bData = subByte(bData,0,i);
				 break;
			  }
		 }
		 // Stays empty only if the charset lookup fails; UTF-8 is a required charset on every Java
		 // platform.
		 String sData =""; 
		 try {
			sData = new String(bData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 return sData;
	 }
	
	public static final int ES_DEVICE_PARAM_TYPE_KILL = 0x101;
	
	public static final int ES_MT_HD = 0;
	public static final int ES_MT_BALANCE = 1;
	public static final int ES_MT_SMOOTH= 2;
	
	/**
	 * Same values as MEDIA_TYPE_TIMER and MEDIA_TYPE_ALARM.
	 */
	public static final int ES_RT_TIMER = 0;
	public static final int ES_RT_ALARM =  1;
	
	public static final int NET_TYPE_MOBILE = 0; //移动网络
	public static final int NET_TYPE_WIFI = 1; // 无线网络
	/**
	* 获取系统时间
	* @return 年、月、日、时、分、秒、时区偏移（秒）
	*/
	public static int[] getSysTime()
	{
		// getRawOffset is the standard offset in milliseconds and ignores daylight saving, so
		// during summer time the stored offset can differ from the clock's actual offset. For
		// example, UTC+8 gives 28800000 ms, stored as 28800.
		int gmt = 0;
		gmt = (TimeZone.getDefault().getRawOffset());
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, so +1 yields 1 to 12.
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int []nTime = {0,0,0,0,0,0,0};
		nTime[0] = year;
		nTime[1] = month;
		nTime[2] = day;
		nTime[3] = hour; 
		nTime[4] = minute;
		nTime[5] = second;
		nTime[6] = (gmt/1000);
		return nTime;
	 }
	
	/** 
	* 通过传入文件地址，递归读取里面的文件，并放入ArrayList里面 
	* @param path 文件路径
	*/ 
	public static ArrayList<File> getMediaFiles(String path) { 
	// Walks the tree breadth-first with a queue instead of recursion. Top-level files go straight
	// into the result and subdirectories are queued; each dequeued directory then adds its files
	// and queues its own subdirectories. Shallower files therefore come first, directories
	// themselves are never returned, and a missing path gives an empty list.
	File file = new File(path); 
	ArrayList<File> FileList = new ArrayList<File>(); 
	if (file.exists()) { 
		LinkedList<File> list = new LinkedList<File>(); 
		File[] files = file.listFiles(); 
		for (File file2 : files) { 
			if (file2.isDirectory()) { 
				list.add(file2); 
			} else { 
				FileList.add(file2);
			} 
		} 
		File temp_file; 
		while (!list.isEmpty()) { 
			temp_file = list.removeFirst(); 
			files = temp_file.listFiles(); 
			for (File file2 : files) { 
				if (file2.isDirectory()) { 
					list.add(file2); 
				} else { 
					ESLog.e(file2.getName());
					FileList.add(file2); 
				} 
			} 
		} 
	} else { 
		ESLog.e("文件不存在!");
	} 
	return FileList; 
	} 
	
	/**
	 * Builds the "cache/" folder under LocalFileManager's thumbnails path and creates it on first
	 * use. The update, record-temp and head-icon getters and getComleteListPath build this same
	 * folder, so all those files share it.
	 */
	public static String getDownloadTempPath(){
		String strDir = LocalFileManager.getInstance().getThumbnailsPath()
			+"cache/";
		File dir = new File(strDir);
		if(!dir.exists())
			dir.mkdirs();
		return strDir;
	}

	public static String getIPCDeviceUpdataPath(){
		String strDir = LocalFileManager.getInstance().getThumbnailsPath()
			+"cache/";
		File dir = new File(strDir);
		if(!dir.exists())
			dir.mkdirs();
		return strDir;
	}
	
	/**
	 * Returns the name of the first entry File.list gives for the cache folder, or "" when the
	 * folder is missing, unreadable or empty. File.list promises no ordering.
	 */
	public static String getIPCLocalDeviceVersion()
	{
		String strPath = getIPCDeviceUpdataPath();
		File f = new File(strPath);
		if(f.exists())
		{
			String [] sVersion = f.list();
			if(sVersion != null && sVersion.length>0)
			{
				return sVersion[0];
			}
		}
		return "";
	}
	
	public static String getLogPath()
	{
		// Unlike the cache getters, logs go to a fixed folder on external storage, created on
		// first call. A failed mkdirs is ignored and the path is still returned.
		String strDir = Environment.getExternalStorageDirectory().getPath()+"/PlusCam/"+"Logs/";
		File dir = new File(strDir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		return strDir;
	}
	
	/*缓存目录 */
	public static String getRecordTempPath(){
		String strDir = LocalFileManager.getInstance().getThumbnailsPath()
			+"cache/";
		File dir = new File(strDir);
		if(!dir.exists())
			dir.mkdirs();
		return strDir;
	}
	
	/**
	 * 保存头像目录
	 * @return
	 */
	public static String getHeadIconPath(){
		String strDir = LocalFileManager.getInstance().getThumbnailsPath()
			+"cache/";
		File dir = new File(strDir);
		if(!dir.exists())
			dir.mkdirs();
		return strDir;
	}
	
	/**
	 * 计算md5
	 * @param str
	 * @return
	 */
	public static String getMd5(String str){
		
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Hashes the string's bytes in the platform default charset and writes the 16-byte digest
		// as 32 lowercase hex characters. toHexString drops a leading zero, so 0x0A would give "a"
		// without the padding below and gives "0a" with it.
		byte[] md5bytes = md5.digest(str.getBytes());
		StringBuffer hexValue = new StringBuffer(40);
		for(byte b : md5bytes){
			if((b&0xFF)>>4==0)//高位为0时补0
				hexValue.append("0").append(Integer.toHexString(b&0xFF));
			else 
				hexValue.append(Integer.toHexString(b&0xFF));
		}
		
		return hexValue.toString();
	}
	
	/**
	 * Copies the string's default-charset bytes into a zero-filled array of SNLen bytes, giving a
	 * fixed-width field padded with NUL bytes. A string whose byte length exceeds SNLen makes
	 * arraycopy throw IndexOutOfBoundsException.
	 */
	public static byte[] stringTobytes(int SNLen,String strInputMD5){
		byte[] temp = strInputMD5.getBytes();
		byte outBytes[] =new byte[SNLen];
		System.arraycopy(temp, 0, outBytes, 0, temp.length);
		return outBytes;
	}
	
	public static final int ES_AP_ERROR_SUCCESS = 0; 
	
	/**
	 * 得到时区列表
	 * @param context
	 * @return
	 */
	public static ArrayList<TimeZoneBean> readTimeZone(Context context) {
		// Builds one TimeZoneBean per data element of the "timezone" XML resource. Attribute 0
		// becomes both name and data, and attribute 1 is parsed as the integer value. Attributes
		// are read by position, not by name, so their order in the XML matters.
		TimeZoneBean group = null;
		ArrayList<TimeZoneBean> mTimeZoneBeans = null;
		 // getIdentifier returns 0 when no such resource exists, and getXml(0) then throws
		 // Resources.NotFoundException, which this method does not catch.
		 int resId = context.getResources().getIdentifier("timezone","xml",context.getPackageName());
		 XmlPullParser xml = context.getResources().getXml(resId);
		try {

			int event = xml.getEventType(); // 获取事件类型
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created at START_DOCUMENT, the parser's first event, so it
					// exists before any data tag is added.
					mTimeZoneBeans = new ArrayList<TimeZoneBean>();
					break;
				case XmlPullParser.START_TAG:
					if (xml.getName().equalsIgnoreCase("data")) {
						group = new TimeZoneBean();
						String dictString = xml.getAttributeValue(0);
						
						group.setName(dictString);
						group.setData(dictString);
						String data = xml.getAttributeValue(1);
						Integer value = Integer.valueOf(data);
						group.setValue(value);
						mTimeZoneBeans.add(group);
					}
					break;
				case XmlPullParser.END_TAG:
					if (xml.getName().equalsIgnoreCase("data") && group != null) {
						group = null;
					}
					break;
				}
				event = xml.next(); // 进入下一个元素并触发相应事件
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure, including a non-numeric value attribute, discards the partial
			// list and returns null, so callers must check for null.
			mTimeZoneBeans = null;
		}

		return mTimeZoneBeans;

	}

	/**
	 * Deletes subdirectories that are empty when checked and recurses into non-empty ones. The
	 * starting directory and all plain files are kept.
	 */
	public static void deleteEmptyDir(String filePath){
		File fileDir = new File(filePath);
		File[] files = fileDir.listFiles();
		for(File file:files){
			if(file.isDirectory() && file.list().length >0){
				deleteEmptyDir(file.getAbsolutePath());
			}else if(file.isDirectory() && file.list().length ==0){
				file.delete();
			}
		}
		
	}
	
	/**
	 * Returns the path of recordNames.lis in the cache folder, creating the folder and an empty
	 * file if needed. An empty file reads as "", which the JSONObject parse in
	 * getLocalCompleteList rejects, so it yields an empty list.
	 */
	private static String getComleteListPath(){
		String strDir = LocalFileManager.getInstance().getThumbnailsPath() +"cache/";
		File dirFile = new File(strDir);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		File file = new File(strDir+"recordNames.lis");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file.getAbsolutePath();
	}
	
	/** 
     * 读TXT文件内容 
     * @param filePath 文件路径 
     * @return 
     */  
    private static String readTxt(String filePath) {  
    	// Reads the file as UTF-8 and joins lines without separators, because readLine strips line
    	// ends; the stored JSON is written without line breaks. A missing file or a read error is
    	// logged, and whatever was read so far, possibly "", is returned.
    	StringBuilder SB = new StringBuilder();
        try {  
            String encoding = "UTF-8";  
            File file = new File(filePath);  
            if(file.isFile() && file.exists()){
                InputStreamReader read = new InputStreamReader(  
                new FileInputStream(file), encoding);  
                BufferedReader bufferedReader = new BufferedReader(read);  
                String lineTxt = null;  
                while ((lineTxt = bufferedReader.readLine()) != null) { 
                	SB.append(lineTxt);
                }  
                bufferedReader.close();  
            }else{  
            	ESLog.e("文件不存在!");
            }  
        } catch (Exception e) {  
        	ESLog.e("文件读取错误!");
        }
		return SB.toString();  
    } 

	
	 /** 
	  * 将内容写入到文件
     * @param content 需写入的内容 
     * @param fileName 文件路径 
     */
    private static void writeStringToFile(String content, String fileName) {
    	Log.e("downloadList:正在写入", content+fileName);
		try {
			
            // Opened with append set to false, so each call replaces the whole file.
            // content.getBytes uses the default charset, which on Android is UTF-8 and so matches
            // what readTxt decodes.
            FileOutputStream fos = new FileOutputStream(new File(fileName), false);// 覆盖文件
            fos.write(content.getBytes());

            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
     
    }
	
	
	/**
	 * Loads the list, appends the path, rebuilds {"RECORD_NAMES":[...]} and overwrites the file.
	 * Duplicates are not checked, so adding the same path twice stores it twice.
	 */
	public static void addToCompleteList(String filePath){
		ArrayList<String> arrDownloadFilePaths = getLocalCompleteList();
		arrDownloadFilePaths.add(filePath);
		JSONArray jsonArray = new JSONArray();
		for(String localDownloadFilePath : arrDownloadFilePaths) {
			jsonArray.put(localDownloadFilePath);
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(RECORD_COMPLETE_KEY, jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		writeStringToFile(jsonObject.toString(), getComleteListPath());
	}
	
	/**
	 * Only the first matching entry is removed, so a path stored twice remains listed once. A path
	 * not in the list still causes the unchanged list to be rewritten.
	 */
	public static void removeCompleteRecord(String filePath){
		ArrayList<String> arrDownloadFilePaths = getLocalCompleteList();
		for(int i =0 ;i<arrDownloadFilePaths.size(); i++){
			if(arrDownloadFilePaths.get(i).equals(filePath)){
				arrDownloadFilePaths.remove(i);
				break;
			}
		}
		JSONArray jsonArray = new JSONArray();
		for(String localDownloadFilePath : arrDownloadFilePaths) {
			jsonArray.put(localDownloadFilePath);
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(RECORD_COMPLETE_KEY, jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		writeStringToFile(jsonObject.toString(), getComleteListPath());
	}
	
	/**
	 * Parses the file as a JSON object and copies its RECORD_NAMES array as strings. Empty
	 * content, bad JSON or a missing key is caught and gives an empty list instead of an error.
	 */
	private static ArrayList<String> getLocalCompleteList(){
		ArrayList<String> localDownloadFilePathList = new ArrayList<String>();
		String txtResult = readTxt(getComleteListPath());
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(txtResult);
			 JSONArray array = jsonObject.getJSONArray(RECORD_COMPLETE_KEY);
			 for(int i = 0 ; i < array.length() ; i++) {
				 localDownloadFilePathList.add(array.get(i).toString());
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return localDownloadFilePathList;
	}
	
	/**
	 * Re-reads and parses the file on every call, and matches paths by exact string equality.
	 */
	public static boolean isRecordDownloaded(String filePath){
		return getLocalCompleteList().contains(filePath);
	}
	
	/**
	 * Asks ActivityManager for the single most recent task and tests whether its top activity's
	 * full class name contains this activity's local class name, the name without the package
	 * prefix. The test is a substring match, not an equality check.
	 */
	public static boolean isTop(Activity activity){
		ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);   
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);    
        ESLog.e("-----------  getLocalClassName = "+activity.getClass().getName());
        String topClassName = runningTaskInfos.get(0).topActivity.getClassName();
        ESLog.e("-----------  topClassName = "+topClassName);
        if(runningTaskInfos.size()>0&&topClassName.contains(activity.getLocalClassName())){
        	ESLog.e("-----------  isTop = true");
        	return true;
        }else{ 
        	ESLog.e("-----------  isTop = false");
        	return false;
        }

	}
	/**
	 * Writes the same little-endian layout as toByteArray(value, 4), one byte at a time: src[0]
	 * holds the lowest 8 bits and src[3] the highest. For example, -1 gives four 0xFF bytes, and
	 * bytesToInt turns the array back into the int.
	 */
	public static byte[] intToBytes2(int value) 
	{ 
	    byte[] src = new byte[4];
	    src[3] =  (byte) ((value>>24) & 0xFF);
	    src[2] =  (byte) ((value>>16) & 0xFF);
	    src[1] =  (byte) ((value>>8)  & 0xFF);
	    src[0] =  (byte) (value & 0xFF);
	    return src;
	}
}
