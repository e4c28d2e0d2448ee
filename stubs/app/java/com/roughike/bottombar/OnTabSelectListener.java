// Stand-in for com.roughike:bottom-bar's OnTabSelectListener (that library is not served here).
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
