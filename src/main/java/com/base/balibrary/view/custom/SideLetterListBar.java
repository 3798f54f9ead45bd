/*
 * Draws 26 letters evenly down the view and turns the vertical touch position into a letter index.
 * When the index changes, a touch updates the chosen index, notifies the optional listener and
 * shows the letter in the optional dialog text view. Release or cancel clears the choice and hides
 * the dialog. Every touch calls invalidate, so onDraw repaints the chosen letter in blue.
 */
package com.base.balibrary.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的A-Z字母索引条：按下/滑动时回调所触字母，并在dialog中显示
 */
public class SideLetterListBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private OnTouchingLetterChangedListener listener;
    private TextView dialog;
    /**
     * -1 means no letter is highlighted.
     */
    private int choose = -1;
    private Paint paint = new Paint();

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    public SideLetterListBar(Context context) {
        super(context);
    }

    public SideLetterListBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialog(TextView dialog) {
        this.dialog = dialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The row height is an integer. Text size is 80% of it, and each letter's baseline sits at
        // the bottom of its row.
        int singleHeight = getHeight() / LETTERS.length;
        paint.setAntiAlias(true);
        paint.setTextSize(singleHeight * 0.8f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
            float x = getWidth() / 2f - paint.measureText(LETTERS[i]) / 2;
            canvas.drawText(LETTERS[i], x, singleHeight * (i + 1), paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Example: height 520 and y 130 give 130/520*26 = 6.5, truncated to 6, which is letter G.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (dialog != null) dialog.setVisibility(View.INVISIBLE);
        } else if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) listener.onTouchingLetterChanged(LETTERS[index]);
            if (dialog != null) {
                dialog.setText(LETTERS[index]);
                dialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Consumes every event so the bar keeps receiving the move and up events.
        return true;
    }
}
