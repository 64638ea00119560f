/*
 * Binds local photos and recordings, held as MediaInfoBean objects, into a RecyclerView grid. Data
 * comes from setData into its own list, not the base class list, and getItemCount reads that list,
 * so setData must be called before the grid is shown. Tapping a cell depends on the static
 * AlbumActivity.isEditing flag. In edit mode the tap toggles the item's checked state in
 * AlbumActivity.selectedItems and rebinds every cell. Outside edit mode it opens an image viewer
 * for photos or a player for recordings.
 */
package com.aldavio.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.aldavio.activity.IPCActivity.ImageCheckActivity;
import com.aldavio.activity.c90activity.PlayLocalRecordActivity2;
import com.aldavio.activity.publicact.AlbumActivity;
import com.aldavio.bean.MediaInfoBean;
import com.aldavio.utils.ESLog;

import java.io.File;
import java.util.ArrayList;

public class RecyclerMediaInfoGridViewAdapter extends MediaInfoGridViewBaseAdapter<RecyclerMediaInfoGridViewAdapter.MediaInfoGridViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Separate from the base class's listDatas, which this adapter does not fill.
     */
    public ArrayList<MediaInfoBean> list;
    public ImageBitmapLoader videoImageLoader;
    public ImageLoader imageLoader;

    public RecyclerMediaInfoGridViewAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        videoImageLoader = ImageBitmapLoader.getInstance();
        imageLoader = ImageLoader.getInstance();

    }

    /**
     * Does not call notifyDataSetChanged; call refreshList after replacing data on a grid that is
     * already shown.
     */
    public void setData(ArrayList<MediaInfoBean> list) {
        this.list = list;
    }

    @Override
    public MediaInfoGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params of the item's root are not applied
        // against the RecyclerView.
        View view = inflater.inflate(R.layout.media_info_item, null);
        return new MediaInfoGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MediaInfoGridViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final MediaInfoBean bean = list.get(position);
        // For recordings only the play icon is shown; media_type_icon is left as it was, whether
        // from the layout or a recycled cell.
        if (bean.isRecord) {
            holder.media_play_icon.setVisibility(View.VISIBLE);
        } else {
            holder.media_play_icon.setVisibility(View.GONE);
            holder.media_type_icon.setVisibility(View.GONE);
        }

            // Loads the file from local storage, cropped and sized to 90x80. A tenth-size
            // thumbnail appears first, with a 500 ms cross-fade and a placeholder until the image
            // is ready.
            Glide.with(context)
                    .load(Uri.fromFile(new File(bean.filePath)))
                    .apply(new RequestOptions()
                            .placeholder(com.belvilor.app.R.drawable.device_state_bg)
                            .centerCrop()
                            .override(90, 80))
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .thumbnail(0.1f)
                    .into(holder.media_res);


        // Check marks are shown only in edit mode, but their checked or unchecked image is still
        // updated in either mode.
        if (!AlbumActivity.isEditing) {
            holder.media_select_icon.setVisibility(View.GONE);
            ESLog.e("onBindViewHolder: GONE" + AlbumActivity.isEditing);
        } else {
            holder.media_select_icon.setVisibility(View.VISIBLE);
            ESLog.e("onBindViewHolder: VISIBLE" + AlbumActivity.isEditing);
        }
        if (bean.isChecked) {
            holder.media_select_icon.setImageResource(R.drawable.media_selected);
        } else {
            holder.media_select_icon.setImageResource(R.drawable.media_unselected);
        }
        holder.media_res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips isChecked, adds or removes the bean in the shared selection, then rebinds
                // all cells so the icon matches. It also marks that a selection has been made.
                if (AlbumActivity.isEditing) {
                    bean.isChecked = !bean.isChecked;
                    Message msg = new Message();
                    msg.obj = bean;
                    if (bean.isChecked) {
                        AlbumActivity.selectedItems.add(bean);
                    } else {
                        AlbumActivity.selectedItems.remove(bean);
                    }
                    refreshList();
                    AlbumActivity.isselect = true;
                } else if (!bean.isRecord) {//查看图片
                    Intent intent = new Intent(context, ImageCheckActivity.class);
                    // Image type 1 tells the viewer that the picture is local.
                    intent.putExtra("ImageType", 1); //当前为本地图片
                    intent.putExtra("imagePath", bean.filePath); //传入图片路径
                    context.startActivity(intent);
                } else {//查看视频
                        Intent intent = new Intent();
                        intent.setClass(context, PlayLocalRecordActivity2.class);
                        // Takes the text after the last '/', so "/a/b/v.mp4" gives "v.mp4"; a path
                        // with no '/' is used whole.
                        String fileName = bean.filePath.substring(bean.filePath.lastIndexOf("/") + 1);
                        intent.putExtra("path", bean.filePath);
                        intent.putExtra("fileName", fileName);
                        context.startActivity(intent);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MediaInfoGridViewHolder extends RecyclerView.ViewHolder {

        public ImageView media_res;
        public ImageView media_select_icon;
        public ImageView media_type_icon;
        public ImageView media_play_icon;

        public MediaInfoGridViewHolder(View itemView) {
            super(itemView);
            media_res = (ImageView) itemView.findViewById(R.id.media_res1);
            media_select_icon = (ImageView) itemView.findViewById(R.id.media_select_icon1);
            media_type_icon = (ImageView) itemView.findViewById(R.id.media_type_icon1);
            media_play_icon = (ImageView) itemView.findViewById(R.id.media_play_icon1);
        }
    }

    /**
     * Rebinds every cell, which also picks up changes to the static edit-mode flag.
     */
    public void refreshList() {
        notifyDataSetChanged();
    }


}
