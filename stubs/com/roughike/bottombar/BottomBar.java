/*
 * Stand-in for the bottom-bar library's BottomBar (the library is not served): a row of tab views,
 * its children. A tap on another tab selects it, a tap on the selected one reselects it. Setting the
 * select listener reports the selected tab, the first one at start, at once.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;
    private View selectedTab;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View tab) {
                    onTabClick(tab);
                }
            });
        }
        if (getChildCount() > 0) {
            select(getChildAt(0));
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
        if (selectedTab != null) {
            listener.onTabSelected(selectedTab.getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }

    private void onTabClick(View tab) {
        if (tab == selectedTab) {
            if (reselectListener != null) {
                reselectListener.onTabReSelected(tab.getId());
            }
        } else {
            select(tab);
            if (selectListener != null) {
                selectListener.onTabSelected(tab.getId());
            }
        }
    }

    private void select(View tab) {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        selectedTab = tab;
        tab.setSelected(true);
    }
}
