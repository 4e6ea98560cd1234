/*
 * A FrameLayout that stores a coordinator, a WindowManager and window layout parameters for other
 * bubble classes, which set and read them through package-private accessors. The constructors only
 * pass their arguments on to FrameLayout.
 */
package hass.kortoba.screenrecorder.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

class BubbleBaseLayout extends FrameLayout {
    private BubblesLayoutCoordinator layoutCoordinator;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;

    /**
     * No constructor sets these three fields, so each getter returns null until its setter has
     * been called.
     */
    void setLayoutCoordinator(BubblesLayoutCoordinator layoutCoordinator) {
        this.layoutCoordinator = layoutCoordinator;
    }

    BubblesLayoutCoordinator getLayoutCoordinator() {
        return layoutCoordinator;
    }

    void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    WindowManager getWindowManager() {
        return windowManager;
    }

    void setViewParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    WindowManager.LayoutParams getViewParams() {
        return params;
    }

    public BubbleBaseLayout(Context context) {
        super(context);
    }

    public BubbleBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
