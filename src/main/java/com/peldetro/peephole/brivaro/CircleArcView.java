/*
 * In the largest centred square of the view, draws the picture inset inside a grey full ring, then
 * a green arc on top of the ring. Each setter stores its value and calls invalidate, so onDraw
 * repaints with it.
 */
package com.peldetro.peephole.brivaro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A picture inside a ring whose arc shows a percentage of a full turn, drawn clockwise from
 * mStartAngle (degrees, 0 = three o'clock; default -90 = twelve o'clock).
 */
public class CircleArcView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float stroke;
    private Drawable image;
    private int mStartAngle = -90;
    private float percent;

    public CircleArcView(Context context) {
        this(context, null);
    }

    public CircleArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4 dp in pixels, e.g. 8 px at density 2, and it also sets how far the
        // picture is inset.
        stroke = 4 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setImageResource(int resId) {
        image = getResources().getDrawable(resId);
        invalidate();
    }

    public void setMStartAngle(int startAngle) {
        mStartAngle = startAngle;
        invalidate();
    }

    /**
     * Arc length in percent of a full turn, 0 to 100.
     */
    public void setPercent(float percent) {
        // Clamped, so 150 draws a full ring and -5 draws no arc.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Moving half a stroke in from the square's edge keeps the whole line inside the view. For
        // example, a 200 x 100 view with an 8 px stroke gives size 100 and an oval from (54, 4) to
        // (146, 96).
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        if (image != null) {
            int inset = (int) (stroke * 2);
            image.setBounds((int) oval.left + inset, (int) oval.top + inset, (int) oval.right - inset, (int) oval.bottom - inset);
            image.draw(canvas);
        }
        paint.setColor(Color.rgb(0xe3, 0xe3, 0xe3));
        // The grey ring is drawn first so the green arc lies over it.
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x4c, 0xd9, 0x64));
        // The sweep is in degrees: 25 percent gives 90, a quarter turn clockwise.
        canvas.drawArc(oval, mStartAngle, percent * 360 / 100, false, paint);
    }
}
