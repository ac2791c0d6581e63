// Stand-in for the unserved DragTopLayout library: child 0 is the top view, revealed by dragging child 1 (the content) down.
package github.chenupt.dragtoplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class DragTopLayout extends FrameLayout {

    public enum PanelState { COLLAPSED, EXPANDED, SLIDING }

    public interface PanelListener {
        void onPanelStateChanged(PanelState panelState);

        void onSliding(float ratio);

        /**
         * This stub never calls onRefresh; the library calls it when the content is pulled past
         * its refresh point.
         */
        void onRefresh();
    }

    private final ViewDragHelper dragHelper;
    private PanelListener panelListener;
    private PanelState panelState = PanelState.COLLAPSED;
    // The state the panel is heading for; it starts collapsed.
    private boolean open;
    private int contentTop;
    private float downX, downY;

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(false)) ViewCompat.postOnAnimation(DragTopLayout.this, this);
        }
    };

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return getChildCount() > 1 && child == getChildAt(1);
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return topHeight();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return Math.max(0, Math.min(top, topHeight()));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                setState(PanelState.SLIDING);
                moved(top);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A fling decides by its direction, a slow release by whether it is past half.
                open = yvel > 0 || (yvel == 0 && contentTop > topHeight() / 2);
                if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), open ? topHeight() : 0)) {
                    ViewCompat.postOnAnimation(DragTopLayout.this, settle);
                }
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE) setState(open ? PanelState.EXPANDED : PanelState.COLLAPSED);
            }
        });
    }

    public DragTopLayout listener(PanelListener panelListener) {
        this.panelListener = panelListener;
        return this;
    }

    public void openTopView(boolean anim) {
        moveTo(true, anim);
    }

    public void closeTopView(boolean anim) {
        moveTo(false, anim);
    }

    private void moveTo(boolean toOpen, boolean anim) {
        open = toOpen;
        // Before the first layout the state is only recorded; onLayout applies it.
        if (getChildCount() < 2 || !ViewCompat.isLaidOut(this)) return;
        View content = getChildAt(1);
        int target = toOpen ? topHeight() : 0;
        if (anim) {
            if (dragHelper.smoothSlideViewTo(content, content.getLeft(), target)) ViewCompat.postOnAnimation(this, settle);
        } else {
            dragHelper.abort();
            content.offsetTopAndBottom(target - content.getTop());
            moved(target);
            setState(toOpen ? PanelState.EXPANDED : PanelState.COLLAPSED);
        }
    }

    private int topHeight() {
        return getChildCount() > 1 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    // The top view's bottom follows the content's top edge.
    private void moved(int top) {
        contentTop = top;
        View topView = getChildAt(0);
        topView.offsetTopAndBottom(top - topView.getBottom());
        if (panelListener != null && topHeight() > 0) panelListener.onSliding((float) top / topHeight());
    }

    // Each state is reported once per change.
    private void setState(PanelState state) {
        if (state == panelState) return;
        panelState = state;
        if (panelListener != null) panelListener.onPanelStateChanged(state);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) return;
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            contentTop = open ? topHeight() : 0;
            setState(open ? PanelState.EXPANDED : PanelState.COLLAPSED);
        }
        View content = getChildAt(1);
        content.offsetTopAndBottom(contentTop - content.getTop());
        View topView = getChildAt(0);
        topView.offsetTopAndBottom(contentTop - topView.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Only a mainly vertical move is taken from the children, and a pull down only where
            // nothing under the finger can still scroll up.
            float dx = ev.getX() - downX, dy = ev.getY() - downY;
            View content = getChildAt(1);
            // This stub decides on its own whether the content can still scroll up; the library
            // leaves that to the app, which turns dragging on and off with setTouchMode.
            if (Math.abs(dy) <= Math.abs(dx) || (dy > 0 && canScrollUp(content,
                    (int) downX - content.getLeft(), (int) downY - content.getTop()))) return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    private static boolean canScrollUp(View view, int x, int y) {
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + group.getScrollX() - child.getLeft(), cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
                        && cy < child.getHeight() && canScrollUp(child, cx, cy)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() < 2) return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        return true;
    }
}
