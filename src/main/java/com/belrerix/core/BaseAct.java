/*
 * Base activity for the app's screens, providing typed view lookup, toolbar setup and an up button
 * that finishes the activity. setupToolbar must run after setContentView, because it looks up
 * R.id.toolbar in the inflated layout. enableHomeButton must come after setupToolbar, because it
 * needs the action bar that call installs.
 */
package com.belrerix.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.CustomApp;

import com.download.snake.video.R;

import app.media.AppUtils;

public class BaseAct extends AppCompatActivity {

    public Toolbar toolbar;

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public void enableHomeButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setupToolbar(String title) {
        // A null or empty title becomes "", so setTitle never receives null.
        title = TextUtils.isEmpty(title) ? "" : title;
        toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only subclasses of Sure show the stored update dialog; any exception there is printed
        // and creation continues.
        if (this instanceof Sure) {
            try {
                AppUtils.showUpdateDialog(activity(), CustomApp.getInstance().getPrefsManager().getUpdateRes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public Activity activity() {
        return this;
    }
}
