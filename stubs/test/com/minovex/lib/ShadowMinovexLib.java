package com.minovex.lib;

import com.aldavio.devicefactory.Device;
import com.aldavio.devicefactory.DeviceFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;

/**
 * STAND-IN, not the product: a Robolectric shadow that plays the camera's native SDK (libMediaSdk,
 * the vendor library behind MinovexLib's native methods, which is not here) and, through
 * {@link StandInCamera}, the one camera behind it. Answers come back through MinovexLib's onNative*
 * callbacks from the stand-in's own thread, as the native side does. Listed in robolectric.properties.
 *
 * Answered so far: init, state callback, LAN search, connect by IP and by P2P, disconnect, and the
 * settings table (MinoVexGetParam/MinoVexSetParam, see StandInCameraSettings), SD format and the
 * abilities of the camera's model (its Device class: pan/tilt, talk of an IPC camera, locking where
 * locked recordings are its alarm recordings). Every other call answers -1, an error the app handles.
 *
 * Device states sent: 0 connected, 1 wrong password (P2P), 3 camera offline or not reachable, 512/513
 * loop recording started/stopped. The live view's calls (channels, recording and pictures on the phone,
 * mute, battery, loop recording, recordings by date) are answered by StandInCameraLive; its live push
 * to a streaming service (MinoVexStartLive/MinoVexStopLive) by StandInCameraPush.
 * ERD402/403 and MS: their settings, SD card, versions, update and GPS satellites: StandInCameraTI.
 * An IPC camera's pan/tilt, two-way talk, timed and alarm recordings and own settings: StandInCameraIpc.
 */
@Implements(MinovexLib.class)
public class ShadowMinovexLib {

    private static final int ERROR = -1;
    /** how long a connect or a search answer takes on the network */
    private static final int NETWORK_MS = 200;

    @RealObject
    private MinovexLib lib;

    @Implementation
    protected int MinoVexInitSdk(String tag) {
        return 0;
    }

    @Implementation
    protected int MinoVexSetDeviceStateCallback() {
        return 0;
    }

    @Implementation
    protected int MinoVexSetLogCallback(String szLogPath) {
        return 0;
    }

    /** The camera answers if it is on the phone's Wi-Fi as a LAN camera (IPC). */
    @Implementation
    protected int MinoVexStartSearch(String interfaceIP) {
        StandInCamera camera = StandInCamera.get();
        if ((camera.isIPC() || StandInCameraSettings.onRouter(camera)) && camera.wifi != null
                && camera.wifi.equals(camera.phoneWifi())) {
            byte[] record = StandInCameraSettings.searchRecord(camera);
            byte[] address = new byte[16];
            StandInCamera.put(address, 0, 15, camera.ip);
            StandInCamera.later(NETWORK_MS, () -> lib.onNativeSearchData(record, address));
        }
        return 0;
    }

    @Implementation
    protected int MinoVexStopSearch() {
        return 0;
    }

    /** Direct or LAN connect: no password; state 0 if the camera is at that address on the phone's Wi-Fi, else 3. */
    @Implementation
    protected int MinoVexConnectIP(int hSession, String szDeviceIP, int iPort, int iTimeout, Integer iTip) {
        StandInCamera camera = StandInCamera.get();
        int handle = camera.openSession();
        int state = camera.reachable(szDeviceIP) ? 0 : 3;
        if (state != 0) {
            camera.closeSession(handle);
        }
        StandInCamera.later(NETWORK_MS, () -> lib.onNativeDeviceState(handle, state));
        return handle;
    }

    /**
     * P2P connect by DID ("server"), password in mboxPwd: 0 right password, 1 wrong, 3 offline or unknown DID;
     * an offline session stays open and is answered when the camera joins a Wi-Fi (ESElian).
     */
    @Implementation
    protected int MinoVexConnectPP(String server, String mbox, String mboxPwd, String device, int streamType, int devicePort,
                                   int connectType, int connectTimeout, int connectState, int iRemote, int p2pEnter, Integer iTip) {
        StandInCamera camera = StandInCamera.get();
        int handle = camera.openSession();
        int state = !camera.hasDID(server) ? 3 : StandInCameraSettings.passwordMatches(camera, mboxPwd) ? 0 : 1;
        if (state == 3) {
            camera.waitOnline(handle, mboxPwd);
        } else if (state != 0) {
            camera.closeSession(handle);
        }
        StandInCamera.later(NETWORK_MS, () -> lib.onNativeDeviceState(handle, state));
        return handle;
    }

    @Implementation
    protected int MinoVexDisconnect(int nloginID) {
        StandInCamera.get().closeSession(nloginID);
        return 0;
    }

    /** Copies the parameter's bytes into byteArray (up to EW_CMD bytes); -1 if unknown or not connected. */
    @Implementation
    protected int MinoVexGetParam(int nloginID, int nChannel, byte[] byteArray, int EW_CMD) {
        StandInCamera camera = StandInCamera.get();
        byte[] value = StandInCameraTI.read(camera, nChannel, StandInCameraIpc.read(camera, nChannel,
                StandInCameraLive.read(camera, nChannel, StandInCameraSettings.read(camera, nChannel))));
        if (!camera.isSession(nloginID) || value == null) {
            return ERROR;
        }
        System.arraycopy(value, 0, byteArray, 0, Math.min(value.length, Math.min(EW_CMD, byteArray.length)));
        return 0;
    }

    /** Stores the first EW_CMD bytes as the parameter's value (what is set is read back), or does the command. */
    @Implementation
    protected int MinoVexSetParam(int nloginID, int nChannel, byte[] byteArray, int EW_CMD) {
        StandInCamera camera = StandInCamera.get();
        if (!camera.isSession(nloginID)) {
            return ERROR;
        }
        byte[] value = new byte[Math.min(EW_CMD, byteArray.length)];
        System.arraycopy(byteArray, 0, value, 0, value.length);
        int result = StandInCameraTI.command(camera, nChannel) == 0 ? 0 : StandInCameraSettings.write(camera, nChannel, value);
        StandInCameraLive.written(lib, camera, nloginID, nChannel, value);
        StandInCameraIpc.written(camera, nChannel, value);
        return result;
    }

    /** Formats the SD card: the stand-in's card folder is emptied; -1 if not connected. */
    @Implementation
    protected int MinoVexSDFormat(int nloginID, int nSDType) {
        StandInCamera camera = StandInCamera.get();
        if (!camera.isSession(nloginID)) {
            return ERROR;
        }
        StandInCameraSettings.format(camera);
        return 0;
    }

    @Implementation
    protected int MinoVexDeviceUpdate(int hSession, int filetype, String path) {
        return StandInCameraTI.update(lib, hSession, filetype, path);
    }

    @Implementation
    protected int MinoVexCheckNetwork(Integer net_status, byte[] glRSA) {
        // 1: the phone reaches the internet; 0: it is on a Wi-Fi camera's own hotspot, which has none
        StandInCamera camera = StandInCamera.get();
        return !camera.isIPC() && camera.phoneWifi().equals(camera.wifi) ? 0 : 1;
    }

    @Implementation
    protected int MinoVexOpenChannel(int nloginID, int iChannel, ByteBuffer pbTube) {
        return StandInCameraLive.get().openChannel(lib, nloginID, iChannel, pbTube);
    }

    @Implementation
    protected int MinoVexCloseChannel(int iChannelID) {
        return StandInCameraLive.get().closeChannel(iChannelID);
    }

    /** 0 if the camera's model has the ability (1 pan/tilt, 2 two-way talk, 4097 locking recordings), else -1. */
    @Implementation
    protected static int MinoVexHasAbility(int hSession, int nAbility) {
        Device model = DeviceFactory.getDeviceObject(StandInCamera.get().type);
        boolean has = nAbility == 1 ? model.hasPTZAbility() : nAbility == 2 ? model.isIPC()
                : nAbility == 4097 && model.hasAlarmRecord();
        return has ? 0 : ERROR;
    }

    @Implementation
    protected int MinoVexStartTalk(int nloginID) {
        return StandInCameraIpc.get().startTalk(nloginID);
    }

    @Implementation
    protected int MinoVexStopTalk(int iAudioID) {
        return StandInCameraIpc.get().stopTalk(iAudioID);
    }

    @Implementation
    protected int MinoVexPushTalkData(int iAudioID, byte[] mpByte, int nLen) {
        return StandInCameraIpc.get().pushTalk(iAudioID, mpByte, nLen);
    }

    @Implementation
    protected int MinoVexSetAdcDataCallback(int iAudioID) {
        return ERROR;
    }

    @Implementation
    protected int MinoVexStartRecord(int dwSession, String szFileName, String szFileSuffix) {
        return StandInCameraLive.get().startRecord(dwSession, szFileName, szFileSuffix, false);
    }

    @Implementation
    protected int MinoVexStopRecord(int dwSession) {
        return StandInCameraLive.get().stopRecord(dwSession, false);
    }

    @Implementation
    protected int MinoVexGetMediasDate(int nloginID, int nChannel, Integer nYear, byte[] glRSA) {
        return StandInCameraLive.get().mediasDate(nloginID, nYear, glRSA);
    }

    @Implementation
    protected int MinoVexGetMediasInfoByDate(int nloginID, int nIndex, int nChannel, int nYear, int nMonth, int nDay,
                                             int nTimeStart, Integer total, byte[] hashmapByte) {
        return StandInCameraLive.get().mediasByDate(nloginID, nChannel, nYear, nMonth, nDay, nTimeStart, total, hashmapByte);
    }

    @Implementation
    protected int MinoVexGetMediasInfo(int nloginID, int nIndex, int nChannel, int nRecordType, Integer nRecordCount,
                                       byte[] glRSA) {
        // as the app calls it: (session, media type, first index, how many, -, buffer)
        return StandInCamera.get().isIPC() ? StandInCameraIpc.mediasInfo(nloginID, nIndex, nChannel, nRecordType, glRSA)
                : StandInCameraMedia.mediasInfo(nloginID, nIndex, nChannel, nRecordType, glRSA);
    }

    @Implementation
    protected int MinoVexGetMediasInfo2(int nloginID, int nIndex, int nChannel, int nRecordType, byte[] glRSA) {
        // as the app calls it: (session, list 0 loop / 1 alarm, first index, how many, buffer for the JSON)
        return StandInCameraHttpMedia.mediasInfo2(nloginID, nIndex, nChannel, nRecordType, glRSA);
    }

    @Implementation
    protected int MinoVexRecordPlay(int nloginID, String szPlayURL, int format, ByteBuffer pbTube) {
        return StandInCameraMedia.play(lib, nloginID, szPlayURL, format, pbTube);
    }

    @Implementation
    protected int MinoVexStartDownloadRecord(int nloginID, String szPlayURL, String szFileName, String fileType) {
        // as the app calls it: (session, camera path, folder on the phone, file name)
        return StandInCameraMedia.startDownload(lib, nloginID, szPlayURL, szFileName, fileType);
    }

    @Implementation
    protected int MinoVexStopDownloadRecord(int iDownLoadID) {
        return StandInCameraMedia.stopDownload(iDownLoadID);
    }


    @Implementation
    protected int MinoVexRecordRemove(int nloginID, String szFileName) {
        return StandInCameraMedia.remove(nloginID, szFileName);
    }

    @Implementation
    protected int MinoVexRecordLock(int nloginID, String szFileName) {
        return StandInCameraHttpMedia.lock(nloginID, szFileName);
    }

    @Implementation
    protected int MinoVexRecordUnlock(int nloginID, String szFileName) {
        return StandInCameraHttpMedia.unlock(nloginID, szFileName);
    }

    @Implementation
    protected int MinoVexRecordStop(int iPlayID) {
        return StandInCameraMedia.stopPlay(iPlayID);
    }

    @Implementation
    protected int MinoVexPTZControl(int hSession, int panTiltCommand, int paramEx, int nChannel) {
        return StandInCameraIpc.get().ptz(hSession, panTiltCommand);
    }

    @Implementation
    protected int MinoVexCaptureImage(int hSession, String szFileName, String szFileSuffix) {
        return StandInCameraLive.get().capture(hSession, szFileName, szFileSuffix);
    }

    @Implementation
    protected int MinoVexStartLive(int hSession, String path) {
        return StandInCameraPush.get().start(hSession, path);
    }

    @Implementation
    protected int MinoVexStopLive(int iAudioID) {
        return StandInCameraPush.get().stop(iAudioID);
    }

    @Implementation
    protected int MinoVexSetMute(int iAudioID, int nMute) {
        return StandInCameraLive.get().setMute(iAudioID, nMute);
    }

    @Implementation
    protected int MinoVexGetMute(int iAudioID, Integer nMute) {
        return StandInCameraLive.get().getMute(iAudioID);
    }

    @Implementation
    protected int MinoVexGetMediaImage(int hSession, int mediaType, String szImageName, Integer imagePosition,
                                       byte[] pbBuffer) {
        return StandInCameraMedia.mediaImage(hSession, szImageName, pbBuffer);
    }

    @Implementation
    protected int MinoVexStartSlowMotionRecord(int hSession, String path, String fileType) {
        return StandInCameraLive.get().startRecord(hSession, path, fileType, true);
    }

    @Implementation
    protected int MinoVexStopSlowMotionRecord(int hsession) {
        return StandInCameraLive.get().stopRecord(hsession, true);
    }

    @Implementation
    protected int MinoVexStartTimeLapseRecord(int hSession, int interval) {
        return ERROR;
    }

    @Implementation
    protected int MinoVexStopTimeLapseRecord(int hSession, byte[] nullValue) {
        return ERROR;
    }

    @Implementation
    protected int MinoVexTransformMp4PCMAAC(String srcPath, String desPath) {
        return StandInCameraMedia.transform(srcPath, desPath);
    }

    @Implementation
    protected int MinoVexSetSatelliteInfoCallback(int hSession) {
        return StandInCameraTI.satelliteInfo(lib, hSession);
    }
}
