/*
 * Settings screen that binds two switches to stored preference flags, with rows for rating,
 * sharing, the three policy pages, two social pages and logout. The "from_login_screen" extra
 * hides the logout row. Logout clears the stored login and restarts the task at Sure, so no
 * earlier screen stays on the back stack.
 */
package com.belrerix.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.CustomApp;
import app.media.AppUtils;
import app.media.Events;

import com.download.snake.video.R;

public class SettingActivity extends BaseAct {

    public SwitchCompat notificationSwitch, autoPlaySwitch;
    public TextView versionText;
    public View logoutLayout;

    public boolean fromLoginScreen = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        fromLoginScreen = getIntent().getBooleanExtra("from_login_screen", false);

        setupToolbar("Settings");
        enableHomeButton();

        notificationSwitch = findView(R.id.switchNotification);
        autoPlaySwitch = findView(R.id.switchAutoPlay);
        versionText = findView(R.id.txtVersion);
        logoutLayout = findView(R.id.layoutLogout);

        // The version label is a fixed string, not read from the package info.
        versionText.setText("1.0");
        // The switches are set before their listeners are attached, so these initial setChecked
        // calls do not write back to preferences or post an event.
        notificationSwitch.setChecked(CustomApp.getInstance().getPrefsManager().isNotificationEnabled());
        autoPlaySwitch.setChecked(CustomApp.getInstance().getPrefsManager().isAutoPlayEnabled());

        if (fromLoginScreen) {
            logoutLayout.setVisibility(View.GONE);
        } else {
            logoutLayout.setVisibility(View.VISIBLE);
        }

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CustomApp.getInstance().getPrefsManager().setNotificationEnabled(isChecked);
            }
        });

        autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CustomApp.getInstance().getPrefsManager().setAutoPlayEnabled(isChecked);
                // Besides saving the preference, the auto-play toggle posts the new value through
                // Events.postFlag.
                Events.postFlag(isChecked);
            }
        });

        final View rateAppView = findView(R.id.layoutRateApp);
        rateAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                AppUtils.openOwnPlayStoreListing(SettingActivity.this);
            }
        });

        final View shareAppView = findView(R.id.layoutShareApp);
        shareAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                AppUtils.shareApp(SettingActivity.this);
            }
        });

        final View privacyPolicyView = findView(R.id.layoutPrivacy);
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final Intent intent = new Intent(SettingActivity.this, PrivacyPolicy.class);
                intent.putExtra(PrivacyPolicy.EXTRA_PAGE_TYPE, PrivacyPolicy.PRIVACY_POLICY);
                startActivity(intent);
            }
        });

        final View termOfUseView = findView(R.id.layoutTermOfUSe);
        termOfUseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final Intent intent = new Intent(SettingActivity.this, PrivacyPolicy.class);
                intent.putExtra(PrivacyPolicy.EXTRA_PAGE_TYPE, PrivacyPolicy.TERMS_OF_USE);
                startActivity(intent);
            }
        });

        final View communityStandardView = findView(R.id.layoutCommunityContentStanderd);
        communityStandardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final Intent intent = new Intent(SettingActivity.this, PrivacyPolicy.class);
                intent.putExtra(PrivacyPolicy.EXTRA_PAGE_TYPE, PrivacyPolicy.COMMUNITY_STANDARDS);
                startActivity(intent);
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Clears the stored login before starting Sure; CLEAR_TASK with NEW_TASK removes
                // every activity in the task, this one included, so back cannot return here.
                CustomApp.getInstance().getPrefsManager().clearLoginInfo();
                final Intent intent = new Intent(SettingActivity.this, Sure.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        final View openFbPageView = findViewById(R.id.layoutOpenFbPage);
        openFbPageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                final String fbUrl = "https://www.facebook.com/examplevideopage";
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl));
                final PackageManager manager = getPackageManager();
                try {
                    final PackageInfo info = manager.getPackageInfo("com.facebook.katana", 0);
                    if (info.versionCode >= 3002850) {
                        final String fetchUrl = "fb://facewebmodal/f?href=" + fbUrl;
                        intent.setData(Uri.parse(fetchUrl));
                    } else {
                        final String id = "examplevideopage";
                        final String fetchUrl = "fb://page/" + id;
                        intent.setData(Uri.parse(fetchUrl));
                    }

                } catch (final PackageManager.NameNotFoundException e) {
                    // Facebook app not installed: open the web page
                }

                startActivity(intent);
            }
        });

        final View openInstaPageView = findViewById(R.id.layoutOpenInstaPage);
        openInstaPageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final Uri uri = Uri.parse("http://instagram.com/_u/example_video_page");
                final Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

                // setPackage limits the intent to the Instagram app; if it is not installed, the
                // catch opens the web profile URL, which has no "/_u/" segment.
                instagramIntent.setPackage("com.instagram.android");

                try {
                    startActivity(instagramIntent);
                } catch (final ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/example_video_page")));
                }
            }
        });
    }
}
