package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in of the sliding up panel library (served only for the old support library, so it can't
 * be used with AndroidX here). Its first child is the main content, its second child the panel,
 * which shows over the bottom of the content when expanded and is hidden when collapsed; the
 * panel is moved only through setPanelState, no drag.
 */
public class SlidingUpPanelLayout extends FrameLayout {

    public enum PanelState {
        EXPANDED,
        COLLAPSED
    }

    private PanelState panelState = PanelState.COLLAPSED;
    private boolean touchEnabled = true;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setPanelState(panelState);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        panelState = state;
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(state == PanelState.EXPANDED ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Kept for the callers; the panel never follows touches here.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }
}
