/*
 * Hosts a two-page ViewPager of StatusGridFragment instances and keeps it in sync with a
 * BottomBar. Page 0 gets code 1012 and the tab_whatsapp_status tab, and page 1 gets code 1013 and
 * the tab_status_saved tab. A tap on a tab moves the pager with setCurrentItem. A page change
 * selects the matching tab and records it in selectedTabId, so the tab listener does not move the
 * pager again. A page change also calls onPageSelected on that page's fragment.
 */
package dordenix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.profile.BaseFragment;

import androidx.fragment.app.FragmentPagerAdapter;

import com.download.snake.video.R;
import com.roughike.bottombar.BottomBar;

import com.roughike.bottombar.OnTabSelectListener;

public class StatusSaverFragment extends BaseFragment {

    private int selectedTabId = 0;
    private BottomBar bottomBar;
    private ViewPager viewPager;
    private StatusPagerAdapter pagerAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_saver, container, false);
        bottomBar = view.findViewById(R.id.bottomBarStatusDownloader);
        viewPager = view.findViewById(R.id.pagerStatusDownloader);
        setupTabs();
        return view;
    }


    /**
     * Inner class that uses this fragment's child manager, so the grid pages live and die with
     * this fragment.
     */
    private class StatusPagerAdapter extends FragmentPagerAdapter {

        StatusPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int index) {
            if (index == 0) {
                return StatusGridFragment.newInstance(1012);
            } else if (index == 1) {
                return StatusGridFragment.newInstance(1013);
            }
            // Any index other than 0 or 1 gets a plain BaseFragment; with getCount at 2 the pager
            // only asks for 0 and 1.
            return new BaseFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private void setupTabs() {
        pagerAdapter = new StatusPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        bottomBar.setDefaultTab(R.id.tab_whatsapp_status);
        // Recording the default tab means a report of that same tab matches the guard and leaves
        // the pager on page 0.
        selectedTabId = R.id.tab_whatsapp_status;

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // Pager-driven changes set selectedTabId before calling selectTabAtPosition. If the bar reports that
                // selection back here, the match returns without moving the pager again.
                if (selectedTabId == tabId) {
                    return;
                }

                if (tabId == R.id.tab_whatsapp_status) {
                    viewPager.setCurrentItem(0);
                } else if (tabId == R.id.tab_status_saved) {
                    viewPager.setCurrentItem(1);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                if (index == 0) {
                    selectedTabId = R.id.tab_whatsapp_status;
                    bottomBar.selectTabAtPosition(0, true);
                } else if (index == 1) {
                    selectedTabId = R.id.tab_status_saved;
                    bottomBar.selectTabAtPosition(1, true);
                }

                // For a page the adapter already holds, instantiateItem returns that existing
                // fragment, so the call reaches the live grid rather than a new one.
                BaseFragment pageFragment = (BaseFragment) pagerAdapter.instantiateItem(viewPager, index);
                if (pageFragment != null) {
                    pageFragment.onPageSelected();
                }
            }
        });
    }
}
