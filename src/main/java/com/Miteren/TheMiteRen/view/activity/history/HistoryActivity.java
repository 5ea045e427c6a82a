/*
 * Shows the stored history for one device in a pull-to-refresh list. onCreate resolves the device
 * from the "deviceUuid" extra, binds the layout, builds the list, shows the progress bar and asks
 * HistoryVM to sync. The list is filled only when an eSyncHistoryFinish event arrives and calls
 * loadHistory. That event and both swipe layouts all lead into loadHistory, whose callback clears
 * the spinners and tells the adapter how the shared item list changed.
 */
package com.Miteren.TheMiteRen.view.activity.history;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.RecyclerListBinding;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.model.eventbusModel.eSyncHistoryFinish;
import com.Miteren.TheMiteRen.view.adapter.HistoryAdapter;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.Miteren.TheMiteRen.vm.HistoryVM;

import org.greenrobot.eventbus.Subscribe;

public class HistoryActivity extends BaseActivity {

    //--- Activity Variables ---
    Activity activity;
    Context context;

    //--- Binding Model ---
    RecyclerListBinding binding;

    //--- View Models ---
    HistoryVM viewModel;
    MiterenViewModel deviceVM;

    //--- Local Variables ---
    //--- Device UUID---
    String deviceUuid;
    //--- Recycler Adapter ---
    HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_history);

        // Device UUID
        deviceUuid = getIntent().getStringExtra("deviceUuid");
        // loadHistory reads deviceVM.miteren, so the passed UUID must resolve to a device before
        // any load runs.
        deviceVM = new MiterenViewModel().findByUuid(deviceUuid);

        if (viewModel == null) {
            viewModel = new HistoryVM();
        }

        setupViews();
        setupListeners();
        setupOptionsMenu();

        // This stays visible until a loadHistory callback hides it, and that needs the
        // sync-finished event first.
        binding.pb.setVisibility(View.VISIBLE);
        // Entries saved offline are sent first; the list loads once they are done.
        viewModel.syncHistory();
    }

    /*---------------------
      ---- View Setups ----
      ---------------------*/

    private void setupViews() {
        setRippleForeground(binding.flBack, 0);

        binding.rvList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        binding.rvList.setLayoutManager(layoutManager);
        // The list's swipe layout and the empty-state one both reload through loadHistory, so a
        // pull works whether or not any entries exist.
        binding.rvList.setEmptyView(binding.srlListEmpty);

        binding.srlList.setColorSchemeColors(getColorCompat(R.color.colorAccent));
        binding.srlList.setOnRefreshListener(this::loadHistory);

        binding.srlListEmpty.setColorSchemeColors(getColorCompat(R.color.colorAccent));
        binding.srlListEmpty.setOnRefreshListener(this::loadHistory);

        // The adapter holds viewModel.items itself, so the size-based notifications in loadHistory
        // describe the same list the view model fills.
        adapter = new HistoryAdapter(activity, viewModel.items);
        binding.rvList.setAdapter(adapter);
    }

    private void setupOptionsMenu() {

    }

    private void setupListeners() {
        binding.flBack.setOnClickListener(view -> onBackPressed());
    }

    /*---------------------
      --- Data Loading ---
      ---------------------*/

    @Subscribe
    public void onSyncHistoryFinish(eSyncHistoryFinish event) {
        loadHistory();
    }

    private void loadHistory() {
        // This is captured before the request so the success path can tell the adapter how many
        // old rows went away. For example, 5 old and 8 new entries give a removal of 0..5 and then
        // an insertion of 0..8.
        final int previousSize = viewModel.items.size();

        viewModel.loadHistory(deviceVM.miteren.getDeviceUUID(), new ResultCallback(this) {
            @Override
            public void onSuccess() {
                binding.srlList.setRefreshing(false);
                binding.srlListEmpty.setRefreshing(false);
                binding.pb.setVisibility(View.GONE);

                // The zero-sized removal is skipped when the list started empty.
                if (previousSize != 0) {
                    adapter.notifyItemRangeRemoved(0, previousSize);
                }
                adapter.notifyItemRangeInserted(0, viewModel.items.size());
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);

                binding.srlList.setRefreshing(false);
                binding.srlListEmpty.setRefreshing(false);
                binding.pb.setVisibility(View.GONE);

            }

            // a refusal (an error status) ends the same way
            @Override
            public void onError(String message) {
                // This goes through the overridden onFailure, so super.onFailure runs and the base
                // onError does not.
                onFailure(message);
            }
        });
    }
}
