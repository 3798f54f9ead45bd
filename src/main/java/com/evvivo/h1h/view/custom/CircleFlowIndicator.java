/*
 * Draws page dots for a ViewFlow: one light dot per adapter item and a dark dot whose place
 * follows the flow's horizontal scroll. The ViewFlow feeds scroll offsets through onScrolled and
 * page changes through onSwitched. Both store an offset in pixels as if every page sat side by
 * side from the first one, and onDraw turns that offset into a dot position by dividing by the
 * flow's width.
 */
package com.evvivo.h1h.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * @TODO ViewFlow的圆点指示器：每页一个浅灰点，深灰点随滚动移动
 * 
 */
public class CircleFlowIndicator extends View implements ViewFlowScrollListener {
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewFlow viewFlow;
	private int currentScroll;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 density-independent pixels converted to screen pixels, so the dots keep
		// their size across screen densities.
		radius = 4 * getResources().getDisplayMetrics().density;
		inactivePaint.setColor(0xFFCCCCCC);
		activePaint.setColor(0xFF666666);
	}

	@Override
	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int x, int y, int oldx, int oldy) {
		currentScroll = x;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		// A page index is put on the same pixel scale that onScrolled reports, so onDraw needs
		// only one formula.
		currentScroll = position * viewFlow.getWidth();
		invalidate();
	}

	private int getCount() {
		return viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
	}

	/**
	 * Each dot takes 4 * radius: its diameter and the same again as spacing.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 4 * radius);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getPaddingTop() + radius;
		float left = getPaddingLeft() + 2 * radius;
		for (int i = 0; i < getCount(); i++) {
			canvas.drawCircle(left + i * 4 * radius, cy, radius, inactivePaint);
		}
		// The width check avoids dividing by zero before the flow has been laid out; a positive
		// count also means viewFlow is set.
		if (getCount() > 0 && viewFlow.getWidth() > 0) {
			// With a width of 1080 and currentScroll 1620 (one and a half pages), the dot sits 1.5
			// × 4 × radius from the first dot, halfway between dots 1 and 2.
			canvas.drawCircle(left + currentScroll * 4 * radius / viewFlow.getWidth(), cy, radius, activePaint);
		}
	}
}
