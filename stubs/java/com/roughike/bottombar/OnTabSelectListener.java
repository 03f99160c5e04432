// Replacement for BottomBar (com.roughike.bottombar), which no registry serves.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
