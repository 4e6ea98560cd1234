package hass.kortoba.screenrecorder.customviews;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The gallery's layout manager: a grid of spanCount columns.
 */
public class WrapContentLinearLayoutManager extends GridLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
