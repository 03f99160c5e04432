/*
 * Opens a video list filtered by a category or a tag taken from intent extras, and finishes early
 * when a required extra is missing. A from_tab of 7 needs a category id and name; 8 needs a tag
 * and a search tag; other values pass without further checks. The checked values become the
 * toolbar title and the arguments of a VideoListFragment placed in the container.
 */
package com.belrerix.core;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.download.snake.video.R;

import app.profile.VideoListFragment;

public class VideoListByTagsAndCat extends BaseAct {

    public int catId;
    public String catName;
    public String tag;
    public String tagToSearch;
    public int fromTab;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The -1 defaults mark a missing int extra for the checks below.
        fromTab = getIntent().getIntExtra("from_tab", -1);
        catId = getIntent().getIntExtra("extra_cat_id", -1);
        catName = getIntent().getStringExtra("extra_cat_name");
        tag = getIntent().getStringExtra("extra_tag");
        tagToSearch = getIntent().getStringExtra("extra_tag_to_search");

        if (fromTab == -1) {
            // if value not found
            finish();
            return;
        }

        // 7: opened from a category
        if (fromTab == 7 && catId == -1) {
            // finish act if no id is found
            finish();
            return;
        }

        if (fromTab == 7 && TextUtils.isEmpty(catName)) {
            // finish act if no name is found
            finish();
            return;
        }

        // 8: opened from a tag
        if (fromTab == 8 && TextUtils.isEmpty(tag)) {
            // finish act if no tag is found
            finish();
            return;
        }

        if (fromTab == 8 && TextUtils.isEmpty(tagToSearch)) {
            // finish act if no tag to search is found
            finish();
            return;
        }

        setContentView(R.layout.activity_video_list_by_tags_and_cat);

        // Every tab except 7 uses tag as the title, and tag is only checked for tab 8.
        if (fromTab == 7) {
            setupToolbar(catName);
        } else {
            setupToolbar(tag);
        }

        enableHomeButton();

        Fragment fragment = new VideoListFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("load_before_visibility_hind", true);
        bundle.putInt("from_tab", fromTab);
        bundle.putInt("extra_cat_id", catId);
        // The fragment gets tagToSearch under the extra_tag key; tag itself is used only for the
        // title.
        bundle.putString("extra_tag", tagToSearch);

        fragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.containerTagsCategory, fragment);
        // onBackPressed finishes without calling super, so the back key closes the activity and
        // never pops this entry.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
