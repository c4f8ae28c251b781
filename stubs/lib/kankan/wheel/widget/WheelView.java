/*
 * Stand-in for the kankan wheel widget library (kankan.wheel.widget), which no registry serves.
 * Only the members the app calls: a vertical list of the visible items around the current one.
 * Dragging by one item height moves the current item by one; the scrolling listeners are told
 * when a drag starts and ends.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private boolean cyclic = false;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private float lastY;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        rebuild();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps when the wheel is cyclic and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        currentItem = index;
        rebuild();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void rebuild() {
        removeAllViews();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
            int index = i;
            if (cyclic && count > 0) {
                index = ((i % count) + count) % count;
            }
            View item;
            if (index < 0 || index >= count) {
                item = new View(getContext());
            } else {
                item = viewAdapter.getItem(index, null, this);
            }
            item.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        setGravity(Gravity.CENTER);
    }

    /**
     * Unlike the kankan wheel, whose drags scroll smoothly, can fling and then settle on an item
     * before its listeners hear of the end, this stub jumps by whole items each time the finger
     * passes one item height, and it tells the listeners of the end as soon as the finger lifts or
     * the gesture is cancelled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int itemHeight = Math.max(1, getHeight() / Math.max(1, visibleItems));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int steps = (int) ((lastY - event.getY()) / itemHeight);
                if (steps != 0) {
                    lastY -= steps * itemHeight;
                    int next = currentItem + steps;
                    if (!cyclic && viewAdapter != null) {
                        next = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, next));
                    }
                    setCurrentItem(next);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
