// Stand-in for the SlidingMenu library's fragment activity: puts the content above the menu in a
// SlidingMenu and sets that as the activity's content view.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.miretor.callrecorder.ui.BaseActivity;

public class SlidingFragmentActivity extends BaseActivity {

    private SlidingMenu menu;

    public SlidingMenu getSlidingMenu() {
        if (menu == null) {
            menu = new SlidingMenu(this);
        }
        return menu;
    }

    @Override
    public void setContentView(int layoutRes) {
        setContentView(getLayoutInflater().inflate(layoutRes, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(View v) {
        getSlidingMenu().setContent(v);
        // The content is in place first: onContentChanged (view injection) runs in here.
        super.setContentView(menu);
    }

    /**
     * Optional here, while the library throws in onPostCreate when this was never called in
     * onCreate.
     */
    public void setBehindContentView(int layoutRes) {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutRes, getSlidingMenu(), false));
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }
}
