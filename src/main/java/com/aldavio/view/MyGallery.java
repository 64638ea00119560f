/*
 * Extends Gallery so the selected MyImageView can be pinch‑zoomed, toggled by double tap and
 * panned inside its bounds, with scrolling passed to the Gallery for paging only when the image
 * fits the screen or an edge is reached. A touch listener measures the pinch, onTouchEvent feeds
 * the gesture detector and on release snaps the scale and edges back into place, and onScroll
 * chooses between panning the image and paging. Each handler refreshes the shared imageView field
 * from getSelectedView and takes screen size from ImageCheckActivity's static fields.
 */
package com.aldavio.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.aldavio.activity.IPCActivity.ImageCheckActivity;

public class MyGallery extends Gallery{

	/**
	 * Built only in the two‑argument constructor, which is the one layout inflation uses.
	 */
	private GestureDetector gestureScanner;
	
	private MyImageView imageView;

	
	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureScanner = new GestureDetector(new MySimpleGesture());
		
		this.setOnTouchListener(new OnTouchListener() {

			// A baseValue of 0 means no reference finger distance has been taken yet; ACTION_DOWN
			// resets it and records the starting scale.
			float baseValue;
			float originalScale;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				View view = getSelectedView();
				if(view instanceof MyImageView){
					imageView = (MyImageView)view;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					baseValue = 0;
					originalScale = imageView.getScale();
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					if(event.getPointerCount() == 2){
						float x = event.getX(0) - event.getX(1);
						float y = event.getY(0) - event.getY(1);
						// Example: fingers at (100,200) and (400,600) give x = -300, y = -400 and
						// a distance of 500; with a baseValue of 250 the scale is 2, so the image
						// zooms to twice its starting scale around the first finger, since x +
						// getX(1) equals getX(0).
						float value = (float) Math.sqrt(x * x + y * y);
						if(baseValue == 0){
							baseValue = value;
						}else{
							float scale = value / baseValue;
							imageView.zoomTo(originalScale * scale, x + event.getX(1), y + event.getY(1));
						}
					}
				}
				}
				// Returning false lets the Gallery's own touch handling still run.
				return false;
			}
		});
	}
	
@Override
public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		float distanceY) {

		View view = getSelectedView();
		if(view instanceof MyImageView){
			imageView = (MyImageView)view;
			float[] srcValue = new float[9]; //进行缩放之后的坐标偏移量
			Matrix currentMatrix = imageView.getImageMatrix();
			currentMatrix.getValues(srcValue);
			float imageWidth = imageView.getScale() * imageView.getImageWidth();
			float imageHeight = imageView.getScale() * imageView.getImageHeight();
	
			// When the scaled image fits the screen in both directions, nothing needs panning, so
			// the scroll pages the Gallery.
			if((int)imageWidth <= ImageCheckActivity.screenWidth && (int)imageHeight <= ImageCheckActivity.screenHeight) {
				super.onScroll(e1, e2, distanceX, distanceY);
				return false;
			}
				
			// Matrix indices 2 and 5 are the X and Y translation, so left is the image's left edge
			// and right is that edge plus the scaled width.
			float left = srcValue[2];
			float right = imageWidth + srcValue[2];
			Rect r = new Rect();
			imageView.getGlobalVisibleRect(r);
			// A positive distanceX means the finger moves left; the image pans by the negated
			// distance until its right edge reaches the screen, and after that the Gallery pages.
			if(distanceX > 0){//往左
				if(r.left > 0){
					super.onScroll(e1, e2, distanceX, distanceY);
				}else if(right <= ImageCheckActivity.screenWidth){
					super.onScroll(e1, e2, distanceX, distanceY);
				}else{
					imageView.postTranslate(-distanceX, -distanceY);
				}
			}else if(distanceX < 0){//往右
				if(r.right < ImageCheckActivity.screenWidth){
					super.onScroll(e1, e2, distanceX, distanceY);
				}else if(left >= 0){
					super.onScroll(e1, e2, distanceX, distanceY);
				}else{
					imageView.postTranslate(-distanceX, -distanceY);
				}	
			}
		}else{
			super.onScroll(e1, e2, distanceX, distanceY);
		}	
		
		return false;
	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = getSelectedView();
			if(view instanceof MyImageView){
				imageView = (MyImageView)view;
			// Double tap toggles between the base scale rate and 6x, centred on the screen, with a
			// 200 duration argument.
			if(imageView.getScale() > imageView.getScaleRate()){
				imageView.zoomTo(imageView.getScaleRate(), ImageCheckActivity.screenWidth / 2, ImageCheckActivity.screenHeight / 2, 200f);
			}else{
				imageView.zoomTo(6.0f, ImageCheckActivity.screenWidth / 2, ImageCheckActivity.screenHeight/ 2, 200f);
			}
			}
			return true;
		}
	}
	
	public MyGallery(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		gestureScanner.onTouchEvent(ev);
		
		if(ev.getAction() == MotionEvent.ACTION_UP){
			View view = getSelectedView();
			if(view instanceof MyImageView){
				imageView = (MyImageView)view;
				//缩小完成之后恢复原来大小
				if(imageView.getScale() < imageView.getScaleRate()){
					imageView.zoomTo(imageView.getScaleRate(), ImageCheckActivity.screenWidth / 2, ImageCheckActivity.screenHeight / 2, 200f);
				}
				float imageWidth = imageView.getScale() * imageView.getImageWidth();
				float imageHeight = imageView.getScale() * imageView.getImageHeight();
				if((int)imageWidth > ImageCheckActivity.screenWidth || (int)imageHeight > ImageCheckActivity.screenHeight){
					float[] srcValue = new float[9]; //进行缩放之后的坐标偏移量
					Matrix currentMatrix = imageView.getImageMatrix();
					currentMatrix.getValues(srcValue);
		
					// When the top edge sits below 0 the image moves up; when the bottom is above
					// the screen bottom it moves down. For example, height 3000 with Y translation
					// -2500 gives a bottom of 500, so on a 1920 screen it moves by 1420.
					float bottom = imageHeight + srcValue[5];
					if(srcValue[5] > 0){
						imageView.postTranslateDur(-srcValue[5], 200f);
					}
					Log.i("lyc", "bottom:" + bottom);
					if(bottom < ImageCheckActivity.screenHeight){
						imageView.postTranslateDur(ImageCheckActivity.screenHeight - bottom, 200f);
					}

					// Horizontal snap works the same way: close a gap on the left, or otherwise a
					// gap on the right.
					if(srcValue[2] > 0){
						imageView.postTranslateXDur(-srcValue[2], 200f);
					}else if(imageWidth - ImageCheckActivity.screenWidth + srcValue[2] < 0){
						imageView.postTranslateXDur(-(imageWidth - ImageCheckActivity.screenWidth + srcValue[2]), 200f);
					}
					
				}
				
			}	
		}
		return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returning false without calling super stops flings from changing the selected item.
		return false;
	}

}
