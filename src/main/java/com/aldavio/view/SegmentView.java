/*
 * A two-part toggle built from an inflated layout holding a left and a right text view, one of
 * which is marked selected. Both constructors inflate the layout and then call initView, which
 * selects the left part and wires its click handlers. Clicking the part that is not selected swaps
 * the selection and reports position 0 (left) or 1 (right) to the listener set through
 * setOnSegmentViewClickListener. setSelect changes the selection from code without notifying that
 * listener.
 */
package com.aldavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.R;

/**
 * 两段式切换按钮
 *
 */
public class SegmentView extends LinearLayout {
	private TextView leftTextView;
	private TextView rightTextView;
	private onSegmentViewClickListener segmentListener;
	public SegmentView(Context context) {
		super(context);
		// The layout must be inflated before initView, because findViewById there searches the
		// children this call adds.
		LayoutInflater.from(context).inflate(R.layout.segment_view, this);
		initView();
	}
	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.segment_view, this);
		initView();
	}

	private void initView() {
		leftTextView = (TextView) findViewById(R.id.leftTextView);
		rightTextView = (TextView) findViewById(R.id.rightTextView);

		leftTextView.setSelected(true);
		leftTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning early means a repeated click on the selected part changes nothing and
				// fires no callback.
				if(leftTextView.isSelected()){
					return;
				}
				leftTextView.setSelected(true);
				rightTextView.setSelected(false);
				if (segmentListener!=null) {
					segmentListener.onSegmentViewClick(leftTextView, 0);
				}
			}
		});

		rightTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rightTextView.isSelected()){
					return;
				}
				rightTextView.setSelected(true);
				leftTextView.setSelected(false);
				if (segmentListener!=null) {
					segmentListener.onSegmentViewClick(rightTextView, 1);
				}
			}
		});
	}

	/**
	 * Any index other than 0 selects the right part, so 1, -1 or 5 all select right; the listener
	 * is not called.
	 */
	public void setSelect(int index) {
		if (index == 0) {
			leftTextView.setSelected(true);
			rightTextView.setSelected(false);
		} else {
			leftTextView.setSelected(false);
			rightTextView.setSelected(true);
		}
	}

	/**
	 * SegmentViewClick callback
	 */
	public interface onSegmentViewClickListener {

		void onSegmentViewClick(View v, int position);
	}
	/**
	 * 设置点击监听
	 * @param listener
	 */
	public void setOnSegmentViewClickListener(
			onSegmentViewClickListener listener) {
		// Passing null turns callbacks off, since both click handlers check for null before
		// calling.
		segmentListener = listener;
	}
}
