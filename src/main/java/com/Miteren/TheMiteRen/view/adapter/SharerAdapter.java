/*
 * Binds each SharerVM into an item_sharer row and sends two kinds of taps back to the screen: one
 * for the whole row and one for its revoke button. Both listeners are optional and may be set
 * after rows exist, because the click handlers read the fields when the tap happens.
 */
package com.Miteren.TheMiteRen.view.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.SharerItemBinding;
import com.Miteren.TheMiteRen.vm.SharerVM;

import java.util.List;

/**
 * Shows the people a device is shared with, one item_sharer row for each SharerVM. A tap on the row
 * goes to the item click listener, a tap on its revoke button to the sharer click listener.
 */
public class SharerAdapter extends BaseListAdapter<SharerVM, BaseListAdapter.BindingHolder<SharerItemBinding>> {

    public interface SharerClickListener {
        void onClick(View view, int position);
    }

    private SharerClickListener sharerClickListener;

    public SharerAdapter(Activity activity, List<SharerVM> sharers) {
        super(activity, sharers);
    }

    public void setSharerClickListener(SharerClickListener sharerClickListener) {
        this.sharerClickListener = sharerClickListener;
    }

    @Override
    public BindingHolder<SharerItemBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        SharerItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.item_sharer, parent, false);
        final BindingHolder<SharerItemBinding> holder = new BindingHolder<>(binding);
        // The holder's adapter position is read at tap time instead of being captured at creation,
        // so taps stay correct after rows are inserted or removed; while a removal animates it can
        // be RecyclerView.NO_POSITION (-1).
        binding.getRoot().setOnClickListener(view -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(view, holder.getAdapterPosition());
        });
        binding.btnRevoke.setOnClickListener(view -> {
            if (sharerClickListener != null) sharerClickListener.onClick(view, holder.getAdapterPosition());
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BindingHolder<SharerItemBinding> holder, int position) {
        holder.binding.setVm(items.get(position));
        holder.binding.executePendingBindings();
    }
}
