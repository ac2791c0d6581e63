package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The battery wave: the level in percent and the wave's colour.
 */
public class BoltWaveProgressView extends View {

    private int progress;
    private int waveColor;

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
}
