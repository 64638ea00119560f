package com.aldavio.utils;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.aldavio.activity.c90activity.MediaDataActivity;
import com.aldavio.adapter.ImageLoader;
import com.aldavio.bean.LocalMediaBean;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows local media items in a two-column grid, each cell with a 16:9 preview, a name, a selection
 * marker and a download marker. getView reuses recycled rows through a ViewHolder stored as a view
 * tag. It sizes each cell from the width computed in the constructor and picks the image loader by
 * the item's media type: type 19 or 4 goes through ImageLoader, and any other type goes through
 * Glide from the local file.
 */
public class LocalMediaAdapter extends BaseAdapter {

    private ArrayList<LocalMediaBean> items;
    private Context context;
    private int w, h;

    public LocalMediaAdapter(Context context, ArrayList<LocalMediaBean> items, int screen_Width) {
        this.context = context;
        this.items = items;
        // 两列布局，图片按16:9显示
        w = (screen_Width / 2) - ScreenInfo.Dp2Px(5f);
        // For example, a 1080 px screen where Dp2Px(5f) returns 15 gives w = 540 - 15 = 525 and h
        // = 525 * 9 / 16 = 295, rounded down by integer division.
        h = w * 9 / 16;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow list order rather than the items themselves.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        LocalMediaBean item = items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.image_source_layout_c90, (ViewGroup) null);
            vh = new ViewHolder(convertView);
        } else {
            // A recycled row gets the holder that its constructor stored under R.id.value_tag.
            vh = (ViewHolder) convertView.getTag(R.id.value_tag);
        }

        // One LayoutParams object is given to all three views, so each of them takes the same w by
        // h size.
        final ViewGroup.LayoutParams lp = vh.img_resView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        vh.download_status.setLayoutParams(lp);
        vh.res_click.setLayoutParams(lp);
        vh.img_resView.setLayoutParams(lp);

        // Selection markers follow the shared static flag in MediaDataActivity, so every row must
        // be rebound, for example with notifyDataSetChanged, when selection mode changes.
        if (MediaDataActivity.IS_ITEM_SELETEING) {
            vh.select_icon.setVisibility(View.VISIBLE);
            vh.select_icon.setSelected(item.isSeleted());
        } else {
            vh.select_icon.setVisibility(View.INVISIBLE);
        }
        vh.name_res.setText(item.getName());

        if (item.getMediaType() == 19
                || item.getMediaType() == 4) {
            vh.download_status.setVisibility(View.GONE);
            // Clears any Glide request left on this recycled ImageView, so a late video frame from
            // an earlier item can't overwrite the image that ImageLoader sets.
            Glide.with(context).clear(vh.img_res);
            ImageLoader.getInstance().loadImage(item.getPath(), vh.img_res);
        } else {
            vh.download_status.setVisibility(View.VISIBLE);
            // Any other type shows the download marker and loads the file through Glide, with the
            // placeholder shown until it is ready.
            Glide.with(context).load(Uri.fromFile(new File(item.getPath()))).apply(new RequestOptions().placeholder(R.drawable.device_state_bg)).into(vh.img_res);
        }
        return convertView;
    }


    class ViewHolder {
        TextView name_res;
        TextView res_click;
        ImageView img_res;
        ImageView select_icon;
        ImageView download_status;
        RelativeLayout img_resView;


        public ViewHolder(View itemView) {
            name_res = itemView.findViewById(R.id.res_name);
            res_click = itemView.findViewById(R.id.res_click);
            img_res = itemView.findViewById(R.id.img_res);
            download_status = itemView.findViewById(R.id.download_status);
            select_icon = itemView.findViewById(R.id.select_icon);
            img_resView = itemView.findViewById(R.id.img_resView);
            // Stores the holder on the row so getView can reuse it instead of finding the views
            // again.
            itemView.setTag(R.id.value_tag, this);
        }
    }


}
