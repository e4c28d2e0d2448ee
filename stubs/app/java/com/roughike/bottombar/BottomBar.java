// Stand-in for com.roughike:bottom-bar's BottomBar (not served here): its child views are the tabs.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs. A tap on a tab, setDefaultTab and selectTabAtPosition select it; a change of tab
 * tells the listener the new tab's id, and setting a listener tells it the current tab once, as
 * the library does. The selected tab is marked (selected state, full opacity).
 */
public class BottomBar extends LinearLayout {

    private int current = -1;
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position, true);
                }
            });
        }
        selectTabAtPosition(0, false);
    }

    public void setDefaultTab(int tabId) {
        selectTabAtPosition(indexOfChild(findViewById(tabId)), false);
    }

    public void selectTabAtPosition(int position, boolean animate) {
        // A tap on the tab already selected stops here with no callback, whereas the library
        // reports it to an OnTabReselectListener, which this stub lacks.
        if (position < 0 || position >= getChildCount() || position == current) {
            return;
        }
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
        if (listener != null) {
            listener.onTabSelected(getChildAt(position).getId());
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (current >= 0) {
            listener.onTabSelected(getChildAt(current).getId());
        }
    }
}
