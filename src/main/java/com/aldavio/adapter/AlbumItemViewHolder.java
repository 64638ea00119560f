/*
 * Holds one album tile's views, sizes the tile from the screen width and reports clicks with the
 * section and position it was last bound to.
 */
package com.aldavio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.belvilor.app.R;
import com.aldavio.utils.ScreenInfo;

public class AlbumItemViewHolder extends RecyclerView.ViewHolder {
    ImageView backgroundImage;
    ImageView playIcon;
    ImageView selectIcon;
    View lineView;
    private View view;
    private AlbumAdapter.OnItemClickLiestener itemClickListener;

    AlbumItemViewHolder(View itemView, AlbumAdapter.OnItemClickLiestener itemClickListener) {
        super(itemView);
        view = this.itemView;
        backgroundImage = (ImageView) itemView.findViewById(R.id.item_background);
        playIcon = (ImageView)itemView.findViewById(R.id.item_play_icon);
        selectIcon = (ImageView)itemView.findViewById(R.id.item_select_icon);
        lineView = itemView.findViewById(R.id.right_boundary);
        this.itemClickListener = itemClickListener;
        lineView.getLayoutParams().width = 1;

        // The width is a quarter of screen_w and the height three quarters of that, in integer
        // steps: 1080 gives 270 by 202.
        itemView.getLayoutParams().width = ScreenInfo.screen_w/4;
        itemView.getLayoutParams().height = ScreenInfo.screen_w/4*3/4;
    }

    void setupClick(final int section, final int position) {
        // Set again on every bind, so a recycled holder reports its current section and position
        // to the listener it received at construction.
        view.setOnClickListener(view -> itemClickListener.onItemClick(view, section, position));
    }
}
