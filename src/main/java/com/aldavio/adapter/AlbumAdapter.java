/*
 * Feeds a sectioned RecyclerView of saved media. Each MediaDatebean in the list becomes a section
 * whose header shows its date and device name, and each MediaInfoBean in its mediaInfos becomes a
 * tile. Tiles load the file at filePath through Glide, show a play icon for recordings and, while
 * AlbumActivity.isEditing is set, a selection mark taken from isChecked. Clicks go from each
 * AlbumItemViewHolder to the listener set here, reported as section and position within the
 * section.
 */
package com.aldavio.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.aldavio.activity.publicact.AlbumActivity;
import com.aldavio.bean.MediaDatebean;
import com.aldavio.bean.MediaInfoBean;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends SectionedRecyclerViewAdapter<AlbumHeaderViewHolder, AlbumItemViewHolder, RecyclerView.ViewHolder> {

    private ArrayList<MediaDatebean> dateBeans = new ArrayList<>();
    private Context context;

    private OnItemClickLiestener itemClickLiestener;
    public interface OnItemClickLiestener {
        void onItemClick(View view, int groupPosition, int childPosition);
    }
    /**
     * The listener is read when item holders are created and each holder keeps the one it was
     * given, so set it before the list first binds.
     */
    public void setOnItemClickLiestener(
            OnItemClickLiestener onItemClickLiestener) {
        this.itemClickLiestener = onItemClickLiestener;
    }

    public AlbumAdapter(Context context) {
        this.context = context;
        videoImageLoader = ImageBitmapLoader.getInstance();
        imageLoader = ImageLoader.getInstance();
    }

    public ImageBitmapLoader videoImageLoader;
    public ImageLoader imageLoader;
    /**
     * Keeps the caller's list by reference and does not notify the RecyclerView, so the caller has
     * to refresh it after changing the data.
     */
    public void setData(ArrayList<MediaDatebean> dateBeans){
        this.dateBeans = dateBeans;
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected int getSectionCount() {
        // Returns zero sections when HotelUtils.isEmpty reports the list empty, otherwise one
        // section per MediaDatebean.
        return HotelUtils.isEmpty(dateBeans) ? 0 : dateBeans.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        int size = dateBeans.get(section).mediaInfos.size();
        return HotelUtils.isEmpty(dateBeans.get(section).mediaInfos)?0:size;
    }

    @Override
    protected AlbumHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        final View view = getLayoutInflater().inflate(R.layout.album_header, parent, false);
        return new AlbumHeaderViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected AlbumItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.album_item3, parent, false);
        return new AlbumItemViewHolder(view, itemClickLiestener);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(AlbumHeaderViewHolder holder, final int section) {
        // When showDate is false the text is cleared rather than left alone, because a recycled
        // header may still show another section's date.
        if (dateBeans.get(section).showDate){
            holder.dateView.setText(dateBeans.get(section).dateName);
        }else {
            holder.dateView.setText("");
        }
        holder.nameView.setText(dateBeans.get(section).deviceName);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    @Override
    protected void onBindItemViewHolder(AlbumItemViewHolder holder, final int section, final int position) {
        holder.setupClick(section, position);
        MediaInfoBean infoBean = dateBeans.get(section).mediaInfos.get(position);
        if (infoBean.isRecord){
            holder.playIcon.setVisibility(View.VISIBLE);
        }else {
            holder.playIcon.setVisibility(View.GONE);
        }

        // Glide decodes the file at 90 by 80 pixels, center-cropped, and first shows a request at
        // one tenth of that size, with device_state_bg as placeholder and a 500 ms cross-fade.
        Glide.with(context)
                    .load(Uri.fromFile(new File(infoBean.filePath)))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.device_state_bg)
                            .centerCrop()
                            .override(90,80))
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .thumbnail(0.1f)
                    .into(holder.backgroundImage);

        // The static editing flag is read only at bind time, so a change takes effect once the
        // items are bound again.
        if (AlbumActivity.isEditing){
            holder.selectIcon.setVisibility(View.VISIBLE);
            if (infoBean.isChecked){
                holder.selectIcon.setImageResource(R.drawable.media_selected);
            }else {
                holder.selectIcon.setImageResource(R.drawable.media_unselected);
            }
        }else {
            holder.selectIcon.setVisibility(View.GONE);
        }

            // Positions 0, 3, 6 and so on within the section show the right_boundary line; all
            // other positions hide it.
            if (position % 3 == 0){
                holder.lineView.setVisibility(View.VISIBLE);
            }else {
                holder.lineView.setVisibility(View.GONE);
            }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Dispatches on view type: header and footer types go to their own creators, and any other
        // type is built as an item.
        if (isSectionHeaderViewType(viewType)) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        }
        if (isSectionFooterViewType(viewType)) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }




}
