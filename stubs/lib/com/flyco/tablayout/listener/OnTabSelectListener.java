/*
 * CommonTabLayout calls onTabSelect for a tap on another tab and onTabReselect for a tap on the
 * current one.
 */
package com.flyco.tablayout.listener;

/**
 * Stand-in for FlycoTabLayout's OnTabSelectListener: hears a tap on a CommonTabLayout tab, either
 * a newly selected tab or the current one again.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
