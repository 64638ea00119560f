/*
 * Holds the views of an album section header and places its circle and line from the screen width.
 */
package com.aldavio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.utils.ScreenInfo;

public class AlbumHeaderViewHolder extends RecyclerView.ViewHolder {
    TextView dateView;
    TextView nameView;
    View circleView,lineView;

    public AlbumHeaderViewHolder(View itemView) {
        super(itemView);
        dateView = (TextView) itemView.findViewById(R.id.header_date_view);
        nameView = (TextView) itemView.findViewById(R.id.header_name_view);
        circleView = itemView.findViewById(R.id.header_circle_view);
        lineView = itemView.findViewById(R.id.header_line_view);

        // The line is one pixel wide, with its left edge at a quarter of screen_w, and the circle
        // is centred on that x. For screen_w 1080 and a 40-pixel circle the margins are 250 and
        // 270. The casts need a RelativeLayout parent and a screen_w set beforehand.
        lineView.getLayoutParams().width = 1;
        int w = circleView.getLayoutParams().width;
        ((RelativeLayout.LayoutParams) circleView.getLayoutParams()).leftMargin = ScreenInfo.screen_w/4-w/2;
        ((RelativeLayout.LayoutParams) lineView.getLayoutParams()).leftMargin = ScreenInfo.screen_w/4;
    }

    public void render(String text) {
        dateView.setText(text);
    }
}
