// Small working replacement for the SlidingMenu library, which is not served here. The menu (the
// behind view) lies under the content (the above view); a drag from the left edge, or from
// anywhere in full-screen touch mode, slides the content aside to show the menu, and a drag back
// closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int margin;
    private final int touchSlop;
    private int touchMode = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private int behindOffset;
    private Drawable shadow;
    private float fadeDegree;
    private float downX;
    private float startX;
    private boolean tracking;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind);
        addView(above);
        margin = (int) (48 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        slideTo(0);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getDrawable(resId);
        invalidate();
    }

    /** The width of the content that stays in view while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        behind.requestLayout();
    }

    /** How far the menu fades while closed: 0 not at all, 1 fully. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        slideTo(above.getTranslationX());
    }

    public void setTouchModeAbove(int mode) {
        touchMode = mode;
    }

    private float openWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slideTo(float x) {
        float open = openWidth();
        x = Math.max(0, Math.min(x, open));
        above.setTranslationX(x);
        behind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
        behind.setAlpha(1 - fadeDegree * (open == 0 ? 1 : 1 - x / open));
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            startX = above.getTranslationX();
            dragging = false;
            // Closed, a drag starts at the edge (or anywhere in full-screen mode); open, on the
            // content that is still in view.
            tracking = startX > 0 ? downX >= startX
                    : touchMode == TOUCHMODE_FULLSCREEN || downX < margin;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && tracking
                && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                slideTo(startX + event.getX() - downX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                slideTo(above.getTranslationX() > openWidth() / 2 ? openWidth() : 0);
                dragging = false;
                break;
        }
        return tracking;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = (int) above.getTranslationX();
        if (shadow != null && left > 0) {
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }
}
