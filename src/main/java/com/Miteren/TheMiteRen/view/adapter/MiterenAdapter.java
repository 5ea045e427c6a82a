package com.Miteren.TheMiteRen.view.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.SwipeItemBinding;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.util.List;

/**
 * Shows the user's padlocks, one swipeable item_miteren row for each MiterenViewModel. A tap on the
 * row goes to the item click listener, a tap on the padlock to the button listener, and a row swiped
 * open (its delete side shown) to the swipe listener. swipeChanged tells the list that a row has
 * been swiped since it last closed them. The padlock button shows the lock state.
 */
public class MiterenAdapter extends BaseListAdapter<MiterenViewModel, MiterenAdapter.MiterenViewHolder> {

    public interface SwipeListener {
        void onSwipe(View view, int position, SwipeLayout swipeLayout);
    }

    /**
     * Only this adapter sets it, and only to true; clearing it is up to the list.
     */
    public boolean swipeChanged = false;
    private OnItemClickListener buttonListener;
    private SwipeListener swipeListener;

    public MiterenAdapter(Context context, List<MiterenViewModel> devices) {
        super(context, devices);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        setOnItemClickListener(itemClickListener);
    }

    public void setButtonListener(OnItemClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * These only notify; the caller must already have changed the shared list at that position.
     */
    public void insertItem(int position) {
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        notifyItemRemoved(position);
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public MiterenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SwipeItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.item_miteren, parent, false);
        final MiterenViewHolder holder = new MiterenViewHolder(binding);
        // The position is read at tap time, so it stays right after inserts and removals. While a
        // change is pending it is RecyclerView.NO_POSITION (-1).
        binding.flSwipeTopView.setOnClickListener(view -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(view, holder.getAdapterPosition());
        });
        binding.ivPadlock.setOnClickListener(view -> {
            if (buttonListener != null) buttonListener.onItemClick(view, holder.getAdapterPosition());
        });
        binding.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                // Fires as soon as the row starts to open, before onOpen.
                swipeChanged = true;
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // The swipe layout is passed both as the view and as the layout.
                if (swipeListener != null) swipeListener.onSwipe(layout, holder.getAdapterPosition(), layout);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MiterenViewHolder holder, int position) {
        holder.binding.setVm(items.get(position));
        holder.binding.executePendingBindings();
        // the padlock button shows the lock state as on the padlock's screen: 1 locked, 0 open, -1 not known
        int lock = items.get(position).lockStatus;
        holder.binding.ivPadlock.setImageResource(lock == 1 ? R.drawable.ic_padlock_locked_pink : lock == 0 ? R.drawable.ic_padlock_unlocked_green : R.drawable.ic_padlock_unlocked_navy);
        // Any value other than 1 or 0 uses the navy images.
        holder.binding.ivPadlock.setBackgroundResource(lock == 1 ? R.drawable.bg_padlock_locked_pink : lock == 0 ? R.drawable.bg_padlock_unlocked_green : R.drawable.bg_padlock_unlocked_navy);
    }

    public static class MiterenViewHolder extends RecyclerView.ViewHolder {
        final SwipeItemBinding binding;

        MiterenViewHolder(SwipeItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void closeSwipe() {
            // Closes the row's swipe layout, hiding its delete side.
            binding.swipeLayout.close();
        }
    }
}
