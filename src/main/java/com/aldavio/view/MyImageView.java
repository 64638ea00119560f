package com.aldavio.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * ImageView for one picture of MyGallery that can be zoomed and panned through its image matrix.
 * It starts fitted into the view and centred; getScaleRate is that fitting scale. Along an axis on
 * which the zoomed image is smaller than the view, the image stays centred.
 */
public class MyImageView extends ImageView {

    private final int imageWidth;
    private final int imageHeight;
    private float scaleRate = 1f;
    private final Matrix mMatrix = new Matrix();
    private final float[] values = new float[9];

    /**
     * @param imageWidth  width of the bitmap that will be shown, in pixels
     * @param imageHeight height of that bitmap, in pixels
     */
    public MyImageView(Context context, int imageWidth, int imageHeight) {
        super(context);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // A 960 x 540 image in a 1080 x 1920 view fits at 1080 / 960 = 1.125.
        scaleRate = Math.min((float) w / imageWidth, (float) h / imageHeight);
        mMatrix.reset();
        mMatrix.postScale(scaleRate, scaleRate);
        mMatrix.postTranslate((w - imageWidth * scaleRate) / 2, (h - imageHeight * scaleRate) / 2);
        setImageMatrix(mMatrix);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /** The scale at which the whole image fits the view. */
    public float getScaleRate() {
        return scaleRate;
    }

    /** The current scale of the image matrix. */
    public float getScale() {
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms to scale around the point (centerX, centerY) of the view at once. */
    public void zoomTo(float scale, float centerX, float centerY) {
        float oldScale = getScale();
        if (oldScale <= 0) {
            return;
        }
        float deltaScale = scale / oldScale;
        mMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        center();
        setImageMatrix(mMatrix);
    }

    /** Zooms to scale around the point (centerX, centerY) over durationMs milliseconds. */
    public void zoomTo(float scale, final float centerX, final float centerY, float durationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), scale);
        animator.setDuration((long) durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomTo((Float) animation.getAnimatedValue(), centerX, centerY);
            }
        });
        animator.start();
    }

    /** Moves the image by (dx, dy) at once. */
    public void postTranslate(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    /** Moves the image vertically by dy over durationMs milliseconds. */
    public void postTranslateDur(float dy, float durationMs) {
        translateDur(0, dy, durationMs);
    }

    /** Moves the image horizontally by dx over durationMs milliseconds. */
    public void postTranslateXDur(float dx, float durationMs) {
        translateDur(dx, 0, durationMs);
    }

    private void translateDur(final float dx, final float dy, float durationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration((long) durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float done = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                postTranslate(dx * (fraction - done), dy * (fraction - done));
                done = fraction;
            }
        });
        animator.start();
    }

    /** Centres the image along each axis on which it is smaller than the view. */
    private void center() {
        mMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float width = imageWidth * scale;
        float height = imageHeight * scale;
        float dx = 0;
        float dy = 0;
        if (width < getWidth()) {
            dx = (getWidth() - width) / 2 - values[Matrix.MTRANS_X];
        }
        if (height < getHeight()) {
            dy = (getHeight() - height) / 2 - values[Matrix.MTRANS_Y];
        }
        mMatrix.postTranslate(dx, dy);
    }
}
