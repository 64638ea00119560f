/*
 * Horizontal time ruler view. Tick index mValue plus a pixel offset mMove mark a time of day
 * across 72 hours at the default 6 ticks per hour, and a red centre line shows the selected time.
 * Each draw lays out ticks and labels around the centre and paints translucent bars for added
 * video media. It then recomputes the centre time into rectTime and
 * middleHour/middleMin/middleSec, and after a finger lift reports that time and the media under it
 * to the listeners. Dragging, flinging through computeScroll and scroll() all add to mMove and
 * pass through changeMoveAndValue, which folds whole ticks into mValue, while a two-finger pinch
 * changes the tick spacing instead. setRectMiddleTime places the centre directly, and only after
 * the first onLayout are the tick spacing and the per-second spacing set.
 */
package com.aldavio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.aldavio.bean.MediaVideoRect;
import com.aldavio.bean.VideoMedia;
import com.aldavio.bean.VideoRect;
import com.aldavio.utils.ESLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 自定义调谐器   滑动的尺子  类似于调整timeshift时间直播的尺子
 */
public class TuneWheel extends View {

    /**
     * Tick index put at the centre at start and after a one-day snap back; at the default 6 ticks
     * per hour 216 / 6 = 36 hours, which is 12:00 of the middle day, and drawVideoRects measures
     * every bar from this 12:00 point.
     */
    private final int INIT_VALUE = 216;

    private int mWidth;
    private int mHeight;

    /**
     * Stays 0 until the first onLayout derives it; setHLineDivider and the pinch in
     * changeTuneWheel2 change it later, and its pixel width is this value times mDensity.
     */
    private float line_divider;        //刻度线之间的间距（dp）
    /**
     * Derived as line_divider / 10 / 60 * mDensity, so one tick is counted as 600 seconds; a 40 dp
     * tick at density 3 gives 0.2 px per second.
     */
    private float divider_1s;          //1s 即秒   所占的刻度长度
    private float count_line_text = 6.0f;  //直径显示的刻度一共多少条（如：6 即显示 8:00 8:10 8:20 8:30 8:40 8:50 9:00 这图7条，12 即显示 8:00 8:05 8:10 8:15 8:20 8:25 8:30 8:35 8:40 8:45 8:50 8:55 9:00 为12条）
    private float time_on_screen = 90;   //屏幕上显示的时间范围（默认90分钟，可变--主要是用来限制最大、最小divider_value 的 ）
    /**
     * setCount_line_text and setD_line_time keep this and count_line_text in step, each set to 60
     * divided by the other.
     */
    private float d_line_time = 10.0f;     //每条细刻度代表时间（传多少，就除60就得到count_line_text）(默认10分钟)

    /**
     * Centre time as HH:mm:ss from the last draw; it is null before the first draw.
     */
    private String rectTime;

    /**
     * rectMiddle is the x of the red line and the time box, reset to half the width on each
     * layout; rectWidth is an eighth of the width and rectHeight half of the smaller of that and
     * the view height.
     */
    private int rectMiddle;
    private int rectWidth;
    private int rectHeight;
    private int textHeight;

    private Rect btnRect;

    /**
     * Translucent ARGB bar fills: even media types use COLOR_RECORD, odd types COLOR_WORN, and
     * type 256 COLOR_RECORDING.
     */
    private final int COLOR_RECORD = 0x5fff7a08;
    private final int COLOR_RECORDING = 0x5fffff00;
    private final int COLOR_WORN = 0x7fff6b6b;
    private static final int COLOR_BLACK = 0x7f393f4f;

    /**
     * Media bars keyed by media name, so adding a media with a name already present replaces it,
     * and a media with a null name is not stored; iterating this map while drawing does not throw
     * if entries change at the same time.
     */
    private ConcurrentHashMap<String, MediaVideoRect> mediaVideoRects = new ConcurrentHashMap<>();


    /**
     * Highest tick index that gets a label; 432 ticks are 72 hours at 6 per hour, and
     * changeMoveAndValue keeps mValue within 0 to 431.
     */
    private static final int MAX_VALUE = 432;
    private static final int MIN_DIVIDER = 1;
    /**
     * Set on finger up and cleared by the next draw, which then sends the media and value
     * callbacks once.
     */
    private boolean isMoveIng = false;
    /**
     * While true, each draw adds the white time box above the centre line.
     */
    public boolean isTouching = false;      //是否在使用中（触摸中）
    /**
     * Centre time written by drawTimeOnRect on each draw and read by checkMediaOnPosition and
     * formatMiddleRectTime.
     */
    private int middleHour;
    private int middleMin;
    private int middleSec;

    private static final int TEXT_SIZE = 10;   //字体大小
    private static final int MIN_HEIGHT = 50;   //view的最小高度
    private Scroller mScroller;
    private float mDensity;
    private int mMinVelocity;
    private VelocityTracker mVelocityTracker;
    /**
     * Last x of the touch or of the scroller, so each move or fling frame adds only the change
     * since the one before.
     */
    private float mLastX;
    /**
     * Pixel offset of the centre past tick mValue; changeMoveAndValue keeps it under one tick in
     * size with either sign, and the centre time is mValue's time plus this offset.
     */
    private float mMove;
    /**
     * Tick index at the centre line; tick n is hour (n / count_line_text) % 24 plus its remainder
     * times d_line_time minutes.
     */
    private int mValue;

    private OnDateChangeLinstener dateChangeLinstener;

    /**
     * Finger distance when a second finger was first seen, and the pinch step count last applied;
     * a new pinch resets both.
     */
    private float startD;
    private int lastCount;

    private boolean isMultiTouch = false;   //是否是多点触控

    /**
     * Starts at the noon tick with no offset; the spacing fields stay zero until layout.
     */
    public TuneWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mValue = INIT_VALUE;

        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        setBackgroundDrawable(createBackground());
    }

    private static final int BG_HOOLBG = 0xff84786f;

    /**
     * 设置颜色
     *
     * @return
     */
    private static GradientDrawable createBackground() {
        // Two equal colour stops give a flat solid background.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{BG_HOOLBG, BG_HOOLBG});
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        mWidth = getWidth();

        // Below MIN_HEIGHT the ruler is laid out for 50 px even though the view is shorter.
        mHeight = getHeight() >= MIN_HEIGHT ? getHeight() : MIN_HEIGHT;
        rectWidth = mWidth / 8;
        rectHeight = rectWidth > getHeight() ? getHeight() : rectWidth;
        rectMiddle = mWidth / 2;
        rectHeight /= 2;
        // Only the first layout derives the spacing, so later size changes keep the current value.
        // Example with 1080 px and density 3: 6 * 90 / 60 = 9 ticks, 1080 / 9 = 120 px,
        // line_divider 40 dp, divider_1s 0.2 px.
        if (line_divider == 0) {
            float px_1_minute = count_line_text * time_on_screen / 60;   //通过 显示时间范围、每条刻度代表时间 计算出屏幕能现实的刻度个数（不管每条刻度代表分钟还是秒）
            float hLine_divider = mWidth / px_1_minute;   //根据刻度个数 和 屏幕宽度换算出每条 刻度线 之间的距离
            line_divider = hLine_divider / mDensity;
            divider_1s = line_divider / 10.0f / 60.0f * mDensity;

        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The white baseline is drawn first so ticks, bars and the red centre line paint over it.
        drawCenterLineWhite(canvas);
        drawScaleLineScroll(canvas);
    }

    /**
     * 画视频所在的时间段
     *
     * @param canvas
     */
    private void drawVideoRects(Canvas canvas) {
        if (mediaVideoRects == null && mediaVideoRects.size() == 0) {
            return;
        }
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(2);
        float divider = line_divider * mDensity;
        // Ticks per hour, 6 for 10-minute ticks, used to turn hour differences into pixels.
        float little_line_divider = 60.0f / d_line_time;
        for (Map.Entry<String, MediaVideoRect> entry : mediaVideoRects.entrySet()) {
            MediaVideoRect mediaVideoRect = entry.getValue();
            // Types are sorted by parity first; 256 is even, and the check below then replaces its
            // colour and stretches its end to the current clock.
            if (mediaVideoRect.getVideoMedia().getType() % 2 == 0) {
                mPaint.setColor(COLOR_RECORD);
            } else {
                mPaint.setColor(COLOR_WORN);
            }
            if (mediaVideoRect.getVideoMedia().getType() == 256) {
                updateNearlyMedia(mediaVideoRect);
                mPaint.setColor(COLOR_RECORDING);

            }
            VideoRect rect = mediaVideoRect.getRect();
            // Pixel distance of the centre from the 12:00 tick INIT_VALUE; subtracting it below
            // scrolls the bars with the ticks. Bars hold only a time of day, so they sit on the
            // middle day.
            int move = (int) ((mValue - INIT_VALUE) * divider + mMove);
            // Both branches give mWidth / 2 + (startH - 12) hours of pixels. Example at 120 px
            // ticks, 6 per hour, 0.2 px/s for start 14:25:30: 2 * 120 * 6 = 1440, minutes 2 ticks
            // = 240 plus 5 / 10 * 120 = 60, seconds 30 * 0.2 = 6, so left = centre + 1746 - move.
            if (rect.startH < 12) {
                rect.rect.left = (int) (mWidth / 2 - (12 - rect.startH) * divider * little_line_divider);
            } else {
                rect.rect.left = (int) (mWidth / 2 + (rect.startH - 12) * divider * little_line_divider);
            }
            float start_H = rect.startMin;
            float start_L = d_line_time;
            // Whole ticks of the minutes, plus the part of a tick the leftover minutes fill.
            rect.rect.left += ((int) (rect.startMin / d_line_time)) * divider + start_H % start_L / start_L * divider;
            start_L = divider_1s * rect.startSec;
            rect.rect.left += start_L;
            rect.rect.left -= move;
            // The right edge takes the same steps with the stop time, which addVideoTime limits to
            // 24:00:00, twelve hours right of the noon point.
            if (rect.stopH < 12) {
                rect.rect.right = (int) (mWidth / 2 - (12 - rect.stopH) * divider * little_line_divider);
            } else {
                rect.rect.right = (int) (mWidth / 2 + (rect.stopH - 12) * divider * little_line_divider);
            }
            start_H = rect.stopMin;
            start_L = d_line_time;
            rect.rect.right += ((int) (rect.stopMin / d_line_time)) * divider + start_H % start_L / start_L * divider;
            rect.rect.right += divider_1s * rect.stopSec;
            rect.rect.right -= move;
            // Bottom is reset to the current height on every draw, since addVideoTime may have run
            // before layout set mHeight; the top stays as built.
            rect.rect.bottom = mHeight;
            canvas.drawRect(rect.rect, mPaint);
        }
    }

    /**
     * 画中间的指示线
     *
     * @param canvas Canvas
     */
    private void drawMiddleLine(Canvas canvas) {
        // Red dot of radius rectHeight / 4 on the baseline at rectMiddle, then a 5 px red line
        // from the bottom of the time box to the bottom of the view.
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(2);
        int startY = rectHeight;
        // Same vertical centring as drawRect, so the line starts where the box ends: a box shorter
        // than the upper half sits midway in it.
        if (startY < mHeight / 2) {
            startY += (mHeight / 2 - rectHeight) / 2;
        }
        int mid = rectHeight / 4;
        int init = rectMiddle;
        int startY_ball = mHeight / 2 - mid;
        int stopY_ball = mHeight / 2 + mid;

        mPaint.setColor(Color.RED);
        Rect rect = new Rect(init - mid, startY_ball, init + mid, stopY_ball);
        RectF rectF = new RectF(rect);
        canvas.drawArc(rectF, 0.0f, 360.0f, true, mPaint);

        mPaint.setStrokeWidth(5);
        mPaint.setColor(Color.RED);
        canvas.drawLine(rectMiddle, startY, rectMiddle, mHeight, mPaint);
    }

    /**
     * Draws the white time box centred on rectMiddle, records its bounds in btnRect and writes the
     * time inside it.
     */
    private void drawRect(Canvas canvas, String time) {
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.WHITE);
        int left = rectMiddle - rectWidth / 2;
        int y = 0;
        if (rectHeight < mHeight / 2) {
            y += (mHeight / 2 - rectHeight) / 2;
        }
        int right = rectMiddle + rectWidth / 2;
        int bottom = y + rectHeight;
        btnRect = new Rect(left, y, right, bottom);
        canvas.drawRect(btnRect, mPaint);

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(mDensity * TEXT_SIZE);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Text colour is left at the Paint default of opaque black, which shows against the white
        // box.
        int textLineHeight = (int) (Math.ceil(fm.descent - fm.ascent) + 2);
        // Width is measured on the fixed sample "00:00:00" so the text does not shift as digits
        // change; the baseline sits half a line below the box centre.
        float textWidth = Layout.getDesiredWidth("00:00:00", textPaint);
        canvas.drawText(time, rectMiddle - textWidth / 2.0f, y + (rectHeight + textLineHeight) / 2, textPaint);

    }

    /**
     * 画静止白线即 0 点水平位置那条线
     *
     * @param canvas
     */
    private void drawCenterLineWhite(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.WHITE);
        canvas.drawLine(0, mHeight / 2, mWidth, mHeight / 2, mPaint);
    }

    /**
     * 画刻度线
     *
     * @param canvas
     */
    private void drawScaleLineScroll(Canvas canvas) {
        canvas.save();
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.WHITE);

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(mDensity * TEXT_SIZE);
        textPaint.setColor(Color.WHITE);

        // Label limits in dp compared with line_divider: ten-minute labels need width / count /
        // 1.2, half-hour labels width / count / 5, and every hour label width / count / 10,
        // narrower ticks showing only even hours. A 360 dp view at 6 per hour gives 50, 12 and 6
        // dp, so a 40 dp tick shows hour and half-hour labels only.
        float tenMinLine = mWidth / mDensity / count_line_text / 1.2f;
        float minLine = mWidth / mDensity / count_line_text / 5.0f;
        float hourLine = mWidth / mDensity / count_line_text / 10.0f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        textHeight = (int) (Math.ceil(fm.descent - fm.ascent) + 2);

        float textWidth = Layout.getDesiredWidth("00:00", textPaint);
        // Ticks hang down from the baseline at half height: hour ticks to just above the label
        // row, half-hour ticks to three quarters of the height, the rest to five eighths.
        float line_startY = mHeight / 2;
        // Each pass draws tick mValue + i right of the centre and mValue - i left of it, and i = 0
        // draws the centre tick twice. Ticks beyond the view edge are skipped, and labels are made
        // only for indices within 0 to MAX_VALUE.
        for (int i = 0; i <= MAX_VALUE; i++) {
            // mMove shifts every tick left, so a positive offset means the centre is later than
            // tick mValue.
            float line_startX_plus = mWidth / 2 - mMove + i * line_divider * mDensity;
            float text_x = line_startX_plus - textWidth / 2.0f;
            String showtext = "";
            if (line_startX_plus <= mWidth) {
                // Float remainder: at 6 ticks per hour every sixth index is an hour, and remainder
                // 0 by count / 2, which is 3, marks half hours.
                if ((mValue + i) % count_line_text == 0) {
                    canvas.drawLine(line_startX_plus, line_startY, line_startX_plus, mHeight - textHeight, mPaint);

                    if (mValue + i <= MAX_VALUE && line_divider >= hourLine) {
                        showtext = drawTimeHourValue(((int) ((mValue + i) / count_line_text)));
                    } else if (mValue + i <= MAX_VALUE && ((int) ((mValue + i) / count_line_text)) % 2 == 0) {
                        showtext = drawTimeHourValue(((int) ((mValue + i) / count_line_text)));
                    }

                } else if ((mValue + i) % (count_line_text / 2.0f) == 0) {
                    canvas.drawLine(line_startX_plus, line_startY, line_startX_plus, line_startY * 3 / 2.0f, mPaint);
                    if (mValue + i <= MAX_VALUE && line_divider >= minLine) {
                        showtext = drawTimeMinValue(((int) ((mValue + i) / count_line_text)));
                    }

                } else {
                    canvas.drawLine(line_startX_plus, line_startY, line_startX_plus, line_startY * 5 / 4.0f, mPaint);
                    if (mValue + i <= MAX_VALUE && line_divider >= tenMinLine) {
                        showtext = drawTimeTenMinValue(mValue + i);
                    }
                }

            }
            // An empty string draws nothing, so every pass can call drawText.
            canvas.drawText(showtext,text_x, getHeight() - mDensity,textPaint);

            line_startX_plus = mWidth / 2 - mMove - i * line_divider * mDensity;
            text_x = line_startX_plus - textWidth / 2.0f;
            showtext = "";
            if (line_startX_plus >= 0) {
                if ((mValue - i) % count_line_text == 0) {
                    canvas.drawLine(line_startX_plus, line_startY, line_startX_plus, mHeight - textHeight, mPaint);
                    if (mValue - i >= 0 && line_divider >= hourLine) {
                        showtext = drawTimeHourValue(((int) ((mValue - i) / count_line_text)));
                    } else if (mValue - i >= 0 && ((int) ((mValue - i) / count_line_text)) % 2 == 0) {
                        showtext = drawTimeHourValue(((int) ((mValue - i) / count_line_text)));
                    }

                } else if ((mValue - i) % (count_line_text / 2.0f) == 0) {
                    canvas.drawLine(line_startX_plus, line_startY, line_startX_plus, line_startY * 3 / 2.0f, mPaint);
                    if (mValue - i >= 0 && line_divider >= minLine) {
                        showtext = drawTimeMinValue(((int) ((mValue - i) / count_line_text)));
                    }
                } else {
                    canvas.drawLine(line_startX_plus, line_startY, line_startX_plus, line_startY * 5 / 4.0f, mPaint);
                    if (mValue - i >= 0 && line_divider >= tenMinLine) {
                        showtext = drawTimeTenMinValue(mValue - i);
                    }
                }
            }
            canvas.drawText(showtext,text_x, getHeight() - mDensity,textPaint);
        }
        // Bars are drawn after the ticks so they tint over them, and the centre time is computed
        // before the red line and the box.
        drawVideoRects(canvas);

        // Also updates middleHour, middleMin and middleSec, which the notification below relies
        // on.
        rectTime = drawTimeOnRect(mValue, mMove);
        drawMiddleLine(canvas);
        if (isTouching) {
            drawRect(canvas, rectTime);
        }
        // Runs once after a finger lift, inside drawing and after the centre time above is
        // current.
        if (isMoveIng) {
            ESLog.e("---------- " + rectTime + " -----------" + middleHour + ":" + middleMin + ":" + middleSec);
            notifyValueChange();
            isMoveIng = false;
        }
        canvas.restore();

    }

    /**
     * 画字 如  10:00 此种形式前面的0 保留
     *
     * @param hour
     * @return
     */
    private String drawTimeHourValue(int hour) {
        String time = "";
        // The hour wraps to 0–23, so the first and last days repeat the middle day's labels; tick
        // 228 is hour 38, shown as "14:00".
        hour = hour % 24;
        time += (hour <= 9 ? "0" + hour : (hour + ""));
        time += ":00";
        return time;
    }

    /**
     * 画字 如 10:30
     *
     * @param hour
     * @return
     */
    private String drawTimeMinValue(int hour) {
        // Same hour formatting with a fixed ":30"; callers pass the hour of a half-hour tick, so
        // hour 39 gives "15:30".
        String time = "";
        hour = hour % 24;
        time += (hour <= 9 ? "0" + hour : (hour + ""));
        time += ":30";
        return time;
    }

    /**
     * 画字   value % (int) count_line_text    即显示剩余的值
     * 如 10:10 此种形式前面的0 保留
     *
     * @param value
     * @return
     */
    private String drawTimeTenMinValue(int value) {
        // The minute is the tick number * d_line_time with no zero padding. With 6 ticks per hour,
        // index 193 gives "08:10".
        String time = "";
        int hour = (int) (value / count_line_text) % 24;
        int min = value % (int) count_line_text;
        min = (int) (min * d_line_time);
        time += hour <= 9 ? "0" + hour : (hour + "");
        time += (":" + min);
        return time;
    }

    public void setDateChangeLinstener(OnDateChangeLinstener dateChangeLinstener) {
        this.dateChangeLinstener = dateChangeLinstener;
    }

    /**
     * 计算时间
     *
     * @param value
     * @param move
     * @return
     */
    private String drawTimeOnRect(int value, float move) {
        // Hour from the tick, minutes from the tick remainder plus whole minutes in the offset,
        // seconds from the offset modulo 60. At 120 px ticks and 0.2 px/s, value 218 with move 30
        // gives hour 12, 30 / 120 * 10 = 2 minutes, 150 % 60 = 30 s, min 20 + 2, so "12:22:30".
        int hour = (int) (value / count_line_text) % 24;
        int rectTimeMin = (int) (move / (line_divider * mDensity) * d_line_time);
        int rectTimeSec = (int) (move / divider_1s) % 60;
        int min = (int) (value % count_line_text * d_line_time);
        min = min + rectTimeMin;

        // A negative offset truncates toward zero in both casts, so seconds and minutes borrow
        // here: value 218 with move -30 gives -2 min and -30 s, then 30 s and 20 - 3 = 17, so
        // "12:17:30".
        if (rectTimeSec < 0) {
            rectTimeSec += 60;
            min -= 1;
        }

        if (min < 0) {
            min += 60;
            hour -= 1;
        }
        // Only an hour below 0 wraps, to 23; minutes borrow at most once because the offset stays
        // under one tick.
        if (hour < 0) {
            hour = 23;
        }

        middleHour = hour;
        middleMin = min;
        middleSec = rectTimeSec;

        String time = "";
        time += (hour <= 9 ? "0" + hour : (hour + ""));
        if (min <= 9) {
            time += (":0" + min);
        } else {
            time += (":" + min);
        }
        if (rectTimeSec <= 9) {
            time += (":0" + rectTimeSec);
        } else {
            time += (":" + rectTimeSec);
        }
        return time;
    }

    /**
     * 自动滚动1秒的距离
     */
    public void scroll() {
        // Advances the centre by one second's pixels; a full tick rolls into mValue through
        // changeMoveAndValue.
        mMove += divider_1s;
        changeMoveAndValue();
    }

    /**
     * 设置每小时的刻度数，至少2个
     *
     * @param count_line_text
     */
    public void setCount_line_text(int count_line_text) {
        // At least 2 ticks per hour, and d_line_time follows as 60 / count, so 4 gives 15 minutes.
        // line_divider and divider_1s keep their values, so the drawn width of an hour changes
        // with the count.
        if (count_line_text < 2) {
            count_line_text = 2;
        }
        this.count_line_text = count_line_text;
        this.d_line_time = (60.0f / this.count_line_text);
        postInvalidate();
    }

    /**
     * 设置每条线代表的时间
     *
     * @param d_line_time
     */
    public void setD_line_time(float d_line_time) {
        // Negative values become 0; count_line_text is the truncated 60 / d_line_time, so 15 gives
        // 4 and 7 gives 8.
        if (d_line_time < 0.0f) {
            d_line_time = 0.0f;
        }
        this.d_line_time = d_line_time;
        this.count_line_text = (int) (60.0f / this.d_line_time);
        postInvalidate();
    }

    /**
     * 设置当时在中间矩形框中的时间
     *
     * @param time 格式 12:35:23
     */
    public void setRectMiddleTime(String time) throws IllegalArgumentException {
        // Only the exact 8-character form HH:mm:ss passes; fields that are not numbers make
        // parseInt throw NumberFormatException, itself an IllegalArgumentException.
        if (TextUtils.isEmpty(time) || time.length() != 8 || !time.contains(":") || time.split(":").length != 3) {
            throw new IllegalArgumentException();
        }
        int hour = Integer.parseInt(time.split(":")[0]);
        int min = Integer.parseInt(time.split(":")[1]);
        int sec = Integer.parseInt(time.split(":")[2]);
        setRectMiddleTime(hour, min, sec);
    }

    /**
     * 设置当时在中间矩形框中的时间
     *
     * @param ca Calendar
     */
    public void setRectMiddleTime(Calendar ca) {
        // Only the time of day is used; the date in the calendar is ignored.
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int min = ca.get(Calendar.MINUTE);
        int sec = ca.get(Calendar.SECOND);
        setRectMiddleTime(hour, min, sec);
    }

    //216指中午12点所对应的刻度值
    private static final int VALUE_CLOCK_12 = 216;

    /**
     * 设置当时在中间矩形框中的时间
     *
     * @param hour
     * @param min
     * @param sec
     */
    public void setRectMiddleTime(int hour, int min, int sec) {
        ESLog.e("------- setRectMiddleTime  " + hour + ":" + min + ":" + sec);
        // Inputs wrap by remainder, so 25:61:00 becomes 01:01:00; Java's remainder keeps the sign
        // of negative input.
        hour = hour % 24;
        min = min % 60;
        sec = sec % 60;
        ESLog.e("------- setRectMiddleTime   AD   " + hour + ":" + min + ":" + sec);
        int hour_time = hour * (int) count_line_text;
        // 144 ticks is one day at 6 ticks per hour, so the time lands on the middle day. For
        // 14:25:30: 14 * 6 + 144 + 25 / 10 = 230, and the leftover 5 min 30 s becomes mMove = 330
        // * 0.2 = 66 px at the default layout.
        mValue = hour_time + 144;
        mValue += (int) (min / d_line_time);

        // The leftover stays under one tick, so no folding is needed; before the first layout
        // divider_1s is 0 and this offset comes out as 0.
        mMove = ((min % d_line_time) * 60.0f + sec) * divider_1s;
        ESLog.e("------- setRectMiddleTime   mMove = " + mMove + "   mValue = " + mValue + "  divider_1s = " + divider_1s);
        postInvalidate();
    }

    /**
     * 得到1 s 时分割线间隔长度
     *
     * @return
     */
    public float get1SDivider() {
        // Pixels per second of time at the current tick spacing.
        return divider_1s;
    }

    /**
     * 设置刻度线之间的间距
     */
    public void setHLineDivider(int dp) {
        // At least 1 dp. divider_1s is recomputed to match.
        dp = dp > 1 ? dp : 1;
        line_divider = dp;
        divider_1s = line_divider / 10.0f / 60.0f * mDensity;
        postInvalidate();
    }

    /**
     * 增加某个视频时间信息 在尺子上
     *
     * @param videoMedia
     */
    public void addVideoTime(VideoMedia videoMedia) {
        // Start time is read as three H:M:S fields and getLen is taken as seconds; a start without
        // three numeric fields throws from the split index or parseInt.
        int startH = Integer.parseInt(videoMedia.getStartTime().split(":")[0]);
        int startM = Integer.parseInt(videoMedia.getStartTime().split(":")[1]);
        int startS = Integer.parseInt(videoMedia.getStartTime().split(":")[2]);
        // Example: start 23:50:00 with length 1200 s gives stopH (3000 + 1200) / 3600 + 23 = 24 %
        // 24 = 0, stopM 20 + 50 = 70 % 60 = 10, stopS 0, which wraps to 00:10:00 and is clamped below.
        int stopH = (((startM * 60 + startS) + videoMedia.getLen()) / 3600 + startH) % 24;
        // End minutes and seconds; start 10:58:30 with 200 s gives (30 + 200) / 60 + 58 = 61,
        // wrapped to 1, and 230 % 60 = 50, with stopH (3510 + 200) / 3600 + 10 = 11, so 11:01:50.
        int stopM = (startS + videoMedia.getLen()) / 60 + startM;
        stopM = stopM % 60;
        int stopS = (startS + videoMedia.getLen()) % 60;
        // An end that wraps past midnight is clamped to 24:00:00, as in the list version.
        if (stopH < startH) {
            stopH = 24;
            stopM = 0;
            stopS = 0;
        }
        ESLog.e(" ADD : " + videoMedia.getName() + "   TIME  : " + startH + ":" + startM + ":" + startS + "   --  " + stopH + ":" + stopM + ":" + stopS +
                "  LEN :" + videoMedia.getLen());
        VideoRect videoRect = new VideoRect(startH, startM, startS, stopH, stopM, stopS);
        // Left and right stay 0 here; drawVideoRects recomputes them from the stored times on
        // every draw.
        videoRect.rect = new RectF(0, 0, 0, mHeight);
        MediaVideoRect mediaVideoRect = new MediaVideoRect(videoMedia, videoRect);
        if (mediaVideoRect.getVideoMedia().getName() != null) {
            mediaVideoRects.put(mediaVideoRect.getVideoMedia().getName(), mediaVideoRect);
        }
        postInvalidate();
    }

    /**
     * 增加该视频所在时间对象 （注意：onLayout() 方法调用后才有效果）
     */
    public void addVideoTime(ArrayList<VideoMedia> medias) {
        // Same parsing, end-time arithmetic and 24:00:00 clamp as the single-media overload, with
        // one redraw request after the whole list; an entry that throws stops the loop and keeps
        // the earlier entries.
        for (VideoMedia media : medias) {
            int startH = Integer.parseInt(media.getStartTime().split(":")[0]);
            int startM = Integer.parseInt(media.getStartTime().split(":")[1]);
            int startS = Integer.parseInt(media.getStartTime().split(":")[2]);
            int stopH = (((startM * 60 + startS) + media.getLen()) / 3600 + startH) % 24;
            int stopM = (startS + media.getLen()) / 60 + startM;
            stopM = stopM % 60;
            int stopS = (startS + media.getLen()) % 60;
            if (stopH < startH) {
                stopH = 24;
                stopM = 0;
                stopS = 0;
            }
            VideoRect videoRect = new VideoRect(startH, startM, startS, stopH, stopM, stopS);
            videoRect.rect = new RectF(0, 0, 0, mHeight);
            MediaVideoRect mediaVideoRect = new MediaVideoRect(media, videoRect);
            if (mediaVideoRect.getVideoMedia().getName() != null) {
                mediaVideoRects.put(mediaVideoRect.getVideoMedia().getName(), mediaVideoRect);
            }
        }
        postInvalidate();
    }

    /**
     * Moves the end of a type 256 bar to the current time of day in the default time zone, so the
     * bar grows up to now on each draw; the locale argument does not change the zone.
     */
    private void updateNearlyMedia(MediaVideoRect mediaVideoRect) {
        VideoRect videoRect = mediaVideoRect.getRect();
        Calendar ca = Calendar.getInstance(Locale.CHINA);
        videoRect.stopH = ca.get(Calendar.HOUR_OF_DAY);
        videoRect.stopMin = ca.get(Calendar.MINUTE);
        videoRect.stopSec = ca.get(Calendar.SECOND);
        mediaVideoRect.setRect(videoRect);
    }

    /**
     * 清空有视频的时间段
     */
    public void removeAllVideo() {
        mediaVideoRects.clear();
        postInvalidate();
    }

    /**
     * 移除某个视频在尺子上
     *
     * @param mediaName
     */
    public void removeVideo(String mediaName) {
        // A name not present leaves the map as it is; a redraw is still requested.
        mediaVideoRects.remove(mediaName);
        postInvalidate();
    }

    /**
     * Number of bars stored, one per distinct name.
     */
    public int getCurMeidaCount() {
        return mediaVideoRects.size();
    }

    /**
     * 移除某个视频在尺子上
     *
     * @param videoMedia
     */
    public void removeVideo(VideoMedia videoMedia) {
        mediaVideoRects.remove(videoMedia.getName());
        postInvalidate();
    }

    /**
     * 监听尺子上的时间刻度
     *
     * @param listener
     */
    public void setValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;

    }

    private OnValueChangeListener mListener;

    /**
     * 通知picker值变了,此方法将把新值回调出去
     */
    private void notifyValueChange() {
        // The media callback fires before the value callback, both using the centre time of the
        // current draw.
        ESLog.e(middleHour + ":" + middleMin + ":" + middleSec);
        checkMediaOnPosition();
        if (mListener != null) {
            mListener.onValueChange(rectTime);
            ESLog.e("notifyValueChange : " + rectTime);
        }
    }

    /**
     * 检测该时间点是否处在某个视频上
     */
    public synchronized void checkMediaOnPosition() {
        // Finds the media under the centre by seconds of day: a media counts when the centre is at
        // or after its start and, except for type 256, less than getLen seconds past it. Among
        // those the longest wins. A type 256 media is taken once it has started, yet a later,
        // longer covering media can still replace it, and the map's iteration order settles ties.
        int pos = 0;
        MediaVideoRect tmpMediaVideoRect = null;
        for (Map.Entry<String, MediaVideoRect> entry : mediaVideoRects.entrySet()) {
            MediaVideoRect mediaVideoRect = entry.getValue();
            int startTime = mediaVideoRect.getRect().startH * 60 * 60 + mediaVideoRect.getRect().startMin * 60 + mediaVideoRect.getRect().startSec;
            // Example: centre 12:22:30 is 44550 s and a media starting 12:00:00 is 43200 s, so
            // seek is 1350 and it covers the centre when its length is over 1350 s.
            int midTime = middleHour * 60 * 60 + middleMin * 60 + middleSec;
            int seek = midTime - startTime;
            if (seek >= 0) {
                // 正在录制的视频（类型256）只要已开始即命中
                if (mediaVideoRect.getVideoMedia().getType() == 256) {
                    tmpMediaVideoRect = mediaVideoRect;
                    pos = seek;
                } else {
                    if (seek < mediaVideoRect.getVideoMedia().getLen()) {
                        if (tmpMediaVideoRect == null) {
                            tmpMediaVideoRect = mediaVideoRect;
                            pos = seek;
                        } else if (tmpMediaVideoRect.getVideoMedia().getLen() < mediaVideoRect.getVideoMedia().getLen()) {
                            tmpMediaVideoRect = mediaVideoRect;
                            pos = seek;
                        }
                    }
                }
            }
        }
        // Without a match the listener still gets a call, with null and position 0.
        if (mediaListener != null) {
            if (tmpMediaVideoRect != null) {
                mediaListener.onScrollMedia(tmpMediaVideoRect.getVideoMedia(), pos);
            } else {
                mediaListener.onScrollMedia(null, 0);
            }
        }
    }

    /**
     * 根据当前时间 获取在之后就近的视频
     *
     * @param curTime 格式 HH:mm:ss
     * @return
     */
    public MediaVideoRect getNextVideoByTime(String curTime) throws IllegalArgumentException {
        // Same HH:mm:ss check as setRectMiddleTime(String).
        if (TextUtils.isEmpty(curTime) || curTime.length() != 8 || !curTime.contains(":") || curTime.split(":").length != 3) {
            throw new IllegalArgumentException();
        }
        int hour = Integer.parseInt(curTime.split(":")[0]);
        int min = Integer.parseInt(curTime.split(":")[1]);
        int sec = Integer.parseInt(curTime.split(":")[2]);
        return getNextVideoByTime(hour, min, sec);
    }

    /**
     * 根据传入的时间获取视频
     *
     * @param ca
     * @return
     */
    public MediaVideoRect getNextVideoByTime(Calendar ca) {
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int min = ca.get(Calendar.MINUTE);
        int sec = ca.get(Calendar.SECOND);
        return getNextVideoByTime(hour, min, sec);
    }

    /**
     * 获取当前尺子所在时间之后就近的视频
     *
     * @return
     */
    public MediaVideoRect getNextVideoByTime() {
        // Uses the centre time of the last draw; before any draw rectTime is null and the check
        // throws IllegalArgumentException.
        return getNextVideoByTime(rectTime);
    }

    /**
     * 根据当前时间 获取在之后就近的视频
     *
     * @param hour
     * @param min
     * @param sec
     * @return
     */
    public MediaVideoRect getNextVideoByTime(int hour, int min, int sec) {
        // Returns the media whose start is fewest seconds at or after the given time of day, or
        // null if none starts then or later; a start equal to the time has distance 0. Equal
        // distances keep the first met in map order. For 10:00:00, starts at 10:30:00 (1800 s) and
        // 11:00:00 (3600 s) give the 10:30 media.
        MediaVideoRect tmpMediaVideoRect = null;
        int pos = 0;
        for (Map.Entry<String, MediaVideoRect> entry : mediaVideoRects.entrySet()) {
            MediaVideoRect mediaVideoRect = entry.getValue();
            int startH = mediaVideoRect.getRect().startH - hour;
            int startM = mediaVideoRect.getRect().startMin - min;
            int startS = mediaVideoRect.getRect().startSec - sec;
            // Field differences combine into one signed second count, so a start of 09:59:00
            // against 10:00:30 gives -3600 + 3540 - 30 = -90 and is skipped.
            int curPos = startH * 60 * 60 + startM * 60 + startS;
            if (curPos >= 0) {
                if (tmpMediaVideoRect == null) {
                    tmpMediaVideoRect = mediaVideoRect;
                    pos = curPos;
                } else if (pos > curPos) {
                    tmpMediaVideoRect = mediaVideoRect;
                    pos = curPos;
                }
            }
        }
        return tmpMediaVideoRect;
    }

    private OnScrollMediaListener mediaListener;

    public void setMediaListener(OnScrollMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * 滑动停止在某个视频上时回调
     */
    public interface OnScrollMediaListener {
        /**
         * pos is the seconds from the media start to the centre time; videoMedia is null when
         * nothing is under the centre.
         */
        void onScrollMedia(VideoMedia videoMedia, int pos);
    }

    /**
     * 值改变的监听器
     */
    public interface OnValueChangeListener {
        /**
         * 当值改变的时候回调
         *
         * @param time 新的值
         */
        void onValueChange(String time);
    }

    public interface OnDateChangeLinstener {

        /**
         * Called from changeMoveAndValue when the centre crosses a 144-tick day boundary.
         */
        void onDateChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is not masked, so pointer down events match none of the branches below.
        // Pointer up is matched through the action mask.
        int touchMode = event.getAction();
        // The first event with two pointers records the starting finger distance and begins a
        // pinch; later two-pointer moves resize the ticks instead of scrolling.
        int pointerCount = event.getPointerCount();
        if (pointerCount == 2 && !isMultiTouch) {
            int x_len = (int) event.getX(0);
            int y_len = (int) event.getY(0);
            int x_len2 = (int) event.getX(1);
            int y_len2 = (int) event.getY(1);
            float x_sub = x_len - x_len2;
            float y_sub = y_len - y_len2;
            startD = (float) (Math.sqrt((x_sub * x_sub + y_sub * y_sub)));
            ESLog.e("   isMultiTouch : ACTION_DOWN   startD = " + startD);
            lastCount = 0;
            isMultiTouch = true;
        }
        float x = event.getX();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Every event goes into the velocity tracker, which countVelocityTracker reads to start a
        // fling.
        mVelocityTracker.addMovement(event);
        // Stops any running fling so the drag starts from the current offset, and shows the time
        // box.
        if (touchMode == MotionEvent.ACTION_DOWN) {
            if (!isMultiTouch || pointerCount < 2) {
                ESLog.e(" -----------    ACTION_DOWN");
                mScroller.forceFinished(true);
                mLastX = x;
            } else {
                ESLog.e("   isMultiTouch : ACTION_DOWN");
            }
            isTouching = true;
        } else if (touchMode == MotionEvent.ACTION_MOVE) {
            if (!isMultiTouch || pointerCount < 2) {
                ESLog.e(" ----------- ACTION_MOVE");
                // Moving the finger left raises mMove, so the ruler follows the finger and the
                // centre shows a later time.
                mMove += (mLastX - x);
                changeMoveAndValue();
                mLastX = x;
            } else {
                int x_len = (int) event.getX(0);
                int y_len = (int) event.getY(0);
                int x_len2 = (int) event.getX(1);
                int y_len2 = (int) event.getY(1);
                float x_sub = x_len - x_len2;
                float y_sub = y_len - y_len2;
                float endD = (float) (Math.sqrt((x_sub * x_sub + y_sub * y_sub)));
                changeTuneWheel2(endD);
            }
        } else if ((touchMode & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            // The drag continues from the finger that stays down.
            isMultiTouch = false;
            mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
        } else if (touchMode == MotionEvent.ACTION_UP || touchMode == MotionEvent.ACTION_CANCEL) {
            if (isMultiTouch) {
                ESLog.e("   isMultiTouch : ACTION_UP  ACTION_CANCEL");
                isMultiTouch = false;
            }
            isMoveIng = true;
            isTouching = false;
        }
        // Every event is consumed so the view keeps receiving the whole gesture.
        return true;
    }

    /**
     * Single-finger form of the handler with no pinch or cancel handling; it does not override
     * View, so it runs only when called directly.
     */
    public boolean onTouchEventeeeeeee(MotionEvent event) {
        int touchMode = event.getAction();

        float x = event.getX();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        if (touchMode == MotionEvent.ACTION_DOWN) {
            mScroller.forceFinished(true);
            mLastX = x;
            isTouching = true;
        } else if (touchMode == MotionEvent.ACTION_MOVE) {
            mMove += (mLastX - x);
            changeMoveAndValue();
            mLastX = x;
        } else if (touchMode == MotionEvent.ACTION_UP) {
            isMoveIng = true;
            isTouching = false;
        }
        return true;
    }

    private void changeTuneWheel2(float j) {
        // Tick width limits in dp: at the minimum the view holds 24 hours of ticks, at the maximum
        // one tick fills the width; 360 dp wide at 6 per hour gives 2.5 to 360 dp.
        float line_divider_min = mWidth / count_line_text / 24.0f / mDensity;   //最小细刻度长度
        float line_divider_max = mWidth / mDensity;   //最大细刻度长度

        // Every 100 px change in finger distance steps count by one. Spreading the fingers makes
        // it negative, which widens the ticks. Only the change since the last step is applied, so
        // going from 0 to -1 to -2 adds 1, then 1 more.
        int count = (int) ((startD - j) / 100f);

        if (count != lastCount) {
            float old_divider = line_divider;
            // Each step changes the tick by 1 dp, then the result is held within the limits and
            // divider_1s is recomputed from it.
            line_divider = line_divider - (count - lastCount);

            line_divider = line_divider > line_divider_max ? line_divider_max : line_divider;
            line_divider = line_divider < line_divider_min ? line_divider_min : line_divider;
            divider_1s = line_divider / 10.0f / 60.0f * mDensity;
            // The offset is rescaled so the centre keeps its time at the new tick width.
            mMove = mMove * line_divider / old_divider;
            lastCount = count;
        }
        postInvalidate();
    }

    /**
     * 把中间矩形移动到指定位置并更新时间
     *
     * @param rawX
     */
    private void moveRect(float rawX) {
        // The box moves only while it stays fully inside the view; its time is then recomputed
        // from its offset to the centre.
        if (rawX > rectWidth / 2 && rawX < mWidth - rectWidth / 2) {
            rectMiddle = (int) rawX;
            rectTime = formatMiddleRectTime();
            postInvalidate();
        }
    }

    /**
     * 在中间移动位置后计算当时的时间
     *
     * @return
     */
    private String formatMiddleRectTime() {
        // Adds the box's offset from the view centre to the centre time in whole minutes: whole
        // ticks times d_line_time plus the part of the last tick. At 120 px ticks of 10 minutes, a
        // box 180 px right gives 10 + 60 / 120 * 10 = 15 minutes later; seconds stay the centre's.
        int length = rectMiddle - mWidth / 2;
        int h_count = length / (int) (line_divider * mDensity);
        h_count = (int) (d_line_time * h_count + (int) ((length % (line_divider * mDensity) / (line_divider * mDensity)) * d_line_time));
        int curHour = middleHour;
        int curMin = middleMin;
        int curSec = middleSec;
        curHour = curHour + h_count / 60;
        curMin = curMin + h_count % 60;
        if (curMin < 0) {
            curMin += 60;
            curHour -= 1;
        }
        if (curMin >= 60) {
            curMin -= 60;
            curHour += 1;
        }
        // A negative hour is held at 0 rather than wrapped, and hours past 23 are left as they
        // are.
        if (curHour < 0) {
            curHour = 0;
        }

        String time = "";
        if (curHour <= 9) {
            time += "0" + curHour;
        } else {
            time += curHour + "";
        }
        if (curMin <= 9) {
            time += ":0" + curMin;
        } else {
            time += ":" + curMin;
        }

        if (curSec <= 9) {
            time += ":0" + curSec;
        } else {
            time += ":" + curSec;
        }

        return time;
    }

    /**
     * 根据滑动速度开始惯性滑动
     */
    private void countVelocityTracker() {

        // Velocity is in pixels per second; only speeds above the system minimum fling speed start
        // a fling, which runs from x 0 with no horizontal bounds and is consumed in computeScroll.
        mVelocityTracker.computeCurrentVelocity(1000);//1000 ms运动的像素
        float xVelocity = mVelocityTracker.getXVelocity();//当前的速度
        if (Math.abs(xVelocity) > mMinVelocity) {
            mScroller.fling(0, 0, (int) (xVelocity), 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    private void changeMoveAndValue() {
        // Whole ticks are taken out of mMove with truncation toward zero, so the remainder keeps
        // its sign: 250 px at 120 px ticks adds 2 to mValue and leaves 10, and -130 subtracts 1
        // and leaves -10.
        int count = (int) (mMove / (line_divider * mDensity));
        mValue += count;
        mMove -= count * line_divider * mDensity;
        // The day of a tick is mValue / 144. A day-change notice is sent when the centre moves
        // across a midnight tick into another day.
        if ((mValue - count) / 144 != mValue / 144) {
            if (dateChangeLinstener != null) {
                dateChangeLinstener.onDateChanged();
            }
        }
        // When mValue is a whole number of 144 ticks from the noon tick, it snaps back to that
        // tick with no offset and any fling stops, keeping the centre on the middle day; reaching
        // 360, noon a day later, resets to 216.
        if (mValue - INIT_VALUE != 0) {
            if (Math.abs(mValue - INIT_VALUE) % 144 == 0) {
                mValue = INIT_VALUE;
                mMove = 0;
                mScroller.forceFinished(true);
            }
        }
        // Otherwise the index is held within 0 to MAX_VALUE - 1 and any fling stops.
        if (mValue <= 0 || mValue > MAX_VALUE - 1) {
            mValue = mValue <= 0 ? 0 : MAX_VALUE - 1;
            mScroller.forceFinished(true);
        }
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Called by the framework while drawing; each frame turns the scroller's x change since
        // the last frame into offset, moving against the fling's x like a drag, until the scroller
        // reaches its final x.
        if (mScroller.computeScrollOffset()) {
            if (mScroller.getCurrX() != mScroller.getFinalX()) {
                int currentX = mScroller.getCurrX();
                mMove += (mLastX - currentX);
                changeMoveAndValue();
                mLastX = (float) (currentX);
            }
        }
    }
}
