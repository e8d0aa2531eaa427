package com.obrivio.common;

import android.graphics.Rect;
import android.view.View;

/**
 * View helpers for the ad views of the host.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /** Whether the view is shown and some part of it is on screen. */
    public static boolean isViewVisible(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
