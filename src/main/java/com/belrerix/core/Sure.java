/*
 * Hosts the app's main screen. A bottom bar has five tabs, and all their clicks go through one
 * listener; four tabs swap fragments inside one container and the fifth opens a video picker. The
 * selected tab is kept only as a string tag in currentTag. switchFragment sets it first, and
 * updateTabStyles, back handling, permission forwarding and the upload broadcast receiver all
 * branch on it. Fragments are created once in onCreate and reused: each is added to the fragment
 * manager on its first visit and shown or hidden after that. The activity also keeps one
 * interstitial ad object, reloads it after each close, and counts events to decide when one should
 * be shown.
 */
package com.belrerix.core;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jzvd.JZVideoPlayer;

import com.download.snake.video.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import app.media.AppUtils;
import app.media.Logger;
import app.media.VideoUploader;

import app.profile.ExploreFragment;
import app.profile.FollowersFragment;
import app.profile.ProfileFragment;
import app.profile.VideoDetailFragment;

public class Sure extends BaseAct {
    /**
     * These tags serve both as fragment-manager tags and as the values currentTag takes, so each
     * must be unique and stay unchanged between switches.
     */
    public static String HOME_FRAGMENT_TAG = "home_f";
    public static String EXPLORE_FRAGMENT_TAG = "explore_f";
    public static String PROFILE_FRAGMENT_TAG = "profile_f";
    public static String FOLLOW_FRAGMENT_TAG = "follow_f";
    /**
     * Set on the first back press on the home tab and cleared by a delayed task 2000 ms later; a
     * second press while it is true closes the activity.
     */
    public boolean exitPending = false;
    /**
     * Null until the first switchFragment call in onCreate. Every tab check calls equals on the
     * constant with this as the argument, so the null start value does not throw.
     */
    public String currentTag;

    public ImageView homeIcon;
    public ImageView popularIcon;
    public ImageView followIcon;
    public ImageView profileIcon;
    public ImageView uploadIcon;
    public TextView homeText;
    public TextView searchText;
    public TextView followText;
    public TextView profileText;
    public View homeTabLayout;
    public View popularTabLayout;
    public View followTabLayout;
    public View profileTabLayout;
    public View uploadTabLayout;
    public View tabContainer;
    public View dividerTop;
    public View dividerBottom;
    /**
     * Created once in onCreate and reused for the life of the activity, so each fragment keeps its
     * state across tab switches.
     */
    public VideoDetailFragment homeFragment;
    public ExploreFragment exploreFragment;
    public FollowersFragment followFragment;
    public ProfileFragment profileFragment;
    /**
     * Kept so the exit hint can be cancelled at once when the second back press closes the
     * activity.
     */
    public Toast toast;
    /**
     * Counts calls to incrementAdCounter and is never reset in this class.
     */
    public int adCounter = 0;
    public InterstitialAd interstitialAd;
    /**
     * Only one listener is held; setAdClosedListener replaces any earlier one.
     */
    public AdClosedListener adClosedListener;

    /**
     * Lets a caller run code once the interstitial ad is dismissed; it is registered through
     * setAdClosedListener.
     */
    public interface AdClosedListener {
        void onAdClosed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sure_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(activity(), R.color.black));
        }
        // Listens for the upload-start action. It is unregistered in onDestroy.
        registerReceiver(tabReceiver, new IntentFilter(VideoUploader.uploadStartAction));

        homeTabLayout = findView(R.id.layoutTabHome);
        popularTabLayout = findView(R.id.layoutTabPopular);
        profileTabLayout = findView(R.id.layoutTabProfile);
        followTabLayout = findView(R.id.layoutTabFollow);
        uploadTabLayout = findView(R.id.layoutTabUpload);
        homeIcon = findView(R.id.imgTabHome);
        popularIcon = findView(R.id.imgTabPopular);
        profileIcon = findView(R.id.imgTabProfile);
        followIcon = findView(R.id.imgTabFollow);
        uploadIcon = findView(R.id.imgTabUpload);
        homeText = findView(R.id.txtTabHome);
        searchText = findView(R.id.txtTabSearch);
        profileText = findView(R.id.txtTabProfile);
        followText = findView(R.id.txtTabFollow);
        tabContainer = findView(R.id.layoutTabContainer);
        dividerTop = findView(R.id.dividerTop);
        dividerBottom = findView(R.id.dividerBottom);

        // All five tabs share one listener, which tells them apart by view id.
        homeTabLayout.setOnClickListener(tabClickListener);
        popularTabLayout.setOnClickListener(tabClickListener);
        profileTabLayout.setOnClickListener(tabClickListener);
        followTabLayout.setOnClickListener(tabClickListener);
        uploadTabLayout.setOnClickListener(tabClickListener);

        AppUtils.checkRateAppPrompt(activity());
        AppUtils.showWhatsappShareReminder(activity());
        // The home fragment gets an empty argument bundle, while the profile fragment gets its
        // arguments only when its tab is opened.
        homeFragment = new VideoDetailFragment();
        Bundle bundle = new Bundle();
        homeFragment.setArguments(bundle);
        exploreFragment = new ExploreFragment();
        profileFragment = new ProfileFragment();
        followFragment = new FollowersFragment();
        // The home fragment is added first, with no other fragments present. The tab bar is then
        // styled from the currentTag just set; the icon and label arguments do not affect the
        // styling.
        switchFragment(homeFragment, HOME_FRAGMENT_TAG);
        applyTabSelection(homeIcon, homeText);
        // Starts the first ad load so one may be ready by the time showInterstitialAd is called.
        loadInterstitialAd();
    }

    // Instance state is deliberately not saved.
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(tabReceiver);
        super.onDestroy();
        // Resets the shared language id to 0 after the activity is torn down.
        AppUtils.languageId = 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 12401 is the request code that the upload tab passes to checkStoragePermission. If
        // storage permission is now granted, the picker opens; a denied 12401 result falls through
        // to the home check below.
        if (requestCode == 12401 &&
                ContextCompat.checkSelfPermission(activity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openVideoPicker();
        } else if (HOME_FRAGMENT_TAG.equals(currentTag)) {
            // Other results are handed to the home fragment only while the home tab is showing; on
            // other tabs they go no further than the superclass.
            homeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // On the home tab, back needs two presses within 2000 ms to exit; on any other tab it
        // switches to home instead.
        if (HOME_FRAGMENT_TAG.equals(currentTag)) {
            // The video list is refreshed on every back press on the home tab, including the one
            // that exits.
            homeFragment.refreshVideos();
            if (exitPending) {
                if (toast != null) {
                    toast.cancel();
                }
                // All video players are released before finish so none keeps playing after the
                // screen closes.
                JZVideoPlayer.releaseAllVideos();
                finish();
            } else {
                exitPending = true;
                toast = Toast.makeText(this, "Tap again to exit", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Handler() binds to the current thread's looper, here the main thread, so the
                // flag is cleared on the same thread that reads it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        exitPending = false;
                    }
                }, 2000L);
            }
        } else {
            // Goes through tabClickListener, so the switch to home gets the same keyboard hiding,
            // fragment switch and tab animation as a tap.
            homeTabLayout.performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Lets other code check whether the home tab is the one showing.
     */
    public boolean isHomeTabSelected() {
        return HOME_FRAGMENT_TAG.equals(currentTag);
    }


    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden before any tab action, including taps that change nothing.
            AppUtils.hideKeyboard(activity());
            if (v.getId() == homeTabLayout.getId()) {
                // Tapping home while already on it reloads the videos instead of switching.
                if (HOME_FRAGMENT_TAG.equals(currentTag)) {
                    homeFragment.refreshVideos();
                } else {
                    switchFragment(homeFragment, HOME_FRAGMENT_TAG);
                    startTabAnimation(homeIcon, homeText, true);
                }
            } else if (v.getId() == popularTabLayout.getId()) {
                // Tapping the tab that is already selected does nothing, so no animation or
                // fragment transaction runs.
                if (EXPLORE_FRAGMENT_TAG.equals(currentTag)) {
                    return;
                }
                switchFragment(exploreFragment, EXPLORE_FRAGMENT_TAG);
                startTabAnimation(popularIcon, searchText, true);
                // Video playback is paused when leaving home; switching back to home resumes it
                // through playVideoIfNeeded in switchFragment.
                JZVideoPlayer.goOnPlayOnPause();
            } else if (v.getId() == followTabLayout.getId()) {
                if (FOLLOW_FRAGMENT_TAG.equals(currentTag)) {
                    return;
                }
                // When requireLogin returns false, the icon still bounces but with isSelection
                // false, so currentTag and the tab styles stay unchanged.
                if (AppUtils.requireLogin(activity())) {
                    switchFragment(followFragment, FOLLOW_FRAGMENT_TAG);
                    startTabAnimation(followIcon, followText, true);
                    JZVideoPlayer.goOnPlayOnPause();
                } else {
                    startTabAnimation(followIcon, followText, false);
                }
            } else if (v.getId() == profileTabLayout.getId()) {
                if (PROFILE_FRAGMENT_TAG.equals(currentTag)) {
                    return;
                }
                if (AppUtils.requireLogin(activity())) {
                    // A fresh bundle is set on every switch to the profile tab, marking that it
                    // was opened from the bottom bar.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_bottom_tab", true);
                    profileFragment.setArguments(bundle);
                    switchFragment(profileFragment, PROFILE_FRAGMENT_TAG);
                    startTabAnimation(profileIcon, profileText, true);
                    JZVideoPlayer.goOnPlayOnPause();
                } else {
                    startTabAnimation(profileIcon, profileText, false);
                }
            } else if (v.getId() == uploadTabLayout.getId()) {
                // The picker opens here only when both checks return true. If the permission check
                // returns false, the picker can still open later from onRequestPermissionsResult
                // with code 12401.
                if (AppUtils.requireLogin(activity()) && AppUtils.checkStoragePermission(activity(), 12401)) {
                    openVideoPicker();
                }
            }
        }
    };

    public final void openVideoPicker() {
        // The picker slides up from the bottom while this screen stays still, and any playing
        // video is paused because this activity goes to the background.
        startActivity(new Intent(activity(), VideoPickerActivity.class));
        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
        JZVideoPlayer.goOnPlayOnPause();
    }

    /**
     * Fires on the upload-start broadcast. It brings the user back to the home tab unless home is
     * already selected, using the same path as a tap.
     */
    public BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HOME_FRAGMENT_TAG.equals(currentTag)) {
                return;
            }
            homeTabLayout.performClick();
        }
    };


    /**
     * Shrinks the icon to 60% over 80 ms, applies the new tab styles if isSelection is true, then
     * grows it back to full size over 60 ms. Styling happens at the smallest point of the bounce;
     * with isSelection false the icon only bounces. The label is not animated.
     */
    public final void startTabAnimation(final ImageView icon, final TextView label, final boolean isSelection) {
        icon.animate()
                .setDuration(80)
                .scaleX(0.6f)
                .scaleY(0.6f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (isSelection) {
                            applyTabSelection(icon, label);
                        }
                        icon.animate()
                                .setDuration(60)
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setListener(new AnimatorListenerAdapter() {
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // Clears any view animation left on the icon once the
                                        // bounce is over.
                                        icon.clearAnimation();
                                    }
                                })
                                .start();
                    }
                })
                .start();
    }

    /**
     * Restyles the whole tab bar from currentTag. The given icon and label do not affect the
     * result, so switchFragment must run before this to set the tag.
     */
    public final void applyTabSelection(ImageView icon, TextView label) {
        updateTabStyles();
    }

    public void switchFragment(Fragment fragment, String tagId) {
        // Set before the transaction so that the home check below and updateTabStyles, which runs
        // later, both see the new tab.
        currentTag = tagId;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        // On the first visit to a tab, the fragment is added on top of the others without hiding
        // them and pushed to the back stack under its tag. Later visits take the else branch.
        if (fm.findFragmentByTag(tagId) == null) {
            trans.add(R.id.container, fragment, tagId);
            trans.addToBackStack(tagId);
            trans.commit();
        } else {
            // Shows the fragment whose tag matches and hides every other fragment the manager
            // holds. For example, switching from explore to home shows home_f and hides explore_f,
            // plus profile_f and follow_f if they were added.
            for (Fragment frag : fm.getFragments()) {
                // Every fragment returned by fm.getFragments() must give a non-null getTag(), or this equals call
                // throws.
                if (frag.getTag().equals(tagId)) {
                    trans.show(frag);
                    // currentTag already equals tagId, so this runs only when switching to home,
                    // and it resumes the home video.
                    if (HOME_FRAGMENT_TAG.equals(currentTag)) {
                        homeFragment.playVideoIfNeeded();
                    }
                } else {
                    trans.hide(frag);
                }
            }
            // Allowing state loss lets the switch go through even after the activity's state would
            // normally have been saved; onSaveInstanceState here saves nothing anyway.
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * Four branches, one per tag; a tag that matches none leaves the bar untouched. Home uses a
     * black bar and status bar, white_dark tints and a white upload icon. The other three use a
     * white bar, a colorPrimaryDark status bar, tab_unselected_gray icon tints, a black label for
     * the selected tab and a black upload icon.
     */
    public final void updateTabStyles() {
        if (HOME_FRAGMENT_TAG.equals(currentTag)) {
            tabContainer.setBackgroundColor(ContextCompat.getColor(activity(), R.color.black));
            dividerTop.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(activity(), R.color.black));
            }
            // The selected icon gets its filled drawable with the tint cleared, so it shows in its
            // own colors.
            homeIcon.setImageResource(R.drawable.ic_tab_home_fill);
            homeIcon.clearColorFilter();
            popularIcon.setImageResource(R.drawable.ic_tab_explor);
            popularIcon.setColorFilter(ContextCompat.getColor(activity(), R.color.white_dark));
            followIcon.setImageResource(R.drawable.ic_tab_following);
            followIcon.setColorFilter(ContextCompat.getColor(activity(), R.color.white_dark));
            profileIcon.setImageResource(R.drawable.ic_tab_profile);
            profileIcon.setColorFilter(ContextCompat.getColor(activity(), R.color.white_dark));
            uploadIcon.setImageResource(R.drawable.ic_tab_upload_white);
            homeText.setTextColor(ContextCompat.getColor(activity(), R.color.white));
            searchText.setTextColor(ContextCompat.getColor(activity(), R.color.white_dark));
            profileText.setTextColor(ContextCompat.getColor(activity(), R.color.white_dark));
            followText.setTextColor(ContextCompat.getColor(activity(), R.color.white_dark));
        } else if (EXPLORE_FRAGMENT_TAG.equals(currentTag)) {
            tabContainer.setBackgroundColor(ContextCompat.getColor(activity(), R.color.white));
            dividerTop.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(activity(), R.color.colorPrimaryDark));
            }
            popularIcon.setImageResource(R.drawable.ic_tab_explor_fill);
            popularIcon.clearColorFilter();
            homeIcon.setImageResource(R.drawable.ic_tab_home);
            homeIcon.setColorFilter(ContextCompat.getColor(activity(), R.color.tab_unselected_gray));
            followIcon.setImageResource(R.drawable.ic_tab_following);
            followIcon.setColorFilter(ContextCompat.getColor(activity(), R.color.tab_unselected_gray));
            profileIcon.setImageResource(R.drawable.ic_tab_profile);
            profileIcon.setColorFilter(ContextCompat.getColor(activity(), R.color.tab_unselected_gray));
            uploadIcon.setImageResource(R.drawable.ic_tab_upload_black);
            homeText.setTextColor(ContextCompat.getColor(activity(), R.color.white_dark));
            searchText.setTextColor(ContextCompat.getColor(activity(), R.color.black));
            profileText.setTextColor(ContextCompat.getColor(activity(), R.color.white_dark));
            followText.setTextColor(ContextCompat.getColor(activity(), R.color.white_dark));
        } else if (FOLLOW_FRAGMENT_TAG.equals(currentTag)) {
            tabContainer.setBackgroundColor(ContextCompat.getColor(activity(), R.color.white));
            dividerTop.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(activity(), R.color.colorPrimaryDark));
            }
            followIcon.setImageResource(R.drawable.ic_tab_following_fill);
            followIcon.clearColorFilter();
            homeIcon.setImageResource(R.drawable.ic_tab_home);
            homeIcon.setColorFilter(ContextCompat.getColor(activity(), R.color.tab_unselected_gray));
            popularIcon.setImageResource(R.drawable.ic_tab_explor);
            popularIcon.setColorFilter(ContextCompat.getColor(activity(), R.color.tab_unselected_gray));
            profileIcon.setImageResource(R.drawable.ic_tab_profile);
            profileIcon.setColorFilter(ContextCompat.getColor(activity(), R.color.tab_unselected_gray));
            uploadIcon.setImageResource(R.drawable.ic_tab_upload_black);
            homeText.setTextColor(ContextCompat.getColor(activity(), R.color.white_dark));
            searchText.setTextColor(ContextCompat.getColor(activity(), R.color.white_dark));
            followText.setTextColor(ContextCompat.getColor(activity(), R.color.black));
            profileText.setTextColor(ContextCompat.getColor(activity(), R.color.white_dark));
        } else if (PROFILE_FRAGMENT_TAG.equals(currentTag)) {
            tabContainer.setBackgroundColor(ContextCompat.getColor(activity(), R.color.white));
            dividerTop.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(activity(), R.color.colorPrimaryDark));
            }
            profileIcon.setImageResource(R.drawable.ic_tab_profile_fill);
            profileIcon.clearColorFilter();
            homeIcon.setImageResource(R.drawable.ic_tab_home);
            homeIcon.setColorFilter(ContextCompat.getColor(activity(), R.color.tab_unselected_gray));
            followIcon.setImageResource(R.drawable.ic_tab_following);
            followIcon.setColorFilter(ContextCompat.getColor(activity(), R.color.tab_unselected_gray));
            popularIcon.setImageResource(R.drawable.ic_tab_explor);
            popularIcon.setColorFilter(ContextCompat.getColor(activity(), R.color.tab_unselected_gray));
            uploadIcon.setImageResource(R.drawable.ic_tab_upload_black);
            homeText.setTextColor(ContextCompat.getColor(activity(), R.color.white_dark));
            searchText.setTextColor(ContextCompat.getColor(activity(), R.color.white_dark));
            followText.setTextColor(ContextCompat.getColor(activity(), R.color.white_dark));
            profileText.setTextColor(ContextCompat.getColor(activity(), R.color.black));
        }
    }

    /**
     * Counts one event and returns true when the new count is 2, 6, 8, 11, 15 or 19. For example,
     * the second call returns true and the third to fifth return false; from the 20th call on it
     * always returns false.
     */
    public boolean incrementAdCounter() {
        adCounter++;
        Logger.logDebug("myAds Sure", "ADS_COUNTER_DOWNLOAD : "+adCounter);
        return adCounter == 2 || adCounter == 6 || adCounter == 8 || adCounter == 11 || adCounter == 15 || adCounter == 19 ;
    }

    /**
     * Each load creates a new InterstitialAd. When the listener's onAdClosed() fires, the registered
     * AdClosedListener is notified first, then a replacement ad is loaded.
     */
    public final void loadInterstitialAd() {
        // Replaces the previous ad object; the ad unit id comes from a string resource.
        interstitialAd = new InterstitialAd(activity());
        String adUnitId = getString(R.string.google_full_screen);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(AppUtils.buildLoadingAdRequest());
        // Each new ad object gets its own listener, so the close-then-reload cycle continues for
        // every ad loaded here.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (adClosedListener != null) {
                    // The caller's listener runs before the reload, while the closed ad is still
                    // the current one.
                    adClosedListener.onAdClosed();
                }
                // Loading again from inside the close callback puts a fresh ad object in place
                // after every dismissal.
                loadInterstitialAd();
            }
        });
    }

    public void setAdClosedListener(AdClosedListener listener) {
        this.adClosedListener = listener;
    }

    /**
     * False means no ad was loaded (a load is started when no ad object existed). True means show() was
     * called on the current ad.
     */
    public boolean showInterstitialAd() {
        if (interstitialAd == null) {
            loadInterstitialAd();
            return false;
        } else if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        // An ad that exists but has not finished loading returns false without starting another
        // load, so the pending load is left to complete.
        return false;
    }
}
