package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The battery arc: the level in percent and its colours (progress, track, glow, accent).
 */
public class VerticalArcProgressView extends View {

    private int progress;
    private int progressColor, trackColor, glowColor, accentColor;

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
}
