/*
 * Keeps a list and its empty-state view from showing at the same time, with an optional companion
 * view that follows the list. The data observer reruns updateEmptyState whenever the adapter
 * reports a change, insert or removal. Each of the three setters reruns it too, so the views are
 * right after setup whatever order the setters are called in.
 */
package com.Miteren.TheMiteRen.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/*
 * A RecyclerView that shows its empty view in place of itself while the adapter has no items.
 * The attached view is hidden together with the list.
 */
public class CustomRecyclerView extends RecyclerView {

    private View emptyView;
    private View attachedView;

    /**
     * Only these three callbacks are overridden because a move or an in-place item change leaves
     * getItemCount unchanged.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void updateEmptyState() {
        // Does nothing until both an empty view and an adapter are set, so whichever of them is
        // set last triggers the first real update.
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            // Example: an adapter with 0 items makes the empty view VISIBLE and both this list and
            // the attached view GONE, and one item reverses all three.
            setVisibility(emptyViewVisible ? GONE : VISIBLE);

            if (attachedView != null) {
                attachedView.setVisibility(emptyViewVisible ? GONE : VISIBLE);
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first stops an adapter that has been replaced from still toggling these
        // views.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // Registering an observer does not report the items already present, so the state for the
        // new adapter is computed here.
        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    public void setAttachedView(View attachedView) { this.attachedView = attachedView; updateEmptyState(); }
}
