/*
 * Stand-in for the github.hellocsl GalleryLayoutManager library (not served by Maven Central):
 * a horizontal gallery for a RecyclerView. Items sit in one row with the selected one centred; a
 * scroll that ends between items settles on the nearest, which becomes the selected item. Only the
 * members MainActivity calls; every item has the width of the first.
 */
package github.hellocsl.layoutmanager.gallery;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class GalleryLayoutManager extends RecyclerView.LayoutManager {

    /** Gets each laid-out item and its distance from the centre in item widths, -1..1. */
    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    /** Told when a scroll settles on an item other than the selected one. */
    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    private RecyclerView recyclerView;
    private ItemTransformer itemTransformer;
    private OnItemSelectedListener onItemSelectedListener;
    /** Width of one item with its margins. */
    private int itemWidth;
    /** Scroll distance from the position where item 0 is centred. */
    private int offset;
    /** The position to centre at the first layout with items. */
    private int initialPosition;
    private int selected = -1;

    /** Only the horizontal (0) row is laid out, whatever orientation is given. */
    public GalleryLayoutManager(int orientation) {
    }

    /** Becomes rv's layout manager, centring position once items are laid out. */
    public void attach(RecyclerView rv, int position) {
        recyclerView = rv;
        initialPosition = Math.max(position, 0);
        rv.setLayoutManager(this);
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        detachAndScrapAttachedViews(recycler);
        if (itemWidth == 0) {
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            itemWidth = Math.max(1, getDecoratedMeasuredWidth(first) + horizontalMargins(first));
            recycler.recycleView(first);
            offset = Math.min(initialPosition, getItemCount() - 1) * itemWidth;
        }
        offset = clamp(offset);
        if (selected < 0 || selected >= getItemCount()) {
            selected = centredPosition();
        }
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || itemWidth == 0) {
            return 0;
        }
        int target = clamp(offset + dx);
        int consumed = target - offset;
        offset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView rv, RecyclerView.State state, int position) {
        rv.smoothScrollBy(clamp(position * itemWidth) - offset, 0);
    }

    /** When scrolling stops, settles on the nearest item; once there, selects it. */
    @Override
    public void onScrollStateChanged(int state) {
        if (state != RecyclerView.SCROLL_STATE_IDLE || itemWidth == 0 || getItemCount() == 0) {
            return;
        }
        int position = centredPosition();
        int dx = position * itemWidth - offset;
        if (dx != 0 && recyclerView != null) {
            recyclerView.smoothScrollBy(dx, 0);
        } else if (position != selected) {
            selected = position;
            View item = findViewByPosition(position);
            if (onItemSelectedListener != null && item != null) {
                onItemSelectedListener.onItemSelected(recyclerView, item, position);
            }
        }
    }

    /** Lays out the items in view, drops those out of view, and transforms each. */
    private void fill(RecyclerView.Recycler recycler) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!inView(left(getPosition(child)))) {
                removeAndRecycleView(child, recycler);
            }
        }
        for (int position = 0; position < getItemCount(); position++) {
            int left = left(position);
            if (!inView(left)) {
                continue;
            }
            View item = findViewByPosition(position);
            if (item == null) {
                item = recycler.getViewForPosition(position);
                addView(item);
                measureChildWithMargins(item, 0, 0);
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) item.getLayoutParams();
            int height = getDecoratedMeasuredHeight(item) + lp.topMargin + lp.bottomMargin;
            int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
            layoutDecoratedWithMargins(item, left, top, left + itemWidth, top + height);
            if (itemTransformer != null) {
                float fraction = (left + itemWidth / 2f - getWidth() / 2f) / itemWidth;
                itemTransformer.transformItem(this, item, Math.max(-1f, Math.min(1f, fraction)));
            }
        }
    }

    private int left(int position) {
        return getWidth() / 2 - itemWidth / 2 + position * itemWidth - offset;
    }

    private boolean inView(int left) {
        return left + itemWidth > 0 && left < getWidth();
    }

    private int centredPosition() {
        return Math.min(Math.round(offset / (float) itemWidth), getItemCount() - 1);
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(value, (getItemCount() - 1) * itemWidth));
    }

    private int horizontalMargins(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return lp.leftMargin + lp.rightMargin;
    }
}
