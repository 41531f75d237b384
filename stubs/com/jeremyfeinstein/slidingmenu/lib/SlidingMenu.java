// Stand-in for the SlidingMenu library's view: a behind frame (the menu) under an above frame
// (the content); toggle() opens/closes at once, without gestures or animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behind, above;
    private final View shadow;
    private int mode = LEFT, touchMode, behindOffset, shadowWidth;
    private float fade;
    private boolean showing;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        shadow = new View(context);
        addView(behind, new LayoutParams(-1, -1));
        addView(above, new LayoutParams(-1, -1));
        addView(shadow, new LayoutParams(0, -1));
        behind.setVisibility(GONE);
        shadow.setVisibility(GONE);
    }

    public void setContent(View v) {
        above.removeAllViews();
        above.addView(v);
    }

    public void setMenu(View v) {
        behind.removeAllViews();
        behind.addView(v);
    }

    public void setMode(int mode) {
        this.mode = mode;
        relayout();
    }

    public void setBehindOffset(int px) {
        behindOffset = px;
        relayout();
    }

    public void setShadowWidthRes(int res) {
        shadowWidth = getResources().getDimensionPixelSize(res);
        relayout();
    }

    public void setShadowDrawable(int res) {
        shadow.setBackgroundResource(res);
    }

    public void setFadeDegree(float degree) {
        fade = degree;
    }

    /**
     * The mode is stored but never read, so no touch opens the menu here, whereas the library's
     * TOUCHMODE_FULLSCREEN lets a drag anywhere on the content open it.
     */
    public void setTouchModeAbove(int mode) {
        touchMode = mode;
    }

    public void setOnClosedListener(OnClosedListener l) {
        closedListener = l;
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void toggle() {
        showing = !showing;
        behind.setVisibility(showing ? VISIBLE : GONE);
        shadow.setVisibility(showing ? VISIBLE : GONE);
        // Opened: fully shown; closed: left at the faded level the real menu slides in from.
        behind.setAlpha(showing ? 1f : 1f - fade);
        float x = showing ? Math.max(0, getWidth() - behindOffset) : 0;
        if (mode != LEFT) {
            x = -x;
        }
        above.setTranslationX(x);
        // The shadow sits just outside the content's edge that faces the menu.
        shadow.setTranslationX(mode == LEFT ? x - shadowWidth : x + shadowWidth);
        // onClosed fires synchronously inside toggle(), while the library fires it once the close
        // animation ends.
        if (!showing && closedListener != null) {
            closedListener.onClosed();
        }
    }

    private void relayout() {
        // The menu leaves behindOffset px free on the side where the content stays visible.
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.leftMargin = mode == LEFT ? 0 : behindOffset;
        lp.rightMargin = mode == LEFT ? behindOffset : 0;
        behind.setLayoutParams(lp);
        LayoutParams sp = (LayoutParams) shadow.getLayoutParams();
        sp.width = shadowWidth;
        sp.gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
        shadow.setLayoutParams(sp);
    }
}
