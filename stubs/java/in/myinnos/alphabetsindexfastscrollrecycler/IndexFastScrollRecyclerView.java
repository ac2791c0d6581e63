// Stand-in for the unserved alphabets index fast-scroll RecyclerView library: an index bar over the adapter's SectionIndexer that jumps to a section.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Offers no setters for the bar's colours, sizes, margins or visibility, unlike the library, which
 * exposes setters such as setIndexBarColor and setIndexTextSize; here the bar and preview always
 * use the fixed sizes and colours in onLayout and draw.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float density = getResources().getDisplayMetrics().density;
    private String[] sections = new String[0];
    // The section under the finger, or -1 while the bar is not touched.
    private int current = -1;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            readSections();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            readSections();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            readSections();
        }
    };

    public IndexFastScrollRecyclerView(Context context) {
        super(context);
    }

    /**
     * The attributes go only to RecyclerView; the library's own index-bar XML attributes, such as
     * text size and bar colour, are not read here as they are by the library.
     */
    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) getAdapter().unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        readSections();
    }

    // getSections also fills the adapter's section positions, so it runs before every lookup.
    private void readSections() {
        sections = new String[0];
        if (getAdapter() instanceof SectionIndexer) {
            Object[] s = ((SectionIndexer) getAdapter()).getSections();
            sections = new String[s.length];
            for (int i = 0; i < s.length; i++) sections[i] = String.valueOf(s[i]);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The bar runs down the right edge.
        bar.set(getWidth() - 28 * density, getPaddingTop() + 8 * density, getWidth() - 4 * density,
                getHeight() - getPaddingBottom() - 8 * density);
    }

    private boolean inBar(MotionEvent e) {
        return sections.length > 0 && bar.contains(e.getX(), e.getY());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (sections.length == 0) return;
        paint.setColor(0x66000000);
        canvas.drawRoundRect(bar, 12 * density, 12 * density, paint);
        float step = bar.height() / sections.length;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(12 * density, step * 0.8f));
        for (int i = 0; i < sections.length; i++) {
            paint.setColor(i == current ? Color.YELLOW : Color.WHITE);
            canvas.drawText(sections[i], bar.centerX(), bar.top + step * (i + 0.5f) + paint.getTextSize() / 3, paint);
        }
        if (current >= 0) {
            // The preview bubble with the touched letter.
            paint.setColor(0xCC333333);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 40 * density, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(40 * density);
            canvas.drawText(sections[current], getWidth() / 2f, getHeight() / 2f + 14 * density, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return (e.getActionMasked() == MotionEvent.ACTION_DOWN && inBar(e)) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (!inBar(e)) return super.onTouchEvent(e);
            readSections();
        } else if (current < 0) {
            return super.onTouchEvent(e);
        }
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            current = -1;
        } else if (sections.length > 0) {
            current = Math.max(0, Math.min(sections.length - 1, (int) ((e.getY() - bar.top) / bar.height() * sections.length)));
            int position = ((SectionIndexer) getAdapter()).getPositionForSection(current);
            if (getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
            } else {
                scrollToPosition(position);
            }
        }
        invalidate();
        return true;
    }
}
