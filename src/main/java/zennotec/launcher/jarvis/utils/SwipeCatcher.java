package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The container that wraps the home content; HomeFragment scales it to zoom into a slot.
 */
public class SwipeCatcher extends RelativeLayout {

    public SwipeCatcher(Context context) {
        super(context);
    }

    public SwipeCatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeCatcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
