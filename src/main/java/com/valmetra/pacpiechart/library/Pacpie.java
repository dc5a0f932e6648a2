package com.valmetra.pacpiechart.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie chart: each PacpieSlice takes 360 * count / total degrees, filled with its color, with a
 * separator line at the start of each slice. Styled by the PacPieChart attributes; with
 * activate_rotation the pie turns with a drag.
 */
public class Pacpie extends View {

    private final boolean activateRotation;
    private final Paint slicePaint = new Paint();
    private final Paint linePaint = new Paint();
    private final int sliceDefaultColor;
    private final RectF oval = new RectF();

    private List<PacpieSlice> values = new ArrayList<>();
    private PacpieState state;
    private float rotation;
    private float lastTouchAngle;

    public Pacpie(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PacPieChart);
        activateRotation = a.getBoolean(R.styleable.PacPieChart_activate_rotation, false);
        linePaint.setAntiAlias(a.getBoolean(R.styleable.PacPieChart_lineAntiAlias, true));
        linePaint.setColor(a.getColor(R.styleable.PacPieChart_lineDefaultColor, context.getResources().getColor(R.color.default_line_color)));
        linePaint.setStrokeWidth(a.getDimension(R.styleable.PacPieChart_lineStrokeWidth, 2));
        linePaint.setStyle(Paint.Style.STROKE);
        slicePaint.setAntiAlias(a.getBoolean(R.styleable.PacPieChart_sliceAntiAlias, true));
        sliceDefaultColor = a.getColor(R.styleable.PacPieChart_sliceDefaultColor, context.getResources().getColor(R.color.default_slice_color));
        slicePaint.setStrokeWidth(a.getDimension(R.styleable.PacPieChart_sliceStrokeWidth, 0));
        slicePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        a.recycle();
    }

    public void setValues(List<PacpieSlice> values) {
        this.values = values;
    }

    public void setState(PacpieState state) {
        this.state = state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state != PacpieState.IS_READY_TO_DRAW || values == null || values.isEmpty()) {
            return;
        }
        float total = 0;
        for (PacpieSlice slice : values) {
            total += slice.count;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float inset = slicePaint.getStrokeWidth() / 2;
        oval.set(cx - size / 2 + inset, cy - size / 2 + inset, cx + size / 2 - inset, cy + size / 2 - inset);

        slicePaint.setColor(sliceDefaultColor);
        canvas.drawOval(oval, slicePaint);
        if (total <= 0) {
            return;
        }
        float start = rotation - 90;
        for (PacpieSlice slice : values) {
            float sweep = 360 * slice.count / total;
            slicePaint.setColor(slice.color);
            canvas.drawArc(oval, start, sweep, true, slicePaint);
            start += sweep;
        }
        if (values.size() > 1) {
            for (PacpieSlice slice : values) {
                double angle = Math.toRadians(start);
                canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * oval.width() / 2, cy + (float) Math.sin(angle) * oval.height() / 2, linePaint);
                start += 360 * slice.count / total;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!activateRotation) {
            return super.onTouchEvent(event);
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            rotation += angle - lastTouchAngle;
            invalidate();
        }
        lastTouchAngle = angle;
        return true;
    }
}
