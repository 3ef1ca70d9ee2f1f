/*
 * Declares what an activity that hosts a SlidingMenu must offer: setting the view shown behind the
 * content from a layout id or a view, reaching the menu, and switching which part is shown.
 */
package com.bratevia.launcher.library.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.bratevia.launcher.library.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {

    public void setBehindContentView(int layoutResID);

    public void setBehindContentView(View v);

    public void setBehindContentView(View v, ViewGroup.LayoutParams layoutParams);

    public SlidingMenu getSlidingMenu();

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

    public void toggle();

    public void setSlidingActionBarEnabled(boolean b);
}
