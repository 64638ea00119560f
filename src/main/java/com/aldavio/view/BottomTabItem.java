/*
 * A bottom navigation tab that inflates an icon-and-label layout filling its parent. When tapped,
 * it switches the view pager of the static MainActivity instance. The click handler moves the
 * pager to id modulo 3 and asks the activity to update its tabs. setItemChecked swaps the icon and
 * the text colour between the normal and checked states.
 */
package com.aldavio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.MainActivity;

/**
 * 底部菜单
 */
@SuppressLint("ViewConstructor")
public class BottomTabItem extends RelativeLayout {
    public int id;
    private ImageView icon;
    private int drawableID_normal;
    private int drawableID_checked;
    private TextView tabTextView;

    public BottomTabItem(Context context, int drawableID_normal, int drawableID_checked, int tabText, int id) {
        super(context);
        this.id = id;
        this.drawableID_normal = drawableID_normal;
        this.drawableID_checked = drawableID_checked;
        RelativeLayout tabView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.bottom_tab_item, null);

        // The listener field is already set here, because field initializers run after super and
        // before the rest of the constructor body.
        tabView.setOnClickListener(listener);

        icon = (ImageView) tabView.findViewById(R.id.tab_icon);
        icon.setImageResource(drawableID_normal);

        tabTextView = (TextView) tabView.findViewById(R.id.tab_text);
        tabTextView.setText(getResources().getString(tabText));

        LayoutParams rp = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(tabView, rp);
    }

    /**
     * Does nothing when the activity or its pager is absent, or when the pager already shows this
     * id. Otherwise the pager gets id % 3 while changeBottomTab gets the raw id, so id 4 selects
     * page 1 and passes 4.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (MainActivity.instance != null && MainActivity.instance.main_viewPager != null) {
                if (MainActivity.instance.main_viewPager.getCurrentItem() != id) {
                    MainActivity.instance.main_viewPager.setCurrentItem(id % 3);
                    MainActivity.instance.changeBottomTab(id);
                }
            }
        }
    };

    /**
     * Checked tabs use drawableID_checked with main_color; unchecked tabs use drawableID_normal
     * with main_color_click.
     */
    public void setItemChecked(boolean isSelect) {
        if (isSelect) {
            icon.setImageResource(drawableID_checked);
            tabTextView.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            icon.setImageResource(drawableID_normal);
            tabTextView.setTextColor(getResources().getColor(R.color.main_color_click));
        }
    }
}
