/*
 * Draws a battery-style fill with a moving wavy surface. setProgress and setWaveColor store a
 * value and request a redraw. setWaveAnimating drives a repeating animator whose value becomes the
 * wave's phase, and detaching the view from its window cancels that animator. onDraw clips to a
 * rounded rectangle, paints a faint background, then fills from the bottom up to the level with a
 * sine-shaped edge.
 */
package zennotec.launcher.jarvis.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The battery wave: a cell filled up to the level in percent, its top a wave in the wave's colour.
 * While animated, the wave rolls sideways once every 1.5 s.
 */
public class BoltWaveProgressView extends View {

    private int progress;
    private int waveColor;
    private float phase;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Runs linearly from 0 to 1 and repeats while started. Each frame stores the value in phase
     * and redraws, so one 1.5 s cycle shifts the wave by its full width.
     */
    private final ValueAnimator wave = ValueAnimator.ofFloat(0f, 1f);

    {
        wave.setDuration(1500);
        wave.setRepeatCount(ValueAnimator.INFINITE);
        wave.setInterpolator(new LinearInterpolator());
        wave.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public BoltWaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoltWaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
        invalidate();
    }

    public void setWaveAnimating(boolean on) {
        // The isStarted check keeps a second call from restarting a running wave, which would snap
        // the phase back to 0.
        if (!on) wave.cancel();
        else if (!wave.isStarted()) wave.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        wave.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Progress is clamped to 0..100 and measured up from the bottom. With h = 200 and progress
        // 75, level = 200 × 0.25 = 50 from the top, and the amplitude is 200 / 40 = 5 px.
        float radius = w / 5f, level = h * (1 - Math.max(0, Math.min(progress, 100)) / 100f), amp = h / 40f;
        path.reset();
        path.addRoundRect(0, 0, w, h, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        canvas.drawColor(0x33FFFFFF);
        path.reset();
        path.moveTo(0, h);
        // One full sine period spans the width; the 2 px step trades smoothness for fewer path
        // points.
        for (int x = 0; x <= w; x += 2) {
            path.lineTo(x, level + amp * (float) Math.sin(2 * Math.PI * ((float) x / w + phase)));
        }
        path.lineTo(w, h);
        path.close();
        paint.setColor(waveColor);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
