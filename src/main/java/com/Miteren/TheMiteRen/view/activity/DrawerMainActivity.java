/*
 * Hosts the bottom navigation and swaps one fragment into R.id.fragment per tab: settings and
 * support get their own fragments, and every other item falls back to the padlock list. Selecting
 * the padlock item in code, on first creation and from showPadlockList, runs the same listener, so
 * the list fragment is created through one path. logout clears the account through AccountVM, then
 * starts the intro in a new task.
 */
package com.Miteren.TheMiteRen.view.activity;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.MainBinding;
import com.Miteren.TheMiteRen.view.activity.auth.IntroActivity;
import com.Miteren.TheMiteRen.view.fragment.MiterenFragment;
import com.Miteren.TheMiteRen.view.fragment.SettingsFragment;
import com.Miteren.TheMiteRen.view.fragment.SupportFragment;
import com.Miteren.TheMiteRen.vm.AccountVM;

/**
 * Main screen: the bottom navigation switches the padlock list, settings and support fragments.
 */
public class DrawerMainActivity extends BaseActivity {

    MainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);

        // Each selection builds a new fragment instance rather than reusing the one shown, and
        // returning true marks the tapped item as selected.
        binding.navigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.navigation_settings:
                    showFragment(new SettingsFragment());
                    break;
                case R.id.navigation_support:
                    showFragment(new SupportFragment());
                    break;
                default:
                    showFragment(new MiterenFragment());
            }
            return true;
        });

        // After a configuration change the fragment manager restores the shown fragment by itself,
        // so selecting here only on first creation keeps a new list from replacing the restored
        // fragment.
        if (savedInstanceState == null)
            binding.navigation.setSelectedItemId(R.id.navigation_miteren);
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }

    /**
     * History is kept per padlock (HistoryActivity, opened from a padlock's screen), so the settings
     * tab's History row goes back to the padlock list.
     */
    public void showPadlockList() {
        binding.navigation.setSelectedItemId(R.id.navigation_miteren);
    }

    public void logout() {
        new AccountVM().logout();

        Intent intent = new Intent(this, IntroActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the intro cannot
        // return to this signed-out screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
