/*
 * Unlike the library's CommonTabLayout, this class draws no indicator, underline or divider, sets
 * no text colours, and ignores its xml attributes.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Stand-in for FlycoTabLayout's CommonTabLayout: a row of equal tabs, each an icon above a title,
 * the current tab showing its selected icon. A tap selects the tab and tells the listener;
 * setCurrentTab only moves the selection.
 */
public class CommonTabLayout extends LinearLayout {
    private final ArrayList<ImageView> iconViews = new ArrayList<>();
    private final ArrayList<TextView> titleViews = new ArrayList<>();
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        // An empty list here just leaves the row without tabs, whereas the library throws
        // IllegalStateException for a null or empty list.
        this.tabEntities = tabEntities;
        removeAllViews();
        iconViews.clear();
        titleViews.clear();
        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabEntities.size(); i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);

            ImageView icon = new ImageView(getContext());
            tab.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setText(tabEntities.get(i).getTabTitle());
            tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab) {
                        if (listener != null)
                            listener.onTabReselect(position);
                    } else {
                        setCurrentTab(position);
                        if (listener != null)
                            listener.onTabSelect(position);
                    }
                }
            });

            iconViews.add(icon);
            titleViews.add(title);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateIcons();
    }

    public TextView getTitleView(int tab) {
        return titleViews.get(tab);
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateIcons();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void updateIcons() {
        for (int i = 0; i < iconViews.size(); i++) {
            CustomTabEntity entity = tabEntities.get(i);
            iconViews.get(i).setImageResource(i == currentTab
                    ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
        }
    }
}
