/*
 * Shows a swipeable pager of status entries. A caller first loads these entries into a static list
 * with filterStatuses, then opens this activity with "position" and "from" intent extras. onCreate
 * finishes at once when the list is empty or "from" is absent; otherwise it installs a rotate-down
 * page transformer and builds the pager. Each page is a StatusDetailFragment made from one entry
 * and the from value, and the shown page gets onPageSelected. JZVideoPlayer videos are released on
 * every page change and on pause, and saved progress is cleared on destroy.
 */
package com.belrerix.core;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.viewpager.transform.RotateDownTransformer;
import app.profile.BaseFragment;

import androidx.fragment.app.FragmentPagerAdapter;

import cn.jzvd.JZVideoPlayer;

import com.download.snake.video.R;

import java.util.ArrayList;
import java.util.ListIterator;

import statussaver.ModelWhatsAppStatus;
import dordenix.StatusDetailFragment;

public class StatusSaverDetailsActivity extends BaseAct {

    /**
     * Static so a caller can fill it before starting the activity; the adapter reads it live
     * through getStatuses for its count and items.
     */
    private static ArrayList<ModelWhatsAppStatus> statuses = new ArrayList<>();

    private ViewPager pager;
    private StatusPagerAdapter adapter;
    private int initialPosition;
    private int fromSource;
    private FrameLayout adContainer;

    public static ArrayList<ModelWhatsAppStatus> getStatuses() {
        return statuses;
    }

    /**
     * Keeps only entries whose viewType is 1, so given view types [1, 2, 1] two remain; the "position"
     * extra must index this filtered list.
     */
    public static void filterStatuses(ArrayList<ModelWhatsAppStatus> newStatuses) {
        // Copies first, then removes in place through the iterator, which avoids the
        // ConcurrentModificationException that a for-each removal would throw. Passing the list
        // returned by getStatuses itself would empty it at clear.
        statuses.clear();
        statuses.addAll(newStatuses);
        for (ListIterator<ModelWhatsAppStatus> it = statuses.listIterator(); it.hasNext(); ) {
            ModelWhatsAppStatus status = it.next();
            if (status.viewType != 1) {
                it.remove();
            }
        }
    }

    private void setupPager() {
        adapter = new StatusPagerAdapter();
        pager.setAdapter(adapter);
        // Set before the listener is added, so the listener does not fire for the starting page.
        pager.setCurrentItem(initialPosition);
        // Posted so it runs after the pager has laid out its pages; instantiateItem then returns
        // the fragment already created for the current page, which gets the selection call that no
        // listener delivered.
        pager.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
                if (fragment != null) {
                    fragment.onPageSelected();
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stops any video from the page being left before the new page is notified.
                JZVideoPlayer.releaseAllVideos();
                BaseFragment fragment = (BaseFragment) adapter.instantiateItem(pager, position);
                if (fragment != null) {
                    fragment.onPageSelected();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is consumed whenever JZVideoPlayer.backPress() returns true.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_saver_details);

        // Index into the filtered list; it defaults to 0.
        initialPosition = getIntent().getIntExtra("position", 0);
        // -1 means the extra was absent, which closes the screen below.
        fromSource = getIntent().getIntExtra("from", -1);

        // With an empty static list, for example when filterStatuses has not run, the pager would
        // have no pages to show.
        if (statuses.isEmpty()) {
            finish();
            return;
        }
        if (fromSource == -1) {
            finish();
            return;
        }

        pager = findView(R.id.pagerStatusSaverDetails);
        adContainer = findViewById(R.id.layoutAdContainer);

        try {
            // The transformer is created by reflection from its class; if that fails, the
            // exception is printed and the pager keeps its default page animation.
            PageTransformerHolder holder = new PageTransformerHolder(RotateDownTransformer.class);
            pager.setPageTransformer(true, holder.transformerClass.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupPager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.clearSavedProgress(activity(), null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause stops playback when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    public class StatusPagerAdapter extends FragmentPagerAdapter {

        public StatusPagerAdapter() {
            // As an inner class, the adapter also reads fromSource from the enclosing activity.
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return getStatuses().size();
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager holds no fragment for this position yet; each
            // page gets the entry at that index and the same from value.
            return StatusDetailFragment.newInstance(getStatuses().get(position), fromSource);
        }

    }

    /**
     * Pairs a transformer class with its simple name; toString returns that name, so the one used
     * here yields "RotateDownTransformer".
     */
    public static final class PageTransformerHolder {

        public final Class<? extends ViewPager.PageTransformer> transformerClass;
        public final String transformerName;

        public PageTransformerHolder(Class<? extends ViewPager.PageTransformer> transformerClass) {
            this.transformerClass = transformerClass;
            this.transformerName = transformerClass.getSimpleName();
        }

        @Override
        public String toString() {
            return transformerName;
        }

    }

}
