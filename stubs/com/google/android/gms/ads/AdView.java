// Stand-in for the Google Mobile Ads banner: a plain grey placeholder 50dp high; loadAd() hands
// the listener an empty ad at once, unless paused or destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener listener;
    private boolean paused, destroyed;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFDDDDDD);
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    /**
     * Calls back synchronously with no ad size or unit ID set; the Mobile Ads SDK loads
     * asynchronously and throws without them.
     */
    public void loadAd(AdRequest request) {
        if (!paused && !destroyed && listener != null) {
            listener.onAdLoaded();
        }
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
