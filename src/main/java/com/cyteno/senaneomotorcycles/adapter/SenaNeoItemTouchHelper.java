package com.cyteno.senaneomotorcycles.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a list: rows move up and down while dragged (onItemMove for each step) and
 * the listener hears onItemMoved once when a moved row is dropped. A drag starts only from the
 * row's handle (ItemTouchHelper.startDrag), not by a long press; there is no swipe.
 */
public class SenaNeoItemTouchHelper extends ItemTouchHelper.Callback {

    public interface OnItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);

        void onItemMoved();
    }

    private final OnItemMoveListener onItemMoveListener;
    private boolean moved;

    public SenaNeoItemTouchHelper(OnItemMoveListener onItemMoveListener) {
        this.onItemMoveListener = onItemMoveListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        moved = onItemMoveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition()) || moved;
        return moved;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // dropped: the new order is kept once
        if (moved) {
            moved = false;
            onItemMoveListener.onItemMoved();
        }
    }
}
