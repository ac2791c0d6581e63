/*
 * Draws 60 radial ticks in a ring, 6 degrees apart. The setters store the index or a colour and
 * request a redraw. onDraw gives the highlight colour and a longer tick to the one index equal to
 * currentIndex and the dull colour to all others, so an index outside 0..59 lights none.
 */
package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The stopwatch ring of 60 segments, one a second clockwise from twelve o'clock; currentIndex is
 * the highlighted one, -1 for none.
 */
public class CircularVisualizerView extends View {

    private int currentIndex = -1;
    private int highlightColor;
    private int dullColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularVisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        invalidate();
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
        invalidate();
    }

    public void setDullColor(int dullColor) {
        this.dullColor = dullColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        // Stroke width and tick lengths scale with r, the smaller half-side, so the ring fits
        // inside a non-square view.
        paint.setStrokeWidth(r / 25f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 0; i < 60; i++) {
            // The highlighted segment is brighter and reaches further in.
            boolean lit = i == currentIndex;
            paint.setColor(lit ? highlightColor : dullColor);
            float inner = r * (lit ? 0.74f : 0.84f), outer = r * 0.96f;
            // Subtracting 90 degrees puts index 0 at the top. Index 15 gives 0 degrees, the right
            // side, and because canvas y grows downward the indices run clockwise.
            double angle = Math.toRadians(i * 6 - 90);
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, paint);
        }
    }
}
