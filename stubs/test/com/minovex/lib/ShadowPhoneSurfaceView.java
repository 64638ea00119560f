package com.minovex.lib;

import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * TEST HOST, not the product: the phone's display for a SurfaceView. Robolectric's own SurfaceView
 * has no surface (its holder gives null) and never tells its callbacks; a phone gives the view a
 * surface when the view is shown. This holder's surface is a real off-screen one (an image reader's), and showing the
 * view tells the callbacks it was created and its size.
 */
@Implements(SurfaceView.class)
public class ShadowPhoneSurfaceView extends ShadowSurfaceView {

    private final PhoneSurfaceHolder holder = new PhoneSurfaceHolder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
    }

    private static class PhoneSurfaceHolder extends FakeSurfaceHolder {
        private final Surface surface = ImageReader.newInstance(1280, 720, PixelFormat.RGBA_8888, 2).getSurface();

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
