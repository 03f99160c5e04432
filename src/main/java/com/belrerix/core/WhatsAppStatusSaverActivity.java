/*
 * Shows the status saver screen. It adds a StatusSaverFragment under a toolbar titled "Status
 * Saver", then calls the fragment's onPageSelected. The options menu comes from menu_status_saver,
 * and its menuOpenWhatsApp item calls StatusUtils.openWhatsApp.
 */
package com.belrerix.core;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.download.snake.video.R;

import app.profile.BaseFragment;
import dordenix.StatusSaverFragment;
import dordenix.StatusUtils;

public class WhatsAppStatusSaverActivity extends BaseAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_whats_app_status_saver);

        setupToolbar("Status Saver");

        enableHomeButton();

        BaseFragment fragment = new StatusSaverFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added without a back-stack entry, so the fragment is not popped separately from the
        // activity.
        transaction.add(R.id.container_status_saver, fragment);
        transaction.commit();

        fragment.onPageSelected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_status_saver, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menuOpenWhatsApp) {
            StatusUtils.openWhatsApp(this);
        }

        // Every item, handled here or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
