/*
 * Weekday names are read once in the constructor, so a locale change needs a new view; onMeasure
 * fixes the height, and onDraw splits the full width into columns and centres each name by its
 * text metrics.
 */
package com.aldavio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One row with the short names of the weekdays, Sunday first, in seven equal columns; the header
 * of MonthDateView, whose columns it matches.
 */
public class WeekDayView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] weekNames = new String[7];

    public WeekDayView(Context context) {
        this(context, null);
    }

    public WeekDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed by the Calendar day constants and leaves element 0
            // empty; SUNDAY is 1, so i from 0 to 6 reads indices 1 to 7, Sunday to Saturday.
            weekNames[i] = shortWeekdays[Calendar.SUNDAY + i];
        }
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        // This colour is replaced for every column in onDraw.
        paint.setColor(Color.DKGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With wrap_content or an unspecified height the row falls back to 30 dp.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    getResources().getDisplayMetrics());
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float columnWidth = getWidth() / 7f;
        // Ascent is negative and descent positive, so subtracting their mean centres the glyphs:
        // ascent -12 and descent 4 put the baseline 4 px below the middle.
        float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < 7; i++) {
            // Sunday and Saturday are drawn in red.
            paint.setColor(i == 0 || i == 6 ? Color.rgb(0xE0, 0x40, 0x40) : Color.DKGRAY);
            // With a width of 700 each column is 100 wide, so Monday (i = 1) is centred at x =
            // 150.
            canvas.drawText(weekNames[i], columnWidth * i + columnWidth / 2, baseline, paint);
        }
    }
}
