/*
 * Draws the scan overlay above a camera preview. It darkens the area outside the framing rectangle
 * from CameraManager, draws green corner marks and a moving line, and shows the candidate points
 * passed to addPossibleResultPoint. Each draw without a result bitmap schedules a redraw of just
 * the frame 10 ms later, and that is what drives the animation. Each point is drawn large once,
 * then small and faded for one more draw.
 */
package com.evvivo.h1h.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evvivo.h1h.R;
import com.evvivo.h1h.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and
 * partial transparency outside it, as well as the laser scanner animation and result points.
 * 
 */
public final class ViewfinderView extends View {

	private int cornerLength;//四角长度
	/**
	 * Static, so each constructed instance overwrites it. It scales the corner length, text size
	 * and text offset to pixels.
	 */
	private static float density;
	private Paint paint;//画笔
	private Bitmap resultBitmap;//二维码位图
	private final int maskColor;//扫描框外的颜色
	private final int resultColor;//识别出的结果图的颜色
	private final int pointColor;//扫描点的颜色

	private Collection<ResultPoint> possibleResultPoints;//保存每次扫描到的“点”
	private Collection<ResultPoint> previousResultPoints;//和上面的成对的集合
	boolean scanInitialized;
	private int scanLineY;//扫描线Y轴的位置
	private int frameBottom;//二维码扫描框底部位置

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super (context,attrs);

		density = context.getResources().getDisplayMetrics().density;

		// At density 2.0, each corner mark is 40 px long.
		cornerLength = (int) (20.0f * density);
		
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		pointColor = resources.getColor(R.color.possible_result_points);

		// Filled by addPossibleResultPoint between draws and swapped for a new set in onDraw.
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}

	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * 将可能的结果点（关键点）添加到集合里面。
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// 框取的二维码位置信息
		Rect frame = CameraManager.get().getFramingRect();

		// With no framing rectangle nothing is drawn and no redraw is scheduled.
		if (frame == null) {
			return;
		}

		if (!scanInitialized) {//首次初始化扫描线参数
			scanInitialized = true;
			scanLineY = frame.top;
			frameBottom = frame.bottom;
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened 绘制框取二维码外的区域
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint); //上
		// The +1 offsets leave the column at frame.right and the row at frame.bottom unmasked.
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint); //左
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint); //右
		canvas.drawRect(0, frame.bottom + 1, width, height, paint); //下

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle 绘制出识别出的二维码位图
			paint.setAlpha(0xFF);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			//画四角
			paint.setColor(Color.GREEN);
			//起始坐标+长度，长度必须大于线宽，否则不显示
			canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 5, paint); //左上
			// Each corner is a horizontal and a vertical bar, each 5 px thick and cornerLength
			// long, drawn inside the frame.
			canvas.drawRect(frame.left, frame.top, frame.left + 5, frame.top + cornerLength, paint);
			canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 5, paint); //右上
			canvas.drawRect(frame.right - 5, frame.top, frame.right, frame.top + cornerLength, paint);
			canvas.drawRect(frame.left, frame.bottom - 5, frame.left + cornerLength, frame.bottom, paint); //左下
			canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 5, frame.bottom, paint);
			canvas.drawRect(frame.right - cornerLength, frame.bottom - 5, frame.right, frame.bottom, paint); //右下
			canvas.drawRect(frame.right - 5, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

			//绘制移动扫描线
			scanLineY += 5;
			if (scanLineY >= frame.bottom) {
				scanLineY = frame.top;
			}
			//绘制扫描线
			canvas.drawRect(frame.left + 5, scanLineY - 1, frame.right - 5, scanLineY + 1, paint);

			paint.setColor(Color.WHITE);
			paint.setTextSize(16.0f * density);
			paint.setAlpha(0x40);
			paint.setTypeface(Typeface.create("System", Typeface.BOLD));
			canvas.drawText("", frame.left, frame.bottom + (30.0f * density), paint);

			// The live set is replaced by an empty one before drawing, so points added during this
			// draw go to the next frame. The drawn set becomes previousResultPoints, and a draw
			// with no new points clears that set.
			Collection<ResultPoint> currentPossible = possibleResultPoints;//新的可能点集合
			Collection<ResultPoint> currentLast = previousResultPoints;//先前的可能点集合
			if (currentPossible.isEmpty()) {
				previousResultPoints = null;
			} else {
				possibleResultPoints = new HashSet<ResultPoint>(5);
				previousResultPoints = currentPossible;
				paint.setAlpha(0xFF);
				paint.setColor(pointColor);//点的颜色
				for (ResultPoint point : currentPossible) {
					//绘制扫描到的“点”
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
				}
			}
			if (currentLast != null) {//如果有“相邻贞”扫描点
				// Points from the previous draw appear at half the radius and about half opacity
				// (0x7F of 0xFF).
				paint.setAlpha(0x7F);
				paint.setColor(pointColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
				}
			}

			//只刷新扫描框的内容，其他地方不刷新
			postInvalidateDelayed(10L, frame.left, frame.top, frame.right, frame.bottom);
		}
	}
}
