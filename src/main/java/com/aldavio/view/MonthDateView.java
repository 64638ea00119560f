package com.aldavio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Calendar of one month drawn on a canvas: six rows of seven days, Sunday first (WeekDayView is
 * its header). The selected day is shown on a filled circle, today in a colour of its own, and
 * days given with setDaysHasThingList get a dot under them. A tap selects the tapped day and calls
 * the DateClick; a tap on an empty cell selects day 0, which callers read as nothing picked. The
 * month is zero based, as in Calendar.
 */
public class MonthDateView extends View {

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    public interface DateClick {
        void onClickOnDate();
    }

    private DateClick dateClick;
    private int mSelYear;
    private int mSelMonth;
    private int mSelDay;
    /** Day of month per cell, 0 for cells outside the month. */
    private final int[][] days = new int[ROWS][COLUMNS];
    private List<Integer> daysHasThingList = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private float downX;
    private float downY;

    private static final int COLOR_DAY = Color.DKGRAY;
    private static final int COLOR_TODAY = Color.rgb(0x21, 0x96, 0xF3);
    private static final int COLOR_SELECTED_BG = Color.rgb(0x21, 0x96, 0xF3);
    private static final int COLOR_SELECTED_TEXT = Color.WHITE;
    private static final int COLOR_HAS_THING = Color.rgb(0xE0, 0x40, 0x40);

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        setTodayToView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // 40 dp a row when the layout leaves the height open.
            int wanted = (int) (40 * density * ROWS);
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float columnSize = getWidth() / (float) COLUMNS;
        float rowSize = getHeight() / (float) ROWS;
        float radius = Math.min(columnSize, rowSize) * 0.4f;
        Calendar today = Calendar.getInstance();
        boolean todayMonth = today.get(Calendar.YEAR) == mSelYear && today.get(Calendar.MONTH) == mSelMonth;
        int todayDay = today.get(Calendar.DAY_OF_MONTH);

        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                int day = days[row][column];
                if (day == 0) {
                    continue;
                }
                float cx = columnSize * column + columnSize / 2;
                float cy = rowSize * row + rowSize / 2;
                if (day == mSelDay) {
                    circlePaint.setColor(COLOR_SELECTED_BG);
                    canvas.drawCircle(cx, cy, radius, circlePaint);
                    textPaint.setColor(COLOR_SELECTED_TEXT);
                } else if (todayMonth && day == todayDay) {
                    textPaint.setColor(COLOR_TODAY);
                } else {
                    textPaint.setColor(COLOR_DAY);
                }
                float baseline = cy - (textPaint.ascent() + textPaint.descent()) / 2;
                canvas.drawText(String.valueOf(day), cx, baseline, textPaint);
                if (daysHasThingList.contains(day)) {
                    circlePaint.setColor(COLOR_HAS_THING);
                    canvas.drawCircle(cx, cy + radius * 0.75f, 2.5f * density, circlePaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a tap selects, not a drag.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    doClickAction(event.getX(), event.getY());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void doClickAction(float x, float y) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        int row = Math.min(ROWS - 1, Math.max(0, (int) (y / (getHeight() / (float) ROWS))));
        int column = Math.min(COLUMNS - 1, Math.max(0, (int) (x / (getWidth() / (float) COLUMNS))));
        setSelectYearMonth(mSelYear, mSelMonth, days[row][column]);
        if (dateClick != null) {
            dateClick.onClickOnDate();
        }
    }

    /** Shows the month with the given selection; month is zero based, day 0 selects no day. */
    public void setSelectYearMonth(int year, int month, int day) {
        mSelYear = year;
        mSelMonth = month;
        mSelDay = day;
        fillDays();
        invalidate();
    }

    private void fillDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        int firstColumn = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int monthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < ROWS * COLUMNS; i++) {
            int day = i - firstColumn + 1;
            days[i / COLUMNS][i % COLUMNS] = day >= 1 && day <= monthDays ? day : 0;
        }
    }

    private static int monthDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Selects today and shows its month. */
    public void setTodayToView() {
        Calendar c = Calendar.getInstance();
        setSelectYearMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** Goes to the month before; the selected day is kept, or is the last day of a shorter month. */
    public void onLeftClick() {
        int year = mSelYear;
        int month = mSelMonth - 1;
        if (month < 0) {
            month = 11;
            year--;
        }
        setSelectYearMonth(year, month, Math.min(mSelDay, monthDays(year, month)));
    }

    /** Goes to the month after; the selected day is kept, or is the last day of a shorter month. */
    public void onRightClick() {
        int year = mSelYear;
        int month = mSelMonth + 1;
        if (month > 11) {
            month = 0;
            year++;
        }
        setSelectYearMonth(year, month, Math.min(mSelDay, monthDays(year, month)));
    }

    /**
     * Marks the days of the shown month that have something (for example recordings). The list is
     * copied, so later changes to it show only when it is set again.
     */
    public void setDaysHasThingList(List<Integer> daysHasThingList) {
        this.daysHasThingList = new ArrayList<>(daysHasThingList);
        invalidate();
    }

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    public int getmSelYear() {
        return mSelYear;
    }

    /** Zero based, as in Calendar. */
    public int getmSelMonth() {
        return mSelMonth;
    }

    /** 0 when a cell outside the month was tapped. */
    public int getmSelDay() {
        return mSelDay;
    }

    /** The selection as "yyyy-MM-dd", the form the callers show dates in. */
    public String getmSelDate() {
        return String.format(Locale.US, "%04d-%02d-%02d", mSelYear, mSelMonth + 1, mSelDay);
    }
}
