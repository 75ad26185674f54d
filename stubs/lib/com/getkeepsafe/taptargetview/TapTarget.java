/*
 * Only stores the chosen settings in package fields for TapTargetView to read. Unlike the
 * library's TapTarget, it has no id, icon or dim colour.
 */
package com.getkeepsafe.taptargetview;

import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the TapTargetView library's TapTarget: what a TapTargetView points at (a toolbar
 * menu item) and how it looks, set through chained builder calls.
 */
public class TapTarget {
    final Toolbar toolbar;
    final int menuItemId;
    final String title;
    final String description;

    int outerCircleColorRes = android.R.color.black;
    int targetCircleColorRes = android.R.color.white;
    int textColorRes = android.R.color.white;
    int titleTextSize = 20;
    int descriptionTextSize = 18;
    Typeface typeface;
    boolean drawShadow;
    boolean cancelable = true;
    boolean tintTarget = true;
    boolean transparentTarget;
    int targetRadius = 44;

    private TapTarget(Toolbar toolbar, int menuItemId, String title, String description) {
        this.toolbar = toolbar;
        this.menuItemId = menuItemId;
        this.title = title;
        this.description = description;
    }

    /** Points at the toolbar's view with that menu item id, or at the toolbar's end when it has none. */
    public static TapTarget forToolbarMenuItem(Toolbar toolbar, int menuItemId, String title, String description) {
        return new TapTarget(toolbar, menuItemId, title, description);
    }

    /** Colour resource of the dimmed area around the target. */
    public TapTarget outerCircleColor(int colorRes) {
        outerCircleColorRes = colorRes;
        return this;
    }

    /** Colour resource of the target circle (its fill, unless the target is transparent). */
    public TapTarget targetCircleColor(int colorRes) {
        targetCircleColorRes = colorRes;
        return this;
    }

    /** Title size in sp. */
    public TapTarget titleTextSize(int sp) {
        titleTextSize = sp;
        return this;
    }

    /** Description size in sp. */
    public TapTarget descriptionTextSize(int sp) {
        descriptionTextSize = sp;
        return this;
    }

    /** Colour resource of the title and the description. */
    public TapTarget textColor(int colorRes) {
        textColorRes = colorRes;
        return this;
    }

    public TapTarget textTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** Whether the title and the description cast a shadow. */
    public TapTarget drawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
        return this;
    }

    /** Whether a tap away from the target dismisses the view (onTargetCancel). */
    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Whether the copy of the target drawn on an opaque target circle takes the outer colour. */
    public TapTarget tintTarget(boolean tintTarget) {
        this.tintTarget = tintTarget;
        return this;
    }

    /** Whether the target circle is a hole showing the screen beneath instead of a filled circle. */
    public TapTarget transparentTarget(boolean transparentTarget) {
        this.transparentTarget = transparentTarget;
        return this;
    }

    /** Radius of the target circle in dp. */
    public TapTarget targetRadius(int dp) {
        targetRadius = dp;
        return this;
    }
}
