/*
 * Clips the image view's normal drawing to a circle or a rounded rectangle, chosen by a styled
 * attribute. The path is rebuilt from the current size on every draw, reusing one Path and one
 * RectF.
 */
package com.base.balibrary.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.base.balibrary.R;

/**
 * 圆形或圆角图片：属性type为circle(0)或round(1)，borderRadius为圆角半径
 */
public class RoundImageView extends ImageView {
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;
    private int type;
    private float borderRadius;
    private Path path = new Path();
    private RectF rect = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // Falls back to 10dp converted to pixels, for example 20px at density 2.
        borderRadius = a.getDimension(R.styleable.RoundImageView_borderRadius,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        if (type == TYPE_CIRCLE) {
            // The circle fits the shorter side: a 200x100 view gets radius 50 centred at (100,
            // 50).
            path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            rect.set(0, 0, getWidth(), getHeight());
            // Any type other than 0 takes this branch, including unknown values.
            path.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
        }
        // The clip is set before super.onDraw so the bitmap is cut. save/restore keeps the clip
        // from affecting later drawing on this canvas.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
