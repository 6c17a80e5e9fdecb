// Stand-in for the range seek bar library, which no registry here serves: two thumbs over 0..100
// percent of the view's width; a drag moves the nearer thumb, never past the other one.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import rangebar.OnRangeSeekbarChangeListener;
import rangebar.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;
    /**
     * Fixed at 0 and 100 in this stub, whose constructor ignores the XML attributes; the library's
     * bar takes its range from attributes such as min_value and max_value.
     */
    private int minValue = 0;
    private int maxValue = 100;
    private boolean movingMin;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener finalValueListener) {
        this.finalValueListener = finalValueListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = Math.max(0, Math.min(100, Math.round(event.getX() * 100 / getWidth())));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                movingMin = Math.abs(value - minValue) < Math.abs(value - maxValue);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (minValue == maxValue) {
                    movingMin = value < minValue;
                }
                if (movingMin) {
                    minValue = Math.min(value, maxValue);
                } else {
                    maxValue = Math.max(value, minValue);
                }
                if (changeListener != null) {
                    changeListener.onValuesChanged(minValue, maxValue);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (finalValueListener != null) {
                    finalValueListener.onFinalValues(minValue, maxValue);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float radius = getHeight() / 3f;
        float min = getWidth() * minValue / 100f;
        float max = getWidth() * maxValue / 100f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(0xFFBBBBBB);
        canvas.drawLine(0, y, getWidth(), y, paint);
        paint.setColor(0xFF1976D2);
        canvas.drawLine(min, y, max, y, paint);
        canvas.drawCircle(min, y, radius, paint);
        paint.setColor(0xFFFF9800);
        canvas.drawCircle(max, y, radius, paint);
    }
}
