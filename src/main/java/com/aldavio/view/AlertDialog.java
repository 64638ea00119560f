/*
 * Builds a custom dialog in a fluent style. builder inflates the layout, hides the title, message,
 * both buttons and the divider, and sizes the background to 85% of the display width. The
 * setTitle, setMsg, setPositiveButton and setNegativeButton calls fill their views and record
 * flags. show then runs setLayout, which makes only the flagged parts visible and picks
 * backgrounds for a one- or two-button row. builder must be called before any setter, because the
 * setters use the views and the dialog that it creates.
 */
package com.aldavio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;

public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private RelativeLayout lLayout_bg;
    private TextView txt_title;
    private TextView txt_msg;
    private TextView btn_neg_text, btn_pos_text;
    private RelativeLayout btn_neg;
    private RelativeLayout btn_pos;
    private ImageView img_line;
    private Display display;
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public AlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public AlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog_1, null);

        // 获取自定义Dialog布局中的控件

        lLayout_bg = (RelativeLayout) view.findViewById(R.id.lLayout_bg);

        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setVisibility(View.GONE);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.GONE);

        btn_neg = (RelativeLayout) view.findViewById(R.id.btn_neg);
        btn_neg.setVisibility(View.GONE);
        btn_pos = (RelativeLayout) view.findViewById(R.id.btn_pos);
        btn_pos.setVisibility(View.GONE);
        img_line = (ImageView) view.findViewById(R.id.img_line);
        img_line.setVisibility(View.GONE);
        btn_neg_text = (TextView) view.findViewById(R.id.btn_neg_text);
        btn_pos_text = (TextView) view.findViewById(R.id.btn_pos_text);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public AlertDialog setTitle(String title) {
        showTitle = true;
        // Only the empty string falls back to the title resource; null is passed to setText
        // unchanged.
        if ("".equals(title)) {
            txt_title.setText(context.getResources().getString(R.string.title));
        } else {
            txt_title.setText(title);
        }
        return this;
    }

    public AlertDialog setMsg(String msg) {
        showMsg = true;
        if ("".equals(msg)) {
            txt_msg.setText(context.getResources().getString(R.string.content));
        } else {
            txt_msg.setText(msg);
        }
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;

    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        if ("".equals(text)) {
            btn_pos_text.setText(context.getResources().getString(R.string.ok));
        } else {
            btn_pos_text.setText(text);
        }
        // The positive button dismisses the dialog first and then calls the listener; a null
        // listener just dismisses.
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }

            }
        });
        return this;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        dialog.setOnCancelListener(cancelListener);
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(text)) {
            btn_neg_text.setText(context.getResources().getString(R.string.cancel));
        } else {
            btn_neg_text.setText(text);
        }

        // Unlike the positive button, this runs the listener before dismissing.
        btn_neg.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });

        return this;
    }

    /**
     * Turns the recorded flags into visibility when show is called. The flags are never cleared,
     * so a later show keeps earlier choices.
     */
    private void setLayout() {

        // With neither title nor message set, the prompt string is shown as the title so the
        // dialog is not empty.
        if (!showTitle && !showMsg) {
            txt_title.setText(context.getResources().getString(R.string.prompt));
            txt_title.setVisibility(View.VISIBLE);
        }
        if (showTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }
        if (showMsg) {
            txt_msg.setVisibility(View.VISIBLE);
        }
        // With no button requested, a single OK button that only dismisses is shown.
        if (!showPosBtn && !showNegBtn) {
            btn_pos_text.setText(context.getResources().getString(R.string.ok));
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
            btn_pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // Two buttons get left and right backgrounds with the divider line between them.
        if (showPosBtn && showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
            img_line.setVisibility(View.VISIBLE);
        }
        // A lone button gets the full-width single background, whichever button it is.
        if (showPosBtn && !showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
        if (!showPosBtn && showNegBtn) {
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    public void cancel() {
        dialog.cancel();
    }

    public void show() {
        setLayout();
        dialog.show();
    }
}
