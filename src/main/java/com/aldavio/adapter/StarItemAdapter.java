/*
 * Binds a list of SatelliteInfo entries to rows that show each satellite's id and signal, with the
 * signal drawn as a bar sized from the screen dimensions. getView reuses rows through a ViewHolder
 * stored as the row's tag. It greys the bar when the entry's used flag is 0 and restores the
 * layout's own background otherwise. It sets the bar height from getItemLen, which compares the
 * entry to the strongest signal in the list. The constructor keeps a reference to the caller's
 * list rather than a copy, and every count, item and row read goes through it.
 */
package com.aldavio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.bean.SatelliteInfo;
import com.aldavio.utils.ScreenInfo;

import java.util.ArrayList;

public class StarItemAdapter extends BaseAdapter {
    private ArrayList<SatelliteInfo> satelliteInfos=null;
    private Context mContext;
    public StarItemAdapter(ArrayList<SatelliteInfo> satelliteInfos, Context mContext) {
        this.satelliteInfos = satelliteInfos;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return satelliteInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return satelliteInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated only when there is no recycled view; passing the parent with
        // attachToRoot false gives the row the parent's layout params while leaving it to the list
        // to attach.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.star_item_layout, parent, false);
            holder = new ViewHolder(convertView);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        SatelliteInfo info = satelliteInfos.get(position);
        holder.star_id.setText(satelliteInfos.get(position).getId());
        holder.star_value.setText(satelliteInfos.get(position).getSignal());

        if(info.used==0){
            holder.star_value.setBackgroundColor(Color.GRAY);
        }else{
            // Recycled rows may have been greyed for an earlier entry, so a used entry gets a
            // fresh drawable from the saved constant state, returning the bar to the layout's
            // original background.
            holder.star_value.setBackgroundDrawable(holder.defaultBackground == null ? null : holder.defaultBackground.newDrawable());
        }

        // Sizes come from a quarter of the screen height: with screen_h 1920 the height is 480,
        // the id area is 96 tall and screen_w 1080 gives a width of 90.
        int height = ScreenInfo.screen_h*4/16;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.id_layout.getLayoutParams();
        layoutParams.height = height/5;
        layoutParams.width = ScreenInfo.screen_w/12;
        holder.id_layout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.star_value.getLayoutParams();
        double itemLen = getItemLen(satelliteInfos,position);
        // height*4/5 is integer math done before the double multiply, so 480 gives 384, and an
        // itemLen of 0.5 makes the bar 192 pixels.
        layoutParams2.height = (int)(height*4/5*itemLen);
        holder.star_value.setLayoutParams(layoutParams2);

        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row and attaches itself as the row's tag so
     * getView can fetch it on reuse.
     */
    class ViewHolder{

        LinearLayout value_layout;

        RelativeLayout id_layout;
        //定义控件
        TextView star_id;
        TextView star_value;
        Drawable.ConstantState defaultBackground;
        public ViewHolder(View item){

            //绑定控件
            value_layout = (LinearLayout) item.findViewById(R.id.value_layout);
            id_layout = (RelativeLayout)item.findViewById(R.id.id_layout);
            star_id = (TextView)item.findViewById(R.id.star_id);
            star_value = (TextView)item.findViewById(R.id.star_value);
            Drawable background = star_value.getBackground();
            // Keeps the bar's starting background state so each row can rebuild it after being
            // greyed; stays null if the layout gives none.
            defaultBackground = background == null ? null : background.getConstantState();

            item.setTag(this);
        }
    }

    /**
     * Returns this entry's signal as a fraction of the largest signal, never below 0.25; a list
     * with one entry or none gives 1. Example: signals 40, 20, 5 give 0.5 for the second entry and
     * 0.25 for the third, raised from 0.125.
     */
    private double getItemLen(ArrayList<SatelliteInfo> listValue, int position){
        if(listValue.size()>1){
            double maxSignal = listValue.get(0).signal;
            for (SatelliteInfo info:listValue
                 ) {
                if(info.signal>maxSignal){
                    maxSignal = info.signal;
                }
            }
            double min = 0.25;

            double temp = (double)listValue.get(position).signal/maxSignal;
            if(temp>min){
                min = temp;
            }
            return min;
        }else{
            return 1;
        }
    }
}
