/*
 * Lists the people a device is shared with and lets the user add, edit or revoke them. onCreate
 * resolves the device from the "deviceUuid" extra and starts loadSharers, which both swipe layouts
 * also call. The adapter shares sharerListVM.sharers, so each list change here is followed by a
 * matching adapter notification. Adding and editing both open SharingDetailActivity with request
 * code 38232, and a RESULT_OK from it reloads the whole list. Revoking happens on this screen:
 * after a confirm dialog the sharer is deleted remotely, then removed locally, and the device's
 * shared-user count is lowered by one.
 */
package com.Miteren.TheMiteRen.view.activity.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.RecyclerListWithActionBinding;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.view.adapter.SharerAdapter;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.Miteren.TheMiteRen.vm.SharerListVM;
import com.Miteren.TheMiteRen.vm.SharerVM;

import org.parceler.Parcels;

public class SharingActivity extends BaseActivity {

    //--- Activity Variables ---
    Activity activity;
    Context context;

    //--- Binding Variables ---
    RecyclerListWithActionBinding binding;

    //--- View Models ---
    SharerListVM sharerListVM;
    MiterenViewModel deviceVM;

    //--- Local Variables ---
    //--- Device UUID---
    String deviceUuid;
    //--- Recycler Adapter ---
    SharerAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sharing);

        // Device UUID
        deviceUuid = getIntent().getStringExtra("deviceUuid");
        // loadSharers and the revoke path both read deviceVM.miteren, so the UUID must resolve to
        // a device.
        deviceVM = new MiterenViewModel().findByUuid(deviceUuid);

        if (sharerListVM == null) {
            sharerListVM = new SharerListVM();
        }

        setupViews();
        setupListeners();
        setupOptionsMenu();

        binding.pb.setVisibility(View.VISIBLE);
        loadSharers();
    }

    /*---------------------
      ---- View Setups ----
      ---------------------*/

    private void setupViews() {
        setRippleForeground(binding.flBack, 0);
        setRippleForeground(binding.flAction, 0);

        binding.rvList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        binding.rvList.setLayoutManager(layoutManager);
        binding.rvList.setEmptyView(binding.srlListEmpty);

        binding.srlList.setColorSchemeColors(getColorCompat(R.color.colorAccent));
        binding.srlList.setOnRefreshListener(this::loadSharers);

        binding.srlListEmpty.setColorSchemeColors(getColorCompat(R.color.colorAccent));
        binding.srlListEmpty.setOnRefreshListener(this::loadSharers);

        // Passing the view model's own list lets loadSharers and the revoke path notify the
        // adapter by index without copying.
        adapter = new SharerAdapter(activity, sharerListVM.sharers);
        binding.rvList.setAdapter(adapter);
    }

    private void setupOptionsMenu() {

    }

    private void setupListeners() {
        // Action
        binding.flBack.setOnClickListener(view -> onBackPressed());
        // A blank SharerVM with position -1 makes the detail screen open in add mode with default
        // settings.
        binding.flAction.setOnClickListener(view -> openSharingDetail(new SharerVM(), -1));

        // List
        adapter.setOnItemClickListener((view, pos) -> {
            // The tapped item and its index are passed so the detail screen opens in edit mode for
            // that sharer.
            openSharingDetail(sharerListVM.sharers.get(pos), pos);
        });
        adapter.setSharerClickListener((view, pos) -> {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.sa_dialog_revoke_confirmation)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        // Only the success override below hides this indicator again.
                        showProgress();
                        sharerListVM.sharers.get(pos).deleteSharer(new ResultCallback(this) {
                            @Override
                            public void onSuccess() {
                                hideProgress();

                                // The item is removed from the shared list before
                                // notifyItemRemoved so the adapter's count matches. pos is the
                                // index captured when the row was clicked.
                                sharerListVM.sharers.remove(pos);
                                adapter.notifyItemRemoved(pos);

                                // The stored count and the displayed text are kept in step. For
                                // example, 3 shared users become 2 and the label shows "2".
                                deviceVM.miteren.setSharedUserCount(deviceVM.miteren.getSharedUserCount() - 1);
                                deviceVM.sharedUserCount.set(String.valueOf(deviceVM.miteren.getSharedUserCount()));
                            }
                        });
                    })
                    .show();
        });
    }

    /*---------------------
      --- Data Loading ---
      ---------------------*/

    private void loadSharers() {
        // This is taken before the request so onSuccess can report all old rows as removed and the
        // new ones as inserted. With 4 old and 3 new sharers that is a removal of 0..4 and an
        // insertion of 0..3.
        final int previousSize = sharerListVM.sharers.size();

        sharerListVM.loadSharers(deviceVM.miteren.getDeviceUUID(), new ResultCallback(this) {
            @Override
            public void onSuccess() {
                binding.srlList.setRefreshing(false);
                binding.srlListEmpty.setRefreshing(false);
                binding.pb.setVisibility(View.GONE);

                if (previousSize != 0) {
                    adapter.notifyItemRangeRemoved(0, previousSize);
                }
                adapter.notifyItemRangeInserted(0, sharerListVM.sharers.size());
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);

                binding.srlList.setRefreshing(false);
                binding.srlListEmpty.setRefreshing(false);
                binding.pb.setVisibility(View.GONE);
            }

            // Errors keep the base onError handling and then clear the same spinners and progress
            // bar as onFailure.
            @Override
            public void onError(String message) {
                super.onError(message);

                binding.srlList.setRefreshing(false);
                binding.srlListEmpty.setRefreshing(false);
                binding.pb.setVisibility(View.GONE);
            }
        });
    }

    /*---------------------
      -- Open Functions --
      ---------------------*/

    private void openSharingDetail(SharerVM sharer, int position) {
        Intent sharingIntent = new Intent(context, SharingDetailActivity.class);
        sharingIntent.putExtra("sharerVM", Parcels.wrap(sharer));
        sharingIntent.putExtra("position", position);
        sharingIntent.putExtra("deviceUuid", deviceUuid);
        // 38232 is matched in onActivityResult to reload the list after a successful add or edit.
        startActivityForResult(sharingIntent, 38232);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 38232: // Open Sharing Detail
                // Any other result code, such as the user backing out, leaves the current list as
                // it is.
                if (resultCode == Activity.RESULT_OK) {
                    // The swipe spinners show that the reload is in progress, and the callbacks in
                    // loadSharers turn them off.
                    binding.srlList.setRefreshing(true);
                    binding.srlListEmpty.setRefreshing(true);
                    loadSharers();
                }
                break;
        }
    }
}
