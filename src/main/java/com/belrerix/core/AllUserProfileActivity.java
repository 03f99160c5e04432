/*
 * Shows another user's profile. After the login check, it reads the UserModel passed in the intent
 * under "user_model" and places a ProfileFragment in containerUser. If no model was passed, it
 * closes instead. Back closes the activity directly.
 */
package com.belrerix.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.download.snake.video.R;

import app.profile.ProfileFragment;

import app.media.AppUtils;

import pojo.UserModel;

public class AllUserProfileActivity extends BaseAct {

    public UserModel user;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If requireLogin rejects, the activity closes before any layout is set, and the return
        // stops the rest of onCreate from running on a finishing activity.
        if (!AppUtils.requireLogin(activity())) {
            finish();
            return;
        }
        user = (UserModel) getIntent().getSerializableExtra("user_model");
        // A missing or differently typed extra leaves user null, so the activity finishes without
        // inflating any layout.
        if (user == null) {
            finish();
        } else {
            setContentView(R.layout.activity_all_user_profile);
            Fragment fragment = new ProfileFragment();
            Bundle bundle = new Bundle();
            // The model is forwarded to the fragment under the same key it arrived with.
            bundle.putSerializable("user_model", user);
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.containerUser, fragment);
            transaction.commit();
        }
    }
}
