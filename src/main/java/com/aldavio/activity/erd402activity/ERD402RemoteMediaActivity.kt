/*
 * Lists the recordings held on a connected device, ten at a time, and lets the user play,
 * download, lock, unlock or delete them. Pull-to-refresh and load-more both go through
 * getMediaInfos. It reads a page on a worker thread into a copy of VideoMediaList, swaps the copy
 * in on the UI thread, then calls doRefresh to redraw. recordFrom is the shared paging offset:
 * refresh resets it, each page adds its row count, and delete, lock and unlock subtract the rows
 * they drop. Edit mode (isSelecting) turns off refresh and paging and turns item taps into
 * selection toggles until updateViewNormalView restores them. Downloads stream over HTTP into a
 * temporary file behind a progress dialog and are renamed to the record's save path only when
 * complete.
 */
package com.aldavio.activity.erd402activity

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.belvilor.app.R
import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.adapter.ERD402ListViewAdapter
import com.aldavio.bean.ERD402VideoMedia
import com.aldavio.bean.MediaInfoDateTime
import com.aldavio.utils.DeviceUtils
import com.aldavio.utils.ESLog
import com.aldavio.utils.MinovexApUtil
import com.aldavio.utils.LocalFileManager
import com.aldavio.utils.utils.MinovexUtils
import com.aldavio.utils.utils.FileUtils
import com.aldavio.utils.utils.NetworkUtils
import com.aldavio.utils.utils.UriUtils
import com.aldavio.view.AlertDialog
import com.aldavio.view.CheckBox
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.footer.BallPulseFooter
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class ERD402RemoteMediaActivity : ERD402SettingBaseActivity() {


    private var selected_count: TextView? = null
    private var listAdapter: ERD402ListViewAdapter? = null
    private var VideoMediaList: ArrayList<ERD402VideoMedia> =
        ArrayList<ERD402VideoMedia>()
    private var listView: ListView? = null
    private var refresh_layout: SmartRefreshLayout? = null
    private var nothing_layout: LinearLayout? = null
    private var isSelecting = false
    /**
     * Whether the last page came back full (ten rows); updateViewNormalView uses it to turn
     * load-more back on when leaving edit mode.
     */
    private var hasLoadMore: Boolean? = false

    private var select_opt: RelativeLayout? = null
    private var delete_view_on_title: RelativeLayout? = null
    private var isAllSelected = false
    /**
     * Set by showSelectedCount; the delete button opens the confirm dialog only when this is above
     * zero, otherwise it shows a tip.
     */
    private var curSelectCount = 0
    /**
     * Device-side offset of the next page to request. Example: after pages of 10 and 4 rows it is
     * 14, and deleting 3 of those shown brings it to 11.
     */
    var recordFrom = 0
    /**
     * Read from the "MediaType" extra; 1 shows the alarm-record title, any other value the
     * loop-record title, and the value is passed unchanged to the page query.
     */
    var mediaType = 0
    /**
     * The most recent download request, kept so the progress dialog's cancel button can cancel it.
     */
    private var downloadCall: Call? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_remote_media)

        // 初始化设备标识
        if (TextUtils.isEmpty(DeviceUtils.deviceSSID) == true) {
            DeviceUtils.deviceSSID = BaseActivity.deviceName
        }

        mediaType = intent.getIntExtra("MediaType", 0)

        val title_text = findViewById<TextView>(R.id.title_text)
        title_text.setText(if (mediaType == 1) R.string.alarm_record else R.string.looper_record)

        //初始化view
        initView()

        // Shows the refresh spinner and fires the refresh listener, which loads the first page;
        // initView must run before this because it registers that listener.
        refresh_layout!!.autoRefresh()

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // In edit mode Back only leaves edit mode instead of closing the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isSelecting) {
            updateViewNormalView()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun initView() {

        refresh_layout = findViewById(R.id.refresh_layout)
        refresh_layout!!.setRefreshHeader(MaterialHeader(this))
        refresh_layout!!.setRefreshFooter(BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale))
        refresh_layout!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // A refresh starts again from the first record and drops what was loaded; the edit
                // button stays disabled until doRefresh re-enables it, so edit mode cannot start
                // while a page is loading.
                recordFrom =0
                VideoMediaList.clear()
                findViewById<View>(R.id.btn_edit).isEnabled =false
                getMediaInfos()
            }

        })
        refresh_layout!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Load-more keeps recordFrom and the current list, so the next page is appended to
                // the rows already shown.
                findViewById<View>(R.id.btn_edit).isEnabled =false
                getMediaInfos()
            }
        })

        listView = findViewById(R.id.content_list_view)
        nothing_layout = findViewById(R.id.nothing_layout)
        listView!!.setEmptyView(nothing_layout)
        listView!!.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, l: Long) {
                val curMedia = VideoMediaList[position]
                // In edit mode a tap toggles that row's selection; otherwise it opens the player
                // with the local file when the record is downloaded, or the remote URL when it is
                // not.
                if (isSelecting) {
                    curMedia.isSeleted = !curMedia.isSeleted
                    showSelectedCount(refreshSelectedCount())
                } else {
                    val intent = Intent(this@ERD402RemoteMediaActivity, ERD402MediaPlayerActivity::class.java)
                    val uri = if(curMedia.isDownload() ) UriUtils.getUri(this@ERD402RemoteMediaActivity, curMedia.savePath)
                              else Uri.parse(curMedia.url)
                    val name = curMedia.name
                    // Strips the extension for the player's title; for example a name "clip.mp4"
                    // is passed as "clip".
                    val ext = name.lastIndexOf(".")
                    val mp4Name = name.substring(0, ext)
                    intent.putExtra("path", uri)
                    intent.putExtra("name", mp4Name)
                    startActivity(intent)
                }
            }
        })
        listAdapter = ERD402ListViewAdapter(this, VideoMediaList)
        listView!!.setAdapter(listAdapter)
        // The adapter gets the device session handle and sends its per-row download, lock and
        // unlock actions back to this activity.
        listAdapter!!.hSession = BaseActivity.hSock
        listAdapter!!.downloadCallback = { bean ->
            downloadFile(bean)
        }
        listAdapter!!.lockCallback = { bean ->
             lockFile(bean)
        }
        listAdapter!!.unlockCallback = { bean ->
            unlockFile(bean)
        }

        findViewById<View>(R.id.back_layout).setOnClickListener { finish() }

        findViewById<View>(R.id.btn_edit).setOnClickListener { updateViewEditView() }

        findViewById<View>(R.id.exit_edit_view).setOnClickListener { updateViewNormalView() }

        select_opt = findViewById(R.id.select_opt)
        delete_view_on_title = findViewById(R.id.delete_view_on_title)
        findViewById<View>(R.id.select_all).setOnClickListener {
            // Works as a toggle: if every row was already selected this clears them all, otherwise
            // it selects them all.
            for (curMedia in VideoMediaList) {
                curMedia.isSeleted = !isAllSelected
            }
            showSelectedCount(refreshSelectedCount())
        }
        selected_count = findViewById(R.id.selected_count)
        findViewById<View>(R.id.btn_delete).setOnClickListener {
            if (curSelectCount > 0) {
                showConfirmDialog()
            } else {
                showTextTip(R.string.tips_nothing_selected)
            }
        }
    }

    /**
     * Leaves edit mode and restores refresh and load-more. With an empty list, such as after every
     * row was deleted, it triggers a fresh load from the first record instead of only redrawing.
     */
    fun updateViewNormalView() {
        listAdapter!!.editMode = false
        isSelecting = false
        select_opt!!.setVisibility(View.GONE)
        delete_view_on_title!!.setVisibility(View.INVISIBLE)
        refresh_layout!!.setEnableRefresh(true)
        refresh_layout!!.setEnableLoadMore(hasLoadMore!!)
        if (0 == VideoMediaList.size) {
            refresh_layout!!.autoRefresh()
        } else {
            listAdapter!!.setDeviceList(VideoMediaList)
        }
    }

    /**
     * Enters edit mode. It clears every selection and disables refresh and load-more, so the list
     * cannot change under the user's selection.
     */
    private fun updateViewEditView() {
        listAdapter!!.editMode = true
        isSelecting = true
        select_opt!!.setVisibility(View.VISIBLE)
        delete_view_on_title!!.setVisibility(View.VISIBLE)
        refresh_layout!!.setEnableLoadMore(false)
        refresh_layout!!.setEnableRefresh(false)
        for (curMedia in VideoMediaList) {
            curMedia.isSeleted = false
        }
        showSelectedCount(refreshSelectedCount())
    }

    fun showTextTip(toastTipId: Int) {
        Toast.makeText(this,getString(toastTipId),Toast.LENGTH_SHORT).show()
    }

    private fun showConfirmDialog() {

        val dialog = AlertDialog(this).builder()
        dialog.setMsg(resources.getString(R.string.sure_delete))
        dialog.setPositiveButton(resources.getString(R.string.ok)){
            deleteFile()
        }
        dialog.setNegativeButton(resources.getString(R.string.cancel),null)
        dialog.show()
    }

    /**
     * Records the count that gates the delete button, then redraws the rows so their checkboxes
     * follow the selection flags.
     */
    private fun showSelectedCount(count: Int) {
        curSelectCount = count
        selected_count!!.setText(
            String.format(
                Locale.getDefault(),
                "%d %s",
                count,
                getString(R.string.title_activity_delete)
            )
        )
        listAdapter!!.notifyDataSetChanged()
    }

    /**
     * Counts the selected rows and syncs the select-all checkbox; an empty list counts as all
     * selected because both sizes are 0.
     */
    private fun refreshSelectedCount(): Int {
        var selectedCount = 0
        for (bean in VideoMediaList) {
            if (bean.isSeleted) {
                selectedCount++
            }
        }
        isAllSelected = VideoMediaList.size == selectedCount
        (findViewById<View>(R.id.select_all) as CheckBox).setCheck(isAllSelected)
        ESLog.e("requestWindowFeature:VideoMediaList:" + VideoMediaList.size + "count:" + selectedCount)
        return selectedCount
    }

    //刷新索引信息
    private fun getMediaInfos() {
        // A copy of VideoMediaList, taken here on the UI thread, so each page is appended to what
        // is already shown while the worker never changes the list the UI reads; onRefresh clears
        // it first.
        var deviceList: ArrayList<ERD402VideoMedia>  =ArrayList(VideoMediaList)


        // The page query blocks, so it runs off the UI thread.
        Thread {
            val JsonBuf = ByteArray(8 * 1024)
            val count = MinovexLib.GetInstance()
                .MinoVexGetMediasInfo2(BaseActivity.hSock, mediaType, recordFrom, 10, JsonBuf)
            // A return of 0 means the JSON page was written into JsonBuf. Any other value leaves
            // the list and the offset unchanged, but doRefresh still ends the spinners.
            if (count == 0) {
                val recordJson = JSONObject(MinovexApUtil.getStringFromBytes(JsonBuf))
                val num = recordJson.getInt("count")
                // A full page of ten means more may follow. Example: from offset 0, a count of 10
                // enables load-more and moves recordFrom to 10; a following count of 4 disables it
                // and moves recordFrom to 14.
                hasLoadMore = (num == 10)
                refresh_layout!!.setEnableLoadMore(hasLoadMore as Boolean)
                val recordList = recordJson.getJSONArray("list")
                for (i in 0 until num) {
                    val recordObject = recordList.getJSONObject(i)
                    val bean = ERD402VideoMedia(recordObject)
                    deviceList.add(bean)
                }
                recordFrom += num
            }


                // Posted before doRefresh posts its own runnable, so the UI thread swaps in the
                // new list before the adapter is handed it.
                runOnUiThread {
                    VideoMediaList = deviceList
                }

            doRefresh()
        }.start()

    }

    /**
     * On the UI thread, hands the current list to the adapter, ends both spinners, re-enables the
     * edit button and shows the empty view when there are no rows.
     */
    fun doRefresh() {
        runOnUiThread( Runnable {
            listAdapter!!.setDeviceList(VideoMediaList)
            refresh_layout!!.finishRefresh()
            refresh_layout!!.finishLoadMore()
            findViewById<View>(R.id.btn_edit).isEnabled =true
            if (VideoMediaList.size > 0) {
                nothing_layout!!.setVisibility(View.GONE)
            } else {
                nothing_layout!!.setVisibility(View.VISIBLE)
            }
        })
    }

    /**
     * Shows a progress dialog that Back cannot dismiss and keeps the screen on. It then starts an
     * asynchronous fetch of the record URL with the OkHttp client that NetworkUtils returns, so
     * the body is read on OkHttp's thread.
     */
    fun downloadFile(bean: ERD402VideoMedia){
        //显示下载进度dialog
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(resources.getText(R.string.downloading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setMax(100)
        progressDialog.setCancelable(false)
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                getString(R.string.cancel), DialogInterface.OnClickListener{dialog: DialogInterface?, which: Int ->downloadCancel(progressDialog)})
        progressDialog.show()
        MinovexUtils.keepScreenOn(this,true)
        //下载
        val request = Request.Builder().url(bean.url).build()
        val call = NetworkUtils.getOkHttpClient(NetworkUtils.getWiFiNetwork()).newCall(request)
        downloadCall = call
        call.enqueue(object :Callback {
            override fun onFailure(call: Call, e: IOException) {
                downloadFailed(progressDialog)
            }
            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                if (body == null){
                    return
                }
                val buf = ByteArray(4 * 1024);
                var len:Int = 0
                val total: Long = body.contentLength()
                // Every download writes to this same temp file and deletes it first, so bytes from
                // an earlier attempt never mix into the new one.
                val downloadDir = Environment.getExternalStorageDirectory().path + "/PlusCam/cache/"
                FileUtils.mkdirs(downloadDir)
                val tempPath = downloadDir + "temp.mp4"
                FileUtils.delete(tempPath)
                val fos = FileOutputStream(tempPath)
                val inputStream = body.byteStream()
                var process:Long = 0
                // Stops when the byte count reaches contentLength or the stream ends. A short
                // transfer, or one without a length, ends as a failed download.
                while(process< total &&  inputStream.read(buf).also { len = it } > 0){
                    process += len
                    fos.write(buf, 0, len)
                    // Example: 1,000,000 of 4,000,000 bytes gives 25. The dialog is updated only
                    // when the whole percent changes, which limits posts to the UI thread.
                    val percent: Int = (process * 100.0 / total).toInt();
                    if (percent != progressDialog.getProgress()) {
                        runOnUiThread() { progressDialog.setProgress(percent) }
                    }
                }
                fos.flush()
                fos.close()
                if (process == total) {
                    downloadComplete(progressDialog,bean,tempPath)
                } else {
                    downloadFailed(progressDialog)
                }
            }
        })
    }

    /**
     * Stops the HTTP download (nothing is saved) and asks the library to stop the device-side
     * download, then closes the dialog the same way a failure does.
     */
    private fun downloadCancel(progressDialog: ProgressDialog){
        // Cancelling makes the pending OkHttp call fail or stop reading, and the outcome then
        // reaches downloadEnd again through the normal callback path.
        downloadCall?.cancel()
        MinovexLib.GetInstance().MinoVexStopDownloadRecord(BaseActivity.hSock)
        downloadEnd(progressDialog)
    }


    fun downloadFailed(progressDialog: ProgressDialog){
        downloadEnd(progressDialog)
    }

    /**
     * Moves the finished temp file to the record's save path, then closes the dialog and refreshes
     * the list so the row reflects the saved copy.
     */
    fun downloadComplete(progressDialog: ProgressDialog, bean: ERD402VideoMedia, tempPath: String){
        FileUtils.renameTo(tempPath, bean.savePath)
        downloadEnd(progressDialog)
    }

    /**
     * Shared end of every download outcome. It dismisses the dialog and releases keep-screen-on on
     * the UI thread, then redraws the list.
     */
    private fun downloadEnd(progressDialog: ProgressDialog){
        runOnUiThread {
            progressDialog.dismiss()
            MinovexUtils.keepScreenOn(this,false)
        }
        doRefresh()
    }

    /**
     * From a worker thread, removes each selected record on the device and keeps the unselected
     * rows in newList. Back on the UI thread it swaps that list in, lowers recordFrom and returns
     * to normal mode.
     */
    private fun deleteFile(){

        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(resources.getText(R.string.prompt_wait))
        progressDialog.show()

        var newList: ArrayList<ERD402VideoMedia>  =ArrayList()
        // The worker reads this reference: the list that was shown when the delete was confirmed.
        val list = VideoMediaList
        Thread {
            MinovexUtils.msSleep(500)
            for (bean in list) {
                if(bean.isSeleted == false) {
                    newList.add(bean)
                    continue
                }
                MinovexLib.GetInstance().MinoVexRecordRemove(BaseActivity.hSock, bean.path)
            }
            runOnUiThread {
                showTextTip(R.string.delete_success)
                progressDialog.dismiss()
                // The next page starts after the records still on the camera.
                recordFrom -= VideoMediaList.size - newList.size
                VideoMediaList = newList
                updateViewNormalView()
            }
        }.start()
    }

    /**
     * Locks the record on the device. On success, a downloaded copy is renamed from the path built
     * with 0 to the one built with 1, and the row leaves this list.
     */
    private fun lockFile(bean: ERD402VideoMedia) {
        var newList: ArrayList<ERD402VideoMedia> = ArrayList(VideoMediaList)

        Thread {
            var result = MinovexLib.GetInstance().MinoVexRecordLock(BaseActivity.hSock,bean.path)
            if (result == 0) {
                if (bean.isDownload() ==true){
                    val pathg0 = LocalFileManager.getInstance()
                        .getMediaDownLoadPath(NetworkUtils.getCurrentSSID(), MediaInfoDateTime(bean.mediaStartTime), 0, bean.name.substringBeforeLast("."))

                    val pathg1 = LocalFileManager.getInstance()
                        .getMediaDownLoadPath(NetworkUtils.getCurrentSSID(), MediaInfoDateTime(bean.mediaStartTime), 1, bean.name.substringBeforeLast("."))

                    FileUtils.renameTo(pathg0, pathg1)
                }
                newList.remove(bean)
            }

            runOnUiThread {
                if (result == 0) {
                    showTextTip(R.string.lock_file_success)
                } else {
                    showTextTip(R.string.lock_file_failed)
                }
                // Example: with 14 rows shown and one removed, recordFrom becomes 13 so the next
                // page does not skip a record; on failure nothing is removed and it stays 14.
                recordFrom -= VideoMediaList.size - newList.size
                VideoMediaList = newList
                updateViewNormalView()
            }
        }.start()


    }

    /**
     * Mirror of lockFile: it unlocks the record on the device, renames a downloaded copy from the
     * path built with 1 back to the one built with 0, and drops the row on success.
     */
    private fun unlockFile(bean: ERD402VideoMedia) {
        var newList: ArrayList<ERD402VideoMedia> = ArrayList(VideoMediaList)

        Thread {
            var result = MinovexLib.GetInstance().MinoVexRecordUnlock(BaseActivity.hSock,bean.path)
            if (result == 0) {
                if (bean.isDownload() == true) {
                    val pathg0 = LocalFileManager.getInstance()
                        .getMediaDownLoadPath(
                            NetworkUtils.getCurrentSSID(),
                            MediaInfoDateTime(bean.mediaStartTime),
                            1,
                            bean.name.substringBeforeLast(".")
                        )
                    val pathg1 = LocalFileManager.getInstance()
                        .getMediaDownLoadPath(
                            NetworkUtils.getCurrentSSID(),
                            MediaInfoDateTime(bean.mediaStartTime),
                            0,
                            bean.name.substringBeforeLast(".")
                        )
                    FileUtils.renameTo(pathg0, pathg1)
                }
                newList.remove(bean)
            }
            runOnUiThread {
                if (result == 0) {
                    showTextTip(R.string.unlock_file_success)
                } else {
                    showTextTip(R.string.unlock_file_failed)
                }
                // Same offset bookkeeping as in lockFile; updateViewNormalView reloads from the
                // first record if this empties the list.
                recordFrom -= VideoMediaList.size - newList.size
                VideoMediaList = newList
                updateViewNormalView()
            }
        }.start()
    }
}
