/*
 * Draws a ring gauge in three passes inside an oval inset by one and a half stroke widths: a full
 * 270-degree track, a glowing progress arc with the same start, and a filled dot at the end of the
 * progress. setProgress and setColors only store values and request a redraw.
 */
package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The battery arc: an upright ring open at the bottom, filled clockwise from its lower left end by
 * the level in percent, with a glow and a dot in the accent colour at the level's end.
 */
public class VerticalArcProgressView extends View {

    /**
     * Canvas angles start at three o'clock and grow clockwise. So 135 degrees is lower left, and a
     * 270-degree sweep ends at 45 degrees, lower right, leaving the bottom quarter open.
     */
    private static final float START = 135f, SWEEP = 270f;
    private int progress;
    private int progressColor, trackColor, glowColor, accentColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public VerticalArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setColors(int progressColor, int trackColor, int glowColor, int accentColor) {
        this.progressColor = progressColor;
        this.trackColor = trackColor;
        this.glowColor = glowColor;
        this.accentColor = accentColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        oval.set(stroke * 1.5f, stroke * 1.5f, getWidth() - stroke * 1.5f, getHeight() - stroke * 1.5f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setColor(trackColor);
        // The progress pass leaves its glow shadow on the shared paint, so the shadow is cleared
        // before the track is drawn on the next frame.
        paint.clearShadowLayer();
        canvas.drawArc(oval, START, SWEEP, false, paint);

        // At 40 percent, sweep = 270 × 0.4 = 108, so the dot sits at 135 + 108 = 243 degrees, just
        // left of the top.
        float sweep = SWEEP * Math.max(0, Math.min(progress, 100)) / 100f;
        paint.setColor(progressColor);
        paint.setShadowLayer(stroke, 0, 0, glowColor);
        canvas.drawArc(oval, START, sweep, false, paint);

        double end = Math.toRadians(START + sweep);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(accentColor);
        canvas.drawCircle(oval.centerX() + oval.width() / 2 * (float) Math.cos(end),
                oval.centerY() + oval.height() / 2 * (float) Math.sin(end), stroke, paint);
    }
}
