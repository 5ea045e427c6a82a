/*
 * Binds each HistoryItemVM from the screen's list into an item_history row through the base
 * class's BindingHolder; these rows have no click handling.
 */
package com.Miteren.TheMiteRen.view.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.ShareItemBinding;
import com.Miteren.TheMiteRen.vm.HistoryItemVM;

import java.util.List;

/**
 * Shows a device's history, one item_history row for each HistoryItemVM.
 */
public class HistoryAdapter extends BaseListAdapter<HistoryItemVM, BaseListAdapter.BindingHolder<ShareItemBinding>> {

    public HistoryAdapter(Activity activity, List<HistoryItemVM> items) {
        super(activity, items);
    }

    @Override
    public BindingHolder<ShareItemBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ShareItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.item_history, parent, false);
        return new BindingHolder<>(binding);
    }

    @Override
    public void onBindViewHolder(BindingHolder<ShareItemBinding> holder, int position) {
        holder.binding.setVm(items.get(position));
        // Runs the binding at once rather than on the next frame, so a recycled row does not
        // briefly show the previous item's values while scrolling.
        holder.binding.executePendingBindings();
    }
}
