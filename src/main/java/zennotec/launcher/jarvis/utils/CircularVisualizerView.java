package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The stopwatch ring of 60 segments; currentIndex is the highlighted one, -1 for none.
 */
public class CircularVisualizerView extends View {

    private int currentIndex = -1;
    private int highlightColor;
    private int dullColor;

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
}
