// Stand-in for the BottomBar library, which no registry serves: see README.
package com.roughike.bottombar;

/**
 * Stand-in for the BottomBar library, which no registry serves: told the id of a tapped tab.
 */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
