package com.bratevia.launcher.library.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A menu behind the content: its first child is the menu, its second the content. Showing the
 * menu slides the content aside by the menu's width. While sliding is enabled, a fling to the
 * right that starts at the left edge opens it, and a fling to the left closes it.
 */
public class SlidingMenu extends FrameLayout {
    private boolean slidingEnabled = true;
    private boolean menuShowing = false;
    private final GestureDetector gestureDetector;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX > 0 && e1.getX() < 48 * getResources().getDisplayMetrics().density) {
                    showMenu();
                } else if (velocityX < 0 && menuShowing) {
                    showContent();
                }
                return true;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getMenu().setVisibility(View.INVISIBLE);
    }

    public View getMenu() {
        return getChildAt(0);
    }

    public View getContent() {
        return getChildAt(1);
    }

    public void setMenu(View view) {
        ((FrameLayout) getMenu()).removeAllViews();
        ((FrameLayout) getMenu()).addView(view);
    }

    public void showMenu() {
        menuShowing = true;
        getMenu().setVisibility(View.VISIBLE);
        getContent().setTranslationX(getMenu().getLayoutParams().width);
    }

    public void showContent() {
        menuShowing = false;
        getContent().setTranslationX(0);
        getMenu().setVisibility(View.INVISIBLE);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (slidingEnabled) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
