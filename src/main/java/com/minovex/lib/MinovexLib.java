/*
 * Wraps the MediaSdk native library in one lazily created instance: callers invoke the native
 * MinoVex methods on it, and the public onNative methods forward each event to whichever listener
 * was last set through the matching setter. Listeners are plain fields, so setting one replaces
 * the previous one, and setting null makes that event get dropped. Stream and record-play frames
 * reach listeners as a copy of the shared direct buffer_stream held in one reused array, while
 * frame header fields come from the byte array passed to the callback.
 */
package com.minovex.lib;

import android.util.Log;

import com.aldavio.utils.ESLog;

import java.nio.ByteBuffer;

/**
 * MinoVex Lib DLL Manager
 */
public class MinovexLib {

    static {
        // Runs once at class initialization, so libMediaSdk must be loadable before any member is
        // used; otherwise loading fails with an UnsatisfiedLinkError.
        System.loadLibrary("MediaSdk");
    }

    /**
     * Listeners and the stream buffer live on this instance, so an object made with new would hold
     * its own separate ones.
     */
    private static MinovexLib m_Singleton = null;

    /**
     * 512 KiB (524288 bytes) is both the capacity of buffer_stream and the length of every frame
     * array handed to stream and record-play listeners.
     */
    public static final int PREVIEW_BUFFER_SIZE = 1024 * 512;
    static public final int FORMAT_TIMEOUT = 30000;



    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MinovexLib GetInstance() {
        if (null == m_Singleton) {
            m_Singleton = new MinovexLib();
        }
        return m_Singleton;
    }

    /**
     * The native return code is not passed back, so callers get no sign of failure from this
     * method.
     */
    public void InitMinovexSdk() {
        MinoVexInitSdk("EFGHFDBJKIIMGPJEEBHLFGEKHINCHBNLGFFDBMCJAPJILBLNDBACCOPGGJLNINLOANMKKGDNOOMGBMCMJNNHJN");
    }

    /**
     * Initialize SDK
     */
    public native int MinoVexInitSdk(String tag);

    public native int MinoVexStartSearch(String interfaceIP);

    public native int MinoVexStopSearch();

    /**
     * connect device by ip
     */
    public native int MinoVexConnectIP(int hSession, String szDeviceIP, int iPort, int iTimeout, Integer iTip);

    /***
     * connect device by p2p
     */
    public native int MinoVexConnectPP(String server, String mbox, String mboxPwd, String device, int streamType, int devicePort,
                                     int connectType, int connectTimeout, int connectState, int iRemote, int p2pEnter, Integer iTip);

    public native int MinoVexDisconnect(int nloginID);

    public native int MinoVexDeviceUpdate(int hSession, int filetype, String path);

    /**
     * check network state
     */
    public native int MinoVexCheckNetwork(Integer net_status, byte[] glRSA);

    /***
     * Open Network channels.
     *
     * @param nloginID return value of MinoVexConnectIP or MinoVexConnectPP
     * @param iChannel which open channels
     */
    public native int MinoVexOpenChannel(int nloginID, int iChannel, ByteBuffer pbTube);

    /***
     * Close Network Channels
     *
     * @param iChannelID return value of MinoVexOpenChannel
     */
    public native int MinoVexCloseChannel(int iChannelID);

    /**
     * Static, unlike the other natives, so it can be called without an instance.
     */
    public native static int MinoVexHasAbility(int hSession, int nAbility);

    /**
     * Start press talk
     */
    public native int MinoVexStartTalk(int nloginID);

    /**
     * Stop press talk
     */
    public native int MinoVexStopTalk(int iAudioID);

    /**
     * push talk data
     */
    public native int MinoVexPushTalkData(int iAudioID, byte[] mpByte, int nLen);

    /**
     * set ADC callback
     */
    public native int MinoVexSetAdcDataCallback(int iAudioID);

    /**
     * Record start
     */
    public native int MinoVexStartRecord(int dwSession, String szFileName, String szFileSuffix);

    /**
     * Record Stop
     */
    public native int MinoVexStopRecord(int dwSession);

    /**
     * Get device SD card data by date
     */
    public native int MinoVexGetMediasDate(int nloginID, int nChannel, Integer nYear, byte[] glRSA);

    /**
     * Get the device SD card data according to the date and index
     */
    public native int MinoVexGetMediasInfoByDate(int nloginID, int nIndex, int nChannel, int nYear, int nMonth, int nDay, int nTimeStart, Integer total, byte[] hashmapByte);

    /**
     * Get the device SD card data according to the index
     */
    public native int MinoVexGetMediasInfo(int nloginID, int nIndex, int nChannel, int nRecordType, Integer nRecordCount, byte[] glRSA);

    public native int MinoVexGetMediasInfo2(int nloginID, int nIndex,
    		int nChannel, int nRecordType, byte[] glRSA);

    /**
     * Start play remote record file
     */
    public native int MinoVexRecordPlay(int nloginID, String szPlayURL, int format, ByteBuffer pbTube);

    /***
     * Remote record download
     */
    public native int MinoVexStartDownloadRecord(int nloginID, String szPlayURL, String szFileName, String fileType);

    /***
     * Stop Remote record file download
     */
    public native int MinoVexStopDownloadRecord(int iDownLoadID);

    public native int MinoVexSDFormat(int nloginID, int nSDType);

    /**
     * Remote record for deleting files.
     */
    public native int MinoVexRecordRemove(int nloginID, String szFileName);

    public native int MinoVexRecordLock(int nloginID, String szFileName);

    public native int MinoVexRecordUnlock(int nloginID, String szFileName);

    /**
     * Stop Playing remote record
     */
    public native int MinoVexRecordStop(int iPlayID);

    /**
     * Set device parameter
     */
    public native int MinoVexSetParam(int nloginID, int nChannel, byte[] byteArray, int EW_CMD);

    public native int MinoVexGetParam(int nloginID, int nChannel, byte[] byteArray, int EW_CMD);

    public native int MinoVexPTZControl(int hSession, int panTiltCommand, int paramEx, int nChannel);

    public native int MinoVexCaptureImage(int hSession, String szFileName, String szFileSuffix);

    public native int MinoVexStartLive(int hSession,String path);

    public native int MinoVexStopLive(int iAudioID);

    /**
     * Mute Command
     */
    public native int MinoVexSetMute(int iAudioID, int nMute);
    public native int MinoVexGetMute(int iAudioID, Integer nMute);

    /**
     * get media image
     */
    public native int MinoVexGetMediaImage(int hSession, int mediaType, String szImageName, Integer imagePosition, byte[] pbBuffer);

    public native int MinoVexStartSlowMotionRecord(int hSession, String path, String fileType);

    public native int MinoVexStopSlowMotionRecord(int hsession);

    public native int MinoVexStartTimeLapseRecord(int hSession, int interval);

    public native int MinoVexStopTimeLapseRecord(int hSession, byte[] nullValue);

    public native int MinoVexTransformMp4PCMAAC(String srcPath, String desPath);

    public native int MinoVexSetSatelliteInfoCallback(int  hSession);

    public native int MinoVexSetDeviceStateCallback();

    public native int MinoVexSetLogCallback(String szLogPath);

    /**-----------------NATIVE Callback-------------------**/
    /**
     * Local search device callback
     */
    public interface OnLocalSearchListener {
        void onLocalSearch(byte[] ip, byte[] iporigin);
    }

    /**
     * set local search callback listener
     */
    public void setLocalSearchListener(OnLocalSearchListener listener) {
        // Replaces any earlier listener; passing null drops later search results.
        m_localSearchListener = listener;
    }

    /**
     * callback
     */
    private OnLocalSearchListener m_localSearchListener = null;

    /**
     * callback
     */
    private OnDownloadRemoteRecListener m_downloadRemoteRecListener = null;
    /**
     * Used by both onNativePreviewDeviceState and onNativeDeviceState, so both kinds of state
     * event reach the same listener.
     */
    private OnPreviewDeviceStateListener m_dev_preview_stateListener = null;
    private OnSatelliteInfoCallback satelliteInfoCallback = null;
    private OnDeviceUpdateCallback onDeviceUpdateCallback = null;

    public void setDownloadRemoteRecListener(OnDownloadRemoteRecListener listener) {
        m_downloadRemoteRecListener = listener;
    }

    /**
     * 设置预览设备状态
     */
    public void setPreviewDeviceStateListener(OnPreviewDeviceStateListener listener){
        m_dev_preview_stateListener = listener;
    }

    public void setOnSatelliteInfoCallback(OnSatelliteInfoCallback satelliteInfoCallback) {
        this.satelliteInfoCallback = satelliteInfoCallback;
    }

    public void setDeviceUpdateCallback(OnDeviceUpdateCallback onDeviceUpdateCallback) {
        this.onDeviceUpdateCallback = onDeviceUpdateCallback;
    }

    /**
     * callback
     */
    public interface OnDownloadRemoteRecListener {
        void OnDownloadRemoteRec(int iFileSize, int iDownndSize, int iDownLoadID);
    }

    public interface OnPreviewDeviceStateListener {
        void OnDeviceState(int hLoginID, int iNetState);
    }

    public interface OnSatelliteInfoCallback {
        void onSatelliteInfo(int hLoginID, byte[] info);
    }

    public interface OnDeviceUpdateCallback {
        void onDeviceUpdate(int hLoginID, int updateMode, int updateState, int percent);
    }

    /**
     * The arguments are reordered: total becomes iFileSize, current becomes iDownndSize, and state
     * is passed in the iDownLoadID position, while hDevice is not forwarded.
     */
    public void onNativeDownload(int hDevice, int state, int current, int total) {
        if (m_downloadRemoteRecListener != null) {
            this.m_downloadRemoteRecListener.OnDownloadRemoteRec(total, current, state);
        }
    }

    public void onNativePreviewDeviceState(int hLoginID, int iNetState){
        if (m_dev_preview_stateListener != null) {
            this.m_dev_preview_stateListener.OnDeviceState(hLoginID, iNetState);
        }
    }

    /**
     * Same forwarding as onNativePreviewDeviceState, but each status is logged at error level
     * first, even when no listener is set.
     */
    public void onNativeDeviceState(int devConnecthandle, int status) {
        Log.e("JJAA", "onNativeDeviceState = " + status);
        if (m_dev_preview_stateListener != null) {
            this.m_dev_preview_stateListener.OnDeviceState(devConnecthandle, status);
        }
    }

    /**
     * Height comes from header bytes 14 and 15, read least significant first by bytetoInt.
     */
    public static int getStreamH(byte[] buf) {
        return bytetoInt(buf, 14, 3);
    }

    /**
     * Width comes from header bytes 12 and 13; for example, 0x80 at 12 and 0x07 at 13 give 0x80 +
     * (0x07 << 8) = 1920.
     */
    public static int getStreamW(byte[] buf) {
        return bytetoInt(buf, 12, 3);
    }

    /**
     * Package-private, unlike the other onNative methods; both arrays are forwarded as they are.
     */
    void onNativeSearchData(byte[] acData, byte[] byAddress) {
        if (m_localSearchListener != null) {
            this.m_localSearchListener.onLocalSearch(acData, byAddress);
        }
    }

    /**
     * Builds an unsigned little-endian value from dataLen - 1 bytes, because the loop stops before
     * offset + dataLen - 1; with dataLen 3 it reads two bytes, and with dataLen 1 or less it
     * returns 0.
     */
    public static int bytetoInt(byte[] b, int offset, int dataLen) {
        int v1;
        int i, v0 = 0;
        for (i = offset; i < offset + dataLen - 1; i++) {
            // Masking with 0xff removes sign extension, so each byte adds 0 to 255.
            v1 = (char) (b[i] & 0xff);
            // The byte k places after offset is shifted left by 8*k bits, so the first byte is the
            // least significant.
            v0 += v1 << (8 * (i - offset));
        }
        return v0;
    }

    public void onNativeSatelliteInfo(int iChannelID,byte[] buffer){
        if (satelliteInfoCallback!= null) {
            satelliteInfoCallback.onSatelliteInfo(iChannelID,buffer);
        }
    }

    public void onNativeDeviceUpdate(int iChannelID,int updateMode,int updateState,int percent){
        if (onDeviceUpdateCallback!= null) {
            onDeviceUpdateCallback.onDeviceUpdate(iChannelID,updateMode,updateState,percent);
        }
    }


    /**
     * A direct buffer, which native code can address without copying; both frame paths copy its
     * whole capacity and then rewind it.
     */
    public ByteBuffer buffer_stream = ByteBuffer.allocateDirect(PREVIEW_BUFFER_SIZE);
    /**
     * The same array is handed to every stream and record-play listener, so its contents are
     * overwritten by the next frame.
     */
    private byte[] m_dec_bytes = null;
    /**
     * Starts at 0, so the first frame allocates m_dec_bytes.
     */
    private int m_dec_len = 0;

    private OnNativeStreamData streamData = null;

    public interface OnNativeStreamData {
        void onStreamData(int iChannelID, byte[] stream, int w, int h, int streamsize, int isiframe);
    }

    public void setStreamData(OnNativeStreamData streamData) {
        this.streamData = streamData;
    }

    /**
     * Width, height and the key-frame nibble come from the callback's header bytes, while the
     * frame bytes passed on come from buffer_stream.
     */
    private void initStream(int iChannelID, byte[] stream, int streamsize) {
        int w = getStreamW(stream);
        int h = getStreamH(stream);
        // The low four bits of header byte 20 become isiframe.
        int isiframe = stream[20]&0xf;

        int cap = buffer_stream.capacity();
        // Reallocates only when the capacity differs from the cached length, which happens only on
        // the first frame because buffer_stream's capacity is fixed.
        if (m_dec_len != cap) {
            m_dec_len = cap;
            m_dec_bytes = new byte[m_dec_len];
        }
        // A relative bulk get of the full capacity throws BufferUnderflowException unless the
        // position is 0, so the rewind below is what lets the next frame succeed.
        buffer_stream.get(m_dec_bytes, 0, m_dec_bytes.length);
        buffer_stream.position(0);
        // The copy and rewind still run when no listener is set, which keeps the buffer position
        // reset.
        if (streamData != null) {
            streamData.onStreamData(iChannelID, m_dec_bytes, w, h, streamsize, isiframe);
        }
    }

    /**
     * The listener's array is always PREVIEW_BUFFER_SIZE long, so streamsize is the only per-frame
     * length it receives.
     */
    public void onNativeStreamData(int streamHandle, byte[] stream, int streamsize) {
        initStream(streamHandle, stream, streamsize);
    }

    /**
     * NATIVE ADC Data Listener
     */
    public interface NativeAdcDataCallback {
        void onAdcData(int session, int value);
    }


    private NativeAdcDataCallback adcDataCallback = null;

    public void setAdcDataCallback(NativeAdcDataCallback adcDataCallback) {
        this.adcDataCallback = adcDataCallback;
    }

    public void onNativeAdcData(int session, int value) {
        // Each reading is logged before forwarding, even when no callback is registered.
        ESLog.e("----- onNativeAdcData  hSession = " + session + "    val = " + value);
        if (adcDataCallback != null) {
            adcDataCallback.onAdcData(session, value);
        }
    }

    /**
     * NATIVE Record Play Listener
     */

    public interface OnNativeRecordPlay {
        void onNativeRecordPlay(int hPlay, int iOffset, int iSize, byte[] byFrameData, int iDataLen);
    }

    private OnNativeRecordPlay onRecordPlay = null;

    public void setOnRecordPlay(OnNativeRecordPlay onRecordPlay) {
        this.onRecordPlay = onRecordPlay;
    }

    /**
     * Same copy-and-rewind as initStream, but no header fields are read; iOffset and iSize pass
     * through unchanged.
     */
    private void initRecordStream(int hSession, int iOffset, int iSize, byte[] stream, int streamsize) {

        int cap = buffer_stream.capacity();
        if (m_dec_len != cap) {
            m_dec_len = cap;
            m_dec_bytes = new byte[m_dec_len];
        }
        buffer_stream.get(m_dec_bytes, 0, m_dec_bytes.length);
        buffer_stream.position(0);
        // streamsize arrives as iDataLen, alongside the full-capacity copy.
        if (onRecordPlay != null) {
            onRecordPlay.onNativeRecordPlay(hSession, iOffset, iSize, m_dec_bytes, streamsize);
        }
    }

    public void onNativeRecordPlay(int hSession, int iOffset, int iSize, byte[] stream, int streamsize) {
        ESLog.e("------------------- onNativeRecordPlay " + hSession);
        initRecordStream(hSession, iOffset, iSize, stream, streamsize);
    }

}
