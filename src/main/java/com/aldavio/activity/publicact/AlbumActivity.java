/*
 * Shows the locally saved photos and recordings as a three-column grid grouped by folder, and
 * offers an edit mode for selecting, deleting and sharing them. initData scans the media root two
 * levels deep and builds one MediaDatebean per non-empty inner folder. It sorts them by date
 * folder name and refills the list held by AlbumAdapter. Edit and selection state sits in public
 * static fields that the click handlers flip before calling notifyDataSetChanged so cells redraw.
 * Deleting, and resuming with ImageCheckActivity.isremove set, both rebuild the list from disk
 * through initData.
 */
package com.aldavio.activity.publicact;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.aldavio.activity.IPCActivity.ImageCheckActivity;
import com.aldavio.activity.c90activity.PlayLocalRecordActivity2;
import com.aldavio.adapter.AlbumAdapter;
import com.aldavio.adapter.AlbumItemViewHolder;
import com.aldavio.adapter.SectionedSpanSizeLookup;
import com.aldavio.bean.MediaDatebean;
import com.aldavio.bean.MediaInfoBean;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.utils.ScreenInfo;
import com.aldavio.utils.UShareClass;
import com.aldavio.view.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Receives adapter clicks through onItemClick as a section index plus a position inside that
 * section, not as a flat grid position.
 */
public class AlbumActivity extends BaseActivity implements AlbumAdapter.OnItemClickLiestener{

    private AlbumAdapter albumAdapter;

    private ImageView back_img,edit,delete_tv;
    private RelativeLayout select_all_layout;
    /** 选择全部按钮*/
    private Button selectButton;
    private LinearLayout edit_menu_layout,nothing_layout;
    /**是否处于编辑状态*/
    public static boolean isEditing = false;
    /*** 是否选中删除*/
    public static boolean isselect = false;
    /**
     * Edit and selection state is static, so it outlives this activity instance; onCreate resets
     * it. Otherwise it changes only through the click handlers, changeEditingState and
     * changeSelectState.
     */
    public static boolean isSelectedAll = false;
    /**
     * Holds the same bean objects that sit in dateBeans, so unchecking removes by list equality;
     * delete reads filePath and recordName from these entries, and share reads filePath.
     */
    public static ArrayList<MediaInfoBean> selectedItems = new ArrayList<>();

    /**
     * Root folder from LocalFileManager: its children are treated as date folders, and their
     * subfolders become grid sections.
     */
    private String mediaPath;

    /**
     * 按日期分组的媒体列表
     */
    public ArrayList<MediaDatebean> dateBeans = new ArrayList<>();

    public ArrayList<MediaInfoBean> imageItems = new ArrayList<>();
    /**gv界面数据模型临时*/
    public ArrayList<MediaDatebean>tempData = new ArrayList<>();

    /**
     * The static flags are reset before initView, so an edit mode left by an earlier instance does
     * not carry over; initView must run before initData, because initData uses albumAdapter and
     * nothing_layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_layout);
        ScreenInfo.initData(this);
        MainActivity.setTranslucentStatus(this);
        Glide.get(this).setMemoryCategory(MemoryCategory.NORMAL);
        mediaPath = LocalFileManager.getInstance().getMediasPath();
        isEditing = false;
        isselect = false;
        isSelectedAll = false;
        selectedItems.clear();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A set ImageCheckActivity.isremove causes a rescan of disk; clearing it afterwards means
        // one set flag gives exactly one reload.
        if(ImageCheckActivity.isremove){
            initData();
            ImageCheckActivity.isremove = false;
        }
        // Glide requests resume here and pause in onPause, so image loads only run while the
        // screen is in the foreground.
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is always consumed: in edit mode it leaves edit mode, otherwise it finishes; other keys
     * return false without reaching super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode()== KeyEvent.KEYCODE_BACK){
            if (isEditing) {//编辑状态
                changeEditingState(false);
                // changeEditingState does not refresh the adapter itself, so the grid is redrawn
                // here only when isselect shows a selection was made in edit mode.
                if (isselect) {
                    isselect = false;
                    albumAdapter.notifyDataSetChanged();
                }
            } else {
                finish();
            }
            return true;
        }else {
            return false;
        }
    }

    private void initView(){
        back_img = (ImageView) findViewById(R.id.back_img);
        edit = (ImageView) findViewById(R.id.edit);
        select_all_layout = (RelativeLayout) findViewById(R.id.select_all_layout);
        selectButton = (Button) findViewById(R.id.select_button);
        edit_menu_layout = (LinearLayout) findViewById(R.id.edit_menu_layout);
        delete_tv = (ImageView) findViewById(R.id.delete_tv);
        nothing_layout = (LinearLayout) findViewById(R.id.nothing_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setData(dateBeans);
        recyclerView.setAdapter(albumAdapter);
        albumAdapter.setOnItemClickLiestener(this);
        // Three spans per row; SectionedSpanSizeLookup is given both the adapter and the manager
        // to decide how many spans each position takes.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(albumAdapter,gridLayoutManager));
        recyclerView.setLayoutManager(gridLayoutManager);
        // Only item cells (AlbumItemViewHolder) get a left offset, chosen by their column inside
        // their own section, so each section starts a fresh row pattern.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                final int childViewAdapterPosition = parent.getChildLayoutPosition(view);
                final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                if (holder instanceof AlbumItemViewHolder) {
                    final int indexInSection = albumAdapter.getItemIndex(childViewAdapterPosition);
                    // Column = index within section mod 3. With screen_w 1080: column 0 gets
                    // 1080/4 = 270, column 1 gets 270/3*2 = 180, column 2 gets 270/3 = 90, each
                    // step using integer division.
                    final int edge = indexInSection % 3;
                    if (edge == 0) {
                        outRect.left =  ScreenInfo.screen_w/4;
                    } else if (edge == 1) {
                        outRect.left =  ScreenInfo.screen_w/4/3*2;
                    } else {
                        outRect.left =  ScreenInfo.screen_w/4/3;
                    }
                }
            }
        });
        // One shared listener serves all five buttons and dispatches on the view id.
        back_img.setOnClickListener(listener);
        edit.setOnClickListener(listener);
        selectButton.setOnClickListener(listener);
        delete_tv.setOnClickListener(listener);
        findViewById(R.id.share_tv).setOnClickListener(listener);
    }

    private void initData(){
        // Empty folders are pruned first, so the scan below sees fewer leftovers from earlier
        // deletes.
        MinovexIpcUtil.deleteEmptyDir(mediaPath);
        File file = new File(mediaPath);
        imageItems.clear();
        tempData.clear();
        // If the root does not exist, tempData stays empty and the empty-state layout is shown
        // below.
        if(file.exists()){
            for(File files:file.listFiles()){//遍历所有日期文件夹

                // isDirectoryEmpty is true for plain files and for folders without a non-empty
                // subfolder, so both are skipped here.
                if(!isDirectoryEmpty(files)){//如果外层本地文件夹不为空
                    File file1 = new File(files.getAbsolutePath());
                    if(file1.exists()){
                        // Only the first inner folder met under each date folder is flagged, in
                        // listFiles order, which is not sorted.
                        boolean isfirst = true;//是否为该日期下的第一个子文件夹
                        for(File files2:file1.listFiles()){//遍历内层文件夹
                            // Plain files directly inside a date folder are ignored; only
                            // subfolders become sections.
                            if(files2.isDirectory()){
                                tempData.add(new MediaDatebean(files.getName(),files2.getName(),files2.getAbsolutePath(),isfirst));
                                if(isfirst){
                                    isfirst = false;
                                }
                            }
                        }

                    }
                }
            }
        }
        // Collections.sort is stable, so sections sharing a dateName keep their listing order, and
        // the flagged first one stays at the head of its date group.
        sortDateFiles(tempData);
        // dateBeans is refilled in place rather than reassigned, since it is the list object
        // passed to setData in initView.
        dateBeans.clear();
        dateBeans.addAll(tempData);
        albumAdapter.notifyDataSetChanged();

        // dateBeans is never null here, so the check comes down to whether any section was found.
        if ((dateBeans == null || dateBeans.size() <= 0)) {
            nothing_layout.setVisibility(View.VISIBLE);
        } else {
            nothing_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, int section, int position) {

        // section indexes dateBeans and position indexes that section's mediaInfos.
        MediaInfoBean bean = dateBeans.get(section).mediaInfos.get(position);
        // In edit mode a tap toggles the check mark, keeps selectedItems in step with it, and sets
        // isselect so that leaving edit mode refreshes the grid.
        if(isEditing){//编辑状态
            bean.isChecked = !bean.isChecked;
            Message message = new Message();
            message.obj = bean;
            if (bean.isChecked) {
                selectedItems.add(bean);
            } else {
                selectedItems.remove(bean);
            }
            albumAdapter.notifyDataSetChanged();
            isselect = true;
        }else{
            // Outside edit mode, images open in ImageCheckActivity with ImageType 1, and
            // recordings open in PlayLocalRecordActivity2.
            if(!bean.isRecord){//点击图片
                //用通用预览界面
                Intent intent = new Intent(this, ImageCheckActivity.class);
                intent.putExtra("ImageType", 1);
                intent.putExtra("imagePath",bean.filePath);
                startActivity(intent);
            }else{//点击视频
                Intent intent = new Intent();
                intent.setClass(this, PlayLocalRecordActivity2.class);
                String filePath = bean.filePath;
                // Name after the last slash: "/a/b/clip.mp4" yields "clip.mp4"; with no slash,
                // lastIndexOf returns -1, so +1 gives 0 and the whole path.
                String recordName = filePath.substring(filePath.lastIndexOf("/")+1);
                intent.putExtra("path", bean.filePath);
                intent.putExtra("fileName", recordName);
                startActivity(intent);
            }
        }
    }


    private View.OnClickListener listener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Mirrors the back-key handling in onKeyDown.
                case R.id.back_img:
                    if(isEditing){//取消
                        changeEditingState(false);
                        if (isselect) {
                            isselect = false;
                            albumAdapter.notifyDataSetChanged();
                        }
                    }else finish();
                    break;
                case R.id.edit:
                    //编辑
                    //取消
                    isEditing = !isEditing;
                    changeEditingState(isEditing);
                    albumAdapter.notifyDataSetChanged();
                    break;
                case R.id.select_button:
                    // The select-all button is disabled here and re-enabled at the end of
                    // changeSelectState.
                    setAllSelectClick(false);//有延迟 防止连点
                    isSelectedAll = !isSelectedAll;
                    changeSelectState(isSelectedAll);
                    isselect = true;
                    albumAdapter.notifyDataSetChanged();
                    break;
                case R.id.delete_tv:
                    // Deleting only starts after confirmation in showDeleteDlg; with nothing
                    // selected, a toast is shown instead.
                    if (selectedItems.size() > 0)
                        showDeleteDlg();
                    else
                        Toast.makeText(AlbumActivity.this,getString(R.string.choose_contents_delete),Toast.LENGTH_SHORT).show();

                    break;
                case R.id.share_tv:
                    // Paths are collected in selectedItems order, which is tap order or section
                    // order after select-all.
                    if(selectedItems.size()>0){
                        ArrayList<String> imagePath = new ArrayList<String>();
                        for(int i = 0;i<selectedItems.size();i++){
                            imagePath.add(selectedItems.get(i).filePath);
                        }
                        UShareClass.shareMultipleImage(AlbumActivity.this,imagePath);
                    }else{
                        Toast.makeText(AlbumActivity.this,getString(R.string.choose_contents_share),Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    };
    private void showDeleteDlg(){
        final AlertDialog dlg = new AlertDialog(this).builder();
        dlg.setMsg(getResources().getString(R.string.sure_delete));
        // Only the positive button acts, by calling deleteMedia; the negative listener does
        // nothing itself.
        dlg.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMedia();
            }
        });
        dlg.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dlg.show();
    }
    /**
     * 删除
     */
    public void deleteMedia() {

        // For each selected bean, the file is deleted and its record entry is dropped by
        // recordName; afterwards empty folders are pruned, the selection is emptied, and the grid
        // is rebuilt from disk while edit mode stays on.
        for (int i = 0; i < selectedItems.size(); i++) {
            MinovexIpcUtil.deleteFile(new File(selectedItems.get(i).filePath));
            MinovexIpcUtil.removeCompleteRecord(selectedItems.get(i).recordName);
        }
        MinovexIpcUtil.deleteEmptyDir(mediaPath);
        selectedItems.clear();
        initData();
    }

    /**
     * 切换全选/全不选状态，并同步更新所有条目的选中状态
     */
    private void changeSelectState(final boolean select) {
        // true shows the selected icon and cancel text; false shows the unselected icon and
        // select-all text and empties selectedItems.
        if (selectedItems != null) {
            if (select) {
                isSelectedAll = true;
                // Context.getDrawable(int) exists from API 21 (LOLLIPOP); older versions fall back
                // to Resources.getDrawable.
                Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?
                        this.getDrawable(R.drawable.media_selected):
                        getResources().getDrawable(R.drawable.media_selected);
                selectButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                selectButton.setText(R.string.cancel);
            } else {
                isSelectedAll = false;
                Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?
                        this.getDrawable(R.drawable.media_unselected):
                        getResources().getDrawable(R.drawable.media_unselected);
                selectButton.setCompoundDrawablesWithIntrinsicBounds(    drawable, null, null, null);
                selectButton.setText(R.string.select_all);
                selectedItems.clear();
            }
        }
        // The bean loop runs on the calling thread. setAllSelectClick(true) below runs after the
        // loop ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clears again, then marks every bean in every section with select; when
                // selecting, selectedItems ends holding all beans in section order, and when
                // deselecting it stays empty.
                selectedItems.clear();
                for (MediaDatebean datebean :
                        dateBeans) {
                    for (int i = 0; i <datebean.mediaInfos.size(); i++) {
                        datebean.mediaInfos.get(i).isChecked = select;
                        if (select) {
                            selectedItems.add(datebean.mediaInfos.get(i));
                        }
                    }
                }

            }
        }).run();
        setAllSelectClick(true);
    }

    /**
     * 切换编辑状态,显示或隐藏
     *
     * @param be true为显示底部菜单，否则全部隐藏
     */
    public void changeEditingState(boolean be) {
            // Entering shows the select-all row, the bottom menu and delete, hides the back arrow
            // and turns the edit icon into a close icon; leaving first unchecks everything via
            // changeSelectState(false) and restores those views.
            if (be) {
                isEditing = true;
                select_all_layout.setVisibility(View.VISIBLE);
                edit_menu_layout.setVisibility(View.VISIBLE);
                delete_tv.setVisibility(View.VISIBLE);

                back_img.setVisibility(View.GONE);
                edit.setImageResource(R.drawable.icon_close);
            } else {
                isEditing = false;
                changeSelectState(false);
                select_all_layout.setVisibility(View.GONE);
                edit_menu_layout.setVisibility(View.GONE);
                delete_tv.setVisibility(View.GONE);

                back_img.setVisibility(View.VISIBLE);
                edit.setImageResource(R.drawable.icon_edit);
            }
    }

    /**设置全选/全不选按钮的点击事件，防止连点问题*/
    private void setAllSelectClick(boolean isonclick){
        // Both clickable and enabled are set, so the button is blocked from taps and also drawn as
        // disabled.
        selectButton.setClickable(isonclick);
        selectButton.setEnabled(isonclick);
    }

    /*** 判断指定文件夹是否为空,是空就返回true*/
    private boolean isDirectoryEmpty(File dateFile) {
        // Returns false only when dateFile is a folder holding at least one subfolder that has an
        // entry. A date folder with only a .jpg gives true; one with subfolder "x" holding one
        // file gives false.
        boolean isEmpty = true;
        if (dateFile.isDirectory()) {
            if (dateFile.listFiles() != null && dateFile.listFiles().length > 0) {
                for (File subFile :dateFile.listFiles()) {

                    if(subFile.isDirectory()&&subFile.listFiles()!=null&&subFile.listFiles().length>0){
                        isEmpty = false;
                        break;
                    }
                }
            }
        }
        return isEmpty;
    }
    /**
     * Compares folder1 to ifolder, so dateName is sorted in descending string order: "b" comes
     * before "a"; lists of size 0 or 1 are left as they are.
     */
    private void sortDateFiles(ArrayList<MediaDatebean> list){
        if(list.size()>1) {
            Collections.sort(list,  new Comparator<MediaDatebean>() {
                @Override
                public int compare(MediaDatebean ifolder, MediaDatebean folder1) {
                    return folder1.dateName.compareTo(ifolder.dateName);
                }
            });
        }
    }
}
